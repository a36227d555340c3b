/*
 * Shows the current scene's name and first preview image, and links to the scene, fish and scene
 * settings screens and to the live wallpaper picker. onCreate configures the ad SDKs, looks up the
 * views and registers this activity with the shared application object as a scene listener. From
 * then on every scene change and every onStart runs refresh, until onDestroy unregisters it. The
 * pro banner is hidden for premium users, and the ad SDKs are paused and resumed with the
 * activity.
 */
package com.jalsario.fishes.application;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.jirbo.adcolony.AdColony;
import com.jalsario.fishes.model.AppRater;
import com.jalsario.fishes.pro.wallpaper.R;
import com.jalsario.fishes.wallpaper.AquariumWallpaper;
import com.unity3d.ads.android.UnityAds;

public class MainSettings extends Activity implements SceneChangeListener {

    private TextView sceneName;
    private ImageView sceneImage1;
    private FishApplication application;
    private String applicationName;
    private RadioGroup group;
    private View proBanner;
    private View proBannerImage;
    private View moreAppsImage;

    /**
     * Store search URI for the publisher's apps; the welcome dialog's publisher link opens it too.
     */
    public static final String PUBLISHER_PAGE_URL = "market://search?q=pub:examplestudio";

    SharedPreferences sharedPreferences ;
    //------------------------------------------------------------------------------------------------
    // Initialize view
	//------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_main);
        
        // Shared application singleton; it must be set before the ad listener and the scene
        // listener below use it.
        application = FishApplication.getInstance();

		// Enabled Advertisements
		AdColony.configure(this, "version:1.2.1,store:google", getString(R.string.adcolony_app_id), getString(R.string.adcolony_zone1_key));
		// The listener is an inner class of the application, so it is created on the shared
		// instance and can reach that instance's state.
		AdColony.addV4VCListener(application.new VideoAdColonyListener());

		//UnityAds
			// Init Unity Ads
		UnityAds.init(this, "YOUR_UNITY_ADS_GAME_ID", application);

        // getSimpleName puts no separator before the suffix, so the crumb reads
        // MainSettingsOnCreate().
        BugSenseHandler.leaveBreadcrumb(this.getClass().getSimpleName() + "OnCreate()");

        // Counts this launch for the rating prompt, which shows itself when it is due.
        AppRater.app_launched(this);

        // Application name
        applicationName = getResources().getString(R.string.app_name);

        // Views can only be found after setContentView. refresh writes into these two, so they are
        // set before the listener registration below can trigger it.
        sceneName = (TextView) findViewById(R.id.settings_main_scene_name);
        sceneImage1 = (ImageView) findViewById(R.id.settings_scene_preview1);

        // From here on onSceneChanged calls refresh; the matching removal in onDestroy stops
        // updates to a destroyed screen.
        application.addSceneChangeListener(this);

        proBanner = findViewById(R.id.settings_main_pro_banner);
        proBannerImage = findViewById(R.id.settings_pro_banner_preview);
        moreAppsImage = findViewById(R.id.settings_more_apps_banner_preview);

