/*
 * Tests the scene selection activity under Robolectric, whose scenes come from a ListView adapter.
 * row() binds a fresh view for a position without any layout, so it shows the adapter's state at
 * that moment, while list.getChildAt reads the views the list laid out itself. Unlock, download
 * and purchase state is changed directly on the FishApplication singleton. The static video-ready
 * flag is reset after each test.
 */
package com.jalsario.fishes.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.jalsario.fishes.application.ui.SceneSelectionLandscapeAdapter;
import com.jalsario.fishes.download.HttpDownloadService;
import com.jalsario.fishes.pro.wallpaper.R;
import com.jirbo.adcolony.AdColony;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SceneSelectionSettingsTest {

    private FishApplication application;
    private ListView list;

    private SceneSelectionSettings open() {
        SceneSelectionSettings settings = Robolectric.buildActivity(SceneSelectionSettings.class).setup().get();
        application = FishApplication.getInstance();
        list = (ListView) settings.findViewById(R.id.scenes_container);
        return settings;
    }

    /** Binds the row at a list position, as the ListView does when it draws it. */
    private View row(int position) {
        // A null convertView makes the adapter inflate a new row, so two calls give two separate
        // views.
        return list.getAdapter().getView(position, null, list);
    }

    private int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @After
    public void noVideo() {
        AdColony.setVideoReady(false);
    }

    @Test
    public void showsOneControlPerSceneAndTheProBanner() {
        open();
        // Four rows: three scenes with the banner at position 2.
        assertEquals(4, list.getAdapter().getCount());
        ToggleButton reefToggle = (ToggleButton) row(0).findViewById(R.id.scene_item_toggle);
        // The current scene's toggle is checked and disabled, so it cannot be turned off directly.
        assertTrue(reefToggle.isChecked() && !reefToggle.isEnabled());
        assertEquals(View.VISIBLE, visibility(row(1), R.id.scene_item_buy_button));
        assertEquals(View.GONE, visibility(row(1), R.id.scene_item_scene_new_badge));
        assertNotNull(row(2).findViewById(R.id.banner_item_button));
        // Row 3 is a locked new scene: the unlock button and the new badge show, and the toggle is
        // hidden.
        assertEquals(View.VISIBLE, visibility(row(3), R.id.scene_item_unlock_button));
        assertEquals(View.VISIBLE, visibility(row(3), R.id.scene_item_scene_new_badge));
        assertEquals(View.GONE, visibility(row(3), R.id.scene_item_toggle));
    }

    @Test
    public void checkingAToggleMakesItsSceneCurrentAndRedrawsTheList() {
        // A screen built and destroyed first, with an observer that counts its adapter's change
        // notices.
        ActivityController<SceneSelectionSettings> closed = Robolectric.buildActivity(SceneSelectionSettings.class).setup();
        final int[] closedRedraws = {0};
        ((ListView) closed.get().findViewById(R.id.scenes_container)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                closedRedraws[0]++;
            }
        });
        closed.pause().stop().destroy();
        open();
        // Wreck is marked unlocked and downloaded before row 3 is bound, so the bound toggle
        // shows.
        application.getCurrentlyUnlockedItems().add("scene_wreck");
        application.getDownloadedFiles().put("scene_wreck", 2);
        ToggleButton wreckToggle = (ToggleButton) row(3).findViewById(R.id.scene_item_toggle);
        assertEquals(View.VISIBLE, wreckToggle.getVisibility());

        // setChecked fires the change listener as a click would, making wreck current and saving
        // it.
        wreckToggle.setChecked(true);

        assertEquals("wreck", application.getCurrentScene().getName());
        assertEquals("wreck", application.getSharedPreferences("aquarium_settings", Context.MODE_PRIVATE)
                .getString("current_scene", null));
        ToggleButton reefToggle = (ToggleButton) row(0).findViewById(R.id.scene_item_toggle);
        // Bound again, the reef row is no longer current, so its toggle is off and enabled.
        assertFalse(reefToggle.isChecked());
        assertTrue(reefToggle.isEnabled());
        // A destroyed screen is no longer redrawn.
        assertEquals(0, closedRedraws[0]);
    }

    @Test
    public void unpaidPurchaseShowsBuyAgain() {
        open();
        // Laying out the list creates its child views, so getChildAt returns the row on screen.
        list.layout(0, 0, 480, 2000);
        View buy = list.getChildAt(1).findViewById(R.id.scene_item_buy_button);
        buy.performClick();
        // Idling delivers the store's answer; nothing was paid, so no purchase is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(application.getCurrentPurchases().isEmpty());
        assertEquals(View.VISIBLE, visibility(row(1), R.id.scene_item_buy_button));
        // A newly bound row and the row on screen must both keep the buy button.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.scene_item_buy_button).getVisibility());
    }

    @Test
    public void rewardedVideoUnlocksTheScene() {
        Robolectric.buildActivity(MainSettings.class).setup();
        open();
        // Only the ready flag is set here; the positive button starts the video, and idling
        // delivers the reward.
        AdColony.setVideoReady(true);
        row(3).findViewById(R.id.scene_item_unlock_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(application.getCurrentlyUnlockedItems().contains("scene_wreck"));
        // Unlocked but not yet downloaded, the row swaps its unlock button for a download button.
        assertEquals(View.VISIBLE, visibility(row(3), R.id.scene_item_download_button));
        assertEquals(View.GONE, visibility(row(3), R.id.scene_item_unlock_button));
    }

    @Test
    public void redownloadFetchesEveryDownloadedSceneAgain() {
        SceneSelectionSettings settings = open();
        // Only lagoon is marked downloaded, so the service receives exactly that one name.
        application.getDownloadedFiles().put("scene_lagoon", 2);
        settings.redownload(null);
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(HttpDownloadService.class.getName(), started.getComponent().getClassName());
        assertArrayEquals(new String[] {"scene_lagoon"}, started.getStringArrayExtra(HttpDownloadService.FILENAMES_LIST));
        assertTrue(application.getCurrentlyDownloadingFiles().contains("scene_lagoon"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void extraLargeLandscapeShowsTwoScenesARow() {
        open();
        assertTrue(list.getAdapter() instanceof SceneSelectionLandscapeAdapter);
        // Two rows of two cells: reef and lagoon, then the banner and wreck.
        assertEquals(2, list.getAdapter().getCount());
        View second = row(1);
        assertNotNull(((ViewGroup) second.findViewById(R.id.row_item1)).getChildAt(0).findViewById(R.id.banner_item_button));
        assertEquals(View.VISIBLE, ((ViewGroup) second.findViewById(R.id.row_item2)).getChildAt(0)
                .findViewById(R.id.scene_item_unlock_button).getVisibility());

        // A row bound again drops its old cells: their toggles no longer take part in a selection.
        View first = row(0);
        ToggleButton discardedReef = (ToggleButton) first.findViewById(R.id.scene_item_toggle);
        // Rebinding row 0 with its own view as convertView replaces its cells; clicking the new
        // lagoon toggle makes lagoon current.
        first = list.getAdapter().getView(0, first, list);
        ((ViewGroup) first.findViewById(R.id.row_item2)).getChildAt(0)
                .findViewById(R.id.scene_item_toggle).performClick();
        assertEquals("lagoon", application.getCurrentScene().getName());
        // The old reef toggle stays checked, because it no longer belongs to the group that
        // unchecks the others.
        assertTrue(discardedReef.isChecked());
    }
}
