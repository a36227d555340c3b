/*
 * Keeps the aquarium's settings, scene list, fish data, purchases, video unlocks and downloads for
 * the whole process, and passes every change on to the running AquariumScreen and to registered
 * listeners. onCreate stores the singleton, restores unlocked items and downloaded files from one
 * private SharedPreferences file, builds and sorts the scenes, loads the fish list from assets and
 * starts billing. Billing runs asynchronously: setup, then an inventory query that fills
 * currentPurchases, sets billingOk and notifies billing listeners. A rewarded video unlocks the
 * item that startUnlock last recorded, and downloadComplete or downloadFailed take an item off the
 * in-progress list; both then notify the same billing listeners. Setters write with commit and
 * then either update the screen directly or rebuild it.
 */
package com.jalsario.fishes.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.badlogic.gdx.utils.Json;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.jalsario.fishes.download.HttpDownloadService;
import com.jalsario.fishes.model.MyFishData;
import com.jalsario.fishes.model.SceneInfo;
import com.jalsario.fishes.pro.wallpaper.R;
import com.jalsario.fishes.wallpaper.AquariumScreen;
import com.jalsario.fishes.wallpaper.FishGame;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.vungle.publisher.VunglePub;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the scene catalogue, the fish data and every saved setting, and connects the settings
 * screens with billing, rewarded videos, downloads and the running wallpaper screen.
 */
public class FishApplication extends Application implements IUnityAdsListener {

    private static final String TAG = FishApplication.class.getName();

    private static final String PREFS_NAME = "aquarium_settings";
    private static final String KEY_CURRENT_SCENE = "current_scene";
    private static final String KEY_RAYS = "rays_enabled";
    private static final String KEY_PLANKTON = "plankton_enabled";
    private static final String KEY_BUBBLES = "bubbles_enabled";
    private static final String KEY_FISHES = "fishes_enabled";
    private static final String KEY_HIGH_RES = "high_res";
    private static final String KEY_NUMBER_OF_FISH = "number_of_fish";
    /**
     * Each scene's fish selection has its own key: the prefix plus the scene name, so the scene
     * named reef uses selected_fishes_reef.
     */
    private static final String KEY_SELECTED_FISHES_PREFIX = "selected_fishes_";
    /**
     * Stored as one comma-joined list of item names.
     */
    private static final String KEY_UNLOCKED_ITEMS = "unlocked_items";
    /**
     * Stored as one comma-joined list of item:version pairs.
     */
    private static final String KEY_DOWNLOADED_FILES = "downloaded_files";

    private static final String FISH_DATA_ASSET = "data/fishes.json";
    /**
     * The SKU whose ownership isPremium checks.
     */
    private static final String PREMIUM = "premium";
    private static final String BILLING_PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";
    private static final String ANALYTICS_TRACKING_ID = "YOUR_ANALYTICS_TRACKING_ID";
    /**
     * Passed to launchPurchaseFlow; the hosting Activity receives the purchase result under this
     * code.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;
    /**
     * HttpDownloadService fetches the archives of scenes_url + "2/", so a finished download is
     * version 2.
     */
    private static final int DOWNLOADED_FILES_VERSION = 2;
    /**
     * Returned until a count is saved; setNumberOfFish keeps saved values between the min and max
     * below.
     */
    private static final int DEFAULT_NUMBER_OF_FISH = 10;
    private static final int MIN_NUMBER_OF_FISH = 1;
    private static final int MAX_NUMBER_OF_FISH = 50;

    /**
     * Set in onCreate, so getInstance returns null before the Application is created.
     */
    private static FishApplication instance;
    /**
     * Created lazily by getTracker from instance, so it is only usable after onCreate.
     */
    private static Tracker tracker;

    private SharedPreferences preferences;
    private ArrayList<SceneInfo> scenes;
    private SceneInfo currentScene;
    private ArrayList<MyFishData> fishData;

    /**
     * Added without a duplicate check, so a listener added twice is called twice.
     */
    private List<SceneChangeListener> sceneChangeListeners = new ArrayList<SceneChangeListener>();
    private List<FishBillingListener> billingListeners = new ArrayList<FishBillingListener>();

    private FishGame game;
    /**
     * Null while no wallpaper screen is running; every setter checks it before forwarding a
     * change.
     */
    private AquariumScreen currentScreen;

