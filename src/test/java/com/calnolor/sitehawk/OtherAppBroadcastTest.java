/*
 * Sends a job broadcast to an already running activity and counts that activity's sweep threads
 * once the broadcast is delivered. The ExitGuard absorbs the process exit the job ends with, and
 * the thread count is checked only after that exit.
 */
package com.calnolor.sitehawk;

import android.content.Intent;
import android.os.Looper;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J14 Other apps: a job broadcast to the running app restarts its sweep, one sweep at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class OtherAppBroadcastTest extends AppRun {

	@Test
	public void aJobBroadcastToTheRunningAppLeavesOneSweepThread() throws Exception {
		start(null);
		long sweeping;
		// Try-with-resources undoes the exit guard even if the wait times out.
		try (ExitGuard exit = new ExitGuard()) { // the app ends the process when the job is done
			main.sendBroadcast(new Intent("com.calnolor.sitehawk.reciever_data").putExtra("cstFilePath", "job.cst"));
			// The broadcast is handled only when the main looper runs, so the count must come
			// after this idle.
			shadowOf(Looper.getMainLooper()).idle(); // delivered: the sweep starts again
			// Counts live sweepThread objects whose outer instance is this activity. Exactly one
			// means the restart did not leave the old thread running beside the new one.
			sweeping = Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive()
					&& t.getClass().getSimpleName().equals("sweepThread") && ReflectionHelpers.getField(t, "this$0") == main).count();
			until("the job's exit", () -> exit.exited);
		}
		assertEquals(1, sweeping);
	}
}
