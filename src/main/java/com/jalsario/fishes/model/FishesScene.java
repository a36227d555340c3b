package com.jalsario.fishes.model;

import java.util.List;

/**
 * Json definition class for fishes scene
 */
public class FishesScene {

    //Name of scene
    private String name;
    //list of lights
    private List<MyLight> lights;
    //list of static decals
    private List<MyDecal> staticDecals;
    //list of animated decals
    private MyAnimatedDecal[] animatedDecals;
    //list of rays
    private MyAnimatedDecal[] rays;
    //list of bubbles particle effects
    private MyParticleSystem[] bubbles;
    //list of planktons particle effects
    private MyParticleSystem[] plankton;

    /**
     * The no-argument constructor lets a JSON reader create the object before filling its fields.
     * Any field missing from the JSON stays null.
     */
    public FishesScene() {
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes alter this scene.
     */
    public List<MyLight> getLights() {
        return lights;
    }

    public List<MyDecal> getStaticDecals() {
        return staticDecals;
    }

    public String getName() {
        return name;
    }

    public MyParticleSystem[] getBubbles() {
        return bubbles;
    }

    public MyParticleSystem[] getPlankton() {
        return plankton;
    }

    public MyAnimatedDecal[] getAnimatedDecals() {
        return animatedDecals;
    }

    public MyAnimatedDecal[] getRays() {
        return rays;
    }
}
