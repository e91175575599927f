/*
 * Shows a grid of every file in a folder named by the tRoute string inside the public Pictures
 * directory, loading thumbnails through Universal Image Loader. imageUris holds one file URI per
 * grid cell; onCreate fills it and onResume refills it, then asks the host, which must implement
 * ImageGridFragmentListener, to rebuild the grid. needsReload gates that refill: it turns true
 * after a reload and back to false when a cell is tapped, so the folder is read again when the
 * user returns. onResume also finishes the host when the folder exists but is empty.
 */
package com.ixranix.utils.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.ixranix.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class ImageGridFragment extends AbsListViewBaseFragment {

	public static final int INDEX = 1;

	/**
	 * File URI strings in the order listFiles returns them; index equals grid position.
	 */
	private final ArrayList<String> imageUris = new ArrayList<String>();
	private DisplayImageOptions displayOptions;
	private ImageGridFragmentListener listener;
	static class ViewHolder {
		ImageView imageView;
		ProgressBar progressBar;
	}

	public interface ImageGridFragmentListener {
		public void refreshGrid();
	}

	/**
	 * While false, the next onResume rereads the folder and refreshes the grid.
	 */
	private boolean needsReload = false;

	@Override
	public void onAttach(Activity activity) {
		Crashlytics.log(Log.DEBUG, "ImageGridFragment", "onAttach");
		super.onAttach(activity);
		try {
			// The host must implement ImageGridFragmentListener; otherwise the ClassCastException
			// is rethrown with the host's name in its message.
			listener = (ImageGridFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() 
					+ " must implement GridChangeListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Crashlytics.log(Log.DEBUG, "ImageGridFragment", "onCreate");
		super.onCreate(savedInstanceState);
		// Stub, empty and error drawables cover loading, empty URI and failure; images are cached
		// on disk but not in memory, scaled exactly, rotated per EXIF, and decoded as RGB_565,
		// which takes 2 bytes per pixel against 4 for ARGB_8888.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		File myDir = new File(
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES),
						getResources().getString(R.string.tRoute));
		File[] files = myDir.listFiles();
		// A missing folder (listFiles returns null) or an empty one leaves imageUris empty.
		if(files != null && files.length != 0) {
			for (File file : files) {
				imageUris.add(Uri.fromFile(file).toString());
			}
		}
	}

	@Override
	public void onResume() {
		Crashlytics.log(Log.DEBUG, "ImageGridFragment", "onResume");
		super.onResume();
		if (!needsReload) {
			imageUris.clear();
			File myDir = new File(
					Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES),
							getResources().getString(R.string.tRoute));
			File[] files = myDir.listFiles();
			if(files != null) {
				// An empty folder finishes the host activity; a missing folder only leaves the
				// list empty.
				if (files.length == 0) {
					getActivity().finish();
				}
				for (File file : files) {
					imageUris.add(Uri.fromFile(file).toString());
				}
			}
			// Setting needsReload right after asking for the refresh means the onResume that
			// follows the reattach skips this block instead of reloading again.
			listener.refreshGrid();
			needsReload = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Crashlytics.log(Log.DEBUG, "ImageGridFragment", "onCreateView");
		final View rootView = inflater.inflate(R.layout.fr_image_grid, container, false);
		// listView is a field inherited from AbsListViewBaseFragment.
		listView = rootView.findViewById(R.id.grid);
		listView.setAdapter(new ImageAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clearing the flag before opening the image makes the next onResume reread the
				// folder, so changes made there appear in the grid.
				needsReload = false;
				startImagePagerActivity(position);
			}
		});
		return rootView;
	}

	@Override
	public void onDestroyView() {
		Crashlytics.log(Log.DEBUG, "ImageGridFragment", "onDestroyView");
		super.onDestroyView();
		// Drawables are unbound from the destroyed grid and the reference dropped before garbage
		// collection is requested.
		ImageUtils.unbindDrawables(listView);
        listView = null;
        System.gc();
        Runtime.getRuntime().gc();
	}

	public class ImageAdapter extends BaseAdapter {

		private final LayoutInflater inflater;

		ImageAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return imageUris.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are addressed only by position, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			// A recycled cell already carries its ViewHolder in its tag; only a new cell is
			// inflated and looked up.
			if (view == null) {
				view = inflater.inflate(R.layout.item_grid_image, parent, false);
				holder = new ViewHolder();
				assert view != null;
				holder.imageView = view.findViewById(R.id.image);
				holder.progressBar = view.findViewById(R.id.progress);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The listeners below need a final reference to this cell's holder.
			final ViewHolder currentHolder = holder;

			ImageLoader.getInstance().displayImage(
					imageUris.get(position),
					holder.imageView,
					displayOptions,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							currentHolder.progressBar.setProgress(0);
							currentHolder.progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							currentHolder.progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							currentHolder.progressBar.setVisibility(View.GONE);
						}
					},
					new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view, int current, int total) {
							// Progress is a percentage of bytes loaded: for example, 3 of 12 gives
							// round(25.0) = 25.
							currentHolder.progressBar.setProgress(Math.round(100.0f * current / total));
						}
					}
					);

			return view;
		}
	}
}
