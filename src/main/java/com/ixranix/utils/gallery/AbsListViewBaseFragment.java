package com.ixranix.utils.gallery;

import android.content.Intent;
import android.widget.AbsListView;

import com.ixranix.utils.gallery.Constants.Extra;

/**
 * Base of the fragments that list the pictures; a tap opens the pager at that picture.
 */
public abstract class AbsListViewBaseFragment extends BaseFragment {

	protected AbsListView listView;

	protected void startImagePagerActivity(int position) {
		Intent intent = new Intent(getActivity(), GalleryActivity.class);
		intent.putExtra(Extra.FRAGMENT_INDEX, ImagePagerFragment.INDEX);
		intent.putExtra(Extra.IMAGE_POSITION, position);
		startActivity(intent);
	}
}
