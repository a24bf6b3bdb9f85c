/*
 * Relays a start request to StartActivity after checking its extras. onStartCommand copies the
 * extras and flags into public fields, then a background thread validates them and launches the
 * activity in a new task. Destroying the service exits the whole application through
 * SiteHawkApplication.
 */
package com.calnolor.sitehawk.service;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.calnolor.sitehawk.SiteHawkApplication;
import com.calnolor.sitehawk.StartActivity;
import com.calnolor.sitehawk.tool.LogUtil;

import java.io.File;

public class SendSHService extends Service {
	public Bundle bundle;
	public int testType;
	public int intentFlags;
	public boolean isLimitStyleMax;
	public String cstFilePath;
	public Intent launchIntent = null;
	public ProgressDialog pgd;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startid) {
		LogUtil.i("service", "onstartcommand");
		if (intent != null) {
			bundle = intent.getExtras();
			intentFlags = intent.getFlags();
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (bundle != null) {
						cstFilePath = bundle.getString("cstFilePath");
						testType = bundle.getInt("testType", 0);
						isLimitStyleMax = bundle.getBoolean("isLimitStyleMax");
						if (cstFilePath != null && !"".equals(cstFilePath)) {
							File f = new File(cstFilePath);
							// The launch happens only if the file exists, is non-empty and
							// testType is 0 to 4; otherwise nothing happens and nothing is
							// reported.
							if (f.exists() && f.length() > 0
									&& testType >= 0
									&& testType < 5) {
								// Built once and reused, so putExtras merges each new bundle into
								// the extras already there.
								if (launchIntent == null) {
									launchIntent = new Intent(
											SendSHService.this,
											StartActivity.class);
								}
								launchIntent.putExtras(bundle);
								// A service has no task of its own, so starting an activity from
								// it needs NEW_TASK.
								launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(launchIntent);
							}
						}
					}
				}
			}).start();

		}
		return super.onStartCommand(launchIntent, flags, startid);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i("service", "service_destroy");
		SiteHawkApplication.getInstance().exit();
	}
}
