package com.calnolor.sitehawk;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.base.DataControl;
import com.calnolor.sitehawk.chart.SWRChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** J9 Data control: memory math (the trace over its stored copy is 1), then hold. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class DataControlTest extends AppRun {

	@Test
	public void memoryDivideThenHold() throws Exception {
		start(null);
		option(R.id.item12); // more
		row(app.isbBluetooth() ? 1 : 0); // data
		row(1); // math on: the next sweep is stored
		until("the memory is stored", () -> !SWRChart.datactrl.bNeedSaveMeasData);
		row(5); // memory divide
		assertEquals(DataControl.DataMath.DATA_MEM_DIV, SWRChart.datactrl.datamath);
		sweep();
		for (int i = 0; i < SWRChart.scanparams.scan_point; i += 40) {
			assertEquals(1, main.chart.measData[2 * i], 1e-6);
			assertEquals(0, main.chart.measData[2 * i + 1], 1e-6);
		}

		row(0); // hold
		assertEquals(DataControl.TriggerType.TT_HOLD, SWRChart.datactrl.trigger);
	}
}
