/*
 * Checks that AnimationFactory.createAndRegisterTweenNew makes a tween that moves a decal
 * attribute back and forth. It does this for each of alpha, x, y and rotation, through a
 * NewSpriteAccessor registered for Decal, with values from 0.2 to 0.8 and a fixed two-second
 * duration. The value is sampled once a second.
 */
package com.jalsario.fishes.wallpaper.animation;

import static org.junit.Assert.assertEquals;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.Json;
import com.jalsario.fishes.model.MyAnimatedDecal;

import org.junit.Test;

public class AnimationFactoryTest {

    static {
        GdxNativesLoader.disableNativesLoading = true;
    }

    @Test
    public void tweenMovesTheNamedAttributeBetweenTheTwoValuesAndBack() {
        NewSpriteAccessor accessor = new NewSpriteAccessor();
        // The registration is global to Tween and is made before any tween is created, so the
        // tweens built below use this accessor.
        Tween.registerAccessor(Decal.class, accessor);
        String[] names = {"alpha", "x", "y", "rotation"};
        int[] types = {NewSpriteAccessor.ALPHA, NewSpriteAccessor.X, NewSpriteAccessor.Y, NewSpriteAccessor.ROTATION};
        for (int i = 0; i < names.length; i++) {
            MyAnimatedDecal data = new Json().fromJson(MyAnimatedDecal.class, "{animationType:" + names[i]
                    + ",animationValueFrom:0.2,animationValueTo:0.8,durationFrom:2,durationTo:2}");
            // A new decal and manager per attribute keep one attribute's tween from moving
            // another.
            Decal decal = Decal.newDecal(1, 1, new TextureRegion(), true);
            TweenManager manager = new TweenManager();
            AnimationFactory.createAndRegisterTweenNew(manager, decal, data);
            // A one-element array, as getValues writes the attribute's current value into it.
            float[] value = new float[1];
            // One second is half of one way: halfway there, there, halfway back, back, and again.
            for (float expected : new float[] {0.2f, 0.5f, 0.8f, 0.5f, 0.2f, 0.5f, 0.8f}) {
                accessor.getValues(decal, types[i], value);
                assertEquals(names[i], expected, value[0], 1e-3f);
                manager.update(1);
            }
        }
    }
}
