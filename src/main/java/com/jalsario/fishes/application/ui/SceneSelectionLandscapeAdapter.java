/*
 * Fills a two-column scene picker in which each list row holds two cells, and cell indices map
 * onto the application's scene list. For non-premium users, a purchase banner takes cell 2.
 * getView turns a row into two cell indices, getItem turns each cell into a scene or null, and
 * createSceneItem inflates a cell whose controls configureButtons chooses from the application's
 * purchase, unlock and download state. The adapter keeps a list of the toggles now on screen,
 * which SceneSelectionListener walks so that only one stays checked; getView must take a recycled
 * row's toggles out of that list before new cells add theirs.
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

public class SceneSelectionLandscapeAdapter extends BaseAdapter {

    private FishApplication application;
    private Activity activity;
    private SceneSelectionListener sceneSelectionListener = new SceneSelectionListener();
    /**
     * Holds the toggles of the cells currently shown. createSceneItem adds to it and getView
     * removes from it, so the listener never touches a toggle from a discarded cell.
     */
    private List<ToggleButton> toggles = new ArrayList<ToggleButton>();
    private UnlockClickListener unlockClickListener;
    private DownloadClickListener downloadClickListener;
    private BuyClickListener buyClickListener;

    private static final int VIEW_TYPE_SCENE = 0;
    private static final int VIEW_TYPE_PRO_BANNER = 1;

    private LayoutInflater inflater;
    /**
     * Cell index of the purchase banner. Because it is static, the value the constructor sets
     * holds for every adapter. For any list shorter than 1000000 cells, getItem never shifts and
     * getView never places a banner, which is how premium users get no banner.
     */
    private static int PRO_BANNER_POSITION = 2;

    public SceneSelectionLandscapeAdapter(Activity activity) {
        this.activity = activity;
        this.application = FishApplication.getInstance();
        this.inflater = (LayoutInflater) this.application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.buyClickListener = new BuyClickListener(activity);
        this.unlockClickListener = new UnlockClickListener(activity);
        // The activity must also be a SceneSelectionSettings; any other Activity fails this cast
        // with a ClassCastException.
        this.downloadClickListener = new DownloadClickListener((SceneSelectionSettings) activity);
        if (application.isPremium()) {
            SceneSelectionLandscapeAdapter.PRO_BANNER_POSITION = 1000000;
        }
    }

    @Override
    public int getCount() {
        // Counts rows of two cells, rounding up. Premium with 5 scenes: 5/2 + 5%2 = 3 rows.
        // Non-premium, the banner adds a cell: (5+1)/2 + (5+1)%2 = 3 rows, and 4 scenes give 5/2 +
        // 5%2 = 3 rows, with the sixth cell blank.
        return application.isPremium() ?
                application.getScenes().size() / 2 + application.getScenes().size() % 2 :
                (application.getScenes().size() + 1) / 2 + (application.getScenes().size() + 1) % 2;
    }

    @Override
    public SceneInfo getItem(int position) {
        SceneInfo result = null;
        // position is a cell index, not a row. Cells before the banner map straight to scenes,
        // cells after it shift back by one, and the banner cell itself returns null. With the
        // banner at 2 and 5 scenes, cell 3 gives scene 2, cell 5 gives scene 4, and cell 6 gives
        // null because 6 > 5.
        if (position < PRO_BANNER_POSITION) {
            if (position < application.getScenes().size()) {
                result = application.getScenes().get(position);
            }
        } else if (position > PRO_BANNER_POSITION) {
            if (position <= application.getScenes().size()) {
                result = application.getScenes().get(position - 1);
            }
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id; nothing here derives an id from the position.
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row p shows cells 2p and 2p+1. Row 1, for instance, shows cells 2 and 3, which for a
        // non-premium user are the banner and scene index 2.
        int positionSceneItem1 = position * 2;
        int positionSceneItem2 = position * 2 + 1;
        SceneInfo sceneItem1 = getItem(positionSceneItem1);
        SceneInfo sceneItem2 = getItem(positionSceneItem2);
        View rowView = convertView;
        if (rowView == null) {
            // no view to re-use, create new
            rowView = inflater.inflate(R.layout.list_row_scene_selection, null);
        }

        ViewGroup item1parent = (ViewGroup) rowView.findViewById(R.id.row_item1);
        ViewGroup item2parent = (ViewGroup) rowView.findViewById(R.id.row_item2);

        // A recycled row still holds the previous row's cells, so both slots are emptied before
        // refilling, and their toggles leave the one-selected rule.
        toggles.remove(item1parent.findViewById(R.id.scene_item_toggle));
        toggles.remove(item2parent.findViewById(R.id.scene_item_toggle));
        item1parent.removeAllViews();
        item2parent.removeAllViews();

        // The banner test uses the cell index, so getItem's null at that cell is ignored here.
        if (positionSceneItem1 == SceneSelectionLandscapeAdapter.PRO_BANNER_POSITION) {
            item1parent.addView(createBanner());
        } else {
            item1parent.addView(createSceneItem(sceneItem1));
        }

        if (positionSceneItem2 == SceneSelectionLandscapeAdapter.PRO_BANNER_POSITION) {
            item2parent.addView(createBanner());
        } else {
            item2parent.addView(createSceneItem(sceneItem2));
        }
        return rowView;
    }

    private View createSceneItem(SceneInfo item) {
        View result = null;
        // A null scene, past the end of the list or at the banner index, becomes an empty View so
        // the last row keeps its two-slot layout.
        if (item == null) {
            result = new View(activity);
        } else {
            View view = inflater.inflate(R.layout.scene_selection_item, null);
            TextView title = (TextView) view.findViewById(R.id.scene_item_title);
            ImageView imageLayer1 = (ImageView) view.findViewById(R.id.scene_item_scene_preview1);
            ImageView newbadge = (ImageView) view.findViewById(R.id.scene_item_scene_new_badge);
            ImageView freebadge = (ImageView) view.findViewById(R.id.scene_item_scene_free_badge);
            ToggleButton toggle = (ToggleButton) view.findViewById(R.id.scene_item_toggle);
            Button unlockButton = (Button) view.findViewById(R.id.scene_item_unlock_button);
            Button downloadButton = (Button) view.findViewById(R.id.scene_item_download_button);
            Button buyButton = (Button) view.findViewById(R.id.scene_item_buy_button);
            ProgressBar progress = (ProgressBar) view.findViewById(R.id.scene_item_progress);

            // One listener instance serves every cell, so each button carries the scene's product
            // id as its tag.
            unlockButton.setTag(item.getProductId());
            unlockButton.setOnClickListener(unlockClickListener);
            downloadButton.setOnClickListener(downloadClickListener);
            downloadButton.setTag(item.getProductId());
            buyButton.setTag(item.getProductId());
            buyButton.setOnClickListener(buyClickListener);

            configureButtons(
                    item,
                    toggle,
                    buyButton,
                    progress,
                    downloadButton,
                    unlockButton);

            title.setText(item.getLabel());
            // Only the first preview layer is loaded into the cell.
            Picasso.with(application).load(item.getPreviewLayers().get(0)).into(imageLayer1);
            newbadge.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
            freebadge.setVisibility(item.isUnlockable() ? View.VISIBLE : View.GONE);
            // Premium overrides the unlockable flag, so the free badge never shows for premium
            // users.
            if (application.isPremium()) {
                freebadge.setVisibility(View.GONE);
            }
            toggle.setTag(item);
            // check the current selection
            if (item.equals(application.getCurrentScene())) {
                toggle.setChecked(true);
                toggle.setEnabled(false);
            }
            // The listener is attached only after setChecked above, so marking the current scene
            // does not call changeScene while the cell is being built.
            toggle.setOnCheckedChangeListener(sceneSelectionListener);
            // Every toggle on a shown cell takes part in the one-selected rule; getView removes those
            // of the cells it discards.
            toggles.add(toggle);
            result = view;
        }
        return result;
    }

    private View.OnClickListener proBannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logs the click to both crash reporters, then opens the Pro app's store page through
            // an ACTION_VIEW intent.
            BugSenseHandler.sendEvent("new Pro-banner clicked!");
            Crashlytics.log("new Pro-banner clicked!");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.jalsario.fishes.pro.wallpaper"));
            activity.startActivity(marketIntent);
        }
    };
    /**
     * Builds a fresh banner view for each use; its button shares the single click listener above.
     */
    private View createBanner() {
        View view = inflater.inflate(R.layout.scene_selection_pro_banner_item, null);
        View button = view.findViewById(R.id.banner_item_button);
        button.setOnClickListener(proBannerClickListener);
        return view;
    }

    private class SceneItemViewHolder {
        public TextView title;
        public ImageView imageLayer1;
        public ImageView newbadge;
        public ImageView freebadge;
        public Button buyButton;
        public ProgressBar progress;
        public Button downloadButton;
        public Button unlockButton;
        public ToggleButton toggle;
    }

    /**
     * Hides all five controls first, and then each branch of the tree below makes exactly one of
     * them visible, so a cell never shows two controls or keeps one from an earlier state.
     */
    private void configureButtons(SceneInfo selectedItem, ToggleButton onOffButton, Button buyButton, ProgressBar progress,
            Button downloadButton, Button unlockButton) {
        onOffButton.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        unlockButton.setVisibility(View.GONE);

        String productId = selectedItem.getProductId();
        // A scene without a product id needs no purchase or download, so it only gets the on/off
        // toggle.
        if (productId == null) {
            onOffButton.setVisibility(View.VISIBLE);
        } else if (application.isPremium()) {
            // getDownloadedFiles maps a product id to the downloaded file version. An entry with
            // version 1 gets the update button, while version 2 or higher gets the toggle.
            if (application.getDownloadedFiles().containsKey(productId)) {
                // scene files older than version 2 need an update
                if (application.getDownloadedFiles().get(productId) < 2) {
                    downloadButton.setText(R.string.button_update_text);
                    downloadButton.setVisibility(View.VISIBLE);
                } else {
                    onOffButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (application.getCurrentlyDownloadingFiles().contains(productId)) {
                    progress.setVisibility(View.VISIBLE);
                } else {
                    downloadButton.setText(R.string.button_download_text);
                    downloadButton.setVisibility(View.VISIBLE);
                }
            }
        } else if (selectedItem.isUnlockable()) {
            if (application.getCurrentlyUnlockedItems().contains(productId)) {
                if (application.getDownloadedFiles().containsKey(productId)) {
                    onOffButton.setVisibility(View.VISIBLE);
                } else {
                    if (application.getCurrentlyDownloadingFiles().contains(productId)) {
                        progress.setVisibility(View.VISIBLE);
                    } else {
                        downloadButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                unlockButton.setVisibility(View.VISIBLE);
            }
        } else {
            // Until billing reports ready, the spinner stands in for the buy button, because
            // purchases cannot yet be checked.
            if (!application.isBillingOk()) {
                progress.setVisibility(View.VISIBLE);
            } else if (application.getCurrentPurchases().contains(productId)) {
                if (application.getDownloadedFiles().containsKey(productId)) {
                    if (application.getDownloadedFiles().get(productId) < 2) {
                        downloadButton.setText(R.string.button_update_text);
                        downloadButton.setVisibility(View.VISIBLE);
                    } else {
                        onOffButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (application.getCurrentlyDownloadingFiles().contains(productId)) {
                        progress.setVisibility(View.VISIBLE);
                    } else {
                        downloadButton.setText(R.string.button_download_text);
                        downloadButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                buyButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // Nested listener class to handle the selection event of the scene toggle buttons
    private class SceneSelectionListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking the other toggles calls this listener again with isChecked false; that
            // call does nothing because only a check acts.
            if (isChecked) {
                for (ToggleButton t : toggles) {
                    if (!buttonView.equals(t)) {
                        t.setChecked(false);
                        t.setEnabled(true);
                    } else {
                        // The newly checked toggle is disabled so it cannot be tapped off, while
                        // all the others become enabled again.
                        t.setEnabled(false);
                    }
                }
                BugSenseHandler.leaveBreadcrumb("Changing current scene. Scene: " + ((SceneInfo) buttonView.getTag()).getName());
                // The toggle's tag is the SceneInfo that createSceneItem set, so the chosen scene
                // is read from the view itself.
                application.changeScene(((SceneInfo) buttonView.getTag()));
            }
        }
    }

}
