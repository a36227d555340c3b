package com.jalsario.fishes.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class AnimationTest {

    private final AnimationManager manager = AnimationManager.getInstance();

    @Before
    public void clearManager() {
        manager.clearAllAnimations();
    }

    @Test
    public void interpolatesByKind() {
        InterpolationType[] kinds = InterpolationType.values();
        float[] halfway = {50, 25, 75, 50, 50};
        for (int i = 0; i < kinds.length; i++) {
            Animation animation = new Animation(0, 100, 0, 1, kinds[i]);
            animation.startAnimation();
            manager.update(0.5f);
            assertEquals(kinds[i].name(), halfway[i], animation.getCurrentValue(), 1e-3f);
            manager.update(0.5f);
            assertEquals(100, animation.getCurrentValue(), 0);
            assertFalse(animation.isAnimationRunning());
        }
    }

    @Test
    public void loopReversesTheValues() {
        Animation animation = new Animation(0, 10, 0, 1, InterpolationType.ELinear, true, 0, true);
        animation.startAnimation();
        // The next loop starts where the last one ended, but the elapsed time starts again at 0.
        float[] steps = {0.5f, 0.6f, 1.6f, 0.5f};
        float[] values = {5, 10, 5, 0};
        for (int i = 0; i < steps.length; i++) {
            manager.update(steps[i]);
            assertEquals(values[i], animation.getCurrentValue(), 1e-3f);
            assertTrue(animation.isAnimationRunning());
        }
    }

    @Test
    public void managerRunsAFlingToItsTarget() {
        Animation fling = new Animation(100, 460, 0, 0.4f, InterpolationType.EDeccelerate);
        fling.startAnimation();
        float offset = 100;
        for (int i = 0; i < 10; i++) {
            manager.update(0.05f);
            assertTrue(fling.getCurrentValue() >= offset);
            offset = fling.getCurrentValue();
        }
        assertEquals(460, offset, 0);
        assertFalse(fling.isAnimationRunning());
    }

    @Test
    public void setPlaysItsGroupsInOrder() {
        AnimationSet set = new AnimationSet();
        Animation first = new Animation(0, 1, 0, 1, InterpolationType.ELinear);
        Animation second = new Animation(0, 1, 0, 1, InterpolationType.ELinear);
        Animation third = new Animation(0, 1, 0, 1, InterpolationType.ELinear);
        set.playSequentially(first);
        set.playTogether(new Animation[] {second, third});
        set.startAnimation();
        for (int i = 0; i < 20; i++) {
            if (second.isAnimationRunning() || third.isAnimationRunning()) {
                assertFalse(first.isAnimationRunning());
                assertEquals(1, first.getCurrentValue(), 0);
            }
            manager.update(0.25f);
        }
        assertEquals(1, second.getCurrentValue(), 0);
        assertEquals(1, third.getCurrentValue(), 0);
        assertFalse(set.isAnimationRunning());
    }
}
