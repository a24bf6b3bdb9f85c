/*
 * Tests three dialogs against files under SWRFile.filePath. In the first test, FileDialog saves
 * the cable list, a cable is added, and the same name is picked from the list. The file must keep
 * its old count until the replace prompt is confirmed. The second test builds FileTypeDlg as an
 * activity, so it only lists user files and deletes just the checked ones. The third test sets a
 * colour in ColorEditorDialog through its hue, saturation and value bars, and checks that the
 * colour reaches both the trace and the chart renderer.
 */
package com.calnolor.sitehawk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.base.CableParameter;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.SWRFile;
import com.calnolor.sitehawk.chart.SWRChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 7: FileDialog (name picked from the list, replace prompt), FileTypeDlg (delete user files), ColorEditorDialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class DialogsTest extends AppRun {

	@Test
	public void fileMadeAgainFromTheListIsReplacedOnlyWhenConfirmed() throws Exception {
		start(null);
		// The first save creates cables.ini, so the later save of the same name hits an existing
		// file.
		new FileDialog(main, ".ini", true).show();
		file("cables");
		File ini = new File(SWRFile.filePath, "cables.ini");
		int n = DTF.mCableList.size();
		// The added cable makes the list one longer, so the line `CableCount=` tells the old file
		// from the rewritten one.
		DTF.mCableList.add(new CableParameter("Extra", n + 1, 0.7, 0.1, 1000));

		Dialog save = new FileDialog(main, ".ini", true);
		save.show();
		run(50);
		ListView files = (ListView) save.findViewById(R.id.lv_files);
		int pos = 0;
		// Finds the list position holding cables.ini, so the click below picks the name from the
		// list instead of typing it.
		while (!"cables.ini".equals(files.getItemAtPosition(pos)))
			pos++;
		files.performItemClick(files.getChildAt(pos), pos, pos); // the name comes from the list
		save.findViewById(R.id.bt_saveFile).performClick();
		run(50);
		Dialog ask = ShadowDialog.getLatestDialog(); // the file exists: asks before replacing
		assertTrue(Files.readAllLines(ini.toPath()).get(1).endsWith("CableCount=" + n));
		ask.findViewById(R.id.btnConfirmFile).performClick();
		run(50);
		// After confirming, the same line ends with n + 1.
		assertTrue(Files.readAllLines(ini.toPath()).get(1).endsWith("CableCount=" + (n + 1)));
	}

	@Test
	public void fileTypeDlgDeletesThePickedFilesOnly() throws Exception {
		// External storage is reported mounted, so the dialog lists files from the directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(SWRFile.filePath);
		dir.mkdirs();
		// Emptying the directory makes the grid counts below exact.
		for (File f : dir.listFiles()) // what other tests of this class left
			f.delete();
		for (String n : new String[] { "a.sta", "b.csv", "c.png", "CableList.ini" })
			assertTrue(new File(dir, n).createNewFile());
		FileTypeDlg dlg = Robolectric.buildActivity(FileTypeDlg.class).setup().get();
		GridView grid = (GridView) dlg.findViewById(R.id.girdview);
		// Four files exist, but CableList.ini is left out, so the grid shows 3.
		assertEquals(3, grid.getCount()); // the .ini is not a user file

		dlg.findViewById(R.id.selectall).performClick();
		run(50);
		// After select all, toggling the second cell's checkbox unchecks b.csv, which assumes the
		// grid lists a, b, c in that order.
		grid.getChildAt(1).findViewById(R.id.item_cb).performClick(); // keep b.csv
		dlg.findViewById(R.id.deletefile).performClick();
		run(50);
		assertFalse(new File(dir, "a.sta").exists());
		assertFalse(new File(dir, "c.png").exists());
		assertTrue(new File(dir, "b.csv").exists());
		assertTrue(new File(dir, "CableList.ini").exists());
		// Only b.csv is left in the grid after the delete.
		assertEquals(1, grid.getCount());
	}

	@Test
	public void colourPickedInTheEditorBecomesTheTraceColour() throws Exception {
		start(null);
		// The trace's alpha byte is kept apart because the editor's pick is expected to change
		// only the RGB part.
		int alpha = SWRChart.traces[1].color & 0xFF000000;
		SystemDialog settings = new SystemDialog(main);
		settings.show();
		LinearLayout rows = (LinearLayout) settings.findViewById(R.id.lltracecolors);
		((LinearLayout) rows.getChildAt(1)).getChildAt(2).performClick(); // edit trace 2
		run(50);
		AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) editor.findViewById(R.id.ambilwarna_viewHue)).setProgress(240);
		((SeekBar) editor.findViewById(R.id.ambilwarna_viewSat)).setProgress(100);
		((SeekBar) editor.findViewById(R.id.ambilwarna_viewVal)).setProgress(100);
		editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(50);
		settings.findViewById(R.id.btnSysOk).performClick();
		run(50);
		// & binds tighter than |, so the expected value is alpha | 0x0000FF: the old alpha with
		// blue RGB.
		assertEquals(alpha | Color.BLUE & 0xFFFFFF, SWRChart.traces[1].color);
		// The renderer of series 1 must carry the same colour once the settings dialog's OK
		// applies it.
		assertEquals(SWRChart.traces[1].color, main.mChartView.GetRenderer().getSeriesRendererAt(1).getColor());
	}
}
