package com.jalsario.fishes.animation;

import java.util.Vector;

/*
 * Animation structure across which to interpolate properties
 */
public class Animation {

	private Vector<AnimationListener> animationListeners = new Vector<AnimationListener>();
	/**
	 * Times and values start at -1, which means unset. calculateDuration only runs once neither
	 * time is -1, so a real time of exactly -1 counts as unset.
	 */
	private float currentValue = -1;
	private float durationTime = -1;
	private float ellapsedTime = 0;
	private float endTime = -1;
	private float fromValue = -1;
	private float interpDistance = -1;
	private InterpolationType interpolationType = InterpolationType.ELinear;
	private float loopDelayTime = -1;
	private float startTime = -1;
	private float toValue = -1;

	private boolean animationRunning = false;
	private boolean ended = false;
	private boolean loopedAnimation = false;
	private boolean paused = false;
	private boolean reverse = false;
	private boolean reverseOnLoop = false;

	/*
	 * Default constructor
	 */
	protected Animation() {
		// Goes through the full constructor, so even this zero-span animation registers with the
		// AnimationManager.
		this(0, 0, 0, 0, InterpolationType.ELinear, false, 0, false);
	}

	/*
	 * Constructor that sets all member Animation parameters
	 * fromValue, starting interpolation value
	 * toValue, ending interpolation value
	 * startTime, endTime, time span of the animation
	 * interpolationType, type of interpolation
	 */
	public Animation(float fromValue, float toValue, float startTime,
			float endTime, InterpolationType interpolationType, boolean loopedAnimation,
			float loopDelayTime, boolean reverseOnLoop) {
		setFromValue(fromValue);
		setToValue(toValue);
		setStartTime(startTime);
		setEndTime(endTime);
		setLoopAnimation(loopedAnimation, loopDelayTime);
		setInterpolationType(interpolationType);
		setReverseOnLoop(reverseOnLoop);
		// Every animation, AnimationSet included, joins the singleton manager here. It keeps being
		// updated until destroyAnimation removes it.
		AnimationManager.getInstance().addAnimation(this);
	}

	public Animation(float fromValue, float toValue, float startTime,
			float endTime, InterpolationType interpolationType) {
		this(fromValue, toValue, startTime, endTime, interpolationType, false, 0, false);
	}

	/*
	 * Called when the interpolation has reached the end value
	 */
	private void notifyAnimationEnded() {
		// Set before the listeners run, so a listener that checks state inside AnimationEnded sees
		// the animation as ended.
		ended = true;
		// A copy, so a listener that removes itself here does not make the next one be skipped.
		for (AnimationListener listener : animationListeners.toArray(new AnimationListener[0]))
			listener.AnimationEnded(this);
	}

	/*
	 * Called when the interpolation has been paused
	 */
	private void notifyAnimationPaused() {
		for (int i = 0; i < animationListeners.size(); i++)
			animationListeners.get(i).AnimationPaused(this);
	}

	/*
	 * Called when the interpolation has started
	 */
	private void notifyAnimationStarted() {
		for (int i = 0; i < animationListeners.size(); i++)
			animationListeners.get(i).AnimationStarted(this);
	}

	/*
	 * Called when the interpolation has been unpaused
	 */
	private void notifyAnimationUnPaused() {
		for (int i = 0; i < animationListeners.size(); i++)
			animationListeners.get(i).AnimationUnPaused(this);
	}

	/*
	 * Called when the interpolation value has changed
	 */
	private void notifyAnimationUpdated() {
		for (int i = 0; i < animationListeners.size(); i++)
			animationListeners.get(i).AnimationUpdated(this);
	}

	/*
	 * Accelerated interpolation between min(fromValue, toValue) and max(fromValue, toValue), along the specified timescale
	 * Starts off slow, and then speeds up towards the end of the transition
	 */
	public float accelerationInterpolation(float fromValue, float toValue, float timeScale) {
		// Squares the time. At 0.5 from 0 to 100 this gives 25.
		return linearInterpolation(fromValue, toValue, timeScale * timeScale);
	}

	/*
	 * Add an animation listener to this animation
	 * Returns true if the animation listener was added, false otherwise
	 * Prevents adding the same animation listener more than once
	 */
	public boolean addAnimationListener(AnimationListener animationListener) {
		for (int i = 0; i <  animationListeners.size(); i++)
			if (animationListeners.get(i) == animationListener)
				return false;

		animationListeners.add(animationListener);
		return true;
	}

