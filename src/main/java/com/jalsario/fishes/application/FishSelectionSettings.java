/*
 * Settings screen that lists the fish the user may choose for the scene and offers the fish pack
 * for sale. onCreate registers the screen as a billing listener and builds the list through
 * refresh; the inventory, purchase and purchase-failure callbacks call refresh again, so the buy
 * area and the listed fish follow the current purchase state, and onDestroy removes the
 * registration. Each listed fish gets a toggle that writes selection changes to the application,
 * or an unlock button while it is still locked. Extra-large landscape screens lay items out two
 * per row, other screens one per row.
 */
package com.jalsario.fishes.application;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bugsense.trace.BugSenseHandler;
import com.jirbo.adcolony.AdColony;
import com.jalsario.fishes.model.MyFishData;
import com.jalsario.fishes.pro.wallpaper.R;
import com.unity3d.ads.android.UnityAds;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implement fish selection and buy fish pack functionality
 *
 */
public class FishSelectionSettings extends Activity implements FishBillingListener {

	/**
	 * Product id of the fish pack: set as the buy button's tag, which BuyClickListener passes to
	 * buy, and looked up in the current purchases.
	 */
	private static final String FISHPACK1 = "fishpack1";

	/**
	 * Items per row in the extra-large landscape layout.
	 */
	private static final int BIG_SCREEN_COLUMNS_COUNT = 2;

	private static final String TAG = FishSelectionSettings.class.getName();

	SharedPreferences sharedPreferences;

	private RadioGroup group;

	/**
	 * Toggles made by the latest refresh; cleared and filled again on each rebuild.
	 */
	private List<ToggleButton> toggles;

	private TextView fishCountText;

	private BuyClickListener buyClickListener;
	private UnlockClickListener unlockClickListener;
	private FishSelectionListener fishSelectionListener = new FishSelectionListener();

	private FishApplication application;   

	private ViewGroup container;
	private ScrollView containerScroll;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		toggles = new ArrayList<ToggleButton>();
		// use fish interface settings view
		setContentView(R.layout.settings_fishes_selection);
		BugSenseHandler.leaveBreadcrumb(getClass().getSimpleName() + "OnCreate()");

		application = FishApplication.getInstance();
		application.addFishBillingListener(this);

		container = (ViewGroup)findViewById(R.id.fishes_container);
		fishCountText = (TextView) findViewById(R.id.fish_count_text);

		buyClickListener = new BuyClickListener(this);
		unlockClickListener = new UnlockClickListener(this);

