package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Job 34: the application's start-up installs the crash handler (and the WeChat/push stand-ins do not stop it). */
public class CrashHandlerTest extends AppTest {

	@Test
	public void uncaughtExceptionIsKeptInAFileAndHandedOn() throws Exception {
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		assertNotNull(BaseAplication.wxAPI);
		final Throwable[] handedOn = new Throwable[1];
		try {
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
			CrashHandler.getInstance().init(context());
			// a second init keeps the handler found by the first one as the one to hand on to
			CrashHandler.getInstance().init(context());
			Thread t = new Thread(() -> {
				throw new IllegalStateException("boom");
			}, "worker");
			t.start();
			t.join();
		} finally {
			// the app's handler again, handing on to none (not to this test's recorder)
			Thread.setDefaultUncaughtExceptionHandler(null);
			CrashHandler.getInstance().init(context());
		}
		assertEquals("boom", handedOn[0].getMessage());
		File[] kept = context().getFilesDir().listFiles((d, n) -> n.startsWith("crash-"));
		assertEquals(1, kept.length);
		String text = new String(Files.readAllBytes(kept[0].toPath()), "UTF-8");
		assertTrue(text.contains("Thread: worker") && text.contains("IllegalStateException: boom"));
	}
}
