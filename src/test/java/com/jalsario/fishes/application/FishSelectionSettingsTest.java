/*
 * Tests the fish selection activity under Robolectric, reading its rows from the fishes container
 * and its saved state from the FishApplication singleton. Each call to open() builds a fresh
 * activity, so a second call shows what the first one stored. The cases cover free and locked fish
 * rows, the limits on the fish count, an unpaid pack purchase, a video unlock, and two fish per
 * row on extra large landscape screens.
 */
package com.jalsario.fishes.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalsario.fishes.model.MyFishData;
import com.jalsario.fishes.pro.wallpaper.R;
import com.unity3d.ads.android.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FishSelectionSettingsTest {

    private FishSelectionSettings settings;
    private ViewGroup fishes;

    /**
     * Replaces both fields each time, so calling it again rebuilds the screen from the state
     * stored so far.
     */
    private void open() {
        settings = Robolectric.buildActivity(FishSelectionSettings.class).setup().get();
        fishes = (ViewGroup) settings.findViewById(R.id.fishes_container);
    }

    private String title(View item) {
        return ((TextView) item.findViewById(R.id.scene_item_title)).getText().toString();
    }

    @Test
    public void showsFreeAndUnlockableFishAndSavesTheSelection() {
        open();
        FishApplication application = FishApplication.getInstance();
        // Three rows with the default qualifiers: two free fish, then the locked lionfish.
        assertEquals(3, fishes.getChildCount());
        assertEquals("Clownfish", title(fishes.getChildAt(0)));
        View lionfish = fishes.getChildAt(2);
        assertEquals("Lionfish", title(lionfish));
        // A locked fish shows its unlock button in place of the toggle.
        assertEquals(View.VISIBLE, lionfish.findViewById(R.id.fish_item_unlock_button).getVisibility());
        assertEquals(View.GONE, lionfish.findViewById(R.id.scene_item_toggle).getVisibility());

        ToggleButton angelfish = (ToggleButton) fishes.getChildAt(1).findViewById(R.id.scene_item_toggle);
        assertTrue(angelfish.isChecked());
        // Unchecking the toggle must remove the fish from the application's selection at once.
        angelfish.performClick();
        for (MyFishData fish : application.getFishesSelectedForScene()) {
            assertFalse(fish.getName().equals("angelfish"));
        }
        // A new activity reads the selection back, so the change outlives the screen that made it.
        open();
        assertFalse(((ToggleButton) fishes.getChildAt(1).findViewById(R.id.scene_item_toggle)).isChecked());
    }

    @Test
    public void fishCountChangesAndStaysWithinBounds() {
        open();
        TextView count = (TextView) settings.findViewById(R.id.fish_count_text);
        // The count starts at 10, so one increase shows 11; the handlers are called with a null
        // view.
        settings.increaseFishesCount(null);
        assertEquals("11", count.getText().toString());
        assertEquals(11, FishApplication.getInstance().getNumberOfFish());
        // Twenty reductions from 11 would reach -9, but the count stops at its lower bound of 1.
        for (int i = 0; i < 20; i++) {
            settings.reduceFishesCount(null);
        }
        assertEquals("1", count.getText().toString());
        // A request above the upper bound is clamped to 50.
        FishApplication.getInstance().setNumberOfFish(99);
        assertEquals(50, FishApplication.getInstance().getNumberOfFish());
    }

    @Test
    public void unpaidFishPackShowsBuyAgain() {
        // A first screen is built and destroyed before the one under test, and one of its rows is
        // kept for the check at the end.
        ActivityController<FishSelectionSettings> closed = Robolectric.buildActivity(FishSelectionSettings.class).setup();
        View closedItem = ((ViewGroup) closed.get().findViewById(R.id.fishes_container)).getChildAt(0);
        closed.pause().stop().destroy();
        open();
        View buy = settings.findViewById(R.id.scene_item_buy_button);
        assertEquals("fishpack1", buy.getTag());
        // The purchase is not paid, so both the buy button and the pack container stay visible.
        buy.performClick();
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_fish_pack1_container).getVisibility());
        assertEquals(3, fishes.getChildCount());
        // A destroyed screen is no longer rebuilt.
        assertNotNull(closedItem.getParent());
    }

    @Test
    public void unityVideoUnlocksAFishWhenNoAdColonyVideoIsReady() {
        Robolectric.buildActivity(MainSettings.class).setup();
        open();
        // No other video source is set ready in this test; the dialog's positive button confirms
        // the unlock.
        UnityAds.setCanShow(true);
        fishes.getChildAt(2).findViewById(R.id.fish_item_unlock_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work that completes the unlock before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(FishApplication.getInstance().getCurrentlyUnlockedItems().contains("lionfish"));
        assertEquals(View.VISIBLE, fishes.getChildAt(2).findViewById(R.id.scene_item_toggle).getVisibility());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void extraLargeLandscapeShowsTwoFishARow() {
        open();
        // On xlarge-land the three fish take two rows, the first of which holds two cells.
        assertEquals(2, fishes.getChildCount());
        assertEquals(2, ((ViewGroup) fishes.getChildAt(0)).getChildCount());
    }
}
