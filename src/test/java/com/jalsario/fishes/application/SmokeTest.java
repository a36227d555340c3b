package com.jalsario.fishes.application;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.jalsario.fishes.pro.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        MainSettings a = Robolectric.buildActivity(MainSettings.class).setup().get();
        assertEquals("Coral Reef", ((TextView) a.findViewById(R.id.settings_main_scene_name)).getText().toString());
        OpenDialog o = Robolectric.buildActivity(OpenDialog.class).setup().get();
        assertEquals("Open", ((TextView) o.findViewById(R.id.wallpaper_button)).getText().toString());
    }
}
