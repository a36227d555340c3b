/*
 * Drives the wallpaper without a device. It first opens the two settings activities and prints a
 * text from each. On x86-64 Linux only, it then loads the desktop gdx native library and fills
 * libGDX's static Gdx slots with a GL object, Android asset files and two proxy-backed hosts. Next
 * it runs the game through create, resize and 361 render calls. Touch events go straight to the
 * wallpaper engine between frames, and after each render the main looper advances by one frame's
 * time so that posted work keeps step with the frames.
 */
package com.jalsario.fishes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.TextView;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.jalsario.fishes.application.FishApplication;
import com.jalsario.fishes.application.MainSettings;
import com.jalsario.fishes.application.OpenDialog;
import com.jalsario.fishes.pro.wallpaper.R;
import com.jalsario.fishes.wallpaper.AquariumScreen;
import com.jalsario.fishes.wallpaper.AquariumWallpaper;
import com.jalsario.fishes.wallpaper.FishGame;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import renderer.StandInGL20;

/**
 * The start: runs the program under Robolectric as Android would host it (README, `mvn test -Pstart`).
 * Robolectric has no GL surface, so this plays the host's part of it: the renderer stand-in as
 * libGDX's GL, the game's create(), resize() and frames, with touches sent to the engine between them.
 */
@RunWith(RobolectricTestRunner.class)
public class AquariumStart {

    /**
     * Frames 0 through 360 inclusive are rendered, so the loop runs 361 times: about six seconds
     * of scene time at 60 frames a second.
     */
    private static final int FRAMES = 360;
    /**
     * Returned as every delta time, and truncated to a 16 ms looper step, since 1/60 * 1000 is
     * about 16.67.
     */
    private static final float FRAME_SECONDS = 1 / 60f;

