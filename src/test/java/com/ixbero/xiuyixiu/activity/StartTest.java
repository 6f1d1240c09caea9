/*
 * Runs the splash screen twice. On the first run nothing may be started within 2900 ms of idle
 * time, and the intro must be started by 3100 ms. Pressing the intro's enter button must store the
 * "welcome" flag and start MainActivity. With the flag set, the second splash must go to
 * MainActivity instead.
 */
package com.ixbero.xiuyixiu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.ixbero.xiuyixiu.AppTest;
import com.ixbero.xiuyixiu.R;

import org.junit.Test;

/** Job 1: splash, first-run intro, main; the second start goes straight to the tabs. */
public class StartTest extends AppTest {

	@Test
	public void firstRunShowsTheIntroThenTheTabsAndTheSecondRunGoesStraightToTheTabs() {
		HelloActivity hello = start(HelloActivity.class, null);
		idleFor(2900);
		assertNull(nextStarted(hello));
		idleFor(200);
		Intent intro = nextStarted(hello);
		assertEquals(WelcomeActivity.class.getName(), intro.getComponent().getClassName());
		assertTrue(hello.isFinishing());

		WelcomeActivity welcome = start(WelcomeActivity.class, intro);
		welcome.findViewById(R.id.jinru).performClick();
		assertTrue(context().getSharedPreferences("xiuyixiu", Context.MODE_PRIVATE).getBoolean("welcome", false));
		assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		HelloActivity again = start(HelloActivity.class, null);
		// 3000 ms is the same total idle time as the first run's 2900 plus 200.
		idleFor(3000);
		assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}
}
