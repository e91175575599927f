package com.ixranix.utils.imageeffect;

import android.app.Activity;

/**
 * Helper bound to one activity. ImageEffectActivity creates it in onCreate; it only keeps the
 * activity.
 */
public class ActivityHelper {

    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
