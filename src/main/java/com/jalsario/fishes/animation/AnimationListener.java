/*
 * Callbacks an Animation sends to each of its registered listeners when it starts, pauses,
 * unpauses, updates its value or ends.
 */
package com.jalsario.fishes.animation;

public interface AnimationListener {
	  public abstract void AnimationEnded(Animation animation);
	  public abstract void AnimationPaused(Animation animation);
	  public abstract void AnimationStarted(Animation animation);
	  public abstract void AnimationUnPaused(Animation animation);
	  public abstract void AnimationUpdated(Animation animation);
	}