        // Tapping the pro image logs the click to both crash reporters, then opens the paid app's
        // store page with ACTION_VIEW.
        proBannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BugSenseHandler.sendEvent("old Pro-banner clicked!");
                Crashlytics.log("old Pro-banner clicked!");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.jalsario.fishes.pro.wallpaper"));
                startActivity(intent);
            }
        });

        // Same pattern as the pro image, but it opens the developer's store page.
        moreAppsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BugSenseHandler.sendEvent("More Apps banner clicked!");
                Crashlytics.log("More Apps banner clicked!");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
                startActivity(intent);
            }
        });
        
        // Hide Pro-position if already pro
        if(application.isPremium()) {
        	// GONE also frees the banner's layout space, unlike INVISIBLE.
        	proBanner.setVisibility(View.GONE);
        }

    }

	//------------------------------------------------------------------------------------------------
    // Refresh seetings
	//------------------------------------------------------------------------------------------------
    private void refresh() {
        // Change requred info
        sceneName.setText(application.getCurrentScene().getLabel());
        // Only the first preview layer is shown, so each scene needs at least one layer or get(0)
        // throws.
        sceneImage1.setImageResource(application.getCurrentScene().getPreviewLayers().get(0));
    }

	//------------------------------------------------------------------------------------------------
	// Open Scenes Selection
	//------------------------------------------------------------------------------------------------
    public void openScenes(View v) {
        // Explicit intent to a screen in this app, started without extras or a request code; the
        // next two methods follow the same pattern.
        Intent intent = new Intent();
        intent.setClass(this, SceneSelectionSettings.class);
        startActivity(intent);
    }

	//------------------------------------------------------------------------------------------------
	// Open Fishes Selection
	//------------------------------------------------------------------------------------------------
    public void openFishes(View v) {
        Intent intent = new Intent();
        intent.setClass(this, FishSelectionSettings.class);
        startActivity(intent);
    }

	//------------------------------------------------------------------------------------------------
	// Open Scene settings
	//------------------------------------------------------------------------------------------------
    public void openSettings(View v) {
        Intent intent = new Intent();
        intent.setClass(this, SceneSettings.class);
        startActivity(intent);
    }

	//------------------------------------------------------------------------------------------------
	// Scene change listener
	//------------------------------------------------------------------------------------------------
    public void onSceneChanged() {
        // Called by the application after a scene change; redraws the name and the preview.
        refresh();
    }

	//------------------------------------------------------------------------------------------------
	// Open wallpaper
	//------------------------------------------------------------------------------------------------
    public void openWallpaper(View v) {
        // On API 16 and above the system preview is asked to show this app's wallpaper component
        // directly; older versions go straight to the generic chooser.
        Intent intent = new Intent();

        // try to select wallpaper automaticaly
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){

            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,new ComponentName(this, AquariumWallpaper.class));
            // If no activity can handle the preview action, starting it throws and the generic
            // chooser is tried instead.
            try{
                startActivityForResult(intent, 1);
            } catch(Exception e){
                fallbackSetLwp();
            }
        } else {
            fallbackSetLwp();
        }
    }

    /**
     * Opens the system live wallpaper chooser. Because the user must then pick the entry by hand,
     * a toast names the app to look for. If even the chooser cannot start, the toast also points
     * to the Live Wallpaper menu.
     */
    private void fallbackSetLwp() {
        // manual lwp selection
        Intent intent = new Intent();
        intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        try{
            startActivityForResult(intent, 1);
            Toast.makeText(this, "\n\nPlease select:\n\n" + applicationName + "\n\n", Toast.LENGTH_LONG).show();
        }catch(Exception e){
            Toast.makeText(this, "\n\nPlease select:\n\n" + applicationName + "\n\n from Live Wallpaper menu", Toast.LENGTH_LONG).show();
        }
    }

	//------------------------------------------------------------------------------------------------
	// On activity start
	//------------------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing on every start keeps the display correct after returning from another screen,
        // not only on change events.
        refresh();
    }

	//------------------------------------------------------------------------------------------------
    // On activity pause
	//------------------------------------------------------------------------------------------------
    @Override
    public void onPause() {
        super.onPause();
      	// Each ad SDK is paused here and resumed in onResume, so their calls stay paired with this
      	// activity's lifecycle.
      	AdColony.pause();

		application.getVunglePub().onPause();
    }

	//------------------------------------------------------------------------------------------------
    // On activity resume
	//------------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
		AdColony.resume(this);
		application.getVunglePub().onResume();
		// Tells Unity Ads which activity is now in front; the SDK was initialised with this one in
		// onCreate, and the scene selection screen also calls it.
		UnityAds.changeActivity(this);
    }

	//------------------------------------------------------------------------------------------------
    // On activity destroy
	//------------------------------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        // Registered in onCreate; a destroyed screen is no longer told of scene changes.
        application.removeSceneChangeListener(this);
        super.onDestroy();
    }
}
