/*
 * Tests the main settings activity under Robolectric: its scene name and pro banner, the launch
 * count kept for the app rater, the buttons that start other screens, and how an owned premium
 * item hides the banner. IabHelper's owned items are static, so they are cleared after each test.
 */
package com.jalsario.fishes.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.jalsario.fishes.pro.wallpaper.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {

    @After
    public void clearStore() {
        // Without this, an item marked owned in one test would still be owned in the next.
        IabHelper.clearOwned();
    }

    @Test
    public void showsCurrentSceneRedrawsOnChangeAndCountsLaunch() {
        ActivityController<MainSettings> controller = Robolectric.buildActivity(MainSettings.class).setup();
        MainSettings settings = controller.get();
        TextView sceneName = (TextView) settings.findViewById(R.id.settings_main_scene_name);
        // The first scene is current by default, and the banner shows when no premium item is
        // owned.
        assertEquals("Coral Reef", sceneName.getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_main_pro_banner).getVisibility());
        // After one created activity the count stored in the apprater preferences is 1.
        assertEquals(1, settings.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));

        FishApplication application = FishApplication.getInstance();
        // Changing the scene on the application updates the open screen's text without rebuilding
        // it.
        application.changeScene(application.getScenes().get(2));
        assertEquals("Sunken Wreck", sceneName.getText().toString());

        // A destroyed screen is no longer redrawn.
        controller.pause().stop().destroy();
        application.changeScene(application.getScenes().get(0));
        assertEquals("Sunken Wreck", sceneName.getText().toString());
    }

    @Test
    public void buttonsOpenTheOtherScreensAndTheWallpaperPreview() {
        MainSettings settings = Robolectric.buildActivity(MainSettings.class).setup().get();
        ShadowActivity shadow = shadowOf(settings);
        // getNextStartedActivity consumes each intent, so each assertion reads what the call just
        // before it started; the handlers take a null view.
        settings.openScenes(null);
        assertEquals(SceneSelectionSettings.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        settings.openFishes(null);
        assertEquals(FishSelectionSettings.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        settings.openSettings(null);
        assertEquals(SceneSettings.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        settings.openWallpaper(null);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void premiumPurchaseHidesProBannerOnNextCreate() {
        // The store reports premium as owned, so the purchase made through the first screen finds
        // it owned.
        IabHelper.setOwned("premium");
        MainSettings first = Robolectric.buildActivity(MainSettings.class).setup().get();
        FishApplication.getInstance().buy(first, "premium");
        // Only a screen created after the purchase is checked.
        MainSettings settings = Robolectric.buildActivity(MainSettings.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.settings_main_pro_banner).getVisibility());
    }
}
