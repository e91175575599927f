/*
 * Hosts a rich-text editor whose content is handed back to the caller as an image. onCreate wires
 * an RTManager to up to two toolbars and one editor, preset to centered black text, and changeFont
 * applies a typeface chosen by the clicked view's tag. ok hides the keyboard and cursor, then
 * SaveBitmapTask waits briefly off the UI thread before, back on it, capturing the editor's
 * drawing cache, resizing it and storing it as a serializable extra under EDITOR_SER_KEY with
 * RESULT_OK; cancel sets RESULT_CANCELED instead. Both set the result on the parent activity when
 * one exists, then finish.
 */
package com.ixranix.utils.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Layout;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.SerialBitmap;

import com.crashlytics.android.Crashlytics;
import com.ixranix.base.BaseActivity;
import com.ixranix.utils.ImageUtils;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.RTToolbar;
import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;
import com.onegravity.rteditor.effects.Effects;
import com.onegravity.rteditor.fonts.FontManager;
import com.onegravity.rteditor.fonts.RTTypeface;

public class EditorActivity extends BaseActivity {

	/**
	 * Bundle key under which sendResultBitmap stores the SerialBitmap in the result Intent; the
	 * caller reads the image back with the same key.
	 */
	public final static String EDITOR_SER_KEY = "com.ixranix.editor.SER_KEY";
	private RTEditText editText;
	private RTManager rtManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Crashlytics.log(Log.DEBUG, "EditorActivity", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);

		// create the RTManager
		RTApi rtApi = new RTApi(this,
				new RTProxyImpl(this),
				new RTMediaFactoryImpl(this, true));
		// Passing savedInstanceState lets the manager restore what onSaveInstanceState wrote
		// through rtManager.onSaveInstanceState.
		rtManager = new RTManager(rtApi, savedInstanceState);

		// register toolbar
		ViewGroup toolbarContainer = findViewById(R.id.rte_toolbar_container);
		RTToolbar rtToolbar = findViewById(R.id.rte_toolbar);
		// Each toolbar is optional in the layout; only the ones found are registered, both against
		// the same container.
		if (rtToolbar != null) {
			rtManager.registerToolbar(toolbarContainer, rtToolbar);
		}
		RTToolbar rtToolbar2 = findViewById(R.id.rte_toolbar_2);
		if (rtToolbar2 != null) {
			rtManager.registerToolbar(toolbarContainer, rtToolbar2);
		}

		// register 1st editor.
		editText = findViewById(R.id.rtEditText);
		rtManager.registerEditor(editText, true);
		editText.setRichTextEditing(true, "");
		editText.applyEffect(Effects.ALIGNMENT, Layout.Alignment.ALIGN_CENTER);
		editText.applyEffect(Effects.FONTCOLOR, Color.BLACK);
		editText.requestFocus();
		// The drawing cache must be on for sendResultBitmap to read the editor's pixels through
		// getDrawingCache.
		editText.setDrawingCacheEnabled(true);

		FontManager.preLoadFonts(this);
		start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Crashlytics.log(Log.DEBUG, "EditorActivity", "onCreateOptionsMenu");
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_standard, menu);
		return true;
	}

	public void changeFont(View view) {
		Crashlytics.log(Log.DEBUG, "EditorActivity", "changeFont");
		// The clicked view's tag string is the key passed to FontManager to look up the typeface.
		String fontSource = view.getTag().toString();
		RTTypeface rtTypeface = FontManager.getTypeface(fontSource);
		editText.applyEffect(Effects.TYPEFACE, rtTypeface);
	}

	public void ok(View view) {
		Crashlytics.log(Log.DEBUG, "EditorActivity", "ok");
		if (editText != null) {
			InputMethodManager inputManager = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		// The cursor is hidden so it is not part of the captured drawing.
		editText.setCursorVisible(false);
		new SaveBitmapTask().execute();
	}

	public void cancel(View view) {
		Crashlytics.log(Log.DEBUG, "EditorActivity", "cancel");
		InputMethodManager inputManager = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		if (getParent() == null) {
			setResult(Activity.RESULT_CANCELED);
		} else {
			getParent().setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * Runs the capture in a fixed order: doInBackground sleeps off the UI thread and publishes
	 * progress, onProgressUpdate builds the result on the UI thread, and onPostExecute, posted
	 * after it, finishes the activity.
	 */
	private class SaveBitmapTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return sleepThenPublish(params);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			sendResultBitmap(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			finishActivity(result);
		}

		protected Void sleepThenPublish(Void... params) {
			// The 200 ms pause lets the hidden keyboard and cursor be redrawn before the drawing
			// cache is read.
			SystemClock.sleep(200);
			publishProgress();
			return null;
		}

		protected void sendResultBitmap(Void... values) {
			Bitmap drawingBitmap = editText.getDrawingCache();
			// The captured bitmap is scaled through ImageUtils.getResizedBitmap with 512 as its
			// size argument before being wrapped for the Intent.
			Bitmap newImage = ImageUtils.getResizedBitmap(drawingBitmap, 512);
			SerialBitmap serBitmap = new SerialBitmap(newImage);
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putSerializable(EDITOR_SER_KEY, serBitmap);
			i.putExtras(b);
			// When this activity runs inside a parent, the result has to be set on the parent to
			// reach the caller.
			if (getParent() == null) {
				setResult(Activity.RESULT_OK, i);
			} else {
				getParent().setResult(Activity.RESULT_OK, i);
			}
		}

		protected void finishActivity(Void result) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		Crashlytics.log(Log.DEBUG, "EditorActivity", "onDestroy");
		try {
			// Swapping in an empty View detaches the inflated layout before destruction; any
			// exception from this is ignored.
			View v = new View(this);
			setContentView(v);
		} catch (Exception e) {
		}
		super.onDestroy();
		// isFinishing tells the manager whether the activity is ending for good or only being
		// recreated.
		rtManager.onDestroy(isFinishing());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		rtManager.onSaveInstanceState(outState);
	}

}
