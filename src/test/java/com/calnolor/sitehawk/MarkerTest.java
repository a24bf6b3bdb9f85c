package com.calnolor.sitehawk;

import android.widget.LinearLayout;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.base.Marker;
import com.calnolor.sitehawk.chart.SWRChart;

import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** J3 Markers: add one, type its position, read it, then search the maximum. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class MarkerTest extends AppRun {

	@Test
	public void anAddedMarkerReadsTheTraceWhereItIsPutAndFindsTheMaximum() throws Exception {
		start(null);
		option(R.id.item6);
		row(0); // add
		Marker m = SWRChart.traces[0].markers.GetMarkerAt(0);
		row(2); // position
		enter("2000");
		assertEquals(2000, m.freq, 1e-6);
		sweep();
		XYSeries trace = main.mChartView.GetXYChartDataset().getSeries()[0];
		int k = (int) Math.round((2000 - freqAt(0)) / (freqAt(1) - freqAt(0)));
		assertEquals(trace.getY(k), m.value, 1e-9);
		assertEquals(1, ((LinearLayout) main.findViewById(R.id.lllegendmarkers)).getChildCount());

		row(6); // search max
		int max = 0;
		for (int i = 1; i < trace.getItemCount(); i++)
			if (trace.getY(i) > trace.getY(max))
				max = i;
		assertEquals(freqAt(max), m.freq, 1e-6);
	}
}
