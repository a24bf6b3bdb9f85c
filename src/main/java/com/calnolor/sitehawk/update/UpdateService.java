/*
 * Downloads a new APK of the app in the background and shows its progress in a custom
 * notification. Once the file is complete, it offers the file for install only if it names the
 * same package and is signed by the same certificates as the running app. onStartCommand first
 * builds the notification, then starts a worker thread that streams the file into
 * Download/SiteHawk.apk on external storage and updates that notification as it goes. The worker
 * reports the outcome with one Message to a Handler created on the starting thread. The Handler
 * checks the signatures and swaps the notification's tap action. Every notification update reuses
 * ID 55, so each one replaces the last.
 */
package com.calnolor.sitehawk.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.calnolor.sitehawk.MainActivity;
import com.calnolor.sitehawk.R;
import com.calnolor.sitehawk.tool.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateService extends Service {
	/**
	 * Root of external storage, read once when the class loads. The handler and downloadUpdateFile
	 * each build their path from this root, so both resolve to Download/SiteHawk.apk.
	 */
	private static final String sdcardPath = Environment
			.getExternalStorageDirectory().getPath();
	/**
	 * Message codes the worker thread sends to the handler.
	 */
	private static final int DOWN_OK = 1;
	private static final int DOWN_ERROR = 2;
	private NotificationManager mNotifyManager;
	private Notification mNotification;
	private PendingIntent pendingIntent;
	private RemoteViews contentView;
	/**
	 * Checked at the end of each pass of the copy loop in downloadUpdateFile; when it is true, the
	 * loop stops after the chunk in hand.
	 */
	private boolean cancelUpdate = false;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The notification must exist before the thread starts, because downloadUpdateFile writes
		// progress into contentView and re-posts mNotification.
		createNotification();
		createThread();
		return super.onStartCommand(intent, flags, startId);
	}

	public void createNotification() {
		mNotifyManager = (NotificationManager) this
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mNotification = new Notification();
		mNotification.icon = R.drawable.ic_launcher;
		mNotification.tickerText = "\u5bee\ufffd\u6fee\u5b29\u7b05\u675e\ufffd";

		// 加载本地布局
		contentView = new RemoteViews(getPackageName(),
				R.layout.update_notification);
		contentView.setTextViewText(R.id.notice_title, "\u59dd\uff45\u6e6a\u6d93\u5b2d\u6d47");
		contentView.setTextViewText(R.id.notice_percent, "0%");
		// The bar runs from 0 to 100, matching the percentage computed in downloadUpdateFile.
		contentView.setProgressBar(R.id.notice_progress, 100, 0, false);

		mNotification.contentView = contentView;
		Intent updateIntent = new Intent(this, MainActivity.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Until the download ends, tapping the notification brings MainActivity forward.
		// SINGLE_TOP reuses an instance already on top instead of stacking a new one.
		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

		mNotification.contentIntent = pendingIntent;
		mNotifyManager.notify(55, mNotification);
	}

	@SuppressLint("HandlerLeak")
	public void createThread() {
		
		// Created on the thread that calls createThread, and onStartCommand runs on the main
		// thread. So handleMessage runs there and updates the notification, while the worker keeps
		// to network and file work.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_OK:
					File apkfile = new File(sdcardPath+"/Download","SiteHawk.apk");
					// A file whose package name or signer set differs from the installed app is
					// deleted and reported as a failure. The install intent is therefore built
					// only for a matching APK.
					if (!hasSameSignatures(UpdateService.this, apkfile)) {
						apkfile.delete();
						mNotification.setLatestEventInfo(UpdateService.this, "SiteHawk",
								"\u6d93\u5b2d\u6d47\u6fb6\u8fab\u89e6", pendingIntent);
						mNotifyManager.notify(55, mNotification);
						break;
					}
					Uri uri = Uri.fromFile(apkfile);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
					// Replaces the tap action, so tapping the notification now opens the package
					// installer on the downloaded file.
					pendingIntent = PendingIntent.getActivity(UpdateService.this, 0,
							intent, 0);
					mNotification.setLatestEventInfo(UpdateService.this, "SiteHawk",
							"\u6d93\u5b2d\u6d47\u93b4\u612c\u59db\u951b\u5c80\u5063\u9351\u8bf2\u7568\u7441\ufffd", pendingIntent);
					mNotifyManager.notify(55, mNotification);
					break;
				case DOWN_ERROR:
					mNotification.setLatestEventInfo(UpdateService.this, "SiteHawk",
							"\u6d93\u5b2d\u6d47\u6fb6\u8fab\u89e6", pendingIntent);
					mNotifyManager.notify(55, mNotification);
					break;
				default:
					break;
				}
			}
		};

		// One Message is filled and sent once, from either the normal path or the catch block.
		final Message message = new Message();
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {
					LogUtil.d("sitehawk", "Runnable");
					URL down_url = new URL("http://bcs.duapp.com/toupdate/SiteHawk.apk");
					long lastRead = downloadUpdateFile(down_url.toString(),
							sdcardPath + "/Download/SiteHawk.apk");
					// -1: read to the end; else the download failed
					message.what = lastRead < 0 ? DOWN_OK : DOWN_ERROR;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					message.what = DOWN_ERROR;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Returns true only when four things hold: the archive parses, it carries at least one
	 * signature, it names this app's package, and its signature set equals the installed app's.
	 * Both sides go into HashSets, so order is ignored and duplicates collapse; for example, an
	 * archive signed by {A, B} matches an install signed by {B, A}. If the installed package is
	 * not found, the result is false.
	 */
	static boolean hasSameSignatures(Context context, File apkFile) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Streams the URL to Download/SiteHawk.apk in 1 KB chunks and returns the last read() result.
	 * That is -1 when the stream ended, 0 when storage is not mounted, and otherwise the last
	 * value read before an exception or a cancel.
	 */
	public long downloadUpdateFile(String down_url, String file) {
		InputStream inputStream;
		String mSavePath;
		int numread = 0;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				final String SD_PATH = Environment.getExternalStorageDirectory()
						+ "/";
				mSavePath = SD_PATH + "Download";
				URL url = new URL(down_url);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				inputStream = conn.getInputStream();

				File sfile = new File(mSavePath);
				// mkdir creates only the last level of the path; the storage root above it already
				// exists.
				if (!sfile.exists()) {
					sfile.mkdir();
				}
				File apkFile = new File(mSavePath, "SiteHawk.apk");
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				do {
					numread = inputStream.read(buf);
					count += numread;
					// Percentage of the advertised content length; for example, 512000 bytes read
					// of 1024000 gives 50. The notification is re-posted on every pass, including
					// the final one.
					int progress = (int) (((float) count / length) * 100);
					// 下载进度
					contentView.setTextViewText(R.id.notice_percent, progress + "%");
					contentView.setProgressBar(R.id.notice_progress, 100, progress, false);
					mNotifyManager.notify(55, mNotification);
					// Checked after the progress update, so the last update is still posted. The
					// end-of-stream -1 is the value returned to the caller.
					if (numread <= 0) {
						break;
					}
					fos.write(buf, 0, numread);
				} while (!cancelUpdate);
				
				fos.close();
				inputStream.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return numread;
	}
}
