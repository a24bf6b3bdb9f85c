/*
 * Exercises the marker menu and the marker legend of the main screen through the AppRun helpers.
 * The first test is one ordered session on trace 0's Markers, read from the static
 * SWRChart.traces, so every assertion sees what the menu just did. It covers position, stepping,
 * search and peak, then delta, deletion and stepping in DTF feet. The second test turns on math
 * memory and checks that each readout row carries the unit of the current trace style and never "
 * dB". The phase column should appear for the memory.
 */
package com.calnolor.sitehawk;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.Marker;
import com.calnolor.sitehawk.base.Markers;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.chart.SWRChart;

import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J3 Markers: add one, type its position, step it right, read it, search the maximum; then the
 * peak between two markers and the delta readout against the selected one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class MarkerTest extends AppRun {

	@Test
	public void anAddedMarkerReadsTheTraceWhereItIsPutAndFindsTheMaximum() throws Exception {
		start(null);
		option(R.id.item6);
		row(0); // add
		// m stays the first marker throughout, even after others are added and selected.
		Markers markers = SWRChart.traces[0].markers;
		Marker m = markers.GetMarkerAt(0);
		row(2); // position
		enter("2000");
		assertEquals(2000, m.freq, 1e-6);
		row(3); // step
		enter("10");
		row(5); // right
		// Worked example: typed 2000, then one step of 10 to the right, gives 2010.
		assertEquals(2010, m.freq, 1e-6);
		sweep();
		XYSeries trace = main.mChartView.GetXYChartDataset().getSeries()[0];
		// Nearest point to 2010 MHz on the uniform grid. Example: a 1000 MHz start and a 10 MHz
		// spacing give k = round(1010 / 10) = 101.
		int k = (int) Math.round((2010 - freqAt(0)) / (freqAt(1) - freqAt(0)));
		// The marker's value must equal the trace point exactly, so it reads the nearest point
		// rather than interpolating.
		assertEquals(trace.getY(k), m.value, 1e-9);
		LinearLayout legend = (LinearLayout) main.findViewById(R.id.lllegendmarkers);
		assertEquals(1, legend.getChildCount());
		assertEquals(MainActivity.GetDoubleStr(m.value, 4) + " dB", readout(legend, 0));

		row(6); // search max
		// peak() from AppRun gives the index of the highest point over the whole trace, and the
		// marker must move to that point's frequency.
		assertEquals(freqAt(peak(trace, 0, trace.getItemCount() - 1)), m.freq, 1e-6);

		// peak: markers 1 and 2 bound the search, marker 3 takes the highest point between them
		row(2);
		// The first marker is moved to 1000; row(0) then adds a second marker, moved to 3000, and
		// a third that the peak step places.
		enter("1000");
		row(0);
		row(2);
		enter("3000");
		row(0);
		row(10); // peak
		row(0); // between M1 and M2 to M3
		// point() turns the bounds 1000 and 3000 into indices by truncation.
		assertEquals(freqAt(peak(trace, point(1000), point(3000))), markers.GetMarkerAt(2).freq, 1e-6);

		// delta: the other markers read against the selected one (marker 3)
		ShadowDialog.getLatestDialog().dismiss();
		row(8);
		sweep();
		// In delta mode, marker 1's readout is its value minus that of marker 3, the selected one.
		assertEquals(MainActivity.GetDoubleStr(m.value - markers.GetMarkerAt(2).value, 4) + " dB", readout(legend, 0));

		// down to one marker from a menu opened while Move Delta names a pair, delta goes off
		row(9); // the reference moves on
		row(1); // a marker deleted
		row(9);
		option(R.id.item6);
		row(1);
		// Two deletions leave one marker; with no pair left, deltaMarker must be false.
		assertEquals(1, markers.GetMarkerCount());
		assertFalse(SWRChart.traces[0].deltaMarker);

		// on a DTF trace in feet the marker steps in feet: 5 ft left of 8 ft is 3 ft
		ShadowDialog.getLatestDialog().dismiss();
		pickStyle(0, Trace.TraceStyle.DTF_SWR);
		option(R.id.item9);
		row(0); // unit
		row(1); // ft
		option(R.id.item6);
		row(3); // step
		enter("5");
		DTF dtf = SWRChart.dtfparams;
		double start = SWRChart.scanparams.start_freq, stop = SWRChart.scanparams.stop_freq;
		Marker selected = markers.GetSelected();
		// The selected marker is placed at 8 ft by converting to frequency directly, bypassing the
		// menu.
		selected.freq = dtf.DistFtToFreq(8, start, stop);
		row(4); // left
		// Stepping left by 5 in feet: 8 - 5 = 3 ft, checked back in feet.
		assertEquals(3, dtf.FreqToDistFt(selected.freq, start, stop), 1e-6);
	}

	@Test
	public void everyReadoutRowKeepsItsStylesUnitAndShowsTheMemory() throws Exception {
		setting("<Phase>true</Phase>"); // a unit set up for phase
		start(null);
		option(R.id.item6);
		row(0); // add
		row(2);
		enter("1000");
		row(0); // a second marker, selected: the first reads against it in delta rows
		row(2);
		enter("2000");
		option(R.id.item12);
		// On a Bluetooth unit the first row of this menu is the Bluetooth switch, so the data row
		// moves down one.
		row(app.isbBluetooth() ? 1 : 0); // data
		row(1); // math on: the next sweep is stored
		// Math memory is stored on the next sweep, which clears bNeedSaveMeasData.
		until("the memory is stored", () -> !SWRChart.datactrl.bNeedSaveMeasData);
		LinearLayout legend = (LinearLayout) main.findViewById(R.id.lllegendmarkers);
		Trace.TraceStyle[] styles = { Trace.TraceStyle.SMITH, Trace.TraceStyle.SPECTRUM, Trace.TraceStyle.SWR };
		// Units pair with styles by index. SWR's unit is empty, so its endsWith check always
		// passes.
		String[] units = { "Ω", " dBm", "" };
		// Only Smith and spectrum are checked while no memory is shown.
		for (int k = 0; k < 2; k++) {
			pickStyle(0, styles[k]);
			main.ShowMarkers(0); // rows of absolute values
			assertTrue(readout(legend, 0).endsWith(units[k]));
			main.RefreshMarkers(0); // the selected marker's row
			assertTrue(readout(legend, 1).endsWith(units[k]));
		}

		// Set on the static field directly instead of loading a memory file.
		MainActivity.showMemTrace = true; // the stored memory shown beside the trace, as after a load
		for (int k = 0; k < 3; k++) {
			pickStyle(0, styles[k]);
			main.ShowMarkers(0);
			// With memory shown, the row must still carry the style's unit and never fall back to
			// " dB".
			assertTrue(readout(legend, 0).endsWith(units[k]) && !readout(legend, 0).endsWith(" dB"));
			main.RefreshMarkers(0);
			assertTrue(readout(legend, 1).endsWith(units[k]) && !readout(legend, 1).endsWith(" dB"));
		}
		// The delta row's frequency is 1000 - 2000 = -1000 MHz against the selected second marker.
		assertEquals(MainActivity.GetDoubleStr(-1000, 4) + " MHz", text(legend, 0, R.id.tv_one)); // the delta row

		pickStyle(0, Trace.TraceStyle.PHASE); // the memory's phase column shows
		main.ShowMarkers(0);
		main.RefreshMarkerValuesUI();
		assertEquals(View.VISIBLE, legend.getChildAt(0).findViewById(R.id.tv_five).getVisibility());
		main.RefreshMarkerSelectedUI();
		assertTrue(text(legend, 0, R.id.tv_five).endsWith(" °"));
		assertEquals(View.VISIBLE, legend.getChildAt(0).findViewById(R.id.tv_five).getVisibility());
	}

	/** The point the peak search starts or stops at for a marker at f MHz. */
	private static int point(double f) {
		// Truncates, so a frequency between points maps to the lower one. Example: a 1000..3000
		// MHz span with 201 points maps f = 2000 to (1000 × 200) / 2000 = 100.
		return (int) ((f - freqAt(0)) * (SWRChart.scanparams.scan_point - 1) / (SWRChart.scanparams.stop_freq - SWRChart.scanparams.start_freq));
	}

	private static String readout(LinearLayout legend, int row) {
		return text(legend, row, R.id.tv_two);
	}

	private static String text(LinearLayout legend, int row, int cell) {
		// Cells are looked up by id inside the legend row at that position.
		return ((TextView) legend.getChildAt(row).findViewById(cell)).getText().toString();
	}
}
