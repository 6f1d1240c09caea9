package com.ixbero.xiuyixiu;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;

import android.content.Context;

/**
 * The default handler of uncaught exceptions: it keeps the trace in a file crash-<time>.txt in
 * the app's files dir, then hands the exception on to the handler that was there before.
 */
public class CrashHandler implements UncaughtExceptionHandler {
	private static CrashHandler instance;

	private Context mContext;
	private UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not take this handler for the previous one.
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		File file = new File(mContext.getFilesDir(), "crash-" + System.currentTimeMillis() + ".txt");
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileWriter(file));
			pw.println("Thread: " + thread.getName());
			ex.printStackTrace(pw);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
}
