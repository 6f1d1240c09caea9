/*
 * A plain stand-in for the push service's client (JPush), which no package
 * registry serves. The app only switches its debug log and reports its
 * screens' resume and pause; without the service these do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
