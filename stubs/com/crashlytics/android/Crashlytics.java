// Stand-in for the Crashlytics crash-report SDK, which is not served by any public registry:
// writes to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(String message) {
        Log.d("Crashlytics", message);
    }
}
