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
		// Walks a copy, so an animation removed during this call does not make the next one miss
		// its update. One added during this call is first updated on the next call.
		for(Animation animation : animations.toArray(new Animation[0]))
			animation.updateTime(timeStep);
	}
}
