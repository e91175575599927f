// Stand-in for the share dialog of the Facebook sharing SDK, which needs the Facebook app and its
// servers and is not served from a registry here. It shares the content's link as plain text
// through the system chooser instead.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private static final String TAG = "ShareDialog";

    private ShareDialog() {
    }

    public static void show(Activity activity, ShareLinkContent content) {
        if (content.getContentUrl() == null) {
            Log.d(TAG, "show: no link to share");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content.getContentUrl().toString());
        try {
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "show: exception: " + e.getMessage());
        }
    }
}
