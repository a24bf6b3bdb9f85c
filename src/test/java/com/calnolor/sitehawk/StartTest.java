package com.calnolor.sitehawk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.calnolor.sitehawk.analyzer.Analyzer;
import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.chart.SWRChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 Start: the splash waits for the analyzer, takes its identity and calibration, then opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class StartTest {

	@Test
	public void splashReachesMainActivityWithTheAnalyzersModelRangeAndEsn() throws Exception {
		SiteHawkApplication app = (SiteHawkApplication) RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Analyzer analyzer = Analyzer.attach(app); // pid 0x1313, ESN 2405,10,6,45,0,1
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();

		// Back on the splash asks before leaving; Cancel lets the start go on.
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals(splash.getString(R.string.Exit),
				((TextView) exit.findViewById(R.id.dlgtitle)).getText().toString());
		exit.findViewById(R.id.btnappcancel).performClick();
		assertFalse(exit.isShowing());

		Intent next = null;
		for (long end = System.currentTimeMillis() + 60_000; next == null
				&& System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("the splash never moved on", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("SK-4500", app.getStrLabel());
		assertEquals("24050600450001", app.getStrEsn());
		assertArrayEquals(new double[] { 1, 4500 }, MainActivity.iFreq, 0);
		// the factory calibration came from the device's flash: term 0 of point 0 (1 MHz)
		assertTrue(app.getCaliData().GetFlag());
		assertEquals(analyzer.errorTerms(1)[0][0], app.getCaliData().GetErr(0, 0).getRealPart(), 1e-6);

		Robolectric.buildActivity(MainActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, SWRChart.scanparams.start_freq, 0);
		assertEquals(4500, SWRChart.scanparams.stop_freq, 0);
	}
}