    private IabHelper iabHelper;
    /**
     * Stays false if billing setup or the inventory query fails; only a successful query sets it.
     */
    private boolean billingOk = false;
    /**
     * Owned SKUs, replaced by each inventory query and extended by successful purchases.
     */
    private List<String> currentPurchases = new ArrayList<String>();
    private List<String> currentlyUnlockedItems = new ArrayList<String>();
    /**
     * Only one unlock can wait at a time; a second startUnlock before a reward replaces the first
     * item.
     */
    private String pendingUnlockItem;

    private Map<String, Integer> downloadedFiles = new HashMap<String, Integer>();
    private List<String> currentlyDownloadingFiles = new ArrayList<String>();

    private VunglePub vunglePub = VunglePub.getInstance();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must be ready before the lines below and createScenes read saved values.
        preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // TextUtils.split returns an empty array for an empty string, so with nothing saved the
        // list starts empty rather than holding one empty name.
        currentlyUnlockedItems.addAll(Arrays.asList(TextUtils.split(preferences.getString(KEY_UNLOCKED_ITEMS, ""), ",")));
        for (String entry : TextUtils.split(preferences.getString(KEY_DOWNLOADED_FILES, ""), ",")) {
            // Each entry is read as item:version; for example lagoon:2 puts lagoon with version 2
            // into the map.
            String[] itemAndVersion = entry.split(":");
            downloadedFiles.put(itemAndVersion[0], Integer.valueOf(itemAndVersion[1]));
        }

