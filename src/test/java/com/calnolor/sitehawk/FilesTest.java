package com.calnolor.sitehawk;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.chart.SWRChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J10 Files: save a state and a CSV, load the state back (file bar), and the camera button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class FilesTest extends AppRun {
	private final File dir = new File(MainActivity.sdcardPath, "sitehawk");

	@Test
	public void stateAndCsvSavedStateLoadedAndAScreenShot() throws Exception {
		start(null);
		option(R.id.item12);
		row(app.isbBluetooth() ? 4 : 3); // save/load
		row(1); // save state and calibration (.cst)
		name("job");
		assertTrue(new File(dir, "job.cst").length() > 0);
		row(5); // csv
		name("job");
		List<String> csv = Files.readAllLines(new File(dir, "job.csv").toPath());
		assertTrue(csv.get(0).endsWith(",24050600450001"));
		assertEquals(SWRChart.scanparams.scan_point + 1, csv.size());

		SWRChart.traces[0].markers.AddMarker(2000); // changed after the save
		row(2); // load state
		name("job");
		assertEquals(0, SWRChart.traces[0].markers.GetMarkerCount());
		LinearLayout bar = (LinearLayout) main.findViewById(R.id.fileName);
		assertEquals(View.VISIBLE, bar.getVisibility());
		((LinearLayout) bar.getChildAt(0)).getChildAt(0).performClick(); // close the file bar
		run(50);
		assertEquals(View.GONE, bar.getVisibility());

		option(R.id.item12);
		row(app.isbBluetooth() ? 5 : 4); // camera
		File[] shots = dir.listFiles((d, n) -> n.endsWith(".png"));
		assertEquals(1, shots.length);
		assertTrue(shots[0].length() > 0);
	}

	private void name(String name) throws InterruptedException {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_FileName)).setText(name);
		d.findViewById(R.id.bt_saveFile).performClick();
		run(50);
	}
}
