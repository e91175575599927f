/*
 * Shows one image, whose resource id comes from the int extra "imageResource", in the view with id
 * image. If setting the image throws, it logs the error, shows a short toast and closes itself.
 */
package com.ixranix.utils;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixranix.base.BaseActivity;

/**
 * Activity that shows a help image given by the "imageResource" extra
 */

public class HelpActivity extends BaseActivity {
	private static final String TAG = "HelpActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Crashlytics.log(Log.DEBUG, TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		// This requires the launching intent to carry extras, and getInt returns 0 when the key is
		// absent.
		int iResId=getIntent().getExtras().getInt("imageResource");
		ImageView iView=findViewById(R.id.image);
		// Throwable is caught so that an OutOfMemoryError from a large image is handled too.
		try {
			iView.setImageResource(iResId);
		} catch (Throwable t) {
			Crashlytics.log(Log.DEBUG, TAG, "onCreate: exception: "+t.getMessage());
			Crashlytics.logException(t);
			Toast.makeText(this, this.getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}
	
	public void exit(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		Crashlytics.log(Log.DEBUG, TAG, "onDestroy");
		setContentView(new View(this));
		super.onDestroy();
	}	
}
