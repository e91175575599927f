// Stand-in for the set-up entry point of the Google Mobile Ads SDK, which needs the vendor's ad
// servers and is not served from a registry here. It only records the app id.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private static final String TAG = "MobileAds";

    private static String applicationCode;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        MobileAds.applicationCode = applicationCode;
        Log.d(TAG, "initialize: " + MobileAds.applicationCode);
    }
}
