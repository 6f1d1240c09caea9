/*
 * Drives the app from launch and saves a screenshot at each step: the splash screen, whichever
 * screen it starts after 3000 ms, the next screen if that one has a jinru button, and then two
 * tabs. Each hop reads the intent the previous screen recorded and builds that class by name, so
 * the test follows whatever the app chose. shot idles the main looper, draws the decor view into
 * an ARGB bitmap and writes it as a PNG under target/.
 */
package com.ixbero.xiuyixiu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixbero.xiuyixiu.activity.HelloActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the app from the manifest's launcher against the backend replacement,
 * follows the screens it opens (splash, first-run intro, the tabs) and writes a PNG of each to target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart extends AppTest {

	@Test
	public void run() throws Exception {
		Activity a = Robolectric.buildActivity(HelloActivity.class).setup().get();
		shot(a, "1-hello");
		// Advancing the looper clock by 3000 ms lets the splash screen's delayed work run and
		// record its next screen.
		idleFor(3000);
		Intent next = nextStarted(a);
		a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		waitFor(() -> true);
		shot(a, "2-" + a.getClass().getSimpleName());
		View jinru = a.findViewById(R.id.jinru);
		// jinru exists only on some screens; without it the screen started by the splash stays
		// current.
		if (jinru != null) {
			jinru.performClick();
			next = nextStarted(a);
			a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		idleFor(2000);
		shot(a, "3-" + a.getClass().getSimpleName());
		int[] tabs = {R.id.tab_yiwen_img, R.id.tab_faxian_img};
		for (int i = 0; i < tabs.length; i++) {
			a.findViewById(tabs[i]).performClick();
			idleFor(1000);
			shot(a, "4-tab" + (i + 2));
		}
	}

	private static void shot(Activity a, String name) throws Exception {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		// Math.max(1, ...) keeps createBitmap from getting a zero size when the view has no layout
		// yet.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File f = new File("target", name + ".png");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote " + f);
	}
}
