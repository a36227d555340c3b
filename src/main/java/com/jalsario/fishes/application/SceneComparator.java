/*
 * Sorts the application's current scene first; every other pair compares equal, so a stable sort
 * keeps their order.
 */
package com.jalsario.fishes.application;

import com.jalsario.fishes.model.SceneInfo;

import java.util.Comparator;

public class SceneComparator implements Comparator<SceneInfo> {

    @Override
    public int compare(SceneInfo lhs, SceneInfo rhs) {
        return FishApplication.getInstance().getCurrentScene().equals(lhs)? -1 : FishApplication.getInstance().getCurrentScene().equals(rhs) ? 1 : 0;
    }

}
