package com.calnolor.sitehawk;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.chart.SWRChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11 System: a setting from the settings dialog, the about box, then reset to defaults. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class SystemTest extends AppRun {

	@Test
	public void lineWidthSetShownInAboutThenReset() throws Exception {
		start(null);
		int more = app.isbBluetooth() ? 1 : 0;
		option(R.id.item12);
		row(more + 5); // system
		row(0); // settings
		Dialog settings = ShadowDialog.getLatestDialog();
		((EditText) settings.findViewById(R.id.etLineWidth)).setText("2");
		settings.findViewById(R.id.btnSysOk).performClick();
		run(50);
		assertEquals(2, SWRChart.lineWidth);

		option(R.id.item12);
		row(more + 5); // system
		row(2); // about
		TextView esn = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.viewEsn);
		assertTrue(esn.getText().toString().contains("24050600450001"));

		option(R.id.item12);
		row(more + 2); // reset
		ShadowDialog.getLatestDialog().findViewById(R.id.btnappok).performClick();
		run(50);
		assertEquals(3, SWRChart.lineWidth);
	}
}
