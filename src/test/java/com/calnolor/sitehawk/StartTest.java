/*
 * Follows the splash from a silent analyzer to MainActivity. Back during the wait opens an exit
 * dialog whose Cancel keeps the start going. Once the analyzer answers, the splash hands on the
 * model name, ESN, frequency range and flash calibration. A second start under a German locale
 * checks that Setting.xml is rewritten with decimal points and that the first sweep reads the
 * analyzer's reflection at the last point.
 */
package com.calnolor.sitehawk;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.chart.SWRChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J1 Start: the splash waits for the analyzer, takes its identity and calibration, then opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class StartTest extends AppRun {

	@Test
	public void splashReachesMainActivityWithTheAnalyzersModelRangeAndEsn() throws Exception {
		// Set before splash() so the analyzer starts silent and the splash must wait; it is
		// cleared right after so later analyzers answer.
		System.setProperty("analyzer.mute", "true"); // plugged in, but it answers nothing yet
		StartActivity splash = splash(null); // the analyzer: pid 0x1313, ESN 2405,10,6,45,0,1
		System.clearProperty("analyzer.mute");

		// Back on the splash asks before leaving; Cancel lets the start go on.
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals(splash.getString(R.string.Exit),
				((TextView) exit.findViewById(R.id.dlgtitle)).getText().toString());
		// Cancel closes the dialog and leaves the splash running.
		exit.findViewById(R.id.btnappcancel).performClick();
		assertFalse(exit.isShowing());
		run(1000); // the splash waits for it
		// Unmutes the running analyzer so the splash can now read its identity.
		analyzer.mute = false;

		Intent next = next(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("SK-4500", app.getStrLabel());
		assertEquals("24050600450001", app.getStrEsn());
		// Zero tolerance: the frequency range 1..4500 MHz is taken exactly as given.
		assertArrayEquals(new double[] { 1, 4500 }, MainActivity.iFreq, 0);
		// the factory calibration came from the device's flash: term 0 of point 0 (1 MHz)
		assertTrue(app.getCaliData().GetFlag());
		// Compares the real part of error term 0 at point 0 with the analyzer's term for 1 MHz,
		// within 1e-6.
		assertEquals(analyzer.errorTerms(1)[0][0], app.getCaliData().GetErr(0, 0).getRealPart(), 1e-6);

		// the next start takes the calibration from the flash.dat this one cached, and writes
		// Setting.xml again whole, with decimal points under a locale that writes commas
		Locale locale = Locale.getDefault();
		// Under this locale, default number formatting writes 1,000000. The finally restores the
		// default locale even if start fails, so later tests are not affected.
		Locale.setDefault(Locale.GERMANY);
		try {
			start(null);
		} finally {
			Locale.setDefault(locale);
		}
		String setting = new String(Files.readAllBytes(new File(MainActivity.sdcardPath, "sitehawk/Setting.xml").toPath()));
		// The file text is the assertion message, so a failure shows what was written.
		assertTrue(setting, setting.contains("<Slope>1.000000</Slope>") && setting.contains("<Distance>true</Distance>"));
		assertEquals(1, SWRChart.scanparams.start_freq, 0);
		assertEquals(4500, SWRChart.scanparams.stop_freq, 0);
		// The last point's index is scan_point - 1.
		int last = SWRChart.scanparams.scan_point - 1;
		double[] g = analyzer.reflection(freqAt(last));
		assertEquals(20 * Math.log10(Math.hypot(g[0], g[1])),
				main.mChartView.GetXYChartDataset().getSeries()[0].getY(last), 0.05);
	}
}
