package com.jalsario.fishes.model;

/**
 * Json definition class for fishes data attributes
 */
public class MyFishData {
    //name of fish
    private String name;
    //name of fish texture
    private String texture;

    //min fish speed
    private float minMovementSpeed;
    //max fish speed
    private float maxMovementSpeed;
    //min fish u turn speed
    private float minUTurnSpeed;
    //max fish u turn speed
    private float maxUTurnSpeed;
    //min fish rotation speed
    private float minAngleSpeed;
    //max fish rotation speed
    private float maxAngleSpeed;

    //ratio for linear movement
    private float linearMovementRatio;
    //ratio for rotation
    private float angleMovementRatio;
    //ratio for u turn
    private float uTurnMovementRatio;
    //identifier of fish label
    private int labelId;
    //product id
    private String productId;
    //scale of rendered fish
    private float scale;
    //fish locking flag
    private boolean unlockable = false;


    /**
     * Used by the JSON reader. Fields absent from the JSON keep their defaults: 0, null, and false
     * for unlockable.
     */
    public MyFishData() {
    }

    public boolean isUnlockable() {
        return unlockable;
    }

    public float getScale() {
        return scale;
    }

    public int getLabelId() {
        return labelId;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getTexture() {
        return texture;
    }

    public float getLinearMovementRatio() {
        return linearMovementRatio;
    }

    public float getuTurnMovementRatio() {
        return uTurnMovementRatio;
    }

    public float getAngleMovementRatio() {
        return angleMovementRatio;
    }

    /**
     * Hashes the name only, so it stays consistent with equals. For example, a null name gives 31
     * * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MyFishData other = (MyFishData) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    /**
     * Nothing here checks that the min value is at most the max value; the values are returned as
     * read.
     */
    public float getMinMovementSpeed() {
        return minMovementSpeed;
    }

    public float getMaxMovementSpeed() {
        return maxMovementSpeed;
    }

    public float getMinUTurnSpeed() {
        return minUTurnSpeed;
    }

    public float getMaxUTurnSpeed() {
        return maxUTurnSpeed;
    }

    public float getMinAngleSpeed() {
        return minAngleSpeed;
    }

    public float getMaxAngleSpeed() {
        return maxAngleSpeed;
    }
}
