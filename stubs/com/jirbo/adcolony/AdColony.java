// Stand-in for the AdColony ads SDK, which is not served by any public registry. No video is ready
// until a test calls setVideoReady(true); a shown video reports its reward to the V4VC listeners.
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdColony {

    private static final String TAG = "AdColony";
    private static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();
    private static boolean videoReady = false;

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        Log.d(TAG, "configure(" + clientOptions + ", " + appId + ")");
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }

    public static void pause() {
        Log.d(TAG, "pause()");
    }

    public static void resume(Activity activity) {
        Log.d(TAG, "resume()");
    }

    /**
     * Test hook: makes a rewarded video ready (or not).
     */
    public static void setVideoReady(boolean ready) {
        videoReady = ready;
    }

    static boolean isVideoReady() {
        return videoReady;
    }

    /**
     * Plays the ready video: it is used up and the listeners get a successful reward.
     */
    static void showVideo() {
        videoReady = false;
        AdColonyV4VCReward reward = new AdColonyV4VCReward(true);
        for (AdColonyV4VCListener listener : new ArrayList<AdColonyV4VCListener>(v4vcListeners)) {
            listener.onAdColonyV4VCReward(reward);
        }
    }
}
