/*
 * Shows a splash screen for 3 s, then opens WelcomeActivity, or MainActivity when the "welcome"
 * flag in the "xiuyixiu" preferences is true; the back key is ignored meanwhile.
 */
package com.ixbero.xiuyixiu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.ixbero.xiuyixiu.R;

/**
 * 主页面之前的加载，判断是否是第一次进应用程序
 */
public class HelloActivity extends Activity {
	private boolean welcome;
	private SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hello);
		preferences = getSharedPreferences("xiuyixiu", MODE_PRIVATE);
		// Read once with a default of false, so a launch with no stored flag goes to
		// WelcomeActivity; this class only reads it.
		welcome = preferences.getBoolean("welcome", false);
		
		// Posted to a Handler on the main thread with a 3000 ms delay. finish() after
		// startActivity removes the splash from the back stack.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!welcome){
					Intent intent = new Intent(HelloActivity.this,WelcomeActivity.class);
					startActivity(intent);
					finish();
				} else{
					Intent intent = new Intent(HelloActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
				}
				
			}
		}, 3000);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // Returning true consumes every back key event, so the wait cannot be cut short.
		   if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		        return true;
		    }
		    return super.onKeyDown(keyCode, event);
		}
}
