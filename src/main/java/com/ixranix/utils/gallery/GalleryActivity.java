/*
 * Shows either an image grid or a pager of single images, picked by the FRAGMENT_INDEX extra, and
 * acts on the pager's current image. onCreate reuses a fragment already held by the fragment
 * manager under its class-name tag, and shows the action buttons only for the pager. The send,
 * wallpaper, imageEffect and delete handlers look the pager up by that tag and take the image path
 * from recuperaFilePath. Deletion is confirmed by a dialog: deleteImage records pendingDialog and
 * onClick runs deleteSelectedImage on the positive button. refreshGrid, called by the grid
 * fragment, detaches and reattaches the grid to rebuild its views.
 */
package com.ixranix.utils.gallery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixranix.base.BaseActivity;
import com.ixranix.utils.ImageUtils;
import com.ixranix.utils.ShareUtils;
import com.ixranix.utils.ViewUtils;
import com.ixranix.utils.gallery.Constants.Extra;
import com.ixranix.utils.imageeffect.ImageEffectActivity;

import java.io.File;

public class GalleryActivity extends BaseActivity 
implements DialogInterface.OnClickListener, ImageGridFragment.ImageGridFragmentListener {

	/**
	 * Identifies the dialog awaiting an answer; onClick compares it by reference against the Extra
	 * constants.
	 */
	private String pendingDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Crashlytics.log(Log.DEBUG, "GalleryActivity", "onCreate");
		super.onCreate(savedInstanceState);
		// Landscape selects activity_gallery_h. Portrait uses the
		// default layout.
		if (ViewUtils.getOrientation(this) == ViewUtils.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.activity_gallery_h);
		} else {
			setContentView(R.layout.activity_gallery);
		}

		Fragment fragment;
		String tag;

		// A missing extra reads as 0. That, INDEX (1) and any unknown value all show the grid;
		// only ImagePagerFragment.INDEX (2) shows the pager.
		switch (getIntent().getIntExtra(Extra.FRAGMENT_INDEX, 0)) {
		case ImagePagerFragment.INDEX:
			tag = ImagePagerFragment.class.getSimpleName();
			// Looking up by tag reuses a fragment the manager restored after recreation; a new
			// pager gets the Intent's extras, such as IMAGE_POSITION, as its arguments.
			fragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment == null) {
				fragment = new ImagePagerFragment();
				fragment.setArguments(getIntent().getExtras());
			}
			setTitle(R.string.app_name);
			// The effect, wallpaper, send and delete buttons act on one image, so they are visible
			// only with the pager.
			findViewById(R.id.bImageEffect).setVisibility(View.VISIBLE);
			findViewById(R.id.bWallpaper).setVisibility(View.VISIBLE);
			findViewById(R.id.bSend).setVisibility(View.VISIBLE);
			findViewById(R.id.bDelete).setVisibility(View.VISIBLE);
			break;

		case ImageGridFragment.INDEX:
		default:
			tag = ImageGridFragment.class.getSimpleName();
			fragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment == null) {
				fragment = new ImageGridFragment();
			}
			setTitle(R.string.app_name);
			findViewById(R.id.bImageEffect).setVisibility(View.GONE);
			findViewById(R.id.bWallpaper).setVisibility(View.GONE);
			findViewById(R.id.bSend).setVisibility(View.GONE);
			findViewById(R.id.bDelete).setVisibility(View.GONE);
			break;
		}

		// The fragment is added under its class-name tag so the handlers below can find it with
		// findFragmentByTag.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).commit();

		start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Crashlytics.log(Log.DEBUG, "GalleryActivity", "onCreateOptionsMenu");
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_standard, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public void send(View view) {
		Crashlytics.log(Log.DEBUG, "GalleryActivity", "send");
		// Relies on the pager being shown under its class-name tag; in grid mode the buttons that
		// call this are hidden.
		String tag = ImagePagerFragment.class.getSimpleName();
		ImagePagerFragment fragment = 
				(ImagePagerFragment) getSupportFragmentManager().findFragmentByTag(tag);
		String filePath = fragment.recuperaFilePath();
		// recuperaFilePath returns a URI string; getPath turns it into the file path ShareUtils
		// receives.
		ShareUtils.send(this, Uri.parse(filePath).getPath());
	}

	public void wallpaper(View view) {
		Crashlytics.log(Log.DEBUG, "GalleryActivity", "wallpaper");
		String tag = ImagePagerFragment.class.getSimpleName();
		ImagePagerFragment fragment = 
				(ImagePagerFragment) getSupportFragmentManager().findFragmentByTag(tag);
		String filePath = fragment.recuperaFilePath();
		// A failure is reported to Crashlytics, shown as the eWallpaper toast and logged as a
		// failed "Wallpaper" event.
		try {
			ImageUtils.alertWallpaper(this, Uri.parse(filePath).getPath());
		} catch (Throwable th) {
			Crashlytics.log(Log.DEBUG, "GalleryActivity", "wallpaper: exception: " + th.getMessage());
			Crashlytics.logException(th);
			Toast.makeText(
					this, 
					getResources().getString(R.string.eWallpaper), 
					Toast.LENGTH_SHORT).show();
			Answers.getInstance().logCustom(new CustomEvent("Wallpaper")
			.putCustomAttribute("Result", "Failed"));
		}
	}

	public void deleteImage(View view) {
		Crashlytics.log(Log.DEBUG, "GalleryActivity", "deleteImage");
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getResources().getString(R.string.tDeleteImageT));
		dialog.setButton(
				DialogInterface.BUTTON_POSITIVE,
				getResources().getString(android.R.string.ok),
				this);
		dialog.setButton(
				DialogInterface.BUTTON_NEGATIVE,
				getResources().getString(android.R.string.cancel),
				this);
		dialog.setMessage(getResources().getString(R.string.tDeleteImageD));
		// Set before showing so onClick knows which action the positive button confirms.
		pendingDialog = Extra.DIALOG_DELETE_FILE;
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Crashlytics.log(Log.DEBUG, "GalleryActivity", "onClick");
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Compared with ==, so this matches only when pendingDialog was assigned this same
			// constant, as deleteImage does.
			if (pendingDialog == Extra.DIALOG_DELETE_FILE) {
				Crashlytics.log(Log.DEBUG, "GalleryActivity", "onClick: DIALOG_DELETE_FILE");
				deleteSelectedImage();
			}
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			// nothing to do here
			break;
		}
	}

	private void deleteSelectedImage() {
		Crashlytics.log(Log.DEBUG, "GalleryActivity", "deleteImage2");
		try {
			String tag = ImagePagerFragment.class.getSimpleName();
			ImagePagerFragment fragment = 
					(ImagePagerFragment) getSupportFragmentManager().findFragmentByTag(tag);
			String uriStr = fragment.recuperaFilePath();
			Uri fileUri = Uri.parse(uriStr);
			File file = new File(fileUri.getPath());
			int imagesDeleted = 0;

			try {
				// From KitKat on, the MediaStore row whose DATA column equals the file path is
				// deleted and the affected row count becomes imagesDeleted; earlier versions
				// delete the file directly and broadcast ACTION_MEDIA_MOUNTED for the external
				// storage root so the media store rescans.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					imagesDeleted = getContentResolver().delete(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							MediaStore.Images.ImageColumns.DATA + "=?",
							new String[] { file.getPath() });
				} else {
					if (file.delete()) {
						imagesDeleted = 1;
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_MOUNTED,
								Uri.parse("file://" +  Environment.getExternalStorageDirectory())));
					}
				}
			} catch (Exception ex) {
				// After a caught exception imagesDeleted stays 0, so the code below reports the
				// image as not deleted.
				Crashlytics.log(Log.DEBUG, "GalleryActivity", "deleteImage2: exception: " + ex.getMessage());
				Crashlytics.logException(ex);
			}

			if (imagesDeleted > 0) {
				Crashlytics.log(Log.DEBUG, "GalleryActivity", "deleteImage2: file deleted");
				Toast.makeText(
						this, 
						getResources().getString(R.string.tDeletedFile), 
						Toast.LENGTH_SHORT).show();
				Answers.getInstance().logCustom(new CustomEvent("Delete")
				.putCustomAttribute("Result Gallery", "OK"));
				// The pager drops its current item; when deleteCurrentItem returns true the
				// activity goes back with onBackPressed.
				boolean finish = fragment.deleteCurrentItem();
				if (finish) {
					onBackPressed();
				}
			} else {
				Crashlytics.log(Log.DEBUG, "GalleryActivity", "deleteImage2: could not delete file");
				Toast.makeText(
						this, 
						getResources().getString(R.string.tNonDeletedFile), 
						Toast.LENGTH_SHORT).show();
				Answers.getInstance().logCustom(new CustomEvent("Delete")
				.putCustomAttribute("Result Gallery", "Failed"));
			}
		} catch (Throwable th) {
			// The outer catch covers failures outside the delete call, such as no pager being
			// found under its tag.
			Crashlytics.log(Log.DEBUG, "GalleryActivity", "deleteImage2: exception: " + th.getMessage());
			Crashlytics.logException(th);
			Toast.makeText(
					this, 
					getResources().getString(R.string.tNonDeletedFile), 
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void refreshGrid() {
		Crashlytics.log(Log.DEBUG, "GalleryActivity", "refreshGrid");
		String tag = ImageGridFragment.class.getSimpleName();
		ImageGridFragment callingFragment = 
				(ImageGridFragment) getSupportFragmentManager().findFragmentByTag(tag);
		// Detaching then attaching in one transaction destroys and recreates the grid's view, so
		// onCreateView builds a new adapter over the current imageUris.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.detach(callingFragment);
		ft.attach(callingFragment);
		ft.commit();
	}

	public void imageEffect(View view) {
		Crashlytics.log(Log.DEBUG, "GalleryActivity", "imageEffect");
		final String tag = ImagePagerFragment.class.getSimpleName();
		final ImagePagerFragment fragment = 
				(ImagePagerFragment) getSupportFragmentManager().findFragmentByTag(tag);
		final String filePath = fragment.recuperaFilePath();

		try {
			Intent intent = new Intent(this, ImageEffectActivity.class);
			// The effect screen receives the plain file path under the "image" extra.
			intent.putExtra("image", Uri.parse(filePath).getPath());
			startActivity(intent);
		} catch (Throwable th) {
			Crashlytics.log(Log.DEBUG, "GalleryActivity", "imageEffect: exception: " + th.getMessage());
			Crashlytics.logException(th);
			Toast.makeText(
					this, 
					getResources().getString(R.string.eErrorFichero), 
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		Crashlytics.log(Log.DEBUG, "GalleryActivity", "onDestroy");
		try {
			// Same teardown as in the editor: an empty View replaces the layout and any exception
			// is ignored.
			View v = new View(this);
			setContentView(v);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Click handler that only finishes this activity.
	 */
	public void start(View view) {
		Crashlytics.log(Log.DEBUG, "GalleryActivity", "start(View)");
		finish();
	}
}
