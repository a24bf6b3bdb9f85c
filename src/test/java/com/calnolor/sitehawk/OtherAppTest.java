/*
 * Runs a whole job that another app requests: a start intent with an empty .cst file, test type 1
 * and an upper-limit style. It waits for the ESN broadcast and the guarded exit, then checks the
 * result broadcasts. It reads the CSV path from one broadcast, the limit verdict from another and
 * the serial from a third.
 */
package com.calnolor.sitehawk;

import android.content.Intent;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J14 Other apps: started with a file and a test type, the app sweeps, writes the CSV and
 * broadcasts its path, the limit result and the ESN.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class OtherAppTest extends AppRun {

	@Test
	public void aJobFromAnotherAppEndsInACsvAndResultBroadcasts() throws Exception {
		File job = new File(MainActivity.sdcardPath, "sitehawk/job.cst");
		job.getParentFile().mkdirs();
		job.createNewFile(); // empty: nothing to load, the test type alone sets the trace
		try (ExitGuard exit = new ExitGuard()) { // the app ends the process when done
			// testType picks the trace, and isLimitStyleMax makes the default limit an upper line.
			open(new Intent().putExtra("cstFilePath", job.getPath()).putExtra("testType", 1)
					.putExtra("isLimitStyleMax", true));
			// The other broadcasts are read only after this wait.
			until("the result broadcasts and the exit", () -> sent("com.calnolor.sitehawk.ESN") != null && exit.exited);
		}
		// The reciever_file broadcast carries the CSV's path in "address".
		List<String> csv = Files.readAllLines(new File(sent("com.calnolor.sitehawk.reciever_file")
				.getStringExtra("address")).toPath());
		// The first CSV line ends with the unit's ESN as its last field.
		assertTrue(csv.get(0).endsWith(",24050600450001"));
		// return loss about -9.5 dB against the default upper limit of -14 dB: a fail
		assertFalse(sent("com.calnolor.sitehawk.LIMIT_VALUE").getBooleanExtra("limitValue", true));
		assertEquals("24050600450001", sent("com.calnolor.sitehawk.ESN").getStringExtra("ESN"));
	}
}
