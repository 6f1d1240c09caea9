package com.ixbero.xiuyixiu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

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

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
