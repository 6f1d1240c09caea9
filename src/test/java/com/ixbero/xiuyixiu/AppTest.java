package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbero.xiuyixiu.activity.ZhongjiangjiluActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the app's tests: the backend replacement (stubs/server) runs in this JVM on port 80, reached
 * through stubs/hosts. It is loaded by the system class loader so that every Robolectric sandbox talks
 * to one server; each test starts from its seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static Object backend(String method, Object... args) {
		try {
			Class<?> c = ClassLoader.getSystemClassLoader().loadClass("backend.Backend");
			for (java.lang.reflect.Method m : c.getMethods()) {
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					return m.invoke(null, args);
				}
			}
			throw new IllegalArgumentException(method);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Before
	public void startBackend() {
		backend("start");
		backend("reset");
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs the seed user in the way the login screen leaves it: prefs and application state. */
	protected static void loggedIn(String uid) {
		context().getSharedPreferences("xiuyixiu", Context.MODE_PRIVATE).edit()
				.putBoolean("isLogin", true).putString("uid", uid).putBoolean("welcome", true).commit();
		BaseAplication app = (BaseAplication) RuntimeEnvironment.getApplication();
		app.setLogin(true);
		app.setUid(uid);
	}

	/** Runs the main looper (and the clock a little) until the condition holds: HTTP answers come back on it. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				Boolean ok;
				try {
					ok = condition.call();
				} catch (RuntimeException e) {
					ok = false;
				}
				if (Boolean.TRUE.equals(ok)) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("condition not met in time");
				}
				Thread.sleep(25);
			}
		} catch (Exception e) {
			if (e instanceof RuntimeException) throw (RuntimeException) e;
			throw new RuntimeException(e);
		}
	}

	protected static void idleFor(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(context(), cls) : intent.setClass(context(), cls));
		return c.setup().get();
	}

	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Drags a pull-to-refresh view down from its top past the refresh line and lets go. */
	protected static void pullDown(View pull) {
		drag(pull, 100, 140, 400, 400);
	}

	/** Touches the view at the first height, moves through the next two and lets go at the last. */
	protected static void drag(View pull, float... ys) {
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 10, ys[i], 0));
	}

	/** The screen's banner threads (its MyThread1) that still run, in one of the given states if any are given. */
	protected static int bannerThreads(Object screen, Thread.State... states) throws Exception {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getName().equals(screen.getClass().getName() + "$MyThread1")) {
				Field outer = t.getClass().getDeclaredField("this$0");
				outer.setAccessible(true);
				if (outer.get(t) == screen && (states.length == 0 || java.util.Arrays.asList(states).contains(t.getState()))) n++;
			}
		}
		return n;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The backend's answer to a call (what follows "index.php?s=", e.g. "/Home/List/index/userid/1"): a GET, or with a form an urlencoded POST. */
	protected static String http(String path, String form) throws Exception {
		return fetch("http://app-server.example/index.php?s=" + path, form);
	}

	/** What a full URL serves (a GET, or with a form an urlencoded POST); it must answer 200. */
	protected static String fetch(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		assertEquals(url, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Adds an address in 北京市 for a user on the backend; returns its id. */
	protected static String address(String uid, String name, String telephone, String county, String street) throws Exception {
		String form = "uid=" + uid + "&Name=" + urlEncoded(name) + "&Telephone=" + telephone + "&UserProvince=" + urlEncoded("北京市")
				+ "&UserCity=" + urlEncoded("北京市") + "&UserCounty=" + urlEncoded(county) + "&UserAddress=" + urlEncoded(street);
		return new JSONObject(http("/Home/User/addAddress", form)).getString("addid");
	}

	private static String urlEncoded(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/** The user's win of period aid/qs as the wins list (Award/index) has it, with "position" = its index in the list. */
	protected static JSONObject win(String uid, String aid, String qs) throws Exception {
		JSONArray data = new JSONObject(http("/Home/Award/index/userid/" + uid + "/startPage/1", null)).getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject w = data.getJSONObject(i);
			if (w.getString("aid").equals(aid) && w.getString("qs").equals(qs)) return w.put("position", i);
		}
		throw new AssertionError("no win " + aid + "/" + qs + " of " + uid);
	}

	/** Taps the user's win of aid/qs in the wins list (ZhongjiangjiluActivity, user logged in) and returns the screen it starts. */
	protected static Intent tapWin(String uid, String aid, String qs) throws Exception {
		int position = win(uid, aid, qs).getInt("position");
		ZhongjiangjiluActivity a = start(ZhongjiangjiluActivity.class, null);
		ListView l = list(a.getWindow().getDecorView(), ZhongjiangjiluActivity.class);
		waitFor(() -> l.getCount() > position);
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
		return nextStarted(a);
	}

	/** The list view under root whose adapter is declared inside the given class (a fragment's or screen's own adapter). */
	protected static ListView list(View root, Class<?> owner) {
		if (root instanceof ListView && ((ListView) root).getAdapter() != null
				&& ((ListView) root).getAdapter().getClass().getEnclosingClass() == owner) return (ListView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView l = list(((ViewGroup) root).getChildAt(i), owner);
				if (l != null) return l;
			}
		return null;
	}
}
