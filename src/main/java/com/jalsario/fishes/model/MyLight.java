package com.jalsario.fishes.model;

/**
 * Xml definition class for a point light of a scene
 */
public class MyLight {

    //x position of light
    private float x;
    //y position of light
    private float y;
    //z position of light
    private float z;
    //red component of light colour
    private float red;
    //green component of light colour
    private float green;
    //blue component of light colour
    private float blue;
    //intensity of light
    private float intensity;

    /**
     * Used by the XML reader. Attributes absent from the XML stay 0.
     */
    public MyLight() {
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

    public float getRed() {
        return red;
    }

    public float getGreen() {
        return green;
    }

    public float getBlue() {
        return blue;
    }

    public float getIntensity() {
        return intensity;
    }
}
