/*
 * Shows the logged-in user's own share posts. It reads the stored uid from the "xiuyixiu"
 * preferences, passes it to Fragment_third_sdjl as the "uid" argument, and adds that fragment to
 * the frame. The back image closes the screen.
 */
package com.ixbero.xiuyixiu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.fragment.Fragment_third_sdjl;

/**
 * 我的晒单: the share list of Fragment_third_sdjl, for the logged-in user.
 */
public class Shaidan_wodeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shaidan_wode);
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Fragment_third_sdjl fragment = new Fragment_third_sdjl();
		Bundle args = new Bundle();
		// When no uid is stored, an empty string is passed. Because the arguments Bundle is
		// non-null, the fragment still uses this value instead of the application's uid.
		args.putString("uid", getSharedPreferences("xiuyixiu", MODE_PRIVATE).getString("uid", ""));
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(R.id.shaidan_wode_frame, fragment).commit();
	}
}
