// Stand-in for the BugSense crash-report SDK, which is not served by any registry: writes to the
// Android log.
package com.bugsense.trace;

import android.util.Log;

public class BugSenseHandler {

    private static final String TAG = "BugSense";

    public static void leaveBreadcrumb(String breadcrumb) {
        Log.d(TAG, "breadcrumb: " + breadcrumb);
    }

    public static void sendEvent(String event) {
        Log.i(TAG, "event: " + event);
    }

    public static void sendExceptionMessage(String key, String value, Exception e) {
        Log.e(TAG, key + ": " + value, e);
    }
}