	/*
	 * Calculate the total distance in value that this interpolation will span
	 */
	void calculateDistance() {
		interpDistance = toValue - fromValue;
	}

	/*
	 * Calculate the duration of the animation
	 */
	void calculateDuration() {
		// Skipped while either time still holds the -1 unset marker.
		if(endTime != -1 && startTime != -1)
			durationTime = endTime - startTime;
	}

	/*
	 * Cosine interpolation between min(fromValue, toValue) and max(fromValue, toValue), along the specified timescale
	 */
	public float cosineInterpolation(float fromValue, float toValue, float timeScale) {
		// Maps 0 to 0, 0.5 to 0.5 and 1 to 1 along half a cosine wave, so it is slow at both ends.
		return linearInterpolation(fromValue, toValue, 0.5f + (float)(-Math.cos(Math.PI * timeScale) / 2.0));
	}

	/*
	 * Deccelerated interpolation between min(fromValue, toValue) and max(fromValue, toValue), along the specified timescale
	 * Starts off fast, and then slows down towards the end of the transition
	 */
	public float decelerationInterpolation(float fromValue, float toValue, float timeScale) {
		// At 0.5 from 0 to 100 this gives 75.
		return linearInterpolation(fromValue, toValue, 1 - (1 - timeScale) * (1 - timeScale));
	}

	public void destroyAnimation() {
		AnimationManager.getInstance().removeAnimation(this);
	}

	/*
	 * Stops the interpolation dead in it's tracks with no ending tricks
	 */
	public void endAnimation() {
		// Listeners are told before currentValue moves to toValue, so inside AnimationEnded they
		// still read the previous value.
		notifyAnimationEnded();
		currentValue = toValue;
		animationRunning = false;
	}

	/*
	 * Get the current interpolation value
	 */
	public float getCurrentValue() {
		return currentValue;
	}

	/*
	 * Get the duration of the animation
	 */
	float getDuration() {
		return durationTime;
	}

	/*
	 * Get the end time of the animation
	 */
	float getEndTime() {
		return endTime;
	}

	/*
	 * Get the start time of the animation
	 */
	float getStartTime() {
		return startTime;
	}

	/*
	 * Returns true if the Animation is active and running, false otherwise
	 */
	public boolean isAnimationRunning() {
		return animationRunning;
	}

	/*
	 * Linear interpolation between min(fromValue, toValue) and max(fromValue, toValue), along the specified timescale
	 */
	public float linearInterpolation(float fromValue, float toValue, float timeScale) {
		// Runs from fromValue at 0 to toValue at 1, keeping that direction. The result is not
		// clamped, so a timeScale outside 0..1 extrapolates.
		return ((toValue - fromValue) * timeScale + fromValue);
	}

	/*
	 * Pauses the animation
	 */
	public void pauseAnimation() {
		notifyAnimationPaused();
		paused = true;
	}

	/*
	 * Remove an animation listener from this animation
	 * Returns true if the animation listener was removed, false otherwise
	 */
	public boolean removeAnimationListener(AnimationListener animationListener) {
		// add checks identity with ==, while Vector.remove matches with equals.
		return animationListeners.remove(animationListener);
	}

	/*
	 * Reset the timer
	 */
	public void reset() {
		// Clears only the elapsed time and the ended flag. Start, end and the current value stay
		// as they were.
		ellapsedTime = 0;
		ended = false;
	}

	/*
	 * Reverse the animation's start and end points
	 */
	public void reverse() {
		// Swaps only the values, not the times. Calling it twice restores the original direction.
		reverse=!reverse;
		float temp = toValue;
		toValue = fromValue;
		fromValue = temp;

		calculateDistance();
	}

	/*
	 * Set the duration of the animation
	 */
	void setDuration(float duration) {
		durationTime = duration;
	}

	/*
	 * Set the end time of the animation
	 */
	void setEndTime(float endTime) {
		this.endTime = endTime;
		calculateDuration();
	}

	/*
	 * Set the start value used in the interpolation calculations
	 */
	void setFromValue(float fromValue) {
		this.fromValue = fromValue;
		calculateDistance();
	}

