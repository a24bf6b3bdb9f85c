/*
 * Sweeps a known load through the shadowed analyzer and compares trace 1's middle point with the
 * formula for each style picked from the legend, starting from the reflection coefficient G the
 * fake analyzer reports. It then switches the trace count, moves trace 4 to the transmission port,
 * checks the landscape legend layout, and tests pause and play. The whole test is one session, so
 * each style change and trace count carries over to the steps after it.
 */
package com.calnolor.sitehawk;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.base.DataControl;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.chart.SWRChart;

import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J2 Measure: sweeps drawn as traces in each style picked from the legend, trace count, port, pause and play. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class MeasureTest extends AppRun {

	@Test
	public void sweepsDrawTheLoadInEveryStylePickedFromTheLegend() throws Exception {
		// The property must be in place before start().
		System.setProperty("analyzer.esn", "2415,10,6,45,0,1"); // a model with a transmission port
		setting("<Phase>true</Phase>"); // a unit set up for phase, the last style of the list
		start(null);
		// A single mid-span point is compared throughout; m is |G|.
		int mid = SWRChart.scanparams.scan_point / 2;
		double f = freqAt(mid);
		double[] g = analyzer.reflection(f); // 100 ohm at the end of 10 m of cable
		double m = Math.hypot(g[0], g[1]);
		XYSeries trace1 = main.mChartView.GetXYChartDataset().getSeries()[0];
		assertEquals(Trace.TraceStyle.RETURN_LOSS, SWRChart.traces[0].style);
		// Return loss is 20·log10|G|.
		assertEquals(20 * Math.log10(m), trace1.getY(mid), 0.05);

		// the legend's style label opens the style list, rows in TraceStyle order
		style(Trace.TraceStyle.SWR);
		// SWR is (1 + |G|) / (1 - |G|). Example: |G| = 0.2 gives 1.2 / 0.8 = 1.5.
		assertEquals((1 + m) / (1 - m), trace1.getY(mid), 0.01);
		style(Trace.TraceStyle.CABLE_LOSS); // one way: half the return loss
		assertEquals(10 * Math.log10(m), trace1.getY(mid), 0.05);
		style(Trace.TraceStyle.SMITH); // the reflection itself, real part on y, imaginary as x
		assertEquals(g[0], trace1.getY(mid), 1e-3);
		// The Smith series holds the imaginary part in its second x column.
		assertEquals(g[1], trace1.getX2(mid), 1e-3);
		style(Trace.TraceStyle.IMPEDANCE); // |50 (1 + G) / (1 - G)|
		assertEquals(50 * Math.hypot(1 + g[0], g[1]) / Math.hypot(1 - g[0], g[1]), trace1.getY(mid), 0.2);
		style(Trace.TraceStyle.PHASE);
		assertEquals(Math.toDegrees(Math.atan2(g[1], g[0])), trace1.getY(mid), 0.2);
		style(Trace.TraceStyle.SPECTRUM); // the receiver's level, without the factory correction
		double[][] e = analyzer.errorTerms(f);
		// The raw reading is e00 + e10e01·G / (1 - e11·G), with e[0], e[1], e[2] taken as e00,
		// e11, e10e01.
		double[] d = div(mul(e[2], g), new double[] { 1 - mul(e[1], g)[0], -mul(e[1], g)[1] });
		assertEquals(20 * Math.log10(Math.hypot(e[0][0] + d[0], e[0][1] + d[1])), trace1.getY(mid), 0.05);

		main.getActionBar().setSelectedNavigationItem(1); // the spectrum is shown alone
		run(100);
		// The spectrum view allows only one trace.
		assertEquals(1, SWRChart.trace_count);
		style(Trace.TraceStyle.RETURN_LOSS);

		// four traces from the action bar's list; the fourth measures the transmission port
		main.getActionBar().setSelectedNavigationItem(2);
		run(100);
		assertEquals(4, SWRChart.trace_count);
		assertEquals(4, legends().getChildCount());
		// The port label is the second child of the fourth legend row.
		TextView port = (TextView) ((LinearLayout) legends().getChildAt(3)).getChildAt(1);
		port.performClick();
		assertEquals("Transmission", popupText(1));
		row(1);
		// Picking the second popup row sets S21 on trace 4, shown as "Transmission".
		assertEquals(Trace.PortStyle.S21, SWRChart.traces[3].measPort);
		assertEquals("Transmission", port.getText().toString());
		sweep();
		pickStyle(1, Trace.TraceStyle.SWR);
		pickStyle(1, Trace.TraceStyle.RETURN_LOSS);
		assertEquals(Trace.TraceStyle.RETURN_LOSS, SWRChart.traces[1].style); // trace 1's style too

		// on an 800x480 landscape screen the legend shows all four traces in two full rows
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
		// The new qualifiers take effect only after the configuration change is passed on and the
		// window is measured and laid out at 800x480.
		main.onConfigurationChanged(main.getResources().getConfiguration());
		View screen = main.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 800, 480);
		for (int id : new int[] { R.id.llexternaltraces, R.id.llexternaltraces2 })
			for (int i = 0; i < 2; i++) {
				View row = ((LinearLayout) main.findViewById(id)).getChildAt(i);
				Rect shown = new Rect();
				// Each of the two rows in both legend containers must be fully visible and not
				// empty.
				assertTrue(row.getGlobalVisibleRect(shown) && shown.width() == row.getWidth() && row.getWidth() > 0);
			}

		// pause holds the trace, play sweeps again
		main.findViewById(R.id.pause).performClick();
		// The first pause click sets TT_HOLD.
		assertEquals(DataControl.TriggerType.TT_HOLD, SWRChart.datactrl.trigger);
		run(100); // a read already under way ends
		// scanTime is sampled after the running read ends, then must not change over 600 ms of
		// hold.
		long held = main.chart.scanTime;
		run(600);
		assertEquals(held, main.chart.scanTime);
		// A second click on the same button resumes, and sweep() must see a new sweep.
		main.findViewById(R.id.pause).performClick();
		sweep();
	}

	private LinearLayout legends() {
		return (LinearLayout) main.findViewById(R.id.llexternaltraces);
	}

	/** Taps trace 1's style label, picks the style and waits for a sweep drawn in it. */
	private void style(Trace.TraceStyle s) throws InterruptedException {
		// Trace 1 is index 0, and the style is asserted before waiting so a failed pick is
		// reported as such.
		pickStyle(0, s);
		assertEquals(s, SWRChart.traces[0].style);
		sweep();
	}

	private static double[] mul(double[] a, double[] b) {
		// Complex product of (re, im) pairs.
		return new double[] { a[0] * b[0] - a[1] * b[1], a[0] * b[1] + a[1] * b[0] };
	}

	private static double[] div(double[] a, double[] b) {
		// Complex quotient via the conjugate. A zero divisor makes q zero and the result Infinity
		// or NaN.
		double q = b[0] * b[0] + b[1] * b[1];
		return new double[] { (a[0] * b[0] + a[1] * b[1]) / q, (a[1] * b[0] - a[0] * b[1]) / q };
	}
}
