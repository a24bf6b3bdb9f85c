package com.calnolor.sitehawk;

import android.widget.LinearLayout;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.chart.SWRChart;

import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** J6 DTF: unit, velocity and stop distance from the DTF menu; the fault shows at the cable's end. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class DtfTest extends AppRun {

	@Test
	public void theCablesEndShowsWhereItIs() throws Exception {
		System.setProperty("analyzer.cable.length", "3"); // 100 ohm at the end of 3 m, velocity 0.8
		start(null);
		LinearLayout legend = (LinearLayout) ((LinearLayout) main.findViewById(R.id.llexternaltraces)).getChildAt(0);
		legend.getChildAt(2).performClick();
		row(4); // DTF return loss
		option(R.id.item9);
		row(0); // unit
		row(0); // m
		assertEquals(DTF.UNIT.DTF_M, SWRChart.dtfparams.unit);
		row(4); // velocity
		enter("0.8");
		row(2); // stop distance
		enter("5");
		assertEquals(5, SWRChart.dtfparams.unitset[DTF.UNIT.DTF_M.ordinal()].stop, 1e-9);

		sweep();
		XYSeries trace = main.mChartView.GetXYChartDataset().getSeries()[0];
		int peak = 0;
		for (int i = 1; i < trace.getItemCount(); i++)
			if (trace.getY(i) > trace.getY(peak))
				peak = i;
		double start = SWRChart.dtfparams.unitset[DTF.UNIT.DTF_M.ordinal()].start;
		assertEquals(3, start + peak * (5 - start) / (trace.getItemCount() - 1), 0.2);
	}
}
