/*
 * Tests the welcome activity under Robolectric: its button text, what each of its three views
 * starts, and that a result from the wallpaper preview closes it.
 */
package com.jalsario.fishes.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.widget.TextView;

import com.jalsario.fishes.pro.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OpenDialogTest {

    @Test
    public void buttonsOpenWallpaperPreviewSettingsPublisherPageAndResultClosesScreen() {
        OpenDialog dialog = Robolectric.buildActivity(OpenDialog.class).setup().get();
        ShadowActivity shadow = shadowOf(dialog);
        assertEquals("Open", ((TextView) dialog.findViewById(R.id.wallpaper_button)).getText().toString());
        assertEquals(dialog.getString(R.string.thx_open), ((TextView) dialog.findViewById(R.id.wallpaper_text)).getText().toString());

        dialog.findViewById(R.id.wallpaper_button).performClick();
        // The preview and the settings screen are both started for a result with request code 1.
        ShadowActivity.IntentForResult preview = shadow.getNextStartedActivityForResult();
        assertEquals(1, preview.requestCode);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.intent.getAction());
        // The live wallpaper component extra aims the preview at this app's wallpaper service.
        ComponentName wallpaper = preview.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals("com.jalsario.fishes.wallpaper.AquariumWallpaper", wallpaper.getClassName());

        dialog.findViewById(R.id.wallpaper_settings).performClick();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(1, settings.requestCode);
        assertEquals(MainSettings.class.getName(), settings.intent.getComponent().getClassName());
        dialog.findViewById(R.id.wallpaper_imageMore).performClick();
        // The more image starts an ordinary activity rather than one for a result, with the
        // publisher page as its data.
        assertEquals(MainSettings.PUBLISHER_PAGE_URL, shadow.getNextStartedActivity().getDataString());

        // Even a canceled result finishes the activity.
        shadow.receiveResult(preview.intent, Activity.RESULT_CANCELED, null);
        assertTrue(dialog.isFinishing());
    }
}
