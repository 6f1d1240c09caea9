package com.ixbero.xiuyixiu;

import android.app.Activity;
import android.app.Fragment;

/**
 * Base of the main tabs' fragments. mActivity is the host activity, set on attach, so it is
 * there before onCreateView.
 */
public class BaseFagment extends Fragment {
	protected Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
}
