package com.calnolor.sitehawk;

import android.view.View;
import android.widget.TextView;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.chart.SWRChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** J7 Limit: the line with its pass/fail text, failing at -14 dB return loss and passing at -5 dB. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class LimitTest extends AppRun {

	@Test
	public void theLoadFailsTheDefaultLimitAndPassesARaisedOne() throws Exception {
		start(null); // return loss about -9.6 dB
		option(R.id.item8);
		row(0); // line on
		row(6); // pass/fail text on
		sweep();
		TextView result = (TextView) main.findViewById(R.id.tvLimitResult);
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals(main.getString(R.string.MainActivity_STR_11), result.getText().toString());

		row(2); // value
		enter("-5");
		assertEquals(-5, SWRChart.traces[0].limit.max, 1e-9);
		sweep();
		assertEquals(main.getString(R.string.MainActivity_STR_10), result.getText().toString());
	}
}
