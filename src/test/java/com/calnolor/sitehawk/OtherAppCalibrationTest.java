/*
 * Starts the app with a job file and a calSwitch of "Short". It waits for both the
 * Calibration_finish broadcast and the guarded process exit, then checks which standard was
 * reported.
 */
package com.calnolor.sitehawk;

import android.content.Intent;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;

/** J14 Other apps: a calibration standard asked for in the start intent is measured and reported. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class OtherAppCalibrationTest extends AppRun {

	@Test
	public void theShortAskedForIsMeasuredAndReported() throws Exception {
		File job = new File(MainActivity.sdcardPath, "sitehawk/job.cst");
		// The job file must exist; an empty one is enough.
		job.getParentFile().mkdirs();
		job.createNewFile();
		try (ExitGuard exit = new ExitGuard()) { // the app ends the process when done
			open(new Intent().putExtra("cstFilePath", job.getPath()).putExtra("calSwitch", "Short"));
			// Both conditions are needed, since the report may be sent before the exit.
			until("the calibration report and the exit",
					() -> sent("com.calnolor.sitehawk.Calibration_finish") != null && exit.exited);
		}
		// Default -1 means a missing extra fails instead of passing as zero.
		assertEquals(1, sent("com.calnolor.sitehawk.Calibration_finish").getIntExtra("switch", -1)); // 0 open, 1 short, 2 load
	}
}
