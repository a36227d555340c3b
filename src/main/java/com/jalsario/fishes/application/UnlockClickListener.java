/*
 * Confirms with the user before starting a scene unlock. It reads the product id from the clicked
 * view's tag and shows a yes/no dialog on the given activity. On yes it logs the id to Crashlytics
 * and passes it to FishApplication.startUnlock; on no it only dismisses the dialog.
 */
package com.jalsario.fishes.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.jalsario.fishes.pro.wallpaper.R;

public class UnlockClickListener implements View.OnClickListener {
    private FishApplication application;
    private Activity activity;
    
    public UnlockClickListener(Activity activity) {
        super();
        this.activity = activity;
        this.application = FishApplication.getInstance();
    }

    @Override
    public void onClick(View v) {
    	// The tag must be a String, and the scene adapter stores the product id there. It is final
    	// so the dialog's inner listener can capture it.
    	final String item = (String) v.getTag();
    	AlertDialog.Builder alert = new AlertDialog.Builder(activity);

    	alert.setTitle(R.string.app_name);
    	alert.setMessage(R.string.unlock_scene_confirmation_dialog_text);

    	alert.setPositiveButton(R.string.unlock_confirmation_dialog_yes, new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int whichButton) {

			Crashlytics.log("Starting unlock for: " + item);
			application.startUnlock(item);
    	}
    	});

    	alert.setNegativeButton(R.string.unlock_confirmation_dialog_no, new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int whichButton) {
    	dialog.dismiss();
    	}
    	});
    	alert.show();
    }



}
