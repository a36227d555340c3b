package com.jalsario.fishes.animation;

import java.util.Vector;

public class AnimationManager {

	/**
	 * Created lazily on first use. getInstance is not synchronized.
	 */
	private static AnimationManager manager = null;
	private Vector<Animation> animations = new Vector<Animation>();

	/*
	 * Returns an existing instance of the AnimationManger object
	 */
	public static AnimationManager getInstance() {
		if(manager == null)
			manager = new AnimationManager();
		return manager;
	}

	/*
	 * Appends a new instance of an animation to the animation container
	 * Only adds it if it's not already in the container
	 */
	public void addAnimation(Animation animation) {
		if(!animations.contains(animation))
			animations.add(animation);
	}

	/*
	 * Clear all animations regardless of their state
	 */
	public void clearAllAnimations() {
		animations.clear();
	}

	/*
	 * Remove an animation from the AnimationManager container if it's in it
	 */
	public void removeAnimation(Animation animation) {
		animations.remove(animation);
	}

	/*
	 * Updates all interpolation values in any active animations
	 */
	public void update(float timeStep) {
		// size is read again on each pass, so an animation added during this call is also updated
		// in it.
		for(int i = 0; i < animations.size(); i ++)
			animations.get(i).updateTime(timeStep);
	}
}
