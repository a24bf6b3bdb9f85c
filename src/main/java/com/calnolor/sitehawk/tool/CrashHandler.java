/*
 * One shared instance, created when the class loads, becomes the process-wide default handler in
 * init and remembers the handler that was there before. On a crash it writes the thread name and
 * stack trace to the error log, then passes the crash on to that earlier handler.
 */
package com.calnolor.sitehawk.tool;

import android.content.Context;

/**
 * Default uncaught exception handler: logs the crash and hands it on to the handler that was
 * installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// init may run again (a new Application in the same process); never hand on to itself
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		if (old != this) {
			mDefaultHandler = old;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.e("CrashHandler", thread.getName() + ": " + android.util.Log.getStackTraceString(ex));
		// With no earlier handler, the crash is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
