// Stand-in for the activity proxy of a rich-text editor library, which is not served from any
// registry here. EditorActivity only creates it with the activity and hands it to RTApi.
package com.onegravity.rteditor.api;

import android.app.Activity;

/**
 * Holds the activity the editor runs in.
 */
public class RTProxyImpl {

    private final Activity activity;

    public RTProxyImpl(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
