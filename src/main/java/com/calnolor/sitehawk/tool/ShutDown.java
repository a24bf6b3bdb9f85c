/*
 * Powers the device off. Poweroff stores the context and starts a thread that wakes the screen
 * with a bright wake lock, holds it for about one second, releases it and then sends "reboot -p"
 * to a su shell. The context is static, so it must be set before the thread starts.
 */
package com.calnolor.sitehawk.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import java.io.DataOutputStream;
import java.io.OutputStream;

public class ShutDown {

	private static String LogTag = "ShutDown";
	private static Context mContext;
	@SuppressLint("Wakelock")
	final static Runnable mTaskPoweroff = new Runnable() {

		public void run() {
			LogUtil.d(LogTag, "run");
			PowerManager.WakeLock localWakeLock = ((PowerManager) mContext
					.getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE,
					"PowerToolService");
			localWakeLock.acquire();
			LogUtil.d(LogTag, "acquire");
			long end = 1000L + System.currentTimeMillis();
			// Recomputes the remaining time each round until one second after acquisition.
			while (System.currentTimeMillis() < end) {
				try {
					wait(end - System.currentTimeMillis());
				} catch (Exception ignored) {
				}
			}
			LogUtil.d(LogTag, "ExecUnixCommand");
			localWakeLock.release();
			ExecUnixCommand("reboot -p");
		}
	};

	/**
	 * Writes the command to the stdin of a su process. Any failure, including su being absent, is
	 * printed and swallowed, so callers get no result.
	 */
	public static void ExecUnixCommand(String command) {
		try {
			Process process = Runtime.getRuntime().exec("su");
			OutputStream localOutputStream = process.getOutputStream();
			DataOutputStream localDataOutputStream = new DataOutputStream(
					localOutputStream);
			localDataOutputStream.writeBytes(command);
			localDataOutputStream.flush();
			localDataOutputStream.close();
			localOutputStream.close();
		} catch (Throwable localThrowable) {
			localThrowable.printStackTrace();
		}
	}

	public static void Poweroff(Context context) {
		mContext = context;
		LogUtil.d(LogTag, "Poweroff");
		new Thread(null, mTaskPoweroff, "PowerToolThread").start();
	}

}
