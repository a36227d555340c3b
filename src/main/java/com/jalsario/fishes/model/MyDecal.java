package com.jalsario.fishes.model;

/**
 * Xml definition class for a static decal of a scene
 */
public class MyDecal {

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
    //texture repeat flag
    private boolean repeat;
    //transparency flag
    private boolean transparent;

    /**
     * Used by the XML reader. Attributes absent from the XML keep their defaults: 0, null, false.
     */
    public MyDecal() {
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

    public boolean isRepeat() {
        return repeat;
    }

    public boolean isTransparent() {
        return transparent;
    }
}
