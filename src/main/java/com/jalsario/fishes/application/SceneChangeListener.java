/*
 * Callback fired when the current scene changes; the shown screens refresh on it.
 */
package com.jalsario.fishes.application;

public interface SceneChangeListener {
    void onSceneChanged();
}
