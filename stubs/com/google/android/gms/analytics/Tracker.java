// Stand-in for the tracker of the Google Analytics SDK, which sends its hits to the vendor's
// servers and is not served from a registry here. It keeps its settings and logs them.
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker {

    private static final String TAG = "Tracker";

    private final int configResId;
    private boolean advertisingIdCollection = false;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
        Log.d(TAG, "enableAdvertisingIdCollection: " + advertisingIdCollection + " (config " + configResId + ")");
    }
}
