// Stand-in for the app events logger of the Facebook SDK, which sends events to Facebook's
// servers and is not served from a registry here. There is nowhere to send them, so it does
// nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }
}
