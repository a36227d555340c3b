/*
 * Tests the animation classes through the shared AnimationManager: after startAnimation,
 * animations move only when manager.update is called with a step in seconds. The manager is
 * cleared before each test so that nothing left from an earlier test keeps advancing. The cases
 * cover the curve of each interpolation kind, looping with reversal, listener events around a loop
 * delay, a decelerating move, and an AnimationSet that runs its groups in order.
 */
package com.jalsario.fishes.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class AnimationTest {

    /**
     * A single instance serves every test and every animation, which is why clearManager runs
     * before each test.
     */
    private final AnimationManager manager = AnimationManager.getInstance();

    @Before
    public void clearManager() {
        manager.clearAllAnimations();
    }

    @Test
    public void interpolatesByKind() {
        InterpolationType[] kinds = InterpolationType.values();
        // Expected values at half of the one-second duration, in the declaration order of
        // InterpolationType; the array must match that enum's count and order.
        float[] halfway = {50, 25, 75, 50, 50};
        for (int i = 0; i < kinds.length; i++) {
            Animation animation = new Animation(0, 100, 0, 1, kinds[i]);
            animation.startAnimation();
            manager.update(0.5f);
            assertEquals(kinds[i].name(), halfway[i], animation.getCurrentValue(), 1e-3f);
            // The second half step lands exactly on the end, so the value must equal 100 with no
            // tolerance and the animation must stop.
            manager.update(0.5f);
            assertEquals(100, animation.getCurrentValue(), 0);
            assertFalse(animation.isAnimationRunning());
        }
    }

    @Test
    public void loopReversesTheValues() {
        Animation animation = new Animation(0, 10, 0, 1, InterpolationType.ELinear, true, 0, true);
        animation.startAnimation();
        // Each cycle starts again at elapsed time 0, so every cycle is as long as the first.
        float[] steps = {0.5f, 0.6f, 0.5f, 0.5f, 0.6f, 0.5f};
        // A cycle lasts one second. Each 0.6 step crosses a cycle's end and leaves that cycle's
        // end value, 10 going up and 0 going down, without carrying the extra 0.1 into the next
        // cycle.
        float[] values = {5, 10, 5, 0, 0, 5};
        for (int i = 0; i < steps.length; i++) {
            manager.update(steps[i]);
            assertEquals(values[i], animation.getCurrentValue(), 1e-3f);
            // A looping animation stays running across its cycle ends.
            assertTrue(animation.isAnimationRunning());
        }
    }

    @Test
    public void endIsToldOnceAndALoopWaitsOutItsDelayQuietly() {
        Animation once = new Animation(0, 1, 0, 1, InterpolationType.ELinear);
        Animation looped = new Animation(0, 1, 0, 1, InterpolationType.ELinear, true, 1, false);
        // Final arrays act as counters that the anonymous listeners can increment: ends has one
        // slot for each animation, and updates counts only the looped one.
        final int[] ends = new int[2];
        final int[] updates = new int[1];
        once.addAnimationListener(new Counter() {
            @Override
            public void AnimationEnded(Animation animation) {
                ends[0]++;
            }
        });
        looped.addAnimationListener(new Counter() {
            @Override
            public void AnimationEnded(Animation animation) {
                ends[1]++;
            }

            @Override
            public void AnimationUpdated(Animation animation) {
                updates[0]++;
            }
        });
        once.startAnimation();
        looped.startAnimation();
        // One second completes a cycle of both animations, so each reports one end and the looped
        // one reports one update.
        manager.update(1);
        assertEquals(1, ends[0]);
        assertEquals(1, ends[1]);
        assertEquals(1, updates[0]);
        // Inside the one-second loop delay: no more events.
        manager.update(0.5f);
        manager.update(0.25f);
        assertEquals(1, ends[0]);
        assertEquals(1, ends[1]);
        assertEquals(1, updates[0]);
        // The delay has passed: the next cycle runs from 0 again.
        manager.update(0.5f);
        manager.update(0.5f);
        // The delay ended 0.25 seconds into the third step (0.5 + 0.25 + 0.5 = 1.25). That
        // overshoot is not carried over, so the last 0.5 step gives 0.5 and not 0.75.
        assertEquals(0.5f, looped.getCurrentValue(), 1e-3f);
        assertEquals(2, updates[0]);
    }

    /** Listens to nothing unless a method is overridden. */
    private static class Counter implements AnimationListener {
        public void AnimationEnded(Animation animation) {}
        public void AnimationPaused(Animation animation) {}
        public void AnimationStarted(Animation animation) {}
        public void AnimationUnPaused(Animation animation) {}
        public void AnimationUpdated(Animation animation) {}
    }

    @Test
    public void managerRunsAFlingToItsTarget() {
        // Moves 360 units over 0.4 seconds; ten 0.05 steps cover 0.5 seconds, so the last steps
        // must leave the value held at 460.
        Animation fling = new Animation(100, 460, 0, 0.4f, InterpolationType.EDeccelerate);
        fling.startAnimation();
        float offset = 100;
        for (int i = 0; i < 10; i++) {
            manager.update(0.05f);
            // A decelerating move must never step back: each value is at least the one before.
            assertTrue(fling.getCurrentValue() >= offset);
            offset = fling.getCurrentValue();
        }
        assertEquals(460, offset, 0);
        assertFalse(fling.isAnimationRunning());
    }

    @Test
    public void setPlaysItsGroupsInOrder() {
        // Three groups: first alone, then second and third together, then fourth alone.
        AnimationSet set = new AnimationSet();
        Animation first = new Animation(0, 1, 0, 1, InterpolationType.ELinear);
        Animation second = new Animation(0, 1, 0, 1, InterpolationType.ELinear);
        Animation third = new Animation(0, 1, 0, 2, InterpolationType.ELinear);
        Animation fourth = new Animation(0, 1, 0, 1, InterpolationType.ELinear);
        set.playSequentially(first);
        set.playTogether(new Animation[] {second, third});
        set.playSequentially(fourth);
        set.startAnimation();
        // 24 steps of 0.25 give 6 seconds, more than the 1 + 2 + 1 = 4 seconds the groups need one
        // after another.
        for (int i = 0; i < 24; i++) {
            if (second.isAnimationRunning() || third.isAnimationRunning()) {
                assertFalse(first.isAnimationRunning());
                assertEquals(1, first.getCurrentValue(), 0);
            }
            // The last group waits until the longer animation of the group before has ended too.
            if (fourth.isAnimationRunning()) {
                assertFalse(third.isAnimationRunning());
                assertEquals(1, third.getCurrentValue(), 0);
            }
            manager.update(0.25f);
        }
        assertEquals(1, second.getCurrentValue(), 0);
        assertEquals(1, third.getCurrentValue(), 0);
        assertEquals(1, fourth.getCurrentValue(), 0);
        assertFalse(set.isAnimationRunning());
    }
}
