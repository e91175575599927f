// Stand-in for the Fabric SDK set-up entry point, which talks to the vendor's servers and is not
// served from a registry here. with() only records the kits it was given and logs them.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric instance;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    // Each call replaces the recorded kits, so repeated set-up (every activity calls it) does not
    // pile them up.
    public static synchronized Fabric with(Context context, Kit... kits) {
        instance = new Fabric(Collections.unmodifiableList(Arrays.asList(kits)));
        Log.d(TAG, "with: " + instance.kits.size() + " kit(s)");
        return instance;
    }
}
