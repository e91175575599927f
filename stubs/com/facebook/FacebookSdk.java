// Stand-in for the Facebook SDK set-up, which needs the Facebook app and its servers and is not
// served from a registry here. There is nothing to set up, so it does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
