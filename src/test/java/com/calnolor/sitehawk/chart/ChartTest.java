/*
 * Builds an SWRChart on a MainActivity that never runs onCreate, sets a 100..200 MHz scan on it,
 * and feeds trace 0 hand-made sweeps through sweep(). Each test then calls draw(), because drawing
 * is where the chart computes marker values, the limit result text and auto scale. The scan, trace
 * and scale fields the tests set are static on SWRChart.
 */
package com.calnolor.sitehawk.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.calnolor.sitehawk.MainActivity;
import com.calnolor.sitehawk.R;
import com.calnolor.sitehawk.base.Limit;
import com.calnolor.sitehawk.base.Marker;
import com.calnolor.sitehawk.base.Scale;
import com.calnolor.sitehawk.base.Trace;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The chart's work on a sweep, through SWRChart built on MainActivity as its onCreate builds it:
 * marker readouts, the limit result and auto-scale.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {
	private MainActivity act;
	private GraphicalView view;
	private XYSeries series;
	private int points;

	@Before
	public void setUp() {
		// get() without setup() skips onCreate, so no sweep runs and only the test decides what
		// the chart shows.
		act = Robolectric.buildActivity(MainActivity.class).get();
		act.setContentView(R.layout.activity_main);
		// The trace titles are set before the chart is built, as MainActivity does.
		Trace.titles = act.getResources().getStringArray(R.array.trace_titles);
		SWRChart chart = new SWRChart(act, false);
		view = chart.GetChartView();
		// A fixed 800x480 layout gives the view a size to draw into.
		view.layout(0, 0, 800, 480);

		// A 100..200 MHz scan, as MainActivity sets it after a change of the scan.
		SWRChart.scanparams.start_freq = 100;
		SWRChart.scanparams.stop_freq = 200;
		points = SWRChart.scanparams.scan_point;
		// The x axis runs over point indices 0..points-1, not over frequency.
		view.GetRenderer().setXAxisMin(0);
		view.GetRenderer().setXAxisMax(points - 1);
		view.ResetXPoints(points);
		series = view.GetXYChartDataset().getSeries()[0];
	}

	/** Writes one sweep into trace 0 as refreshChartD does: y at point k, with its frequency. */
	private void sweep(double[] y) {
		// Point k gets frequency 100 + k*100/(points-1), so 100 MHz at k=0 and 200 MHz at the last
		// point.
		for (int k = 0; k < points; k++)
			series.addShareX(k, y[k], 100 + k * 100.0 / (points - 1));
	}

	private void draw() {
		view.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void markerOnPeakReadsTheSeriesValueThere() {
		SWRChart.traces[0].style = Trace.TraceStyle.RETURN_LOSS;
		double[] y = new double[points];
		for (int k = 0; k < points; k++)
			y[k] = -30 + Math.sin(k / 10.0);
		// -30 + sin(k/10) stays within -31..-29, so -5 at point 37 is the single peak.
		y[37] = -5;
		sweep(y);

		// Marker max, as the marker menu does it.
		Marker m = SWRChart.traces[0].markers.AddMarker(150);
		// getMaxYExternal returns the frequency of the highest point, replacing the 150 the marker
		// was added at; draw() then fills m.value.
		m.freq = series.getMaxYExternal(points);
		draw();

		assertEquals(100 + 37 * 100.0 / (points - 1), m.freq, 1e-9);
		assertEquals(-5, m.value, 0);
	}

	@Test
	public void limitCrossedByTheDataReportsFail() {
		SWRChart.traces[0].style = Trace.TraceStyle.RETURN_LOSS;
		Limit limit = SWRChart.traces[0].limit;
		limit.visible = true;
		limit.result = true;
		limit.bMax = true;
		// Every point at -20 lies under the -14 max, so the result reads STR_10.
		limit.max = -14;
		TextView result = (TextView) act.findViewById(R.id.tvLimitResult);

		double[] y = new double[points];
		java.util.Arrays.fill(y, -20);
		sweep(y);
		draw();
		assertEquals(act.getString(R.string.MainActivity_STR_10), result.getText().toString());

		// A single point at -10 crosses the max and turns the result to STR_11.
		y[120] = -10;
		sweep(y);
		draw();
		assertEquals(act.getString(R.string.MainActivity_STR_11), result.getText().toString());
	}

	@Test
	public void autoScaleClearsItsFlagAndBracketsTheData() {
		SWRChart.traces[0].style = Trace.TraceStyle.SWR;
		int st = Trace.TraceStyle.SWR.ordinal();
		double[] y = new double[points];
		for (int k = 0; k < points; k++)
			y[k] = 1.2 + 2.2 * k / (points - 1);
		sweep(y);

		Scale scale = SWRChart.traces[0].scale;
		scale.auto[st] = true;
		// Auto scale is applied during draw: it sets min and max and clears the flag, so it runs
		// only once.
		draw();

		assertFalse(scale.auto[st]);
		// The bounds are loose: each limit must bracket the data without straying far from it.
		assertTrue(scale.min[st] <= 1.2 && scale.min[st] > 0.5);
		assertTrue(scale.max[st] >= 3.4 && scale.max[st] < 4.5);
	}
}
