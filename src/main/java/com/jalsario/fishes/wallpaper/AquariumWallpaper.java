/*
 * Runs the aquarium as an Android live wallpaper: it builds a FishGame, registers it with
 * FishApplication and hands it to the libGDX backend, and supplies an engine that turns touches
 * into a horizontal offset held in totalTouchOffsetScreenX. Drags move the offset by the finger's
 * travel, and horizontal flings start a decelerating animation that shifts it by a fixed amount.
 * Every change from dragging or animation goes through setTotalTouchOffsetScreenX, which clamps
 * the value to the camera range FishGame reports.
 */
package com.jalsario.fishes.wallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.jalsario.fishes.animation.Animation;
import com.jalsario.fishes.animation.AnimationListener;
import com.jalsario.fishes.animation.InterpolationType;
import com.jalsario.fishes.application.FishApplication;

/**
 * Class is responsible for rendering on Android Wallpaper
 */
public class AquariumWallpaper extends AndroidLiveWallpaperService {

    /**
     * Finger x from the previous touch event, used to turn each move into a delta; it lives on the
     * service, so every engine it creates shares it.
     */
    private float prevMoveScreenX = 0;
    /**
     * Offset produced by touches; it is written only through setTotalTouchOffsetScreenX, apart
     * from the initial value in createGame.
     */
    private float totalTouchOffsetScreenX = 0;

