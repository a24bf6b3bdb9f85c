/*
 * Starts SendSHService with a temporary .cst file and its extras, then waits for the activity
 * start the service makes. It checks the target class, the flags and that the extras came through.
 */
package com.calnolor.sitehawk.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calnolor.sitehawk.StartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * J14: another app starts SendSHService with its .cst file; the service starts the app's launcher
 * with the same extras in a new task, whose flags are never 11, so the run is the hidden one.
 */
@RunWith(RobolectricTestRunner.class)
public class SendSHServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startsAppHiddenForAnotherAppsFile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File cst = tmp.newFile("site.cst");
		// Three bytes give the file some content; only its path is passed on.
		Files.write(cst.toPath(), new byte[] { 1, 2, 3 });
		Intent intent = new Intent(app, SendSHService.class);
		intent.putExtra("cstFilePath", cst.getPath());
		intent.putExtra("testType", 1);
		intent.putExtra("isLimitStyleMax", true);
		Robolectric.buildService(SendSHService.class, intent).create().startCommand(0, 1);

		// The activity start arrives later, so this polls for up to 10 s in 20 ms steps. peek
		// leaves the intent in place for getNextStartedActivity to take.
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
		// The flags must be exactly NEW_TASK, with no other bit set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
		assertEquals(cst.getPath(), started.getStringExtra("cstFilePath"));
		assertEquals(1, started.getIntExtra("testType", -1));
	}
}
