/*
 * Closes the welcome sequence: tapping the jinru view stores welcome=true in the private
 * "xiuyixiu" preferences, starts MainActivity and finishes the host activity so back does not
 * return here.
 */
package com.ixbero.xiuyixiu.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.activity.MainActivity;

public class WelcomeFragment3 extends Fragment {

	private SharedPreferences preferences;
	private BaseAplication app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.welcome_fragment3, null,
				false);
		preferences = this.getActivity().getSharedPreferences("xiuyixiu",
				getActivity().MODE_PRIVATE);
		app=(BaseAplication) getActivity().getApplication();
		rootView.findViewById(R.id.jinru).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// commit() writes synchronously, so the flag is saved before MainActivity
						// starts and this activity finishes.
						preferences.edit().putBoolean("welcome", true).commit();
						Intent intent=new Intent(getActivity(),MainActivity.class);
						startActivity(intent);
						getActivity().finish();
					}
				});
		return rootView;
	}
}
