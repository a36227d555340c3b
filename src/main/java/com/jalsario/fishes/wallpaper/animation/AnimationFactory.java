package com.jalsario.fishes.wallpaper.animation;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.math.MathUtils;
import com.jalsario.fishes.model.MyAnimatedDecal;

/**
 * Creates the tweens that animate a scene's animated decals and rays
 */
public class AnimationFactory {

    private static final NewSpriteAccessor ACCESSOR = new NewSpriteAccessor();

    /**
     * Starts on the manager a tween of the attribute that the data names, from animationValueFrom
     * to animationValueTo and back for ever. One way lasts a random time between durationFrom and
     * durationTo seconds, so decals with the same data do not move in step.
     */
    public static void createAndRegisterTweenNew(TweenManager tweenManager, Decal decal, MyAnimatedDecal data) {
        int tweenType = getTweenType(data.getAnimationType());
        // A tween reads its start value from the decal when it begins, so the decal is put at the
        // start value first.
        ACCESSOR.setValues(decal, tweenType, new float[] {data.getAnimationValueFrom()});
        float duration = MathUtils.random(data.getDurationFrom(), data.getDurationTo());
        Tween.to(decal, tweenType, duration)
                .target(data.getAnimationValueTo())
                .repeatYoyo(Tween.INFINITY, 0)
                .start(tweenManager);
    }

    private static int getTweenType(String animationType) {
        if ("alpha".equals(animationType)) {
            return NewSpriteAccessor.ALPHA;
        } else if ("x".equals(animationType)) {
            return NewSpriteAccessor.X;
        } else if ("y".equals(animationType)) {
            return NewSpriteAccessor.Y;
        } else if ("rotation".equals(animationType)) {
            return NewSpriteAccessor.ROTATION;
        }
        throw new IllegalArgumentException("Unknown animationType " + animationType);
    }
}