		refresh();
	}

	/**
	 * Rebuilds the whole list from the application's state; the container is emptied first, so
	 * repeated calls do not stack duplicate items.
	 */
	private void refresh() {	
		updateFishCountText();

		container.removeAllViews();
		toggles.clear();
		LinearLayout rowContainer = null;

		LayoutInflater inflater = getLayoutInflater();

		View fishPackContainer = findViewById(R.id.setting_fish_pack1_container);
		ProgressBar progress = (ProgressBar) findViewById(R.id.scene_item_progress);
		Button buybutton = (Button) findViewById(R.id.scene_item_buy_button);
		buybutton.setTag(FISHPACK1);
		// set buy fish listener
		buybutton.setOnClickListener(buyClickListener);
		// Premium hides the pack area; billing not ready shows a progress bar in place of the buy
		// button; an owned pack hides the area; otherwise the buy button shows.
		if(application.isPremium())
			// hide fish pack container
			fishPackContainer.setVisibility(View.GONE);
		else if(!application.isBillingOk()) {
			// hide buy button and show progress
			fishPackContainer.setVisibility(View.VISIBLE);
			buybutton.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
		} else if (application.getCurrentPurchases().contains(FISHPACK1)) {
			// hide fish pack container
			fishPackContainer.setVisibility(View.GONE);
		} else {
			// show buy button for the fish pack (not purchased yet)
			fishPackContainer.setVisibility(View.VISIBLE);
			buybutton.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}

		// lp spans the full width with a 30 bottom margin; row items get zero width and weight
		// 0.5, so two items share a row equally, and only the first carries a right margin.
		LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin=30;
		LayoutParams rowItemLayoutParams = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT, 0.5f);
		rowItemLayoutParams.rightMargin=30;
		LayoutParams rowItemLastLayoutParams = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT, 0.5f);

		if(isBigScreen() && !isPortrait()) {
			// Counts listed fish from 1, so every second placed item (counts 2, 4, ...) closes its
			// row.
			int addedFishCount = 1;
			for (int i = 0; i < application.getAvailableFishData().size(); i++) {
				MyFishData currentFishData = application.getAvailableFishData().get(i);
				// A fish is listed when the user is premium, has bought its product, or the fish
				// has no product id.
				if(application.isPremium() || application.getCurrentPurchases().contains(currentFishData.getProductId()) || (currentFishData.getProductId() == null)) {
					if(rowContainer==null)
						rowContainer = new LinearLayout(this);

					View currentFishItem = createItemView(inflater, currentFishData);


					// A row also closes at the last available fish. Example: three listed fish
					// with the third at the last index give counts 1, 2, 3; the second closes row
					// one and the third closes row two alone.
					if(addedFishCount%BIG_SCREEN_COLUMNS_COUNT==0 || (i == application.getAvailableFishData().size()-1))
					{
						rowContainer.addView(currentFishItem,rowItemLastLayoutParams); // add last View in the row
						rowContainer.setLayoutParams(lp);
						container.addView(rowContainer); 
						rowContainer = new LinearLayout(this);
					}
					else
						rowContainer.addView(currentFishItem, rowItemLayoutParams);
					addedFishCount++;
				}
			}
			// Handles a row still open when the last available fish was not listed; a filler view
			// with the same 0.5 weight keeps a lone item at half width.
			if(rowContainer!=null && rowContainer.getChildCount()>0) {
				if(rowContainer.getChildCount()<BIG_SCREEN_COLUMNS_COUNT) {
					rowContainer.addView(new View(this), rowItemLastLayoutParams); // add fake item for later rows to have fixed items width 
				}
				rowContainer.setLayoutParams(lp);
				container.addView(rowContainer); 
			}
		} else {
			for (MyFishData currentFishData : application.getAvailableFishData()) {
				if(application.isPremium() || application.getCurrentPurchases().contains(currentFishData.getProductId()) || (currentFishData.getProductId() == null)) {
					View currentFishItem = createItemView(inflater, currentFishData);
					container.addView(currentFishItem, lp);// fill parent width if only single view is in row
				}
			}
		}

	}

	/**
	 * Inflates one item and fills its title and preview by fish name; the unlock button's tag
	 * carries that name.
	 */
	private View createItemView(LayoutInflater inflater, MyFishData currentFishData) {
		View currentFishItem = inflater.inflate(R.layout.fish_selection_item, null);
		TextView title = (TextView) currentFishItem.findViewById(R.id.scene_item_title);
		ImageView layer1 = (ImageView) currentFishItem.findViewById(R.id.scene_item_scene_preview1);
		ToggleButton toggle = (ToggleButton) currentFishItem.findViewById(R.id.scene_item_toggle);
		Button unlockButton = (Button)currentFishItem.findViewById(R.id.fish_item_unlock_button);
		unlockButton.setTag(currentFishData.getName());
		// set all the fields for the current fish item
		title.setText(application.getFishTitle(currentFishData.getName()));
		layer1.setImageResource(application.getFishPreview(currentFishData.getName()));

		configureButtons(currentFishData, toggle, unlockButton);

		return currentFishItem;
	}

	/**
	 * The toggle is checked before its listener is set, so restoring the saved selection does not
	 * call changeFishSelection.
	 */
	private void configureButtons(MyFishData currentFishData, ToggleButton toggle, Button unlockButton) {
		if (application.getFishesSelectedForScene().contains(currentFishData)) {
			toggle.setChecked(true);
		}
		toggle.setTag(currentFishData);
		toggle.setOnCheckedChangeListener(fishSelectionListener);
		toggles.add(toggle);

		unlockButton.setOnClickListener(unlockClickListener);
		// A still locked unlockable fish (user not premium, name not in the unlocked items) shows
		// the unlock button in place of the toggle; otherwise visibilities stay as inflated.
		if (currentFishData.isUnlockable()) { 
			// for unlockable fish show unlock button instead of the toggle button
			if(!(application.isPremium() || application.getCurrentlyUnlockedItems().contains(currentFishData.getName()))) {
				// fish was not unlocked yet
				unlockButton.setVisibility(View.VISIBLE);
				toggle.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * True only for the extra-large screen size class.
	 */
	private boolean isBigScreen() {
		return (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	private void updateFishCountText() {
		fishCountText.setText(Integer.toString(application.getNumberOfFish()));
	}

	/**
	 * Takes the clicked View, the signature Android's onClick layout attribute needs; reads the
	 * count from the application, writes it back one lower, then redraws the label.
	 */
	public void reduceFishesCount(View targetButton) {
		application.setNumberOfFish(application.getNumberOfFish() - 1);
		updateFishCountText();
	}

	/**
	 * Same as reduceFishesCount, but one higher.
	 */
	public void increaseFishesCount(View targetButton) {
		application.setNumberOfFish(application.getNumberOfFish() + 1);
		updateFishCountText();
	}

	private class FishSelectionListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// The tag holds the MyFishData set in configureButtons.
			MyFishData fish = (MyFishData)button.getTag();
			BugSenseHandler.leaveBreadcrumb("Fish selection toggled. Fish: "+fish.getName()+" is Checked="+isChecked);
			application.changeFishSelection(fish, isChecked);
		}
	}

	

	@Override
	public void onInventoryRetrieved() {
		// called when inventory is retrieved
		refresh();
	}

	@Override
	public void onItemPurchased() {
		// called when item is purchased
		refresh();
	}

	/**
	 * Passes the result to the in-app billing helper first; only results it does not handle reach
	 * super. With no helper, nothing is passed on, not even to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (application.getIABHelper() != null) {
			// Pass on the activity result to the helper for handling
			if (!application.getIABHelper().handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}
	}

	@Override
	public void onItemDownloaded() {
	}

	/**
	 * True when the current configuration reports portrait orientation.
	 */
	private boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

	}

	@Override
	public void onItemPurchaseFailed() {
		refresh();

	}

	/**
	 * The ad SDK is paused and resumed along with this screen's lifecycle.
	 */
	@Override
	public void onPause(){
		super.onPause();
		AdColony.pause();
	}


	@Override
	public void onResume(){
		super.onResume();
		AdColony.resume(this);
		// Tells UnityAds that this activity is now the current one.
		UnityAds.changeActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Registered in onCreate; a destroyed screen is no longer refreshed on billing events.
		application.removeFishBillingListener(this);
		super.onDestroy();
	}

}