    private FishGame fishGame;

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        initialize(createGame(), createConfig());
    }

    public ApplicationListener createGame() {
        fishGame = new FishGame(this);
        FishApplication.getInstance().setGame(fishGame);
        // currentScreen is still unset right after construction, so getScreenWidth returns 0 and
        // this yields 0; FishGame.create later sets the centre through the clamping setter.
        totalTouchOffsetScreenX = fishGame.getScreenWidth() / 2;
        return fishGame;
    }

    public AndroidApplicationConfiguration createConfig() {
        return new AndroidApplicationConfiguration();
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new AquariumAndroidWallpaperEngine();
    }

    /**
     * class customize engine, add swipe and scroll on couple of pixels when it's happen, and handling of touches
     */
    private class AquariumAndroidWallpaperEngine extends AndroidWallpaperEngine {
        /**
         * Fling limits: at least 25 px of horizontal travel, at most 250 px of vertical drift and
         * more than 200 px/s of horizontal velocity; SCROLL_OFFSET is the amount each fling adds
         * to or takes from the offset.
         */
        private static final int SWIPE_MIN_DISTANCE = 25;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;
        private static final int SCROLL_OFFSET = 360;
        private GestureDetector gestureDetector;
        private View.OnTouchListener gestureListener;
        /**
         * Animation started by the latest fling, kept so that a new fling can stop it before
         * starting its own.
         */
        private Animation swipeAnim = null;


        public AquariumAndroidWallpaperEngine() {
            //Enable touch events on this engine
            setTouchEventsEnabled(true);

            //Initialize Gesture detector and gesture listener.  Note I implemented the gesture listener as an inner class.
            gestureDetector = new GestureDetector(AquariumWallpaper.this, new GestureListener());
            // Wraps the detector as a touch listener; the view argument is ignored, which is why
            // onTouchEvent passes null.
            gestureListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            };
        }

        /**
         * Passes touches to the gesture detector and scrolls the wallpaper horizontally while dragging.
         */
        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);

            //Pass any events to the gesture detector.
            gestureListener.onTouch(null, event);

            // Dragging the finger left raises the offset: a previous x of 500 and a current x of
            // 470 add 500 - 470 = 30.
            int action = event.getAction();
            float moveScreenX = event.getX();
            if (action == MotionEvent.ACTION_DOWN) { //if finger is first time tapping on screen,
                // Resetting the previous x on each press keeps the first move from adding the gap
                // left over from the last gesture.
                prevMoveScreenX = moveScreenX;

            } else if (action == MotionEvent.ACTION_MOVE) { //if finger is dragging on screen,
                setTotalTouchOffsetScreenX(totalTouchOffsetScreenX + prevMoveScreenX - moveScreenX);
                prevMoveScreenX = moveScreenX;
            }
        }

        /**
         * Scrolls the wallpaper by a fixed offset on horizontal flings.
         */
        public class GestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                        return false;

                    // Finger moved left fast enough: animate the offset up by 360, for example
                    // from 540 to 900.
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        if (swipeAnim != null) {
                            // Stopping the running animation keeps two animations from writing the
                            // offset at once.
                            swipeAnim.stopAnimation();
                        }

                        // Start and target come from the offset at fling time, which already
                        // includes any drag from this same gesture.
                        swipeAnim = new Animation(totalTouchOffsetScreenX, totalTouchOffsetScreenX + SCROLL_OFFSET, 0, 0.4f, InterpolationType.EDeccelerate);
                        swipeAnim.addAnimationListener(new AnimationListener() {

                            @Override
                            public void AnimationUpdated(Animation animate) {
                                // Each step writes through the clamping setter, so the offset
                                // halts at the camera bound even when the target lies beyond it.
                                setTotalTouchOffsetScreenX(animate.getCurrentValue());
                            }

                            @Override
                            public void AnimationStarted(Animation animate) {
                                // Nothing to do.
                            }

                            @Override
                            public void AnimationPaused(Animation animate) {
                                // Nothing to do.
                            }

                            @Override
                            public void AnimationUnPaused(Animation animate) {
                                // Nothing to do.
                            }

                            @Override
                            public void AnimationEnded(Animation animate) {
                                // Nothing to do.
                            }
                        });

                        swipeAnim.startAnimation();
                    } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        if (swipeAnim != null) {
                            swipeAnim.stopAnimation();
                        }

                        swipeAnim = new Animation(totalTouchOffsetScreenX, totalTouchOffsetScreenX - SCROLL_OFFSET, 0, 0.4f, InterpolationType.EDeccelerate);
                        swipeAnim.addAnimationListener(new AnimationListener() {

                            @Override
                            public void AnimationUpdated(Animation animate) {
                                setTotalTouchOffsetScreenX(animate.getCurrentValue());
                            }

                            @Override
                            public void AnimationStarted(Animation animate) {
                                // Nothing to do.
                            }

                            @Override
                            public void AnimationPaused(Animation animate) {
                                // Nothing to do.
                            }

                            @Override
                            public void AnimationUnPaused(Animation animate) {
                                // Nothing to do.
                            }

                            @Override
                            public void AnimationEnded(Animation animate) {
                                // Nothing to do.
                            }
                        });
                        swipeAnim.startAnimation();
                    }
                } catch (Exception e) {
                }
                // Returns false in every case, so the fling is never reported as consumed.
                return false;
            }
        }

    }

    public float getTotalTouchOffsetScreenX() {
        return totalTouchOffsetScreenX;
    }

    public void setTotalTouchOffsetScreenX(float totalTouchOffsetScreenX) {
        this.totalTouchOffsetScreenX = adjustTotalTouchOffsetScreenX(totalTouchOffsetScreenX);
    }

    /**
     * Without a game the offset is forced to 0; otherwise it is clamped to the range from min to
     * max, checking min first, so if min exceeds max the max wins. With min 0 and max 1080, -50
     * becomes 0 and 1200 becomes 1080; before FishGame.create both bounds are 0, so every value
     * becomes 0.
     */
    public float adjustTotalTouchOffsetScreenX(float totalTouchOffsetScreenX) {
        if (fishGame == null) {
            totalTouchOffsetScreenX = 0;

        } else {
            if (totalTouchOffsetScreenX < fishGame.getCameraMinScreenX())
                totalTouchOffsetScreenX = fishGame.getCameraMinScreenX();

            if (totalTouchOffsetScreenX > fishGame.getCameraMaxScreenX())
                totalTouchOffsetScreenX = fishGame.getCameraMaxScreenX();

        }

        return totalTouchOffsetScreenX;
    }

}
