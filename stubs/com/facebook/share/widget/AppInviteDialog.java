// Stand-in for the app invite dialog of the Facebook sharing SDK, which needs the Facebook app and
// its servers and is not served from a registry here. It shares the app link as plain text
// through the system chooser instead.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    private static final String TAG = "AppInviteDialog";

    private AppInviteDialog() {
    }

    // The system chooser is always there to share through.
    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        if (content.getApplinkUrl() == null) {
            Log.d(TAG, "show: no link to share: " + content);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content.getApplinkUrl());
        try {
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "show: exception: " + e.getMessage());
        }
    }
}
