/*
 * Checks the update and boot classes against shadows of the package, notification and activity
 * managers. Each update test serves a 5000-byte random file from UpdateServer and waits on
 * notification 55 for either an install offer or a failure title. After a failure it cancels all
 * notifications so the next wait starts clean, and signed() must run before a download is expected
 * to pass. The boot tests send a broadcast and idle the main looper before reading the started
 * activity.
 */
package com.calnolor.sitehawk.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calnolor.sitehawk.MainActivity;
import com.calnolor.sitehawk.updateserver.UpdateServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;
import java.util.function.Predicate;

/**
 * J16 Update: UpdateDlg and UpdateService download the APK from the update-server stand-in and
 * post the notification whose intent installs it, or tell the download failed when it breaks off
 * or is no package signed as the app is; BootService relaunches the app once it is
 * replaced; BootReceiver brings a running app forward.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The 5000 random bytes the server sends, later compared with the saved file.
	 */
	private byte[] apk;
	/**
	 * A copy of apk on disk, which UpdateServer serves.
	 */
	private File served;
	/**
	 * Where the download lands: Download/ under the external storage directory.
	 */
	private File saved;
	/** One card for every test, as on a device: UpdateDlg and UpdateService keep its path in static fields. */
	private static Path sdcard;

	@Before
	public void setUp() throws Exception {
		// The directory is created once per run, but the environment shadow is set again before
		// every test.
		if (sdcard == null)
			sdcard = Files.createTempDirectory("sdcard");
		ShadowEnvironment.setExternalStorageDirectory(sdcard);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		apk = new byte[5000];
		// The fixed seed 16 gives the same bytes on every run.
		new Random(16).nextBytes(apk);
		served = tmp.newFile("SiteHawk.apk");
		Files.write(served.toPath(), apk);
		saved = new File(Environment.getExternalStorageDirectory(), "Download/SiteHawk.apk");
	}

	@Test
	public void updateDlgDownloadsAndOffersInstall() throws Exception {
		UpdateDlg dlg = Robolectric.buildActivity(UpdateDlg.class,
				new Intent(app, UpdateDlg.class)).setup().get();
		// Each server lives only for its try block, so the broken-off server below serves the same
		// file after this one closes.
		try (UpdateServer server = new UpdateServer(served)) {
			button(dlg.getWindow().getDecorView(), "Update").performClick();
			assertFailed("sitehawk"); // the bytes are no package signed as the app is
			// After signed(), the same download passes the signature check and the install is
			// offered.
			signed();
			button(dlg.getWindow().getDecorView(), "Update").performClick();
			assertInstallOffered(awaitInstallNotification());
		}
		try (UpdateServer server = new UpdateServer(served, 2000)) { // broken off partway
			button(dlg.getWindow().getDecorView(), "Update").performClick();
			assertFailed("sitehawk");
		}
	}

	@Test
	public void updateServiceDownloadsSameSignedApkAndOffersInstall() throws Exception {
		signed();
		try (UpdateServer server = new UpdateServer(served)) {
			Robolectric.buildService(UpdateService.class, new Intent(app, UpdateService.class))
					.create().startCommand(0, 1);
			assertInstallOffered(awaitInstallNotification());
		}
		try (UpdateServer server = new UpdateServer(served, 2000)) { // broken off partway
			Robolectric.buildService(UpdateService.class, new Intent(app, UpdateService.class))
					.create().startCommand(0, 1);
			// The service posts its own failure title, which differs in case from the dialog's.
			assertFailed("SiteHawk");
		}
	}

	@Test
	public void bootServiceRelaunchesAppWhenReplaced() {
		Robolectric.buildService(BootService.class, new Intent(app, BootService.class))
				.create().startCommand(0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		// The broadcast is handled only once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertEquals(app.getPackageName(), started.getPackage());
	}

	@Test
	public void bootReceiverBringsRunningAppForward() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The app is set up as running, with MainActivity at the top of its task.
		shadowOf(am).setProcesses(Arrays.asList(
				new RunningAppProcessInfo("com.android.systemui", 1, null),
				new RunningAppProcessInfo(app.getPackageName(), 2, null)));
		RunningTaskInfo task = new RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf(am).setTasks(Arrays.asList(task));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// Only the REORDER_TO_FRONT bit is checked, so other flags may also be set.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
	}

	/**
	 * Depth-first search for the first Button whose text equals the given text, in child order;
	 * null if the tree has none.
	 */
	private static Button button(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = button(((ViewGroup) view).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** The app's package and the downloaded one carry the same signature. */
	private void signed() {
		PackageManager pm = app.getPackageManager();
		// The same signature is set on the installed package and on the archive at the saved path,
		// so both report matching signatures.
		Signature signature = new Signature("0a1b2c3d");
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { signature };
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { signature };
		shadowOf(pm).setPackageArchiveInfo(saved.getPath(), archive);
	}

	private Notification awaitInstallNotification() throws InterruptedException {
		// Matches once the notification carries a content intent whose saved intent has
		// ACTION_VIEW.
		return awaitNotification(n -> n.contentIntent != null && Intent.ACTION_VIEW.equals(
				shadowOf(n.contentIntent).getSavedIntent().getAction()));
	}

	/** Waits for the notification to tell the download failed (its title set), not offering it. */
	private void assertFailed(String title) throws InterruptedException {
		Notification n = awaitNotification(m -> title.equals(m.extras.getCharSequence(Notification.EXTRA_TITLE)));
		// A failure notification must not carry the install intent.
		assertNotEquals(Intent.ACTION_VIEW, shadowOf(n.contentIntent).getSavedIntent().getAction());
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	private Notification awaitNotification(Predicate<Notification> shown) throws InterruptedException {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idling the main looper on each pass runs the work posted to it, including the
			// notification updates.
			shadowOf(Looper.getMainLooper()).idle();
			Notification n = shadowOf(nm).getNotification(55);
			if (n != null && shown.test(n)) {
				return n;
			}
			Thread.sleep(20);
		}
		// 10 s without a match fails the test.
		throw new AssertionError("no such notification");
	}

	private void assertInstallOffered(Notification n) throws Exception {
		Intent install = shadowOf(n.contentIntent).getSavedIntent();
		// The install intent carries the MIME type of an Android package archive and a file URI
		// for the saved path.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(saved), install.getData());
		// The saved file is byte-for-byte equal to what was served, so the download was complete.
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
	}
}
