/*
 * Brings this package's activity back to the front when a broadcast arrives and its process is
 * running but is not listed first among running processes. onReceive asks isBackground for that
 * state. It then builds a launcher intent and aims it at this package's top activity, found
 * through getRunningTasks. Finally it starts the intent with reorder-to-front.
 */
package com.calnolor.sitehawk;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.calnolor.sitehawk.tool.LogUtil;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {
	private String mPackageName = "com.calnolor.sitehawk";

	@Override
	public void onReceive(Context context, Intent intent) {
        LogUtil.d("BootReceiver", "onReceive OK!");
        // Only result 1 (running, not first in the process list) leads to a relaunch; results 0
        // and 2 do nothing.
        if (isBackground(context, mPackageName) == 1) {
			Intent in = context.getPackageManager()
					.getLaunchIntentForPackage(mPackageName);
			in.setAction("android.intent.action.MAIN");
			in.addCategory(Intent.CATEGORY_LAUNCHER);
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> task_info = activityManager
					.getRunningTasks(30);
			String className = "";
			// Each match overwrites className, so the last matching task among the up to 30
			// returned wins; with no match className stays empty.
			for (int i = 0; i < task_info.size(); i++) {
				if (mPackageName.equals(task_info.get(i).topActivity
						.getPackageName())) {
					className = task_info.get(i).topActivity.getClassName();
				}
			}
			// If the class lookup throws, for example on an empty name, the exception is dropped
			// and the intent keeps the component given by the package manager.
			try {
				in.setComponent(new ComponentName(context, Class
						.forName(className)));
			} catch (Exception e) {
			}
			in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(in);
		}
	}

	/**
	 * Returns 0 if the process is not running, 2 if it is the first listed
	 * process, 1 otherwise.
	 */
	public static int isBackground(Context context,
			String packageName) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcessInfos = activityManager
				.getRunningAppProcesses();
		if (appProcessInfos.size() > 0) {
			for (int i = 0; i < appProcessInfos.size(); i++) {
				RunningAppProcessInfo appProcess = appProcessInfos.get(i);
				if (appProcess.processName.equals(packageName)) {
					return i != 0 ? 1 : 2;
				}
			}
		}
		return 0;
	}
}