        // Order matters: scenes and fish data need preferences, and billing is started last
        // because it completes asynchronously.
        createScenes();
        fishData = loadFishData();
        setupBilling();
    }

    public static FishApplication getInstance() {
        return instance;
    }

    public static Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(instance).newTracker(ANALYTICS_TRACKING_ID);
        }
        return tracker;
    }

    //------------------------------------------------------------------------------------------------
    // Listeners and the running wallpaper
    //------------------------------------------------------------------------------------------------
    public void addSceneChangeListener(SceneChangeListener listener) {
        sceneChangeListeners.add(listener);
    }

    public void addFishBillingListener(FishBillingListener listener) {
        billingListeners.add(listener);
    }

    public void removeSceneChangeListener(SceneChangeListener listener) {
        sceneChangeListeners.remove(listener);
    }

    public void removeFishBillingListener(FishBillingListener listener) {
        billingListeners.remove(listener);
    }

    public void setGame(FishGame game) {
        this.game = game;
    }

    public void setCurrentScreen(AquariumScreen screen) {
        this.currentScreen = screen;
    }

    /**
     * Fishes, high-res, the fish count and the selection are read when a screen is built, so the
     * running screen is built again for the current scene.
     */
    private void rebuildCurrentScreen() {
        // Without a running screen the new value is only saved and is read when a screen is next
        // built.
        if (currentScreen != null) {
            currentScreen.changeScene(getCurrentScene());
        }
    }

    //------------------------------------------------------------------------------------------------
    // Scenes
    //------------------------------------------------------------------------------------------------
    /**
     * The current scene is found before sorting, because SceneComparator asks for it.
     */
    private void createScenes() {
        scenes = new ArrayList<SceneInfo>();
        scenes.add(new SceneInfo("reef", null, false, false, R.string.scene_reef, R.drawable.scene_reef,
                new ArrayList<Integer>(Arrays.asList(R.drawable.scene_reef)), false));
        scenes.add(new SceneInfo("lagoon", "scene_lagoon", true, false, R.string.scene_lagoon, R.drawable.scene_lagoon,
                new ArrayList<Integer>(Arrays.asList(R.drawable.scene_lagoon)), false));
        scenes.add(new SceneInfo("wreck", "scene_wreck", true, true, R.string.scene_wreck, R.drawable.scene_wreck,
                new ArrayList<Integer>(Arrays.asList(R.drawable.scene_wreck)), true));

        // With no saved name, or a name that matches no scene, the first scene added is used.
        currentScene = scenes.get(0);
        String savedName = preferences.getString(KEY_CURRENT_SCENE, null);
        for (SceneInfo scene : scenes) {
            if (scene.getName().equals(savedName)) {
                currentScene = scene;
            }
        }
        // Sorting reorders the list only; currentScene stays the same object.
        Collections.sort(scenes, new SceneComparator());
    }

    public ArrayList<SceneInfo> getScenes() {
        return scenes;
    }

    public SceneInfo getCurrentScene() {
        return currentScene;
    }

    public void changeScene(SceneInfo scene) {
        currentScene = scene;
        // commit writes synchronously, so the saved scene is on disk before the screen and
        // listeners are told.
        preferences.edit().putString(KEY_CURRENT_SCENE, scene.getName()).commit();
        // The running screen is switched before listeners run, so a listener already sees the new
        // scene drawn.
        if (currentScreen != null) {
            currentScreen.changeScene(scene);
        }
        // Iterating over a copy lets a listener remove itself during the callback without a
        // ConcurrentModificationException.
        for (SceneChangeListener listener : new ArrayList<SceneChangeListener>(sceneChangeListeners)) {
            listener.onSceneChanged();
        }
    }

    //------------------------------------------------------------------------------------------------
    // Effects
    //------------------------------------------------------------------------------------------------
    public boolean isRaysEnabled() {
        // Every effect is on until the user turns it off.
        return preferences.getBoolean(KEY_RAYS, true);
    }

    public void setRaysEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_RAYS, enabled).commit();
        if (currentScreen != null) {
            // Rays, plankton and bubbles are switched on the live screen; fishes, resolution, fish
            // count and selection rebuild it instead.
            currentScreen.setShowRays(enabled);
        }
    }

    public boolean isPlanktonEnabled() {
        return preferences.getBoolean(KEY_PLANKTON, true);
    }

    public void setPlanktonEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_PLANKTON, enabled).commit();
        if (currentScreen != null) {
            currentScreen.setShowPlankton(enabled);
        }
    }

    public boolean isBubblesEnabled() {
        return preferences.getBoolean(KEY_BUBBLES, true);
    }

    public void setBubblesEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_BUBBLES, enabled).commit();
        if (currentScreen != null) {
            currentScreen.setShowBubbles(enabled);
        }
    }

    public boolean isFishesEnabled() {
        return preferences.getBoolean(KEY_FISHES, true);
    }

    public void setFishesEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_FISHES, enabled).commit();
        rebuildCurrentScreen();
    }

    public boolean isHighRes() {
        return preferences.getBoolean(KEY_HIGH_RES, true);
    }

    public void setHighRes(boolean highRes) {
        preferences.edit().putBoolean(KEY_HIGH_RES, highRes).commit();
        rebuildCurrentScreen();
    }

    //------------------------------------------------------------------------------------------------
    // Fish
    //------------------------------------------------------------------------------------------------
    /**
     * Read from the app's assets rather than Gdx.files, since the settings screens run without
     * libGDX started.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<MyFishData> loadFishData() {
        try {
            InputStream is = getAssets().open(FISH_DATA_ASSET);
            try {
                // The element class tells libGDX Json to build a MyFishData for each array entry.
                return new Json().fromJson(ArrayList.class, MyFishData.class, is);
            } finally {
                // Closed in finally, so the stream is released even when parsing throws.
                is.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot read " + FISH_DATA_ASSET, e);
            // A missing or unreadable asset gives an empty list, so every fish list is empty
            // rather than null.
            return new ArrayList<MyFishData>();
        }
    }

    public List<MyFishData> getFishData() {
        return fishData;
    }

    /**
     * Every fish; the screens leave out the ones that are not bought themselves.
     */
    public List<MyFishData> getAvailableFishData() {
        return fishData;
    }

    /**
     * The selection saved for the current scene, in fish data order; the free fish until one is
     * saved.
     */
    public List<MyFishData> getFishesSelectedForScene() {
        String saved = preferences.getString(KEY_SELECTED_FISHES_PREFIX + currentScene.getName(), null);
        // A key that was never saved gives null and the defaults below; a saved empty string gives
        // an empty list, meaning no fish at all.
        List<String> names = saved == null ? null : Arrays.asList(TextUtils.split(saved, ","));
        List<MyFishData> selected = new ArrayList<MyFishData>();
        for (MyFishData fish : fishData) {
            // Without a saved selection only fish with no product id that are not unlockable are
            // chosen; with one, fish are matched by name.
            if (names == null ? fish.getProductId() == null && !fish.isUnlockable() : names.contains(fish.getName())) {
                selected.add(fish);
            }
        }
        return selected;
    }

    public void changeFishSelection(MyFishData fish, boolean selected) {
        // Works on a fresh list from getFishesSelectedForScene, so fishData itself is not changed.
        List<MyFishData> selection = getFishesSelectedForScene();
        // Removing before adding keeps the fish in the list at most once; the order does not
        // matter because the saved names are read back in fish data order.
        selection.remove(fish);
        if (selected) {
            selection.add(fish);
        }
        List<String> names = new ArrayList<String>();
        for (MyFishData selectedFish : selection) {
            names.add(selectedFish.getName());
        }
        // Saved even when empty, which then means no fish, not the default selection.
        preferences.edit().putString(KEY_SELECTED_FISHES_PREFIX + currentScene.getName(), TextUtils.join(",", names)).commit();
        rebuildCurrentScreen();
    }

    public int getNumberOfFish() {
        return preferences.getInt(KEY_NUMBER_OF_FISH, DEFAULT_NUMBER_OF_FISH);
    }

    /**
     * Kept from 1 to 50: fish past index 49 would be placed behind the camera's near plane.
     */
    public void setNumberOfFish(int numberOfFish) {
        // For example 0 becomes 1 and 80 becomes 50.
        numberOfFish = Math.max(MIN_NUMBER_OF_FISH, Math.min(MAX_NUMBER_OF_FISH, numberOfFish));
        preferences.edit().putInt(KEY_NUMBER_OF_FISH, numberOfFish).commit();
        rebuildCurrentScreen();
    }

    public int getFishTitle(String name) {
        // Looks up a string resource named fish_ plus the name; getIdentifier gives 0 when no such
        // resource exists.
        return getResources().getIdentifier("fish_" + name, "string", getPackageName());
    }

    public int getFishPreview(String name) {
        // Same lookup as getFishTitle but for a drawable, also 0 when missing.
        return getResources().getIdentifier("fish_" + name, "drawable", getPackageName());
    }

    //------------------------------------------------------------------------------------------------
    // Purchases
    //------------------------------------------------------------------------------------------------
    private void setupBilling() {
        iabHelper = new IabHelper(this, BILLING_PUBLIC_KEY);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // On failure listeners are never told and billingOk stays false.
                if (!result.isSuccess()) {
                    Log.e(TAG, "Billing setup failed: " + result.getMessage());
                    return;
                }
                iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (!result.isSuccess()) {
                            Log.e(TAG, "Inventory query failed: " + result.getMessage());
                            return;
                        }
                        // Cleared first so the query result replaces any earlier list instead of
                        // adding to it.
                        currentPurchases.clear();
                        currentPurchases.addAll(inventory.getAllOwnedSkus());
                        billingOk = true;
                        for (FishBillingListener listener : new ArrayList<FishBillingListener>(billingListeners)) {
                            listener.onInventoryRetrieved();
                        }
                    }
                });
            }
        });
    }

    public IabHelper getIABHelper() {
        return iabHelper;
    }

    public boolean isBillingOk() {
        return billingOk;
    }

    public List<String> getCurrentPurchases() {
        return currentPurchases;
    }

    public boolean isPremium() {
        return currentPurchases.contains(PREMIUM);
    }

    public void buy(Activity activity, String item) {
        // The last argument is the developer payload, left empty here.
        iabHelper.launchPurchaseFlow(activity, item, PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isSuccess()) {
                    // Guards against listing a SKU twice when the inventory query already added
                    // it.
                    if (!currentPurchases.contains(purchase.getSku())) {
                        currentPurchases.add(purchase.getSku());
                    }
                    itemPurchased();
                } else {
                    // Listeners hear of a failure only through onItemPurchaseFailed;
                    // currentPurchases is unchanged.
                    Log.i(TAG, "Purchase failed: " + result.getMessage());
                    for (FishBillingListener listener : new ArrayList<FishBillingListener>(billingListeners)) {
                        listener.onItemPurchaseFailed();
                    }
                }
            }
        }, "");
    }

    /**
     * Shared with video unlocks, so listeners refresh the same way whether an item was bought or
     * unlocked by a video.
     */
    private void itemPurchased() {
        for (FishBillingListener listener : new ArrayList<FishBillingListener>(billingListeners)) {
            listener.onItemPurchased();
        }
    }

    //------------------------------------------------------------------------------------------------
    // Unlocks by rewarded videos
    //------------------------------------------------------------------------------------------------
    /**
     * The item is a scene's product id or a fish's name. It is unlocked when the video's reward
     * arrives.
     */
    public void startUnlock(String item) {
        // Recorded before the video shows so the reward callback knows which item to unlock.
        pendingUnlockItem = item;
        AdColonyV4VCAd ad = new AdColonyV4VCAd();
        // AdColony is tried first and Unity Ads only when AdColony has no video ready.
        if (ad.isReady()) {
            ad.show();
        } else if (UnityAds.canShow()) {
            UnityAds.show();
        } else {
            // The pending item stays recorded here, so a later reward from either network would
            // still unlock it.
            Log.i(TAG, "No video ready to unlock " + item);
        }
    }

    private void unlockPendingItem() {
        // A reward with nothing pending, or a second reward for the same video, is ignored.
        if (pendingUnlockItem == null) {
            return;
        }
        // Avoids listing an item twice when it is unlocked again.
        if (!currentlyUnlockedItems.contains(pendingUnlockItem)) {
            currentlyUnlockedItems.add(pendingUnlockItem);
        }
        // Cleared before saving so one reward unlocks exactly one item.
        pendingUnlockItem = null;
        // The whole list is rewritten each time, in the order items were unlocked.
        preferences.edit().putString(KEY_UNLOCKED_ITEMS, TextUtils.join(",", currentlyUnlockedItems)).commit();
        itemPurchased();
    }

    public List<String> getCurrentlyUnlockedItems() {
        return currentlyUnlockedItems;
    }

    /**
     * Unlocks the pending item only when AdColony reports a successful reward.
     */
    public class VideoAdColonyListener implements AdColonyV4VCListener {
        @Override
        public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
            if (reward.success()) {
                unlockPendingItem();
            }
        }
    }

    /**
     * Unity Ads calls this when a video ends; a skipped video unlocks nothing.
     */
    @Override
    public void onVideoCompleted(String itemKey, boolean skipped) {
        if (!skipped) {
            unlockPendingItem();
        }
    }

    public VunglePub getVunglePub() {
        return vunglePub;
    }

    //------------------------------------------------------------------------------------------------
    // Downloads
    //------------------------------------------------------------------------------------------------
    /**
     * Item to the version of its files, saved as "item:version" pairs.
     */
    public Map<String, Integer> getDownloadedFiles() {
        return downloadedFiles;
    }

    public List<String> getCurrentlyDownloadingFiles() {
        return currentlyDownloadingFiles;
    }

    public void download(String item) {
        // Marks the item as downloading at once so the UI can show progress; a repeated request
        // does not list it twice.
        if (!currentlyDownloadingFiles.contains(item)) {
            currentlyDownloadingFiles.add(item);
        }
        Intent intent = new Intent(this, HttpDownloadService.class);
        // The service is given a one-element array of file names.
        intent.putExtra(HttpDownloadService.FILENAMES_LIST, new String[] { item });
        startService(intent);
    }

    /**
     * Requests every item already recorded in downloadedFiles again, each through download.
     */
    public void redownload() {
        for (String item : new ArrayList<String>(downloadedFiles.keySet())) {
            download(item);
        }
    }

    public void downloadComplete(String item) {
        currentlyDownloadingFiles.remove(item);
        // Overwrites any older version, so a redownloaded item is recorded as version 2.
        downloadedFiles.put(item, DOWNLOADED_FILES_VERSION);
        List<String> entries = new ArrayList<String>();
        // The whole map is rewritten in HashMap order, for example lagoon=2 becomes the text
        // lagoon:2.
        for (Map.Entry<String, Integer> entry : downloadedFiles.entrySet()) {
            entries.add(entry.getKey() + ":" + entry.getValue());
        }
        preferences.edit().putString(KEY_DOWNLOADED_FILES, TextUtils.join(",", entries)).commit();
        itemDownloaded();
    }

    /**
     * A failed item is only removed from the in-progress list; any earlier recorded version stays.
     */
    public void downloadFailed(String item) {
        currentlyDownloadingFiles.remove(item);
        itemDownloaded();
    }

    /**
     * Completed and failed downloads both notify listeners the same way; they tell the outcome
     * apart by checking getDownloadedFiles.
     */
    private void itemDownloaded() {
        for (FishBillingListener listener : new ArrayList<FishBillingListener>(billingListeners)) {
            listener.onItemDownloaded();
        }
    }
}
