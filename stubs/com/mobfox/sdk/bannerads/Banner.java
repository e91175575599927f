// Stand-in for the banner of the MobFox ad SDK, which needs the vendor's ad servers and is not
// served from a registry here. The app only sets whether banners may use the location.
package com.mobfox.sdk.bannerads;

import android.util.Log;

public class Banner {

    private static final String TAG = "Banner";

    private static boolean getLocation = false;

    private Banner() {
    }

    public static void setGetLocation(boolean getLocation) {
        Banner.getLocation = getLocation;
        Log.d(TAG, "setGetLocation: " + Banner.getLocation);
    }
}
