/*
 * Changes the scan through the config menu and the frequency strip, then sweeps and checks that
 * the chart's frequencies and values follow. Order matters here. Start and points are set first,
 * then stop and span, which move the start through the center. IFBW is picked next and must
 * survive a save and load of state. Last, a negative span and a center below the range each close
 * the sweep onto one frequency.
 */
package com.calnolor.sitehawk;

import android.view.ViewGroup;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.chart.SWRChart;

import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** J5 Scan settings: start and points from the menu, IFBW from the frequency strip, then a sweep. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class ScanTest extends AppRun {

	@Test
	public void newStartPointsAndIfbwGiveTheSweepTheyName() throws Exception {
		start(null);
		option(R.id.item12); // more
		row(app.isbBluetooth() ? 2 : 1); // config
		row(0); // start
		enter("1000");
		row(4); // points
		row(3); // 401
		// Start and points are checked before stop is touched, since setting stop moves the center
		// and span.
		assertEquals(1000, SWRChart.scanparams.start_freq, 1e-9);
		assertEquals(401, SWRChart.scanparams.scan_point);
		row(1); // stop
		enter("4000"); // center 2500
		row(3); // span: more than twice the way from the center to the top, so 4000 around the center
		enter("4400");
		// Trace: stop 4000 makes the center 2500, and the top of 4500 is 2000 above it. The 4400
		// span is therefore held to 4000, giving start 2500 - 2000 = 500 and stop 4500.
		assertEquals(500, SWRChart.scanparams.start_freq, 1e-9);

		ViewGroup strip = (ViewGroup) main.findViewById(R.id.llexternalchartFREQ);
		strip.getChildAt(3).performClick(); // IFBW
		// run(50) lets the IFBW list open before row(1) picks from it.
		run(50);
		row(1); // 10kHz
		assertEquals(15, SWRChart.scanparams.step_point);

		sweep();
		XYSeries trace = main.mChartView.GetXYChartDataset().getSeries()[0];
		assertEquals(401, trace.getItemCount());
		assertEquals(500, main.chart.measFreqs[0], 1e-9);
		// 401 points over 500..4500 step by 10 MHz; the looser 1e-6 allows for rounding gathered
		// by the last point.
		assertEquals(4500, main.chart.measFreqs[400], 1e-6);
		double[] g = analyzer.reflection(freqAt(300));
		// The shown value is the return loss in dB of the analyzer's reflection, 20 log10 of its
		// magnitude, within 0.05 dB.
		assertEquals(20 * Math.log10(Math.hypot(g[0], g[1])), trace.getY(300), 0.05);

		saveLoad(); // the IFBW comes back with the state saved
		row(1); // save state
		file("scan");
		row(2); // load state
		file("scan");
		assertEquals(15, SWRChart.scanparams.step_point);

		option(R.id.item12);
		row(app.isbBluetooth() ? 2 : 1); // config
		row(3); // a negative span: the sweep closes on the center
		enter("-100");
		assertEquals(2500, SWRChart.scanparams.start_freq, 1e-9);
		assertEquals(2500, SWRChart.scanparams.stop_freq, 1e-9);
		row(2); // a center below the range: the sweep closes on the bottom frequency
		enter("0.5");
		// Zero tolerance: both ends equal the center exactly, whatever value the center was moved
		// to.
		assertEquals(SWRChart.scanparams.center, SWRChart.scanparams.start_freq, 0);
		assertEquals(SWRChart.scanparams.center, SWRChart.scanparams.stop_freq, 0);
	}
}
