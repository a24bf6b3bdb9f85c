/*
 * Places a marker, then saves CableList.ini and default.cst twice: once from the shutdown
 * broadcast and once from the exit dialog's OK button. The files are deleted in between, so the
 * second check proves the exit path writes them itself. A freshly set-up activity must then show
 * the same single marker at the same frequency.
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * J12 Exit and persistence: the shutdown broadcast and the exit dialog save the cable list and
 * default.cst; the next start restores them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class PersistenceTest extends AppRun {

	@Test
	public void exitSavesAndTheNextStartRestores() throws Exception {
		start(null);
		option(R.id.item6);
		row(0); // a marker, to be restored
		// Recorded so it can be compared after the restart.
		double freq = SWRChart.traces[0].markers.GetMarkerAt(0).freq;
		File dir = new File(MainActivity.sdcardPath, "sitehawk");
		File cables = new File(dir, "CableList.ini"), state = new File(dir, "default.cst");

		main.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN)); // the shutdown broadcast saves both
		// Gives the broadcast time to write both files.
		run(100);
		assertTrue(cables.length() > 0 && state.length() > 0);
		// Deleted so the exit path has to write them again.
		cables.delete();
		state.delete();

		// Back opens the exit dialog rather than closing the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.Exit), ((TextView) exit.findViewById(R.id.dlgtitle)).getText().toString());
		// ExitGuard turns the exit into a SecurityException. Reaching fail() means the app never
		// tried to exit.
		try (ExitGuard guard = new ExitGuard()) { // the app ends the process; the test goes on
			exit.findViewById(R.id.btnappok).performClick();
			fail("the app did not exit");
		} catch (SecurityException expected) {
		}
		assertTrue(cables.length() > 0 && state.length() > 0);

		// A new activity with an empty intent starts normally and loads default.cst.
		main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		assertEquals(1, SWRChart.traces[0].markers.GetMarkerCount());
		assertEquals(freq, SWRChart.traces[0].markers.GetMarkerAt(0).freq, 1e-9);
	}
}
