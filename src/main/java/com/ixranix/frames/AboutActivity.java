/*
 * Builds the about screen in code rather than from a layout. It reads the installed version name
 * and shows it after the app name in one centred text view, then calls start().
 */
package com.ixranix.frames;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.ixranix.base.BaseActivity;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the lookup fails this stays empty, and the text becomes the app name followed by a
        // single space.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info only the name is shown.
        }
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(getString(R.string.app_name) + " " + version);
        setContentView(text);
        // Inherited from BaseActivity, and called only after the content view is set.
        start();
    }
}
