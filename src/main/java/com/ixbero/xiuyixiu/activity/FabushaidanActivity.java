/*
 * Only inflates the activity_fabushaidan layout on top of BaseActivity; no views are wired and no
 * data is loaded.
 */
package com.ixbero.xiuyixiu.activity;

import android.os.Bundle;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.R;

public class FabushaidanActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fabushaidan);
		
	}

}
