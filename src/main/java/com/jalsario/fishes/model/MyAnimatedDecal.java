package com.jalsario.fishes.model;

/**
 * Xml definition class for an animated decal or ray of a scene
 */
public class MyAnimatedDecal {

    //name of atlas region
    private String name;
    //width of decal in scene units
    private float width;
    //height of decal in scene units
    private float height;
    //x position of decal centre
    private float x;
    //y position of decal centre
    private float y;
    //z position of decal centre
    private float z;
    //animated attribute: alpha, x, y or rotation
    private String animationType;
    //value the animation starts from
    private float animationValueFrom;
    //value the animation goes to
    private float animationValueTo;
    //min duration of one way in seconds
    private float durationFrom;
    //max duration of one way in seconds
    private float durationTo;

    /**
     * Used by the XML reader. Attributes absent from the XML keep their defaults: 0 and null.
     */
    public MyAnimatedDecal() {
    }

    public String getName() {
        return name;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public String getAnimationType() {
        return animationType;
    }

    public float getAnimationValueFrom() {
        return animationValueFrom;
    }

    public float getAnimationValueTo() {
        return animationValueTo;
    }

    public float getDurationFrom() {
        return durationFrom;
    }

    public float getDurationTo() {
        return durationTo;
    }
}
