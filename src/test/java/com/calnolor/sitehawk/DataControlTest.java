/*
 * Exercises the data menu's memory math, reset and hold, then the spectrum's max hold, all through
 * menu rows on a shadowed analyzer. Turning math on stores the next sweep as memory, and the test
 * waits for that store before it picks a math mode. With memory divide, a trace divided by its own
 * stored copy must be 1+0j at every sampled point. Reset stores the current load in turn. In the
 * spectrum part, a copy of the held trace is compared with later sweeps, first under max hold and
 * then under clear write.
 */
package com.calnolor.sitehawk;

import android.app.Dialog;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.base.DataControl;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.chart.SWRChart;

import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J9 Data control: memory math (the trace over its stored copy is 1), reset storing another load,
 * hold; then the spectrum's max hold keeping the higher trace after the load improves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class DataControlTest extends AppRun {

	@Test
	public void memoryMathResetHoldAndSpectrumMaxHold() throws Exception {
		start(null);
		option(R.id.item12); // more
		// The data row moves down by one when the app runs with Bluetooth, because the menu then
		// carries an extra entry.
		row(app.isbBluetooth() ? 1 : 0); // data
		row(1); // math on: the next sweep is stored
		// bNeedSaveMeasData stays set until a sweep has been stored as memory, so its clearing
		// marks the store.
		until("the memory is stored", () -> !SWRChart.datactrl.bNeedSaveMeasData);
		row(5); // memory divide
		assertEquals(DataControl.DataMath.DATA_MEM_DIV, SWRChart.datactrl.datamath);
		sweep();
		assertMeasuredOverMemoryIsOne();

		// another load is divided by the stored one until reset stores it in turn
		load("25");
		sweep();
		sweep();
		// With a different load divided by the old memory, the first real value must move more
		// than 0.1 away from 1.
		assertTrue(Math.abs(main.chart.measData[0] - 1) > 0.1);
		row(6); // reset
		// Reset raises the store flag again; only after the new memory is in place can the ratio
		// be 1 again.
		until("the memory is stored again", () -> !SWRChart.datactrl.bNeedSaveMeasData);
		sweep();
		assertMeasuredOverMemoryIsOne();

		row(0); // hold
		assertEquals(DataControl.TriggerType.TT_HOLD, SWRChart.datactrl.trigger);
		row(0); // continue
		row(1); // math off

		// spectrum, max hold: a better match (50 ohm) leaves the trace of the 25 ohm load
		for (Dialog d : ShadowDialog.getShownDialogs())
			d.dismiss();
		pickStyle(0, Trace.TraceStyle.SPECTRUM);
		option(R.id.item12);
		row(0); // spectrum
		row(1); // max hold
		sweep();
		sweep();
		XYSeries trace = main.mChartView.GetXYChartDataset().getSeries()[0];
		// The Y values are copied because the series object is updated in place by later sweeps
		// and then compared against this copy.
		double[] held = new double[trace.getItemCount()];
		for (int i = 0; i < held.length; i++)
			held[i] = trace.getY(i);
		load("50");
		sweep();
		sweep();
		for (int i = 0; i < held.length; i++)
			assertEquals(held[i], trace.getY(i), 1e-9);
		row(0); // spectrum (its list closed on the pick)
		// Clear write drops the held maximum, so the next sweep shows the 50 ohm load at least 3
		// below the old held 25 ohm trace at every point.
		row(0); // clear write
		sweep();
		for (int i = 0; i < held.length; i++)
			assertTrue(trace.getY(i) < held[i] - 3);
	}

	/**
	 * Checks every 40th point for a real part of 1 and an imaginary part of 0, which is what a
	 * trace divided by its own memory gives.
	 */
	private void assertMeasuredOverMemoryIsOne() {
		for (int i = 0; i < SWRChart.scanparams.scan_point; i += 40) {
			assertEquals(1, main.chart.measData[2 * i], 1e-6);
			assertEquals(0, main.chart.measData[2 * i + 1], 1e-6);
		}
	}
}
