package com.calnolor.sitehawk;

import android.widget.LinearLayout;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.base.DataControl;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.chart.SWRChart;

import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** J2 Measure: sweeps drawn as traces, the legend's style picker, trace count, pause and play. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class MeasureTest extends AppRun {

	@Test
	public void sweepsDrawTheLoadAsReturnLossThenAsSwrPickedFromTheLegend() throws Exception {
		start(null);
		int mid = SWRChart.scanparams.scan_point / 2;
		XYSeries trace1 = main.mChartView.GetXYChartDataset().getSeries()[0];
		assertEquals(Trace.TraceStyle.RETURN_LOSS, SWRChart.traces[0].style);
		assertEquals(rl(freqAt(mid)), trace1.getY(mid), 0.05);

		// the legend's style label opens the style list; SWR is its first row
		LinearLayout legend = (LinearLayout) ((LinearLayout) main.findViewById(R.id.llexternaltraces)).getChildAt(0);
		legend.getChildAt(2).performClick();
		row(0);
		assertEquals(Trace.TraceStyle.SWR, SWRChart.traces[0].style);
		sweep();
		double g = Math.pow(10, rl(freqAt(mid)) / 20);
		assertEquals((1 + g) / (1 - g), trace1.getY(mid), 0.01);

		// two traces from the action bar's list
		main.getActionBar().setSelectedNavigationItem(1);
		run(100);
		assertEquals(2, SWRChart.trace_count);
		assertEquals(2, ((LinearLayout) main.findViewById(R.id.llexternaltraces)).getChildCount());

		// pause holds the trace, play sweeps again
		main.findViewById(R.id.pause).performClick();
		assertEquals(DataControl.TriggerType.TT_HOLD, SWRChart.datactrl.trigger);
		run(100); // a read already under way ends
		long held = main.chart.scanTime;
		run(600);
		assertEquals(held, main.chart.scanTime);
		main.findViewById(R.id.pause).performClick();
		sweep();
	}
}
