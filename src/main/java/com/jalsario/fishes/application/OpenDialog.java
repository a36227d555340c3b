/*
 * Welcome screen with a left title icon. Its main button wording depends on the API level,
 * matching which wallpaper screen openWallpaper will start. Both wallpaper screens and the
 * settings screen are started with request code 1, so returning from any of them closes this
 * screen through onActivityResult. The publisher page is started without a result, so it leaves
 * this screen open.
 */
package com.jalsario.fishes.application;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsario.fishes.pro.wallpaper.R;
import com.jalsario.fishes.wallpaper.AquariumWallpaper;

/**
 * Welcome screen that starts setting the live wallpaper, opens its settings or the publisher page.
 * It closes itself whenever a request with code 1 returns.
 */
public class OpenDialog extends FragmentActivity{
	
	private static final String RATE_IT_URL = "market://details?id=com.ttesak.animatedLights";
	
	/**
	 * Set in onCreate from the app_name resource; the chooser toast uses it to name the entry the
	 * user should pick.
	 */
	String applicationName;

	/**
	 * Open the live wallpaper preview on API 16+, otherwise the wallpaper chooser.
	 */
	public final void openWallpaper() {
		Intent intent = new Intent();

		// try to select wallpaper automaticaly
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			
			// API 16 and above can open this app's wallpaper directly in the system preview.
			intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,new ComponentName(this, AquariumWallpaper.class));
			startActivityForResult(intent, 1);
		} else {
			
			// manual lwp selection
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			startActivityForResult(intent, 1);
			// The toast is shown after the chooser starts, so it appears over the list as a hint.
			Toast.makeText(this, "\n\nPlease select:\n\n" + applicationName + "\n\n", Toast.LENGTH_LONG).show();
		}
		      
	}
	
	/** 
	 * Opens wallpaper settings.
	 */
	public final void showWallpaperSettings() {
		
		Intent appSettings = new Intent(this, MainSettings.class);
	    // Started for a result only so that coming back from settings closes this welcome screen.
	    startActivityForResult(appSettings,1);
	}

	/** 
	 * Show publisher page on Google Play. 
	 */
	public final void showPublisherPage() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(MainSettings.PUBLISHER_PAGE_URL));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // The result code is not checked, so a cancelled wallpaper preview also closes the screen.
        if (requestCode == 1) {
        	finish();
        }
    }
    
	/** 
	 * Initialize UI.
	 */
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
	
		applicationName = getResources().getString(R.string.app_name);
		  
		// Window features must be requested before setContentView or Android throws; the icon
		// drawable can only be set after the content exists.
		requestWindowFeature(Window.FEATURE_LEFT_ICON); 
		setContentView(R.layout.welcome_dialog); 
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon3d); 
		
		Button openButton = (Button)findViewById(R.id.wallpaper_button); 
		TextView thxTextView = (TextView)findViewById(R.id.wallpaper_text); 
		Button settingsButton = (Button)findViewById(R.id.wallpaper_settings); 
		ImageView moreImageView = (ImageView)findViewById(R.id.wallpaper_imageMore);
		
		// Same API test as openWallpaper, so the button reads open on API 16+ and select on older
		// versions.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			
			openButton.setText(R.string.open_button);
			thxTextView.setText(R.string.thx_open);
		} else {
			openButton.setText(R.string.select_button);
			thxTextView.setText(R.string.thx_select);
		}

		openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWallpaper();
			}
		});
		
		settingsButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				showWallpaperSettings();
			}
		});
		
		moreImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPublisherPage();
			}
		});
	} 
}
