/*
 * Feeds the scene selection list with one row per scene from FishApplication, plus a pro banner
 * inserted at list position 2. getView builds or recycles rows and caches their child views in a
 * holder. configureButtons then picks the single control a scene row shows from the premium,
 * billing, purchase, unlock and download state: on/off toggle, download or update, progress,
 * unlock or buy. The buy, unlock and download listeners are shared by all rows and find their
 * scene through the product id in the button's tag. Every scene toggle bound so far is kept in a
 * list, so checking one unchecks the others and changes the current scene.
 */
package com.jalsario.fishes.application.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.jalsario.fishes.application.BuyClickListener;
import com.jalsario.fishes.application.DownloadClickListener;
import com.jalsario.fishes.application.FishApplication;
import com.jalsario.fishes.application.SceneSelectionSettings;
import com.jalsario.fishes.application.UnlockClickListener;
import com.jalsario.fishes.model.SceneInfo;
import com.jalsario.fishes.pro.wallpaper.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SceneSelectionAdapter extends BaseAdapter {

    /**
     * View type ids returned by getItemViewType. Their count must match getViewTypeCount, 2, so
     * that row recycling hands back the right kind of view.
     */
    private static final int VIEW_TYPE_SCENE = 0;
    private static final int VIEW_TYPE_PRO_BANNER = 1;
    /**
     * List position of the banner. Rows before it map straight to scenes, and getItem shifts rows
     * after it down by one.
     */
    private static final int PRO_BANNER_POSITION = 2;

    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Logs the click to both crash reporters, then opens the pro app's store page through an
     * ACTION_VIEW intent.
     */
    private View.OnClickListener proBannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BugSenseHandler.sendEvent("new Pro-banner clicked!");
            Crashlytics.log("new Pro-banner clicked!");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.jalsario.fishes.pro.wallpaper"));
            activity.startActivity(intent);
        }
    };

    /**
     * The activity must be a SceneSelectionSettings because the download listener is built with
     * that cast; any other activity throws ClassCastException here. The inflater comes from the
     * application context.
     */
    public SceneSelectionAdapter(Activity activity) {
        this.activity = activity;
        this.application = FishApplication.getInstance();
        this.inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.buyClickListener = new BuyClickListener(activity);
        this.unlockClickListener = new UnlockClickListener(activity);
        this.downloadClickListener = new DownloadClickListener((SceneSelectionSettings) activity);
    }

    private FishApplication application;
    private BuyClickListener buyClickListener;
    private UnlockClickListener unlockClickListener;
    private DownloadClickListener downloadClickListener;

    /**
     * One listener instance serves every scene toggle and reads the chosen scene from the toggle's
     * tag.
     */
    private SceneSelectionListener sceneSelectionListener = new SceneSelectionListener();
    /**
     * Every distinct toggle bound in getView. Recycled rows reuse their toggles, so the list grows
     * only when a new scene row is inflated.
     */
    private List<ToggleButton> toggles = new ArrayList<ToggleButton>();

    @Override
    public int getCount() {
        // Adds one row for the banner; for example, 5 scenes give 6 rows.
        return application.getScenes().size() + 1;
    }

    @Override
    public SceneInfo getItem(int position) {
        // Position 2 is the banner and yields null. With 5 scenes, position 1 is scene 1 and
        // position 5 is scene 4.
        if (position < PRO_BANNER_POSITION) {
            return application.getScenes().get(position);
        } else if (position > PRO_BANNER_POSITION) {
            return application.getScenes().get(position - 1);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        SceneItemViewHolder holder;
        // Only new views are built here. A recycled convertView already has the same view type, so
        // a scene row still carries its holder in the tag.
        if (convertView == null) {
            if (itemViewType == VIEW_TYPE_PRO_BANNER) {
                // Premium users get an empty placeholder in the banner slot, which keeps the
                // position mapping unchanged.
                if (application.isPremium()) {
                    convertView = new View(activity);
                } else {
                    convertView = inflater.inflate(R.layout.scene_selection_pro_banner_item, null);
                    View bannerButton = convertView.findViewById(R.id.banner_item_button);
                    bannerButton.setOnClickListener(proBannerClickListener);
                }
            } else {
                convertView = inflater.inflate(R.layout.scene_selection_item, null);
                holder = new SceneItemViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.scene_item_title);
                holder.imageLayer1 = (ImageView) convertView.findViewById(R.id.scene_item_scene_preview1);
                holder.newbadge = (ImageView) convertView.findViewById(R.id.scene_item_scene_new_badge);
                holder.freebadge = (ImageView) convertView.findViewById(R.id.scene_item_scene_free_badge);
                holder.toggle = (ToggleButton) convertView.findViewById(R.id.scene_item_toggle);
                holder.unlockButton = (Button) convertView.findViewById(R.id.scene_item_unlock_button);
                holder.downloadButton = (Button) convertView.findViewById(R.id.scene_item_download_button);
                holder.buyButton = (Button) convertView.findViewById(R.id.scene_item_buy_button);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.scene_item_progress);
                convertView.setTag(holder);
            }
        }
        // Binding runs for new and recycled scene rows alike, so every field that differs between
        // scenes is set each time.
        if (itemViewType == VIEW_TYPE_SCENE) {
            holder = (SceneItemViewHolder) convertView.getTag();
            SceneInfo scene = getItem(position);
            // Each button's tag carries the product id, which the shared listener reads to learn
            // which scene was clicked.
            holder.unlockButton.setTag(scene.getProductId());
            holder.unlockButton.setOnClickListener(unlockClickListener);
            holder.downloadButton.setTag(scene.getProductId());
            holder.downloadButton.setOnClickListener(downloadClickListener);
            holder.buyButton.setTag(scene.getProductId());
            holder.buyButton.setOnClickListener(buyClickListener);
            configureButtons(scene, holder.toggle, holder.buyButton, holder.progress, holder.downloadButton, holder.unlockButton);
            holder.title.setText(scene.getLabel());
            // Picasso loads the first preview layer into the recycled image view asynchronously.
            Picasso.with(application).load(scene.getPreviewLayers().get(0)).into(holder.imageLayer1);
            holder.newbadge.setVisibility(scene.isNew() ? View.VISIBLE : View.GONE);
            // The free badge marks unlockable scenes, but it is hidden for premium users because
            // the premium branch of configureButtons never shows an unlock button.
            holder.freebadge.setVisibility(scene.isUnlockable() ? View.VISIBLE : View.GONE);
            if (application.isPremium()) {
                holder.freebadge.setVisibility(View.GONE);
            }
            // The toggle's tag holds the SceneInfo that SceneSelectionListener passes to
            // changeScene.
            holder.toggle.setTag(scene);
            // A recycled toggle still has the listener, which must not see the checks below.
            holder.toggle.setOnCheckedChangeListener(null);
            // The current scene's toggle is checked and disabled so it cannot be turned off. Every
            // other scene's toggle is unchecked and enabled.
            if (scene.equals(application.getCurrentScene())) {
                holder.toggle.setChecked(true);
                holder.toggle.setEnabled(false);
            } else {
                holder.toggle.setChecked(false);
                holder.toggle.setEnabled(true);
            }
            holder.toggle.setOnCheckedChangeListener(sceneSelectionListener);
            // Kept once each, so SceneSelectionListener can clear the other rows.
            if (!toggles.contains(holder.toggle)) {
                toggles.add(holder.toggle);
            }
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 2 is the banner; every other position is a scene row.
        return (position == PRO_BANNER_POSITION) ? VIEW_TYPE_PRO_BANNER : VIEW_TYPE_SCENE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Caches a scene row's child views so that recycled rows skip findViewById.
     */
    private class SceneItemViewHolder {
        public TextView title;
        public ImageView imageLayer1;
        public ImageView newbadge;
        public ImageView freebadge;
        public ToggleButton toggle;

        public Button unlockButton;
        public ProgressBar progress;
        public Button downloadButton;
        public Button buyButton;
    }

    private class SceneSelectionListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Acts only on checking. Unchecking is ignored, including the setChecked(false) calls
            // this loop makes on other toggles, so the loop does not trigger further scene
            // changes.
            if (isChecked) {
                for (ToggleButton t : toggles) {
                    if (!buttonView.equals(t)) {
                        t.setChecked(false);
                        t.setEnabled(true);
                    } else {
                        // The chosen toggle is disabled so the user cannot uncheck the current
                        // scene, matching what getView does.
                        t.setEnabled(false);
                    }
                }
                BugSenseHandler.leaveBreadcrumb("Changing current scene. Scene: " + ((SceneInfo) buttonView.getTag()).getName());
                // The scene comes from the tag set in getView.
                application.changeScene((SceneInfo) buttonView.getTag());
            }
        }
    }

    /**
     * Hides all five controls first, because a recycled row may still show the previous scene's
     * control. Each branch below then makes exactly one control visible.
     */
    private void configureButtons(SceneInfo scene, ToggleButton onOffButton, Button buyButton, ProgressBar progress, Button downloadButton, Button unlockButton) {
        onOffButton.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        unlockButton.setVisibility(View.GONE);

        String productId = scene.getProductId();

        if (productId == null) {
            // Built-in scene, no product attached
            onOffButton.setVisibility(View.VISIBLE);
        } else if (application.isPremium()) {
            // Premium users skip the unlock and purchase checks. A downloaded scene shows the
            // update button when its stored value in getDownloadedFiles is below 2, and the toggle
            // otherwise. A scene mid-download shows progress, and any other scene shows download.
            // For example, a stored 1 shows update and a stored 2 shows the toggle.
            if (application.getDownloadedFiles().containsKey(productId)) {

                if (application.getDownloadedFiles().get(productId) < 2) {
                    // Need to update
                    downloadButton.setText(R.string.button_update_text);
                    downloadButton.setVisibility(View.VISIBLE);
                } else {
                    onOffButton.setVisibility(View.VISIBLE);
                }

            } else if (application.getCurrentlyDownloadingFiles().contains(productId)) {
                progress.setVisibility(View.VISIBLE);
            } else {
                downloadButton.setText(R.string.button_download_text);
                downloadButton.setVisibility(View.VISIBLE);
            }
        } else if (scene.isUnlockable()) {
            // Given for free, Unlockable.
            if (application.getCurrentlyUnlockedItems().contains(productId)) {
                // Once a scene is unlocked, a downloaded copy shows the toggle whatever its stored
                // value; the premium and purchased branches compare that value with 2.
                if (application.getDownloadedFiles().containsKey(productId)) {
                    onOffButton.setVisibility(View.VISIBLE);
                } else if (application.getCurrentlyDownloadingFiles().contains(productId)) {
                    progress.setVisibility(View.VISIBLE);
                } else {
                    downloadButton.setText(R.string.button_download_text);
                    downloadButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Not unlocked yet, so the unlock button appears; its UnlockClickListener confirms
                // with the user and starts the unlock.
                unlockButton.setVisibility(View.VISIBLE);
            }
        } else {
            // Not for free Buyable
            if (!application.isBillingOk()) {
                // Billing not ready yet, progress
                progress.setVisibility(View.VISIBLE);
            } else {
                // Billing ready
                if (application.getCurrentPurchases().contains(productId)) {
                    // A purchased scene follows the same download and update rules as the premium
                    // branch.
                    if (application.getDownloadedFiles().containsKey(productId)) {

                        if (application.getDownloadedFiles().get(productId) < 2) {
                            // Need to update
                            downloadButton.setText(R.string.button_update_text);
                            downloadButton.setVisibility(View.VISIBLE);
                        } else {
                            onOffButton.setVisibility(View.VISIBLE);
                        }
                    } else if (application.getCurrentlyDownloadingFiles().contains(productId)) {
                        progress.setVisibility(View.VISIBLE);
                    } else {
                        downloadButton.setText(R.string.button_download_text);
                        downloadButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Not bought!
                    buyButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