    @Test
    public void start() {
        OpenDialog welcome = Robolectric.buildActivity(OpenDialog.class).setup().get();
        System.out.println("OpenDialog: [" + text(welcome.findViewById(R.id.wallpaper_button)) + "] "
                + text(welcome.findViewById(R.id.wallpaper_text)));
        MainSettings settings = Robolectric.buildActivity(MainSettings.class).setup().get();
        System.out.println("MainSettings: current scene " + text(settings.findViewById(R.id.settings_main_scene_name)));

        // This check comes after the two activities so that their texts still print on hosts where
        // the game loop cannot run.
        String os = System.getProperty("os.name"), arch = System.getProperty("os.arch");
        if (!os.startsWith("Linux") || !(arch.equals("amd64") || arch.equals("x86_64"))) {
            System.out.println("libGDX 1.5.6's natives exist for x86-64 Linux only, not " + os + " " + arch
                    + ": the wallpaper's frames are not started.");
            return;
        }
        // The Android loader would look for libgdx.so; the desktop natives come from gdx-platform.
        GdxNativesLoader.disableNativesLoading = true;
        // The load comes before any Gdx slot is filled or the game is created.
        new SharedLibraryLoader().load("gdx");

        AquariumWallpaper wallpaper = Robolectric.setupService(AquariumWallpaper.class);
        AquariumWallpaper.Engine engine = wallpaper.onCreateEngine();
        DisplayMetrics display = wallpaper.getResources().getDisplayMetrics();
        int width = display.widthPixels, height = display.heightPixels;

        // Both GL slots point to one object, so code that reads either one sees the same calls.
        Gdx.gl = Gdx.gl20 = new StandInGL20();
        Gdx.files = new AndroidFiles(wallpaper.getAssets(), wallpaper.getFilesDir().getAbsolutePath());
        // Only the methods listed below have answers; every other Graphics method returns null,
        // and a method with a primitive return type would then throw NullPointerException when the
        // proxy unboxes it.
        Gdx.graphics = host(Graphics.class, (proxy, method, args) -> {
            switch (method.getName()) {
                        // The width and height captured from the display metrics never change
                        // during the run.
                        case "getWidth": return width;
                        case "getHeight": return height;
                        case "getDeltaTime": case "getRawDeltaTime": return FRAME_SECONDS;
                        case "getGL20": return Gdx.gl20;
                        case "isGL30Available": case "isContinuousRendering": return false;
                        default: return null;
                    }
                });
        // Reports Android at API level 21, so game code that branches on platform or level takes
        // that path.
        Gdx.app = host(Application.class, (proxy, method, args) -> {
            switch (method.getName()) {
                        case "getType": return Application.ApplicationType.Android;
                        case "getVersion": return 21;
                        case "getGraphics": return Gdx.graphics;
                        case "getFiles": return Gdx.files;
                        // The runnable runs at once on the caller's thread instead of at the next
                        // frame, so posted work finishes inside the call that posts it.
                        case "postRunnable": ((Runnable) args[0]).run(); return null;
                        case "log": case "error": case "debug":
                            // Only the tag and the message are printed; a third argument such as a
                            // throwable is dropped.
                            System.out.println(args[0] + ": " + args[1]); return null;
                        default: return null;
                    }
                });

        FishGame game = (FishGame) wallpaper.createGame();
        game.create();
        // resize follows create, as a host would call them; the camera bounds printed next come
        // from this size.
        game.resize(width, height);
        System.out.println("Display " + width + "x" + height + ", camera x bound "
                + game.getCameraMinScreenX() + ".." + game.getCameraMaxScreenX() + " (screen offsets)");

        // down holds the ACTION_DOWN time of the current gesture, which every later event of that
        // gesture reuses.
        long down = SystemClock.uptimeMillis();
        for (int frame = 0; frame <= FRAMES; frame++) {
            if (frame == 60) {
                System.out.println("-- drag from right to left");
                // The drag starts at 80% of the width. Frames 61 to 80 each move it 2% left, so at
                // frame 80 it is at 0.8 - 20 * 0.02 = 40%, where frame 81 lifts it.
                touch(engine, down = SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, width * 0.8f);
            } else if (frame > 60 && frame <= 80) {
                touch(engine, down, MotionEvent.ACTION_MOVE, width * (0.8f - (frame - 60) * 0.02f));
            } else if (frame == 81) {
                touch(engine, down, MotionEvent.ACTION_UP, width * 0.4f);
            } else if (frame == 150) {
                System.out.println("-- fling from right to left, twice");
                // Both flings happen within frame 150, before its render, so the second one starts
                // while the first may still be moving the camera.
                fling(engine, width);
                fling(engine, width);
            } else if (frame == 240) {
                System.out.println("-- settings: high resolution off, applied on the next frame");
                FishApplication.getInstance().setHighRes(false);
            }
            game.render();
            // Runs handler messages and delayed posts that fall due within this 16 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (FRAME_SECONDS * 1000)));
            if (frame % 30 == 0) {
                AquariumScreen screen = (AquariumScreen) game.getScreen();
                // Before any fish is added the list is empty, and the position falls back to a
                // text.
                String fish = screen.fishes.isEmpty() ? "none yet"
                        : screen.fishes.get(0).transform.getTranslation(new Vector3()).toString();
                System.out.printf("frame %3d: scene %s, %d fish, fish 0 at %s, camera x %.3f%n", frame,
                        FishApplication.getInstance().getCurrentScene().getName(), screen.fishes.size(), fish, screen.cam.position.x);
            }
        }
    }

    /** The host's Graphics or Application: the given answers, and an object's own identity. */
    private static <T> T host(Class<T> type, InvocationHandler answers) {
        // Object's own methods are answered here, because the answers would return null for them
        // and equals would then fail to unbox its boolean.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                case "toString": return "host " + type.getSimpleName();
                default: return answers.invoke(proxy, method, args);
            }
        }));
    }

    private static void fling(AquariumWallpaper.Engine engine, int width) {
        long down = SystemClock.uptimeMillis();
        // Starts at 70% of the width, moves to 60% and then 50%, and lifts at 40%, with 10 ms of
        // looper time between events: 30% of the width in 30 ms.
        touch(engine, down, MotionEvent.ACTION_DOWN, width * 0.7f);
        for (int i = 1; i <= 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(engine, down, i < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, width * (0.7f - i * 0.1f));
        }
    }

    private static void touch(AquariumWallpaper.Engine engine, long downTime, int action, float x) {
        // Every event has y 500 and meta state 0; only x and the action vary, and downTime ties
        // the event to its gesture.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 500, 0);
        engine.onTouchEvent(event);
        // Returns the event to the platform pool, so the engine must not keep a reference to it
        // after onTouchEvent.
        event.recycle();
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
