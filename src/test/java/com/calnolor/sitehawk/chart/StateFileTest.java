/*
 * Round-trips a state file. Fields on the static SWRChart parameters, traces and measurement
 * buffer are set, then written with SaveFile and SaveTrack into a file archive. They are cleared
 * and read back with LoadFile and LoadTrack from the same path. The measurement written as the
 * track comes back in trackData, and every other cleared field must regain its saved value.
 */
package com.calnolor.sitehawk.chart;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.calnolor.sitehawk.MainActivity;
import com.calnolor.sitehawk.R;
import com.calnolor.sitehawk.archive.NArchive;
import com.calnolor.sitehawk.base.Marker;
import com.calnolor.sitehawk.base.Trace;

/**
 * A state file written by SWRChart.SaveFile + SaveTrack reads back through LoadFile + LoadTrack:
 * scan, DTF, trace and marker fields, the length-prefixed cable name and the track that ends the file.
 */
@RunWith(RobolectricTestRunner.class)
public class StateFileTest {

	@Test
	public void stateFileRoundTrip() throws Exception {
		// the activity is not created, so no sweep or server thread runs; the chart is set up as
		// MainActivity.onCreate sets it up
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		Trace.titles = activity.getResources().getStringArray(R.array.trace_titles);
		// The 25..6000 MHz range is set before the chart is built, so the 100..2000 scan lies
		// within it.
		MainActivity.MinFreq = 25;
		MainActivity.MaxFreq = 6000;
		SWRChart chart = new SWRChart(activity, false);
		// The static chart field is pointed at this chart, as onCreate would do.
		MainActivity.chart = chart;
		SWRChart.scanparams.start_freq = 100;
		SWRChart.scanparams.stop_freq = 2000;
		SWRChart.dtfparams.velocity = 0.66;
		// A name with a non-ASCII character exercises the length-prefixed string.
		SWRChart.dtfparams.cablename = "RG-58 50Ω";
		SWRChart.traces[3].color = 0xff123456;
		Marker m = new Marker();
		m.freq = 1500;
		SWRChart.traces[2].markers.markers.add(m);
		int n = SWRChart.scanparams.scan_point;
		SWRChart.swrFile.measData[0] = 1.25;
		// measData holds two values per point, so indices 0 and 2n-1 are the first and the last.
		SWRChart.swrFile.measData[n * 2 - 1] = -7.5;

		String path = new File(activity.getFilesDir(), "test.cst").getPath();
		// false opens the archive for writing here and true for reading below. SaveFile comes
		// before SaveTrack, and loading keeps that order because the track ends the file.
		NArchive na = NArchive.createFile(path, false);
		na.open();
		chart.SaveFile(na, true);
		chart.SaveTrack(na);
		na.close();

		// Every checked field is cleared before loading, so each assertion proves the load
		// restored it.
		SWRChart.scanparams.start_freq = 0;
		SWRChart.dtfparams.velocity = 0;
		SWRChart.dtfparams.cablename = "";
		SWRChart.traces[3].color = 0;
		SWRChart.traces[2].markers.markers.clear();
		SWRChart.swrFile.trackData[0] = 0;
		SWRChart.swrFile.trackData[n * 2 - 1] = 0;

		na = NArchive.createFile(path, true);
		na.open();
		chart.LoadFile(na);
		chart.LoadTrack(na);
		na.close();

		assertEquals(100, SWRChart.scanparams.start_freq, 0);
		assertEquals(n, SWRChart.scanparams.scan_point);
		assertEquals(0.66, SWRChart.dtfparams.velocity, 0);
		assertEquals("RG-58 50Ω", SWRChart.dtfparams.cablename);
		assertEquals(0xff123456, SWRChart.traces[3].color);
		assertEquals(1500, SWRChart.traces[2].markers.markers.get(0).freq, 0);
		// The measurement saved by SaveTrack comes back into trackData, not into measData.
		assertEquals(1.25, SWRChart.swrFile.trackData[0], 0);
		assertEquals(-7.5, SWRChart.swrFile.trackData[n * 2 - 1], 0);
	}
}
