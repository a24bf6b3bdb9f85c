/*
 * Forwards debug, info and error messages with their tag straight to android.util.Log at the same
 * level.
 */
package com.calnolor.sitehawk.tool;

import android.util.Log;

/**
 * Static log calls over android.util.Log; needs no Context.
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
