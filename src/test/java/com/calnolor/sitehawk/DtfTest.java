/*
 * Puts a 100 ohm load at the end of a 3 m cable with velocity 0.8 and sets up the DTF view from
 * the DTF menu. It checks that the return-loss peak sits near 3 m at |Γ| = 1/3, and that cable
 * loss raises the peak by the loss there and back. It then drives the cable list: it adds a cable,
 * edits its velocity, saves the list to an .ini and picks the cable, which rescales the distances.
 * It deletes the cable and recalls the saved list. Last, it saves a state and loads it back, and
 * the stored memory curve must match the live trace.
 */
package com.calnolor.sitehawk;

import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.ListView;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.chart.SWRChart;

import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * J6 DTF: unit, velocity, stop distance, cable loss and window from the DTF menu; the fault shows at
 * the cable's end. The cable list: a cable added, edited, saved to an .ini, picked, deleted, recalled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class DtfTest extends AppRun {
	/**
	 * The series shown for trace 1, shared by peak() and fault() so they read the current sweep.
	 */
	private XYSeries trace;

	@Test
	public void theCablesEndShowsWhereItIs() throws Exception {
		System.setProperty("analyzer.cable.length", "3"); // 100 ohm at the end of 3 m, velocity 0.8
		start(null);
		trace = main.mChartView.GetXYChartDataset().getSeries()[0];
		pickStyle(0, Trace.TraceStyle.DTF_RETURN_LOSS);
		option(R.id.item9);
		row(0); // unit
		row(0); // m
		assertEquals(DTF.UNIT.DTF_M, SWRChart.dtfparams.unit);
		row(4); // velocity
		enter("0.8");
		row(2); // stop distance
		// A 5 m stop keeps the 3 m fault inside the span.
		enter("5");
		assertEquals(5, SWRChart.dtfparams.unitset[DTF.UNIT.DTF_M.ordinal()].stop, 1e-9);
		sweep();
		// The peak must fall within 0.2 m of the cable's 3 m length.
		assertEquals(3, fault(), 0.2);
		double level = trace.getY(peak());
		// 20·log10(1/3) is about -9.54 dB, the return loss of 100 ohm against 50 ohm.
		assertEquals(20 * Math.log10(1 / 3.0), level, 0.5); // |G| = 1/3 at the load

		// 0.1 dB/m over 3 m out and 3 m back is 0.6 dB, which is added to the peak level.
		row(5); // cable loss, 0.1 dB/m: the 3 m there and back are made up
		enter("0.1");
		sweep();
		assertEquals(level + 0.6, trace.getY(peak()), 0.05);
		row(3); // window
		row(0); // minimum
		// The minimum window is stored as winparam 0.
		assertEquals(0, SWRChart.dtfparams.winparam);

		// the cable list: add a cable of velocity 0.7, save the list, pick the cable
		row(6);
		Dialog cables = ShadowDialog.getLatestDialog();
		ListView list = (ListView) cables.findViewById(R.id.lvCalist);
		cables.findViewById(R.id.btnCableAdd).performClick();
		// The list count must equal the list model size, and the new cable is the last row, n - 1.
		int n = list.getCount();
		assertEquals(n, DTF.mCableList.size());
		// The first touch only selects the row; a second touch on the same cell opens its editor.
		touch(list, n - 1, R.id.cvelocity); // selects the new row
		touch(list, n - 1, R.id.cvelocity); // edits its velocity
		enter("0.7");
		assertEquals(0.7, DTF.mCableList.get(n - 1).getVelocity(), 1e-9);
		cables.findViewById(R.id.btnCableSave).performClick();
		run(50);
		file("mine");
		List<String> ini = Files.readAllLines(new File(MainActivity.sdcardPath, "sitehawk/mine.ini").toPath());
		assertEquals("[CableList] Version=1 CableCount=" + n, ini.get(1));
		assertEquals("Velocity" + n + "=0.7", ini.get(ini.size() - 3));
		cables.findViewById(R.id.btnCableOk).performClick();
		run(50);
		// OK applies the picked cable: its velocity 0.7, and a loss of 0 that replaces the 0.1 set
		// above.
		assertEquals(0.7, SWRChart.dtfparams.velocity, 1e-9);
		assertEquals(0, SWRChart.dtfparams.cable_loss, 1e-9);
		sweep(); // distances now read for velocity 0.7
		// The display now assumes velocity 0.7, so the physical 3 m at 0.8 reads as 3 × 0.7 / 0.8
		// = 2.625 m.
		assertEquals(3 * 0.7 / 0.8, fault(), 0.2);

		// delete the cable, then recall the saved list
		row(6);
		cables = ShadowDialog.getLatestDialog();
		cables.findViewById(R.id.btnCableDel).performClick();
		run(50);
		// Delete removes the selected cable, the one added above, leaving n - 1.
		assertEquals(n - 1, DTF.mCableList.size());
		row(6);
		cables = ShadowDialog.getLatestDialog();
		cables.findViewById(R.id.btnCableRecall).performClick();
		run(50);
		file("mine");
		// Recalling mine.ini brings back all n cables, in both the list model and the shown list.
		assertEquals(n, DTF.mCableList.size());
		assertEquals(n, ((ListView) cables.findViewById(R.id.lvCalist)).getCount());

		// a state saved and loaded back shows its trace as the memory curve: the same distance response
		saveLoad();
		row(0); // .sta
		row(1); // save
		file("dtf");
		row(2); // load
		file("dtf");
		sweep();
		// Series 4 is read as the memory curve that the loaded state brings, and it must follow
		// the live trace within 0.1 at every point.
		XYSeries memory = main.mChartView.GetXYChartDataset().getSeries()[4];
		for (int i = 0; i < trace.getItemCount(); i++)
			assertEquals(trace.getY(i), memory.getY(i), 0.1);
	}

	private int peak() {
		// Searches the whole trace, from index 0 to the last point.
		return peak(trace, 0, trace.getItemCount() - 1);
	}

	/** Where the trace peaks, in m. */
	private double fault() {
		DTF.UnitSet m = SWRChart.dtfparams.unitset[DTF.UNIT.DTF_M.ordinal()];
		// Maps the peak index linearly onto the span; for example, start 0, stop 5 and 501 points
		// put index 300 at 0 + 300 × 5 / 500 = 3 m.
		return m.start + peak() * (m.stop - m.start) / (trace.getItemCount() - 1);
	}

	/** Touches a cell of row pos of the cable list, scrolled into view. */
	private static void touch(ListView list, int pos, int cell) throws InterruptedException {
		// Sends only an ACTION_DOWN at (1, 1) in the cell; the pause after it lets the row's
		// handlers run.
		rowView(list, pos).findViewById(cell).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		run(50);
	}
}
