// Stand-in for the Vungle publisher SDK, which is not served by any public registry: the screens
// only pause and resume it, which is logged.
package com.vungle.publisher;

import android.util.Log;

public class VunglePub {

    private static final String TAG = "Vungle";
    private static final VunglePub instance = new VunglePub();

    private VunglePub() {
    }

    public static VunglePub getInstance() {
        return instance;
    }

    public void onPause() {
        Log.d(TAG, "onPause()");
    }

    public void onResume() {
        Log.d(TAG, "onResume()");
    }
}