	/*
	 * Set the interpolation type of the animation
	 */
	void setInterpolationType(InterpolationType interpolationType) {
		this.interpolationType = interpolationType;
	}

	/*
	 * Set whether the animation should loop or not
	 */
	void setLoopAnimation(boolean loopAnimation, float loopDelay) {
		this.loopedAnimation = loopAnimation;
		this.loopDelayTime = loopDelay;
	}

	/*
	 * Set whether the animation should reverse on loop back start
	 */
	void setReverseOnLoop(boolean reverseOnLoop) {
		this.reverseOnLoop = reverseOnLoop;
	}

	/*
	 * Set the start time of the animation
	 */
	void setStartTime(float startTime) {
		this.startTime = startTime;
		calculateDuration();
	}

	/*
	 * Set the end value used in the interpolation calculations
	 */
	void setToValue(float toValue) {
		this.toValue = toValue;
		calculateDistance();
	}

	/*
	 * Smooth step between min(fromValue, toValue) and max(fromValue, toValue), along the specified timescale
	 * Starts off slow, speeds up in the middle, then ends slow
	 */
	public float smoothStepInterpolation(float fromValue, float toValue, float timeScale) {
		// At 0.25 from 0 to 100 this gives 15.625. At 0.5 it gives 50.
		return linearInterpolation(fromValue, toValue, timeScale * timeScale * (3.0f - 2.0f * timeScale));
	}

	/*
	 * Start the animation interpolation
	 */
	public void startAnimation() {
		notifyAnimationStarted();
		animationRunning = true;
	}

	/*
	 * Stop the animation interpolation
	 */
	public void stopAnimation() {
		notifyAnimationEnded();
		animationRunning = false;
	}

	/*
	 * Unpause the animation
	 */
	public void unPauseAnimation() {
		notifyAnimationUnPaused();
		paused = false;
	}

	/*
	 * Advances the animation by the passed in time step
	 * Updates the currently held interpolation value of the animation
	 */
	public void updateTime(float stamp) {
		// A looped animation keeps advancing even when it is not running. Pausing freezes the
		// elapsed time.
		if((animationRunning || loopedAnimation) && !paused) {
			ellapsedTime += stamp;

			// The window is half-open, [startTime, endTime). When start equals end it is empty, so
			// the division below never sees a zero duration.
			if(!ended && (ellapsedTime >= startTime && ellapsedTime < endTime)) {
				// With start 1, end 3 and elapsed 2, timeScale is 0.5.
				float timeScale = (ellapsedTime - startTime) / durationTime;
				// A type not listed here leaves currentValue unchanged, but listeners are still
				// notified.
				if(interpolationType == InterpolationType.ELinear)
					currentValue = linearInterpolation(fromValue, toValue, timeScale);
				else if(interpolationType == InterpolationType.EAccelerate)
					currentValue = accelerationInterpolation(fromValue, toValue, timeScale);
				else if(interpolationType == InterpolationType.EDeccelerate)
					currentValue = decelerationInterpolation(fromValue, toValue, timeScale);
				else if(interpolationType == InterpolationType.ECosine)
					currentValue = cosineInterpolation(fromValue, toValue, timeScale);
				else if(interpolationType == InterpolationType.ESmoothStep)
					currentValue = smoothStepInterpolation(fromValue, toValue, timeScale);
				notifyAnimationUpdated();
			}

			// Needs animationRunning, so only a started animation reaches its end value and fires
			// AnimationEnded.
			if(ellapsedTime >= endTime && animationRunning) {
				// The end is told once. A looped animation then stays ended until its loop delay
				// has passed and reset() clears the flag.
				if(!ended) {
					currentValue = toValue;
					notifyAnimationUpdated();
					if(loopedAnimation)
						notifyAnimationEnded();
				}
				if(loopedAnimation) {
					if((ellapsedTime - endTime) > loopDelayTime) {
						// reset() sets the elapsed time back to 0, so the next cycle starts at once.
						startTime = 0;
						endTime = startTime + durationTime;
						reset();
						// With reverseOnLoop, from and to swap each cycle, so the value moves back
						// and forth.
						if(reverseOnLoop)
							reverse();
						startAnimation();
					}
				} else {
					endAnimation();
				}
			}
		}
	}
}
