package com.jalsario.fishes.wallpaper.animation;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.math.Quaternion;

/**
 * Tween Engine accessor for decals, one tween type for each attribute a scene's animationType
 * names. Each type reads and writes a single value.
 */
public class NewSpriteAccessor implements TweenAccessor<Decal> {

    public static final int ALPHA = 0;
    public static final int X = 1;
    public static final int Y = 2;
    // Degrees around the decal's z axis.
    public static final int ROTATION = 3;

    @Override
    public int getValues(Decal target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case ALPHA:
                returnValues[0] = target.getColor().a;
                break;
            case X:
                returnValues[0] = target.getX();
                break;
            case Y:
                returnValues[0] = target.getY();
                break;
            case ROTATION:
                // setRotationZ leaves only a rotation about z, whose angle is 2 * atan2(z, w).
                // Quaternion.getRoll would use MathUtils' faster but rougher atan2.
                Quaternion rotation = target.getRotation();
                returnValues[0] = (float) Math.toDegrees(2 * Math.atan2(rotation.z, rotation.w));
                break;
            default:
                throw new IllegalArgumentException("Unknown tween type " + tweenType);
        }
        return 1;
    }

    @Override
    public void setValues(Decal target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case ALPHA:
                Color color = target.getColor();
                target.setColor(color.r, color.g, color.b, newValues[0]);
                break;
            case X:
                target.setX(newValues[0]);
                break;
            case Y:
                target.setY(newValues[0]);
                break;
            case ROTATION:
                target.setRotationZ(newValues[0]);
                break;
            default:
                throw new IllegalArgumentException("Unknown tween type " + tweenType);
        }
    }
}
