/*
 * Lists the scenes in a ListView so the user can pick the current one or buy, unlock or download
 * them. refresh fills the list through a portrait adapter, or through a landscape adapter on
 * extra-large landscape screens. It creates the adapter once and afterwards only notifies it. The
 * activity registers with the shared application for scene and billing events in onCreate and
 * unregisters in onDestroy. Each callback ends in refresh, the download one via the UI thread.
 * Hand-built item views use configureButtons to show one control per scene, and a toggle listener
 * keeps a single scene selected.
 */
package com.jalsario.fishes.application;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.jirbo.adcolony.AdColony;
import com.jalsario.fishes.application.ui.SceneSelectionAdapter;
import com.jalsario.fishes.application.ui.SceneSelectionLandscapeAdapter;
import com.jalsario.fishes.model.SceneInfo;
import com.jalsario.fishes.pro.wallpaper.R;
import com.unity3d.ads.android.UnityAds;

import java.util.ArrayList;
import java.util.List;

public class SceneSelectionSettings extends Activity implements
        SceneChangeListener, FishBillingListener {

    /**
     * Items per row in the hand-built landscape layout of refresh_old.
     */
    private static final int BIG_SCREEN_COLUMNS_COUNT = 2;
    private static final String TAG = SceneSelectionSettings.class.getName();
    SharedPreferences sharedPreferences;
    private ListView container;
    private FishApplication application;
    /**
     * One listener shared by every scene toggle; it finds the scene through the toggle's tag.
     */
    private SceneSelectionListener sceneSelectionListener = new SceneSelectionListener();
    /**
     * Toggles created by createItemView. The toggle listener walks this list to uncheck all but
     * the chosen one; refresh_old clears it before rebuilding.
     */
    private List<ToggleButton> toggles = new ArrayList<ToggleButton>();
    private RadioGroup group;
    private BuyClickListener buyClickListener;
    private UnlockClickListener unlockClickListener;
    /**
     * After any refresh, at most one of the two adapters is non-null: the one currently set on the
     * list.
     */
    private SceneSelectionAdapter adapter;
    private SceneSelectionLandscapeAdapter landscapeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_scene_selection);

        BugSenseHandler.leaveBreadcrumb(this.getClass().getSimpleName() + "OnCreate()");

        application = FishApplication.getInstance();
        // Both registrations are undone in onDestroy; each callback ends in refresh.
        application.addSceneChangeListener(this);
        application.addFishBillingListener(this);

        container = (ListView) findViewById(R.id.scenes_container);

        // refresh stuff
        buyClickListener = new BuyClickListener(this);
        // Created once and shared by every item's unlock or buy button; each button carries its
        // product id as its tag.
        unlockClickListener = new UnlockClickListener(this);
        refresh();
    }

    void refresh() {

        // Only extra-large screens not in portrait get the landscape adapter. For example, a phone
        // held sideways fails isBigScreen and keeps the portrait one.
        if (isBigScreen() && !isPortrait()) {

            // If the layout kind changed since the last refresh, the new adapter replaces the old
            // one and the old reference is dropped; otherwise the existing adapter just redraws
            // from current data.
            if(landscapeAdapter == null) {
                landscapeAdapter = new SceneSelectionLandscapeAdapter(this);
                container.setAdapter(landscapeAdapter);
                adapter = null;
            } else {
                landscapeAdapter.notifyDataSetChanged();
            }
        }
        else {

            if(adapter == null) {
                adapter = new SceneSelectionAdapter(this);
                container.setAdapter(adapter);
                landscapeAdapter = null;
            }else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds the list view by view. On big landscape screens items go two per row, with the pro
     * banner before the third scene for non-premium users; otherwise items go one per line.
     * Example with five scenes, not premium: scenes 0 and 1 fill row one, then the banner follows.
     * Scenes 2 and 3 fill row two, and scene 4 stays alone in a last row padded by an empty view.
     */
    private void refresh_old() {
        container.removeAllViews();
        toggles.clear();
        LinearLayout rowContainer = null;
        final LayoutInflater layoutInflater = getLayoutInflater();
        final LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Margins are in pixels; every row and single item gets 30 below it.
        lp.bottomMargin = 30;

        // Zero width with weight 0.5 makes two items share a row equally; only the left one has a
        // right margin, which forms the gap.
        final LayoutParams rowItemLayoutParams = new LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 0.5f);
        rowItemLayoutParams.rightMargin = 30;

        final LayoutParams rowItemLastLayoutParams = new LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 0.5f);

        if (isBigScreen() && !isPortrait()) {
            for (int i = 0; i < application.getScenes().size(); i++) {
                SceneInfo currentScene = application.getScenes().get(i);
                // Check PRO
                if (!application.isPremium() && i == 2) {
                    View v = createBannerView(layoutInflater);
                    container.addView(v, lp);
                }
                if (rowContainer == null) {
                    rowContainer = new LinearLayout(this);
                }
                View currentSceneItem = createItemView(layoutInflater,
                        currentScene);
                // Example: at i = 1 the count 2 divides evenly, so the item closes the row, which
                // is added and replaced by a new empty one.
                if ((i + 1) % BIG_SCREEN_COLUMNS_COUNT == 0) {
                    rowContainer.addView(currentSceneItem,
                            rowItemLastLayoutParams);
                    rowContainer.setLayoutParams(lp);
                    container.addView(rowContainer);
                    rowContainer = new LinearLayout(this);
                } else {
                    rowContainer.addView(currentSceneItem,
                            rowItemLayoutParams);
                }
            }
            if (rowContainer != null && rowContainer.getChildCount() > 0) {
                // A lone last item gets an empty filler view so it keeps half the row width
                // instead of stretching.
                if (rowContainer.getChildCount() < BIG_SCREEN_COLUMNS_COUNT) {
                    rowContainer.addView(new View(this),
                            rowItemLastLayoutParams);
                }
                rowContainer.setLayoutParams(lp);
                container.addView(rowContainer);
            }
        } else {
            for (int i = 0; i < application.getScenes().size(); i++) {
                SceneInfo currentScene = application.getScenes().get(i);
                // Check PRO
                if (!application.isPremium() && i == 2) {
                    View v = createBannerView(layoutInflater);
                    container.addView(v, lp);
                }
                View currentSceneItem = createItemView(layoutInflater,
                        currentScene);
                container.addView(currentSceneItem, lp);
            }
        }
    }

    private View createBannerView(LayoutInflater inflater) {
        // Inflated with no parent; the caller passes the layout params when adding it.
        View view = inflater.inflate(R.layout.scene_selection_pro_banner_item,
                null);
        final TextView oldPriceView = (TextView) view
                .findViewById(R.id.banner_item_old_price);
        View button = view.findViewById(R.id.banner_item_button);
        // Same store-page action as the old pro banner on the main settings screen, logged under a
        // different event name.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BugSenseHandler.sendEvent("new Pro-banner clicked!");
                Crashlytics.log("new Pro-banner clicked!");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.jalsario.fishes.pro.wallpaper"));
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Inflates one scene row and tags its buttons with the scene's product id for the shared click
     * listeners. It then picks the visible control through configureButtons and sets the title,
     * first preview layer and badges.
     */
    private View createItemView(LayoutInflater layoutInflater,
                                SceneInfo scene) {
        View currentSceneItem = layoutInflater.inflate(
                R.layout.scene_selection_item, null);
        TextView title = (TextView) currentSceneItem
                .findViewById(R.id.scene_item_title);
        ImageView imageLayer1 = (ImageView) currentSceneItem
                .findViewById(R.id.scene_item_scene_preview1);
        ImageView newbadge = (ImageView) currentSceneItem
                .findViewById(R.id.scene_item_scene_new_badge);
        ImageView freebadge = (ImageView) currentSceneItem
                .findViewById(R.id.scene_item_scene_free_badge);
        ToggleButton toggle = (ToggleButton) currentSceneItem
                .findViewById(R.id.scene_item_toggle);
        Button unlockbutton = (Button) currentSceneItem
                .findViewById(R.id.scene_item_unlock_button);
        unlockbutton.setTag(scene.getProductId());
        unlockbutton.setOnClickListener(unlockClickListener);
        Button downloadButton = (Button) currentSceneItem
                .findViewById(R.id.scene_item_download_button);
        // download(View) reads this tag back as the product id.
        downloadButton.setTag(scene.getProductId());
        Button buybutton = (Button) currentSceneItem
                .findViewById(R.id.scene_item_buy_button);
        buybutton.setTag(scene.getProductId());
        buybutton.setOnClickListener(buyClickListener);
        ProgressBar progress = (ProgressBar) currentSceneItem
                .findViewById(R.id.scene_item_progress);

        // Configure buttons
        configureButtons(scene, toggle, buybutton, progress, downloadButton,
                unlockbutton);

        Log.e("!!!!!!!!!!!!", title.toString());
        title.setText(scene.getLabel());
        imageLayer1.setImageResource(scene.getPreviewLayers().get(0));
        newbadge.setVisibility(scene.isNew() ? View.VISIBLE : View.GONE);
        freebadge.setVisibility(scene.isUnlockable() ? View.VISIBLE
                : View.GONE);
        // Premium users see no free badge, since configureButtons never shows them the unlock
        // button.
        if (application.isPremium()) {
            freebadge.setVisibility(View.GONE);
        }

        // The toggle listener reads the scene back from this tag when the toggle is checked.
        toggle.setTag(scene);
        // The current scene's toggle is checked and disabled so it cannot be turned off by tapping
        // it.
        if (scene.equals(application.getCurrentScene())) {
            toggle.setChecked(true);
            toggle.setEnabled(false);
        }



        // Set after setChecked so that marking the current scene does not fire the listener and
        // change the scene again.
        toggle.setOnCheckedChangeListener(sceneSelectionListener);
        toggles.add(toggle);
        return currentSceneItem;
    }

    private boolean isBigScreen() {
        // Masks out the size bits of screenLayout; only the extra-large size counts, and large
        // screens do not.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Hides all five controls, then shows exactly one, tested in this order. No product id shows
     * the toggle. Premium users and purchased paid scenes follow the download rules. Unlockable
     * scenes need an unlock first. While billing is not ok, paid scenes show the spinner.
     * Otherwise the buy button shows.
     */
    private void configureButtons(SceneInfo sceneInfo,
                                  ToggleButton onOffButton, Button buyButton, ProgressBar progress,
                                  Button downloadButton, Button unlockButton) {
        onOffButton.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        unlockButton.setVisibility(View.GONE);

        String sceneProductId = sceneInfo.getProductId();
        // Scenes without a product id need no purchase or download and always get the toggle.
        if (sceneProductId == null) {
            onOffButton.setVisibility(View.VISIBLE);
        } else if (application.isPremium()) {
            /** user is PREMIUM */
            if (application.getDownloadedFiles().containsKey(sceneProductId)) {
                // A downloaded value below 2 asks for an update, while 2 or more makes the scene
                // selectable; for example, a stored 1 shows the update label.
                if (application.getDownloadedFiles().get(sceneProductId) < 2) {
                    downloadButton.setText(R.string.button_update_text);
                    downloadButton.setVisibility(View.VISIBLE);
                } else {
                    onOffButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Not downloaded yet: a download already in progress shows the spinner instead of
                // offering the button again.
                if (application.getCurrentlyDownloadingFiles().contains(
                        sceneProductId)) {
                    progress.setVisibility(View.VISIBLE);
                } else {
                    downloadButton.setText(R.string.button_download_text);
                    downloadButton.setVisibility(View.VISIBLE);
                }
            }
        } else if (sceneInfo.isUnlockable()) {
          /* FREE scene */
            if (application.getCurrentlyUnlockedItems().contains(sceneProductId)) {
				/* Unlocked */
                if (application.getDownloadedFiles()
                        .containsKey(sceneProductId)) {
                    // Unlocked free scenes count as selectable once downloaded, whatever value is
                    // stored for them, unlike the premium and purchased branches.
                    onOffButton.setVisibility(View.VISIBLE);
                } else {
                    if (application.getCurrentlyDownloadingFiles().contains(
                            sceneProductId)) {
                        progress.setVisibility(View.VISIBLE);
                    } else {
                        // The button keeps the layout's own text here, as this branch sets no
                        // label.
                        downloadButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
				/* Not Unlocked */
                unlockButton.setVisibility(View.VISIBLE);
            }
        } else if (!application.isBillingOk()) {
            // A paid scene can't be judged bought or not until billing is ok, so it shows the
            // spinner; the inventory callback later refreshes.
            progress.setVisibility(View.VISIBLE);
        } else if (application.getCurrentPurchases().contains(sceneProductId)) {
            // Purchased scenes follow the same download and update rules as the premium branch.
            if (application.getDownloadedFiles().containsKey(sceneProductId)) {
                if (application.getDownloadedFiles().get(sceneProductId) < 2) {
                    downloadButton.setText(R.string.button_update_text);
                    downloadButton.setVisibility(View.VISIBLE);
                } else {
                    onOffButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (application.getCurrentlyDownloadingFiles().contains(
                        sceneProductId)) {
                    progress.setVisibility(View.VISIBLE);
                } else {
                    downloadButton.setText(R.string.button_download_text);
                    downloadButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Only a paid scene with billing ready and no matching purchase offers the buy button.
            buyButton.setVisibility(View.VISIBLE);
        }
    }

    // SceneChangeListener
    public void onSceneChanged() {
        refresh();
    }

    // FishBillingListener
    public void onInventoryRetrieved() {
        // Billing results change purchases and so the buttons; each billing callback redraws the
        // list.
        refresh();
    }

    public void onItemPurchased() {
        refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
                + data);
        // Results go to the in-app billing helper first. Only results it does not handle reach the
        // default handling, and with no helper nothing further is done.
        if (application.getIABHelper() != null) {
            // Pass on the activity result to the helper for handling
            if (!application.getIABHelper().handleActivityResult(requestCode,
                    resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to
                // in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    // FishBillingListener
    public void onItemDownloaded() {
        // Download completion may arrive off the UI thread, so the redraw is posted there, since
        // views may only be touched on that thread.
        runOnUiThread(new Runnable() {
            public void run() {
                refresh();
            }
        });
    }

    public void redownload(View v) {
        // Delegates to the application without reading the clicked view.
        application.redownload();
    }

    public void download(View v) {
        String item = (String) v.getTag();
        // The tag holds the product id. Dropping its downloaded entry first means the next refresh
        // no longer treats the file as present.
        application.getDownloadedFiles().remove(item);
        application.download(item);
        // Redraws right away so the row can show the spinner if the application has marked the
        // file as downloading.
        refresh();
    }

    public void unlock(View v) {
    }

    private boolean isPortrait() {
        // Square or undefined orientation counts as not portrait, so a big screen in either state
        // gets the landscape layout.
        Configuration config = getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Empty override without a super call, so the framework's saved view state is not restored;
     * the list shows only what refresh builds from application state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    private class SceneSelectionListener implements CompoundButton.OnCheckedChangeListener {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a check is acted on. The unchecks this loop makes come back here with false and
            // are ignored, so changeScene runs once.
            if (isChecked) {
                // Every other toggle is unchecked and re-enabled, while the chosen one is disabled
                // so tapping it again cannot clear the selection.
                for (ToggleButton button : toggles) {
                    if (!buttonView.equals(button)) {
                        button.setChecked(false);
                        button.setEnabled(true);
                    } else {
                        button.setEnabled(false);
                    }
                }
                BugSenseHandler.leaveBreadcrumb("Changing current scene. Scene: " + ((SceneInfo)buttonView.getTag()).getName());
                // The new current scene comes from the toggle's tag, set in createItemView.
                application.changeScene((SceneInfo) buttonView.getTag());
            }
        }

    }

    @Override
    public void onItemPurchaseFailed() {
        // Redraws so the row reflects the purchase state after a failed attempt.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ad SDKs are paused and resumed with this screen, as on the main settings screen.
        AdColony.pause();

        // VUNGLE
        application.getVunglePub().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdColony.resume(this);

        // VUNGLE
        application.getVunglePub().onResume();

        // UnityAds
        UnityAds.changeActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Registered in onCreate; a destroyed screen is no longer told of scene or billing events.
        application.removeSceneChangeListener(this);
        application.removeFishBillingListener(this);
        super.onDestroy();
    }
}
