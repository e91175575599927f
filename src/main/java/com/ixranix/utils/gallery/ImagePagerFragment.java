/*
 * Shows a swipeable gallery of every file found in the app's folder under the public pictures
 * directory. onCreate builds the image-loading options and fills imagePaths with file URIs.
 * onCreateView then attaches an adapter that reads that same list, so the list is already filled
 * when the pages are first built. Each page loads its image asynchronously through the Universal
 * Image Loader singleton and shows a spinner until the load ends. recuperaFilePath and
 * deleteCurrentItem look the pager up through the host activity and use its current page index as
 * an index into imagePaths.
 */
package com.ixranix.utils.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerFragment extends BaseFragment {

  public static final int INDEX = 2;

  /**
   * Shared by every page load; it is built once in onCreate, before any adapter exists to use it.
   */
  private DisplayImageOptions displayOptions;

  /**
   * File URI strings in the order listFiles returned them; page i shows entry i, and the adapter,
   * recuperaFilePath and deleteCurrentItem all index this one list.
   */
  private final ArrayList<String> imagePaths = new ArrayList<>();

  @Override
  public void onAttach(Activity activity) {
    Crashlytics.log(Log.DEBUG, "ImagePagerFragment", "onAttach");
    super.onAttach(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Crashlytics.log(Log.DEBUG, "ImagePagerFragment", "onCreate");
    super.onCreate(savedInstanceState);

    // Placeholder drawables cover an empty URI and a failed load, and the reset clears a stale
    // bitmap when a view is reused. The image is cached on disk only, decoded to the exact target
    // size as RGB_565 (2 bytes per pixel, half of ARGB_8888), rotated by its EXIF data and faded
    // in over 300 ms.
    displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty)
        .showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true).cacheInMemory(false)
        .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
        .displayer(new FadeInBitmapDisplayer(300)).build();

    // Collect every file of the app's folder inside the public pictures directory
    File path = new File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        getResources().getString(R.string.tRoute)
    );
    // listFiles returns null when the folder is missing or unreadable, so the check below leaves
    // the list empty and the pager shows no pages.
    File[] files = path.listFiles();
    if (files != null) {
      for (File file : files) {
        imagePaths.add(Uri.fromFile(file).toString());
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Crashlytics.log(Log.DEBUG, "ImagePagerFragment", "onCreateView");
    View rootView = inflater.inflate(R.layout.fr_image_pager, container, false);

    ViewPager pager = rootView.findViewById(R.id.pager);
    pager.setAdapter(new ImagePagerAdapter());
    // Requires arguments to be set; a missing position opens page 0, and ViewPager clamps an index
    // past the end to the last page.
    pager.setCurrentItem(getArguments().getInt(Constants.Extra.IMAGE_POSITION, 0));

    return rootView;
  }

  /**
   * Returns the URI of the page now shown, or null when the pager holds no page views, as with an
   * empty folder. The fragment must be attached, because the pager is found through the activity.
   */
  public String recuperaFilePath() {
    Crashlytics.log(Log.DEBUG, "ImagePagerFragment", "recuperaFilePath");
    ViewPager v = getActivity().findViewById(R.id.pager);
    if(v.getChildCount()>0){
      return imagePaths.get(v.getCurrentItem());
    }else {
      return null;
    }

  }

  /**
   * Removing entry n shifts every later entry down by one. Because getItemPosition returns
   * POSITION_NONE, notifying rebuilds all pages from the list. Example: with 3 images on page 1,
   * the old page 2 becomes page 1 and false is returned. A true result means the list is now
   * empty.
   */
  public boolean deleteCurrentItem() {
    Crashlytics.log(Log.DEBUG, "ImagePagerFragment", "deleteCurrentItem");
    ViewPager v = getActivity().findViewById(R.id.pager);
    imagePaths.remove(v.getCurrentItem());
    v.getAdapter().notifyDataSetChanged();
    return imagePaths.size() == 0;
  }

    /**
     * Reads imagePaths live, so getCount and each page follow the list after every change.
     */
    private class ImagePagerAdapter extends PagerAdapter {

    private final LayoutInflater inflater;

    ImagePagerAdapter() {
      inflater = LayoutInflater.from(getActivity());
    }

    @Override
    public int getItemPosition(Object object)
    {
      // After a data change every existing page is treated as gone and is instantiated again.
      return POSITION_NONE;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // The object passed in is the page layout itself, as returned by instantiateItem.
      container.removeView((View) object);
    }

    @Override
    public int getCount() {
      return imagePaths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
      View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
      assert imageLayout != null;
      ImageView imageView = imageLayout.findViewById(R.id.image);
      final ProgressBar loadingIndicator = imageLayout.findViewById(R.id.loading);
      // The load is asynchronous. The listener shows the spinner when loading starts and hides it
      // on success or failure.
      ImageLoader.getInstance()
          .displayImage(imagePaths.get(position), imageView, displayOptions,
              new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                  loadingIndicator.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                  String message;
                  // Turns the loader's failure type into a short message; any type not listed
                  // falls to the same text as UNKNOWN.
                  switch (failReason.getType()) {
                    case IO_ERROR:
                      message = "Input/Output error";
                      break;
                    case DECODING_ERROR:
                      message = "Image can't be decoded";
                      break;
                    case NETWORK_DENIED:
                      message = "Downloads are denied";
                      break;
                    case OUT_OF_MEMORY:
                      message = "Out Of Memory error";
                      break;
                    case UNKNOWN:
                      message = "Unknown error";
                      break;
                    default:
                      message = "Unknown error";
                  }
                  // The fragment may already be detached when a load fails, and then it has no
                  // activity to show a toast on.
                  if (getActivity() != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                  }
                  loadingIndicator.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                  loadingIndicator.setVisibility(View.GONE);
                }
              }
          );

      // The layout is returned as the page key, so isViewFromObject can match it by equality.
      view.addView(imageLayout, 0);
      return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view.equals(object);
    }

    /**
     * No pager state is kept; after a restore the pages are rebuilt from imagePaths.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
      return null;
    }
  }
}
