/*
 * Gallery fragments extending this class start with options-menu contributions switched off.
 */
package com.ixranix.utils.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base fragment class
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}
}
