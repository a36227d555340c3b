/*
 * Drives AppRater.app_launched with its "apprater" preferences set to six launches and a first
 * launch eight days ago. The tests then answer the dialogs it shows by clicking their yes and no
 * buttons. They cover the like-then-rate path, the dislike-then-feedback path, declining to rate,
 * and a launch before seven days have passed.
 */
package com.jalsario.fishes.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.jalsario.fishes.pro.wallpaper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    /**
     * Eight days in milliseconds: 8 × 24 × 60 × 60 × 1000 = 691,200,000.
     */
    private static final long EIGHT_DAYS = 8L * 24 * 60 * 60 * 1000;

    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void sixLaunchesEightDaysAgo() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Commit writes synchronously, so app_launched reads these values; it counts its own
        // launch, so 6 becomes 7.
        prefs.edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - EIGHT_DAYS).commit();
    }

    /**
     * Checking the dialog text before clicking confirms which prompt is on screen, since the same
     * button ids appear in every dialog.
     */
    private Dialog click(int buttonId, int expectedTitle) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(expectedTitle), ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        dialog.findViewById(buttonId).performClick();
        return dialog;
    }

    @Test
    public void likeUsThenRateUsOpensStorePageAndStopsPrompts() {
        AppRater.app_launched(activity);
        click(R.id.dialog_button_yes, R.string.dialog_like_title);
        click(R.id.dialog_button_yes, R.string.dialog_rate_title);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.jalsario.fishes.pro.wallpaper", store.getDataString());
        assertTrue(prefs.getBoolean("dontshowagain", false));
        // Tracker.send logs each hit under the tag "Analytics", so this counts the events sent
        // along the path.
        assertTrue(ShadowLog.getLogsForTag("Analytics").size() >= 3);
    }

    @Test
    public void feedbackYesOpensMailChooserAndNoRestartsTheCount() {
        AppRater.app_launched(activity);
        click(R.id.dialog_button_no, R.string.dialog_like_title);
        click(R.id.dialog_button_yes, R.string.dialog_feedback_title);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // Restores a promptable state, whatever the feedback answer wrote, so the second launch
        // shows the like dialog again.
        prefs.edit().putBoolean("dontshowagain", false).putLong("launch_count", 6)
                .putLong("date_firstlaunch", System.currentTimeMillis() - EIGHT_DAYS).commit();
        AppRater.app_launched(activity);
        click(R.id.dialog_button_yes, R.string.dialog_like_title);
        click(R.id.dialog_button_no, R.string.dialog_rate_title);
        // Declining to rate must reset the count to zero rather than stop prompts for good.
        assertEquals(0, prefs.getLong("launch_count", -1));
    }

    @Test
    public void noPromptBeforeSevenDays() {
        // A first launch of now gives zero elapsed days; the count still rises from 6 to 7, but no
        // dialog is shown.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis()).commit();
        AppRater.app_launched(activity);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(7, prefs.getLong("launch_count", 0));
    }
}
