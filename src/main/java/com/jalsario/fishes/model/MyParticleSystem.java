package com.jalsario.fishes.model;

/**
 * Xml definition class for a particle system (bubbles or plankton) of a scene
 */
public class MyParticleSystem {

    //name of effect file in the scene folder
    private String file;
    //x position of system
    private float x;
    //y position of system
    private float y;
    //z position of system
    private float z;
    //scale from effect units to scene units
    private float scale;

    /**
     * Used by the XML reader. Attributes absent from the XML keep their defaults: 0 and null.
     */
    public MyParticleSystem() {
    }

    public String getFile() {
        return file;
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

    public float getScale() {
        return scale;
    }
}
