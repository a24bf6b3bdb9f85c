package com.calnolor.sitehawk;

import android.content.Intent;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J14 Other apps: a calibration standard asked for in the start intent is measured and reported. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class OtherAppCalibrationTest extends AppRun {

	@Test
	public void theShortAskedForIsMeasuredAndReported() throws Exception {
		File job = new File(MainActivity.sdcardPath, "sitehawk/job.cst");
		job.getParentFile().mkdirs();
		job.createNewFile();
		Intent[] done = new Intent[1];
		try (ExitGuard exit = new ExitGuard()) { // the app ends the process when done
			open(new Intent().putExtra("cstFilePath", job.getPath()).putExtra("calSwitch", "Short"));
			until("the calibration is reported", () -> {
				for (Intent i : shadowOf(app).getBroadcastIntents())
					if ("com.calnolor.sitehawk.Calibration_finish".equals(i.getAction()))
						done[0] = i;
				return done[0] != null;
			});
			until("the exit", () -> exit.exited);
		}
		assertEquals(1, done[0].getIntExtra("switch", -1)); // 0 open, 1 short, 2 load
	}
}
