/*
 * Drives the calibration menu on a shadowed analyzer: it measures an open, a short and a 50 ohm
 * load, then turns correction on and checks that a 100 ohm load reads as a pure reflection of 1/3.
 * Each standard's done flag is awaited before the next row is picked, because the menu steps
 * through open, short and load in that order. The test then writes the calibration with a thru
 * block and a trailing value to a file, and reads it into a new Calibration. This shows that
 * LoadFile reads back the thru data and consumes exactly what SaveFile wrote.
 */
package com.calnolor.sitehawk;

import android.view.View;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.archive.NArchive;
import com.calnolor.sitehawk.base.Calibration;
import com.calnolor.sitehawk.chart.SWRChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J8 Calibration, and the rule it rests on: open, short and load measured on the analyzer from the
 * calibration menu make the correction that then reads a known load exactly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class CalibrationTest extends AppRun {

	@Test
	public void openShortLoadFromTheMenuCorrectAKnownLoad() throws Exception {
		// The property is set before start so the shadow analyzer is built with no cable between
		// the port and the standards.
		System.setProperty("analyzer.cable.length", "0"); // standards right at the port
		start(null);

		option(R.id.item10);
		// A very large resistance stands in as the open standard; 0 and 50 below are the short and
		// the matched load.
		load("1e12");
		row(0);
		until("open measured", () -> SWRChart.calibration.bCalOpenDone);
		load("0");
		row(1);
		until("short measured", () -> SWRChart.calibration.bCalShortDone);
		load("50");
		row(2);
		until("load measured", () -> SWRChart.calibration.bCalErrDataValid);
		// Row 3 is only checked after all three standards are valid, because the flag and the
		// status label assert that correction really took effect.
		row(3); // correction on
		assertTrue(SWRChart.datactrl.bCalCorrect);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tvCalibrationStatus).getVisibility());

		load("100"); // gamma = (100 - 50) / (100 + 50)
		sweep();
		sweep();
		// measData interleaves real and imaginary parts, so point i sits at 2*i and 2*i+1; every
		// 50th point is sampled.
		for (int i = 0; i < SWRChart.scanparams.scan_point; i += 50) {
			assertEquals(1 / 3.0, main.chart.measData[2 * i], 1e-3);
			assertEquals(0, main.chart.measData[2 * i + 1], 1e-3);
		}

		// a saved thru block reads back into a calibration just built, and what follows stays in line
		SWRChart.calibration.bCalThruDone = true;
		// A recognisable value in responseData is what proves the block was read back, not just
		// the done flag.
		SWRChart.calibration.responseData[0][0] = 0.5;
		String path = new File(main.getFilesDir(), "thru.cst").getPath();
		// The false flag opens the archive for writing here; the true flag below opens it for
		// reading.
		NArchive na = NArchive.createFile(path, false);
		na.open();
		SWRChart.calibration.SaveFile(na);
		// A sentinel written after the block: reading 7 right after LoadFile proves the load left
		// the stream exactly where the saved block ended.
		na.writeDouble(7);
		na.close();
		// A new Calibration starts without thru data, so any thru state it shows can only come
		// from the file.
		Calibration fresh = new Calibration();
		na = NArchive.createFile(path, true);
		na.open();
		fresh.LoadFile(na, false);
		assertTrue(fresh.bCalThruDone);
		assertEquals(0.5, fresh.responseData[0][0], 0);
		assertEquals(7, na.readDouble(), 0);
		na.close();
	}
}
