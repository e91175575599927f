package com.ixranix.utils;

import android.os.Build;

/**
 * Checks of the running Android version.
 */
public class ApiUtils {

    /**
     * True when the device runs the given API level or a later one.
     */
    public static boolean isCompatWith(int version) {
        return Build.VERSION.SDK_INT >= version;
    }
}
