/*
 * Drives the file menu on a shadowed analyzer and checks each file written under sitehawk on the
 * sdcard path. These are a .sta state, .csv, .s1p, .png and .jpeg with and without inverted
 * colours, a .png with a site-name band, and an .XML holding the scale, marker, limit, time, GPS
 * fix and site name. The test saves a state with two traces and then changes the app. Loading the
 * state back must restore the trace count and drop the later marker, and the file bar must show
 * and close. It also covers the delete-files activity, the camera button, impedance CSV
 * frequencies, and DTF CSV distances under a comma-decimal locale. g, the expected reflection at
 * the middle point, ties the exports to the analyzer's values.
 */
package com.calnolor.sitehawk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.inputmethodservice.KeyboardView;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.base.SWRFile;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.chart.SWRChart;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10 Files, all from the file menu: a state saved and loaded back (file bar), the exports (.csv,
 * .s1p, .XML, .png, .jpeg) with inverted or plain colours and the site name, delete user files, and
 * the camera button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class FilesTest extends AppRun {
	private final File dir = new File(MainActivity.sdcardPath, "sitehawk");

	@Test
	public void stateSavedAndLoadedAndEachExportWritten() throws Exception {
		start(null);
		// mid is the middle sample, the one checked in each export.
		int points = SWRChart.scanparams.scan_point, mid = points / 2;
		// The shadow analyzer's reflection at that frequency, as real part g[0] and imaginary part
		// g[1].
		double[] g = analyzer.reflection(freqAt(mid));
		saveLoad();
		row(0); // the save type: state alone (.sta) instead of state and calibration (.cst)
		// Two traces are shown only while saving and then set back to one, so a trace count of 2
		// after loading can only come from the file.
		main.getActionBar().setSelectedNavigationItem(1); // saved with 2 traces
		run(100);
		row(1); // save state
		file("job");
		main.getActionBar().setSelectedNavigationItem(0);
		run(100);
		assertTrue(new File(dir, "job.sta").length() > 0);
		row(5); // csv
		file("job");
		List<String> csv = Files.readAllLines(new File(dir, "job.csv").toPath());
		assertTrue(csv.get(0).endsWith(",24050600450001"));
		// One header line plus one row per point.
		assertEquals(points + 1, csv.size());
		row(4); // s1p: a header, then Hz, re and im of each point
		file("job");
		List<String> s1p = Files.readAllLines(new File(dir, "job.s1p").toPath());
		// The Touchstone option line: frequency in Hz, S parameters, real/imaginary format, 50 ohm
		// reference.
		assertEquals("# Hz S RI R 50", s1p.get(5));
		assertEquals(6 + points, s1p.size());
		String[] cols = s1p.get(6 + mid).trim().split("\\s+");
		// The frequency is compared after multiplying by 1e6, as the export is in Hz; the
		// tolerance is 1 Hz.
		assertEquals(freqAt(mid) * 1e6, Double.parseDouble(cols[0]), 1);
		assertEquals(g[0], Double.parseDouble(cols[1]), 1e-4);
		assertEquals(g[1], Double.parseDouble(cols[2]), 1e-4);
		SWRChart.swrFile.s1pType = SWRFile.S1pType.S1P_IMPEDANCE; // as a unit with that export picks it
		row(4);
		file("z");
		// The impedance export keeps the same layout, so only the frequency column is checked; the
		// type is then reset to real/imaginary.
		assertEquals(freqAt(mid) * 1e6, Double.parseDouble(Files.readAllLines(new File(dir, "z.s1p").toPath()).get(6 + mid).trim().split("\\s+")[0]), 1);
		SWRChart.swrFile.s1pType = SWRFile.S1pType.S1P_REAL_IMG;
		row(6); // png: the chart, its black background inverted to white
		file("job");
		Bitmap png = BitmapFactory.decodeFile(new File(dir, "job.png").getPath());
		// With inversion on, the chart's black background comes out white at pixel (5, 5).
		assertEquals(0xFFFFFFFF, png.getPixel(5, 5));
		row(9); // invert image: now saved as drawn
		row(7); // jpeg
		file("job");
		Bitmap jpeg = BitmapFactory.decodeFile(new File(dir, "job.jpeg").getPath());
		assertEquals(png.getWidth(), jpeg.getWidth());
		// The JPEG is the same chart, not inverted, so the pixel must be near black; the 0x101010
		// bound allows for compression error.
		assertTrue((jpeg.getPixel(5, 5) & 0xFFFFFF) < 0x101010);
		row(10); // site name: asked for on saving, written in a band under the chart
		row(6);
		file("site");
		Dialog site = ShadowDialog.getLatestDialog();
		site.findViewById(R.id.sitename).performClick();
		type("Tower 7");
		site.findViewById(R.id.btnappok).performClick();
		run(50);
		assertEquals("Tower 7", SWRChart.mSiteName);
		// The site name adds an 80 pixel band under the chart, so the image is 80 rows taller than
		// job.png.
		assertEquals(png.getHeight() + 80, BitmapFactory.decodeFile(new File(dir, "site.png").getPath()).getHeight());

		// the XML holds the trace's scale, marker and lower limit, the time, the GPS fix and the site name
		option(R.id.item7);
		row(1); // max
		enter("5");
		row(2); // min
		enter("-45");
		option(R.id.item6);
		row(0); // add
		row(2); // position
		enter("2250.5");
		option(R.id.item8);
		row(1); // lower
		row(2); // value
		enter("-12");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.1234567);
		fix.setLongitude(11.7654321);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		saveLoad();
		row(8); // XML
		file("job");
		Element xml = new SAXReader().read(new File(dir, "job.XML")).getRootElement();
		// The point count is written as text, hence the string concatenation for the comparison.
		assertEquals("" + points, xml.element("MeasurementConfiguration").elementText("Points"));
		List<Element> items = xml.element("MeasurementData").element("Rawdata").elements("DataItem");
		assertEquals(points, items.size());
		assertEquals(g[1], Double.parseDouble(items.get(mid).elementText("Imag")), 1e-4);
		Element config = xml.element("MeasurementConfiguration"), at = config.element("Location");
		// Only the date part up to the 'T' is compared, not the time of day.
		assertTrue(config.elementText("DateTime").startsWith(new SimpleDateFormat("yyyy-MM-dd'T'").format(new Date())));
		assertEquals("Tower 7 48.1234567 11.7654321", at.elementText("LocationName") + " " + at.elementText("Latitude") + " " + at.elementText("Longitude"));
		Element shown = xml.element("MeasurementData").element("Trace").element("DisplayConfiguration"), limit = shown.element("limit");
		assertEquals("5.0 -45.0", shown.element("Scale").elementText("top") + " " + shown.element("Scale").elementText("bottom"));
		assertEquals("MIN -12.0 false", limit.elementText("LimitType") + " " + limit.elementText("value") + " " + limit.elementText("failflag"));
		assertEquals("2250.5", shown.element("markerlist").element("markeritem").elementText("position"));
		row(11); // delete user files
		// Delete user files starts FileTypeDlg as its own activity.
		assertEquals(FileTypeDlg.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		SWRChart.traces[0].markers.AddMarker(2000); // changed after the save
		row(2); // load state
		file("job");
		// The marker added after the save is gone once the state is loaded, and the two saved
		// traces are back.
		assertEquals(0, SWRChart.traces[0].markers.GetMarkerCount());
		assertEquals(2, SWRChart.trace_count);
		LinearLayout bar = (LinearLayout) main.findViewById(R.id.fileName);
		assertEquals(View.VISIBLE, bar.getVisibility());
		((LinearLayout) bar.getChildAt(0)).getChildAt(0).performClick(); // close the file bar
		run(50);
		assertEquals(View.GONE, bar.getVisibility());

		int pictures = dir.listFiles((d, n) -> n.endsWith(".png")).length;
		option(R.id.item12);
		row(app.isbBluetooth() ? 5 : 4); // camera
		// Cancelling the site-name prompt still saves the picture, under the kept name.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnappcancel).performClick(); // keeps the site name
		run(50);
		assertEquals(pictures + 1, dir.listFiles((d, n) -> n.endsWith(".png")).length);

		// an impedance trace's CSV rows are at the measured frequencies
		pickStyle(0, Trace.TraceStyle.IMPEDANCE);
		sweep();
		saveLoad();
		row(5); // csv
		file("z");
		csv = Files.readAllLines(new File(dir, "z.csv").toPath());
		// The impedance CSV has three header lines, so point mid is at row 3 + mid; its first
		// field is checked in Hz.
		assertEquals(freqAt(mid) * 1e6, Double.parseDouble(csv.get(3 + mid).trim().split("\\s+")[0]), 1);

		// a DTF trace's CSV: its distances run from the start to the stop distance, in a comma locale too
		pickStyle(0, Trace.TraceStyle.DTF_RETURN_LOSS);
		sweep();
		saveLoad();
		Locale locale = Locale.getDefault();
		// The German locale uses a decimal comma; splitting the row on commas only finds the
		// distance if the export writes it with a dot.
		Locale.setDefault(Locale.GERMANY);
		row(5); // csv
		file("dtf");
		// The old locale is restored before any assertion, so other tests keep their number
		// format.
		Locale.setDefault(locale);
		csv = Files.readAllLines(new File(dir, "dtf.csv").toPath());
		// Row `points` is the last point, which must sit at the stop distance of unitset[1].
		assertEquals(SWRChart.dtfparams.unitset[1].stop, Double.parseDouble(csv.get(points).split(",")[0]), 1e-5);
	}

	/** Types text into the keyboard popup on top and presses its Enter key. */
	private static void type(String text) throws Exception {
		Dialog keys = ShadowDialog.getLatestDialog();
		((EditText) keys.findViewById(R.id.etinputnumber)).setText(text);
		// getOnKeyboardActionListener is protected in KeyboardView, so reflection is needed to
		// reach the listener the popup installed.
		Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
		listener.setAccessible(true);
		((KeyboardView.OnKeyboardActionListener) listener.invoke(keys.findViewById(R.id.keyboard_view)))
				.onKey(-4, new int[] { -4 });
		run(50);
	}
}
