package com.jalsario.fishes.animation;

/*
 * Kinds of interpolation that Animation.updateTime tells apart
 */
public enum InterpolationType {
	ELinear,
	EAccelerate,
	EDeccelerate,
	ECosine,
	ESmoothStep
}
