/*
 * Shows the current scene's name and preview and lets the user switch its effects on or off: sun
 * rays, plankton, bubbles, fishes and high resolution. onCreate binds the views, then calls
 * refresh to copy the FishApplication singleton's stored values into the buttons, and only after
 * that attaches listeners. Each listener writes a change back to the application and leaves a
 * crash-report breadcrumb. A second set of disabled toggles only mirrors the same values as
 * indicators, and fishes has no indicator. The ad SDKs are paused and resumed along with the
 * activity.
 */
package com.jalsario.fishes.application;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bugsense.trace.BugSenseHandler;
import com.jirbo.adcolony.AdColony;
import com.jalsario.fishes.pro.wallpaper.R;
import com.unity3d.ads.android.UnityAds;

public class SceneSettings extends Activity {
    private FishApplication application;
    private TextView sceneName;
    private ImageView sceneImage1;
    private ToggleButton raysButton;
    private ToggleButton planktonButton;
    private ToggleButton bubblesButton;
    private ToggleButton fishesButton;
    private ToggleButton highresButton;
    private RadioGroup group;

    /**
     * Indicator toggles for the bubbles, plankton, high-res and rays settings; onCreate disables
     * them, so they change only through code.
     */
    ToggleButton toggleBubbles;
    ToggleButton toggleEffects;
    ToggleButton toggleHd;
    ToggleButton toggleSunrays;

    SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        BugSenseHandler.leaveBreadcrumb(this.getClass().getSimpleName() + "OnCreate()");

        // The shared application object holds the scene settings that refresh reads and the
        // listeners write.
        application = FishApplication.getInstance();

        sceneName = (TextView) findViewById(R.id.settings_scene_name);
        sceneImage1 = (ImageView) findViewById(R.id.settings_scene_preview1);

        toggleBubbles = (ToggleButton) findViewById(R.id.scene_item_toggle_bubbles);
        toggleEffects = (ToggleButton) findViewById(R.id.scene_item_toggle_effects);
        toggleHd = (ToggleButton) findViewById(R.id.scene_item_toggle_hd);
        toggleSunrays = (ToggleButton) findViewById(R.id.scene_item_toggle_sunrays);

        // Disabled so the user cannot flip an indicator apart from its real setting; the listeners
        // below keep each one in step with its button.
        toggleBubbles.setEnabled(false);
        toggleEffects.setEnabled(false);
        toggleHd.setEnabled(false);
        toggleSunrays.setEnabled(false);
        
        raysButton = (ToggleButton) findViewById(R.id.settings_scene_toggle_rays);
        planktonButton = (ToggleButton) findViewById(R.id.settings_scene_toggle_plankton);
        bubblesButton = (ToggleButton) findViewById(R.id.settings_scene_toggle_bubbles);
        fishesButton = (ToggleButton) findViewById(R.id.settings_scene_toggle_fishes);
        highresButton = (ToggleButton) findViewById(R.id.settings_scene_toggle_highres);
        
        // Runs before any listener is attached, so setting the initial checked states does not
        // call the application setters or leave breadcrumbs. If it ran after the listeners, every
        // value would be written back each time the screen opens.
        refresh();
        
        raysButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the new value first, then mirrors it on the sun-rays indicator.
                application.setRaysEnabled(isChecked);
                BugSenseHandler.leaveBreadcrumb("Scene settings changed. Scene=" + application.getCurrentScene().getName() + "  Setting: rays=" + isChecked);
                toggleSunrays.setChecked(isChecked);
            }
        });

        planktonButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                application.setPlanktonEnabled(isChecked);
                BugSenseHandler.leaveBreadcrumb("Scene settings changed. Scene=" + application.getCurrentScene().getName() + "  Setting: plankton=" + isChecked);
                toggleEffects.setChecked(isChecked);
            }
        });

        bubblesButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                application.setBubblesEnabled(isChecked);
                BugSenseHandler.leaveBreadcrumb("Scene settings changed. Scene=" + application.getCurrentScene().getName() + "  Setting: bubbles=" + isChecked);
                toggleBubbles.setChecked(isChecked);
            }
        });

        fishesButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BugSenseHandler.leaveBreadcrumb("Scene settings changed. Scene=" + application.getCurrentScene().getName() + "  Setting: fishes=" + isChecked);
                // Fishes has no indicator toggle, so only the application setting changes.
                application.setFishesEnabled(isChecked);
            }
        });

        highresButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BugSenseHandler.leaveBreadcrumb("Scene settings changed. Scene=" + application.getCurrentScene().getName() + "  Setting: highres=" + isChecked);
                toggleHd.setChecked(isChecked);
                application.setHighRes(isChecked);
            }
        });
        
    }
    
    /**
     * Copies the current scene's label, its first preview layer and five effect flags into the
     * views, so it needs a current scene with at least one preview layer. Each indicator reads the
     * same getter as its matching button; for example, isPlanktonEnabled drives both
     * planktonButton and toggleEffects.
     */
    private void refresh() {
        sceneName.setText(application.getCurrentScene().getLabel());
        sceneImage1.setImageResource(application.getCurrentScene().getPreviewLayers().get(0));
        
        raysButton.setChecked(application.isRaysEnabled());
        planktonButton.setChecked(application.isPlanktonEnabled());
        bubblesButton.setChecked(application.isBubblesEnabled());
        fishesButton.setChecked(application.isFishesEnabled());
        highresButton.setChecked(application.isHighRes());
        
        toggleBubbles.setChecked(application.isBubblesEnabled());
        toggleEffects.setChecked(application.isPlanktonEnabled());
        toggleHd.setChecked(application.isHighRes());
        toggleSunrays.setChecked(application.isRaysEnabled());
        
    }
    
    /**
     * Starts the scene selection screen, and openSettings below starts the same activity. The View
     * parameter matches the signature Android needs for a click handler named in a layout's
     * onClick attribute.
     */
    public void openScenes(View v) {
        Intent i = new Intent();
        i.setClass(this, SceneSelectionSettings.class);
        startActivity(i);
    }
    
    public void openSettings(View v) {
        Intent i = new Intent();
        i.setClass(this, SceneSelectionSettings.class);
        startActivity(i);
    }

	@Override
	public void onPause() {
		super.onPause();
		// Pauses AdColony while the activity is not in front; onResume resumes it with this
		// activity.
		AdColony.pause();
	}

	@Override
	public void onResume() {
		super.onResume();

		AdColony.resume(this);

		// Points Unity Ads at this activity, which becomes the foreground one on each resume.
		UnityAds.changeActivity(this);
	}
}
