/*
 * Builds the scene settings activity under Robolectric, switches off its five toggles by clicking
 * each once, and checks three things. The FishApplication singleton must report every effect off.
 * The four scene_item toggles in the same view must read unchecked. A second activity built
 * afterwards must show the rays toggle still unchecked.
 */
package com.jalsario.fishes.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import com.jalsario.fishes.pro.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneSettingsTest {

    @Test
    public void togglesSaveEffectsAndMoveTheirMirrors() {
        SceneSettings settings = Robolectric.buildActivity(SceneSettings.class).setup().get();
        FishApplication application = FishApplication.getInstance();
        ToggleButton rays = (ToggleButton) settings.findViewById(R.id.settings_scene_toggle_rays);
        // The clicks below only turn effects off if the toggles start checked; if rays started
        // unchecked, its click would turn rays on and the later asserts would fail.
        assertTrue(rays.isChecked());

        rays.performClick();
        ((ToggleButton) settings.findViewById(R.id.settings_scene_toggle_plankton)).performClick();
        ((ToggleButton) settings.findViewById(R.id.settings_scene_toggle_bubbles)).performClick();
        ((ToggleButton) settings.findViewById(R.id.settings_scene_toggle_fishes)).performClick();
        ((ToggleButton) settings.findViewById(R.id.settings_scene_toggle_highres)).performClick();

        // The checks are joined with OR, so any single setting still on fails the test.
        assertFalse(application.isRaysEnabled() || application.isPlanktonEnabled() || application.isBubblesEnabled()
                || application.isFishesEnabled() || application.isHighRes());
        assertFalse(((ToggleButton) settings.findViewById(R.id.scene_item_toggle_sunrays)).isChecked());
        assertFalse(((ToggleButton) settings.findViewById(R.id.scene_item_toggle_effects)).isChecked());
        assertFalse(((ToggleButton) settings.findViewById(R.id.scene_item_toggle_bubbles)).isChecked());
        assertFalse(((ToggleButton) settings.findViewById(R.id.scene_item_toggle_hd)).isChecked());

        // A fresh activity has none of the first one's views, so its unchecked rays toggle shows
        // the choice was saved, not just held in a widget.
        SceneSettings reopened = Robolectric.buildActivity(SceneSettings.class).setup().get();
        assertFalse(((ToggleButton) reopened.findViewById(R.id.settings_scene_toggle_rays)).isChecked());
    }
}
