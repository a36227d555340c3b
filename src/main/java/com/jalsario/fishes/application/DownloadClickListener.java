/*
 * Click handler that drops the tagged item from the application's downloaded files, asks the
 * application to download it again, then refreshes the scene selection screen.
 */
package com.jalsario.fishes.application;

import android.view.View;

public class DownloadClickListener implements View.OnClickListener {
	
	private SceneSelectionSettings activity;
	private FishApplication application;
	
	public DownloadClickListener(SceneSelectionSettings activity) {
		this.activity = activity;
		application = FishApplication.getInstance();
	}

	@Override
	public void onClick(View v) {
		String item = (String)v.getTag();
		application.getDownloadedFiles().remove(item);
		application.download(item);
		activity.refresh();
	}

}
