/*
 * Click handler for a buy button: it hides the clicked view, reads the product id from the view's
 * tag, leaves a breadcrumb and starts the application's purchase flow for that id.
 */
package com.jalsario.fishes.application;

import android.app.Activity;
import android.view.View;

import com.bugsense.trace.BugSenseHandler;

public class BuyClickListener implements View.OnClickListener {
	private Activity activity;
	
	public BuyClickListener(Activity a) {
		activity = a;
	}
	
	@Override
	public void onClick(View v) {
		v.setVisibility(View.INVISIBLE);
		FishApplication app = FishApplication.getInstance();
		String item = (String)v.getTag();
		BugSenseHandler.leaveBreadcrumb("started purchase flow for: " + item);
		app.buy(activity, item);
	}

}
