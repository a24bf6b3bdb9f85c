/*
 * Drives the scale menu opened by option(R.id.item7) on trace 0 through the AppRun helpers. A
 * typed maximum is stored for the trace's current style. After a sweep, auto scale replaces it
 * with limits that bracket the drawn series, and the popup is polled until it shows the rounded
 * new maximum. Last, a lone minus typed as an impedance minimum must leave that minimum unchanged.
 */
package com.calnolor.sitehawk;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.chart.SWRChart;

import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J4 Scale: a typed maximum, then auto scale fitting the trace. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class ScaleTest extends AppRun {

	@Test
	public void typedMaximumThenAutoScaleAroundTheTrace() throws Exception {
		start(null);
		int st = SWRChart.traces[0].style.ordinal(); // return loss, the style a start shows
		option(R.id.item7);
		row(1); // max
		enter("5");
		// The typed 5 lands in the max slot for style index st and reads back within 1e-9.
		assertEquals(5, SWRChart.traces[0].scale.max[st], 1e-9);

		row(0); // auto
		sweep();
		XYSeries trace = main.mChartView.GetXYChartDataset().getSeries()[0];
		// The extremes start at opposite infinities so the first point sets both; the loop then
		// finds the drawn series' peak and floor.
		double hi = Double.NEGATIVE_INFINITY, lo = Double.POSITIVE_INFINITY;
		for (int i = 0; i < trace.getItemCount(); i++) {
			hi = Math.max(hi, trace.getY(i));
			lo = Math.min(lo, trace.getY(i));
		}
		double max = SWRChart.traces[0].scale.max[st], min = SWRChart.traces[0].scale.min[st];
		// Auto scale must have replaced the typed 5: its max covers the peak yet sits below 5, and
		// its min reaches the floor.
		assertTrue(max >= hi && max < 5 && min <= lo);
		// The popup is redrawn later, so until polls for the row 1 text to end with a space and
		// the new max rounded to two places.
		until("the popup shows the new maximum", () -> main.mChartView.GetRenderer() != null
				&& popupText(1).endsWith(" " + com.calnolor.sitehawk.base.DTF.RoundDouble(max, 2)));

		// an impedance trace's minimum: a lone minus sign is no number and leaves it as it is
		pickStyle(0, Trace.TraceStyle.IMPEDANCE);
		int z = Trace.TraceStyle.IMPEDANCE.ordinal();
		double zmin = SWRChart.traces[0].scale.min[z];
		option(R.id.item7);
		row(2); // min
		enter("-");
		// Zero tolerance: the minimum must be left exactly as it was.
		assertEquals(zmin, SWRChart.traces[0].scale.min[z], 0);
	}
}
