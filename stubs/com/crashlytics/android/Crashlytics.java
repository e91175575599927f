// Stand-in for the Crashlytics crash-reporting SDK, which sends its reports to the vendor's
// servers and is not served from a registry here. It writes the app's breadcrumbs and caught
// exceptions to android.util.Log instead.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static String userIdentifier;

    public Crashlytics() {
        super();
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException" + (userIdentifier != null ? " (user " + userIdentifier + ")" : ""), throwable);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.d(TAG, "setUserIdentifier: " + identifier);
    }
}
