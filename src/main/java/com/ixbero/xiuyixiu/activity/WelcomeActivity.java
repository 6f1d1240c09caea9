/*
 * Shows the welcome screen by placing WelcomeFragment3 in the welcome frame.
 */
package com.ixbero.xiuyixiu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.fragment.WelcomeFragment3;

/**
 * 第一次进入应用时的欢迎页面
 */
public class WelcomeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// The fragment is added only on a fresh start. After recreation the fragment manager
		// restores the existing one, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.add(R.id.welcome_frame, new WelcomeFragment3());
			transaction.commit();
		}
	}
}
