/*
 * Dialog-style activity that offers an update and runs the download. Update posts a progress
 * notification and starts a worker thread that streams the APK to Download/SiteHawk.apk on
 * external storage, refreshing the notification per chunk. The result goes to a Handler that
 * checks the file's signature with UpdateService and either points the notification at the
 * installer or reports failure. All stages share notification ID 55 and the mNotification,
 * mNotifyManager and pendingIntent fields.
 */
package com.calnolor.sitehawk.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.calnolor.sitehawk.MainActivity;
import com.calnolor.sitehawk.R;
import com.calnolor.sitehawk.SiteHawkApplication;
import com.calnolor.sitehawk.tool.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateDlg extends Activity {	
	public static final String TAG = "sitehawk";
	private static final int DOWN_OK = 1;
	private static final int DOWN_ERROR = 2;
	private static final String sdcardPath = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Read after each chunk; when true the loop stops and the last positive read count is
	 * returned, which the caller treats as failure.
	 */
	private boolean cancelUpdate = false;
	private Notification mNotification;
	private NotificationManager mNotifyManager;
	private PendingIntent pendingIntent;
	private RemoteViews contentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatedlg);
		SiteHawkApplication.getInstance().addActivity(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	public void Update(View v) {
		finish();
		// Must run before createThread, because the download loop writes progress into
		// mNotification.
		createNotification();
		createThread();
		finish();
	}
	
	public void UpdateLater(View v) {
		Intent intent = new Intent();
		intent.setAction("com.calnolor.swrtester.update.UPDATE_SERVICE");
		LogUtil.d(TAG, "intent = " + intent.toUri(0));		
		// mNotifyManager is set only by createNotification, so it is null here unless Update ran
		// in this instance.
		if (mNotifyManager != null) {
			mNotifyManager.cancel(55);
		}
		finish();
	}
	
	public void createNotification() {
		mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotification = new Notification();
		mNotification.icon = R.drawable.ic_launcher;
		mNotification.tickerText ="\u5bee\ufffd\u6fee\u5b29\u7b05\u675e\ufffd";
		contentView = new RemoteViews(getPackageName(),
				R.layout.update_notification);
		contentView.setTextViewText(R.id.notice_title, "\u59dd\uff45\u6e6a\u6d93\u5b2d\u6d47");
		contentView.setTextViewText(R.id.notice_percent, "0%");
		// Maximum 100, so progress is set as a whole percentage.
		contentView.setProgressBar(R.id.notice_progress, 100, 0, false);
		mNotification.contentView = contentView;
		Intent updateIntent = new Intent(this, MainActivity.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);	 
		pendingIntent = PendingIntent.getActivity(this, 0,
				updateIntent, 0);
		mNotification.contentIntent = pendingIntent;
		mNotifyManager.notify(55, mNotification);
	}

	@SuppressLint("HandlerLeak")
	public void createThread() {		
		// Created on the calling thread, so handleMessage runs there and not on the download
		// thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_OK:
					File apkfile = new File(sdcardPath + "/Download",
							"SiteHawk.apk");
					// A file whose signatures differ from the installed app is deleted and
					// reported as a failure, and no install intent is created.
					if (!UpdateService.hasSameSignatures(UpdateDlg.this, apkfile)) {
						apkfile.delete();
						mNotification.setLatestEventInfo(UpdateDlg.this, "sitehawk",
								"\u6d93\u5b2d\u6d47\u6fb6\u8fab\u89e6", pendingIntent);
						mNotifyManager.notify(55, mNotification);
						break;
					}
					
					LogUtil.d(TAG, "File = "+ apkfile);
					Uri uri = Uri.fromFile(apkfile);
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(uri,
							"application/vnd.android.package-archive");
					// Replaces the content intent, so tapping the notification opens the package
					// installer on the downloaded file instead of MainActivity.
					pendingIntent = PendingIntent.getActivity(UpdateDlg.this,
							0, i, 0);
					mNotification.setLatestEventInfo(UpdateDlg.this, "sitehawk",
							"\u6d93\u5b2d\u6d47\u93b4\u612c\u59db\u951b\u5c80\u5063\u9351\u8bf2\u7568\u7441\ufffd", pendingIntent);
					mNotifyManager.notify(55, mNotification);
					break;
				case DOWN_ERROR:
					mNotification.setLatestEventInfo(UpdateDlg.this, "sitehawk",
							"\u6d93\u5b2d\u6d47\u6fb6\u8fab\u89e6", pendingIntent);
					mNotifyManager.notify(55, mNotification);
					break;
				default:
					break;
				}
			}
		};

		final Message message = new Message();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LogUtil.d(TAG, "Runnable");
					URL down_url = new URL(
							"http://download.example/toupdate/SiteHawk.apk");
					// -1: read to the end; else the download failed
					message.what = downloadUpdateFile(down_url.toString(), sdcardPath
							+ "/Download/" + "SiteHawk.apk") < 0 ? DOWN_OK : DOWN_ERROR;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					message.what = DOWN_ERROR;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	public long downloadUpdateFile(String down_url, String file) {
		int count = 0;
		int numread = 0;
		try {
			String state = android.os.Environment.getExternalStorageState();
			// When storage is not mounted nothing is downloaded and 0 is returned, which the
			// caller counts as failure.
			if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
				String sdpath = Environment.getExternalStorageDirectory() + "/";
				String mSavePath = sdpath + "Download";
				URL url = new URL(down_url);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();

				InputStream is = conn.getInputStream();
				File sfile = new File(mSavePath);
				if (!sfile.exists()) {
					sfile.mkdir();
				}
				File apkFile = new File(mSavePath, "SiteHawk.apk");
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte buf[] = new byte[1024];
				do {
					numread = is.read(buf);
					count += numread;
					// Bytes so far over Content-Length, e.g. 51200 of 102400 gives 50.
					int updateCount = (int) (((float)count / length) * 100);
					mNotification.contentView.setTextViewText(R.id.notice_percent,updateCount+"%");
					mNotification.contentView.setProgressBar(R.id.notice_progress, 100, updateCount, false);
					mNotifyManager.notify(55, mNotification);
					if (numread <= 0) {
						break;
					}
					fos.write(buf, 0, numread);
				} while (!cancelUpdate);
				fos.close();
				is.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns the last read result: -1 at end of stream, a positive count if cancelled, or the
		// value from before an IOException.
		return numread;

	}
	

}
