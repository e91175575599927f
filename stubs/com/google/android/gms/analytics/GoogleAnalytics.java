// Stand-in for the Google Analytics SDK, which sends its hits to the vendor's servers and is not
// served from a registry here. One instance per process; activity starts and stops are logged.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics(context.getApplicationContext());
        return instance;
    }

    // configResId is the tracker's XML configuration resource.
    public Tracker newTracker(int configResId) {
        Log.d(TAG, "newTracker: " + configResId + " for " + context.getPackageName());
        return new Tracker(configResId);
    }

    public void reportActivityStart(Activity activity) {
        Log.d(TAG, "reportActivityStart: " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        Log.d(TAG, "reportActivityStop: " + activity.getClass().getSimpleName());
    }
}
