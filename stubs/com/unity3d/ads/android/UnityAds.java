// Stand-in for the Unity Ads SDK, which is not served by any public registry. No video can show
// until a test calls setCanShow(true); a shown video reports its completion to the listener.
package com.unity3d.ads.android;

import android.app.Activity;
import android.util.Log;

public class UnityAds {

    private static final String TAG = "UnityAds";
    private static IUnityAdsListener listener;
    private static boolean canShow = false;

    public static void init(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        Log.d(TAG, "init(" + gameId + ")");
        listener = unityAdsListener;
    }

    public static void changeActivity(Activity activity) {
        Log.d(TAG, "changeActivity(" + activity.getClass().getSimpleName() + ")");
    }

    /**
     * Test hook: makes a video available (or not).
     */
    public static void setCanShow(boolean show) {
        canShow = show;
    }

    public static boolean canShow() {
        return canShow;
    }

    /**
     * Plays the available video to its end: it is used up and the listener is told it was not
     * skipped.
     */
    public static boolean show() {
        if (!canShow) {
            return false;
        }
        canShow = false;
        if (listener != null) {
            listener.onVideoCompleted("default", false);
        }
        return true;
    }
}
