package com.jalsario.fishes.animation;

import java.util.LinkedList;

/**
 * Plays groups of animations in order. Each array is one group whose members start together. The
 * next group starts when every animation of the current group has ended.
 */
public class AnimationSet extends Animation implements AnimationListener {

	LinkedList<Animation[]> animations = new LinkedList<Animation[]>();
	int playingIndex = -1;

	private void startAnimations(int index) {
		Animation[] aa = animations.get(index);
		for(int a = 0; a < aa.length; a++){
			Animation anim = aa[a];
			anim.reset();
			// Removing and then re-adding moves the animation to the end of the manager's list,
			// and the manager never holds it twice.
			AnimationManager.getInstance().removeAnimation(anim);
			AnimationManager.getInstance().addAnimation(anim);
			anim.addAnimationListener(this);
			anim.startAnimation();
		}
	}

	@Override
	public void AnimationEnded(Animation animation) {
		AnimationManager.getInstance().removeAnimation(animation);
		animation.removeAnimationListener(this);
		// Advances once the whole group has ended: the others of the group have stopped running.
		for (Animation member : animations.get(playingIndex))
			if (member != animation && member.isAnimationRunning())
				return;
		playingIndex++;
		if (playingIndex < animations.size())
			startAnimations(playingIndex);
	}

	@Override
	public void AnimationPaused(Animation animation) {
	}

	@Override
	public void AnimationStarted(Animation animation) {
	}

	@Override
	public void AnimationUnPaused(Animation animation) {
	}

	@Override
	public void AnimationUpdated(Animation animation) {
	}

	@Override
	float getStartTime(){
		return 0;
	}

	@Override
	public boolean isAnimationRunning(){
		return (playingIndex >= 0 && playingIndex < animations.size());
	}

	public void playSequentially(Animation anim){
		Animation[] aa = new Animation[1];
		aa[0] = anim;
		animations.add(aa);
	}

	public void playSequentially(Animation[] anims){
		for(int a = 0; a < anims.length; a++)
			playSequentially(anims[a]);
	}

	public void playTogether(Animation[] anims){
		animations.add(anims);
	}

	public void remove(Animation anim){
	}

	@Override
	public void startAnimation() {
		// An empty set never starts, and playingIndex stays -1.
		if (animations.size() == 0)
			return;
		playingIndex = 0;
		startAnimations(playingIndex);
	}
}
