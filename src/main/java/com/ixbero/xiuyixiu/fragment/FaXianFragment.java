/*
 * Shows the discovery tab as a static layout. It inflates without attaching, because the fragment
 * manager attaches the returned view itself.
 */
package com.ixbero.xiuyixiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbero.xiuyixiu.BaseFagment;
import com.ixbero.xiuyixiu.R;

/**
 * 发现
 */
public class FaXianFragment extends BaseFagment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_faxian, container, false);
	}
}
