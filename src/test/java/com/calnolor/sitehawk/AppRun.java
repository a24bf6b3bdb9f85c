/*
 * Base for the app's Robolectric tests. It boots the splash with the Analyzer attached and storage
 * mounted, follows the intent the splash starts into MainActivity, and then drives the screen by
 * calling the same handlers a tap would. Background threads really run, so every step ends in run,
 * which alternates real sleeps with idling the main looper. until polls a condition that way for
 * up to a minute. The popup and dialog helpers find the topmost shown Dialog through ShadowDialog,
 * and track is a static side result of popup that row reads right after.
 */
package com.calnolor.sitehawk;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calnolor.sitehawk.analyzer.Analyzer;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.chart.SWRChart;

import org.achartengine.model.XYSeries;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does for the tests of MainActivity's jobs: the splash with the analyzer
 * stand-in plugged in, on into MainActivity, then its options items, popup rows and input dialog.
 */
abstract class AppRun {
	protected SiteHawkApplication app;
	protected Analyzer analyzer;
	protected MainActivity main;

	/** Starts the app and waits for a full sweep. */
	protected void start(Intent extras) throws Exception {
		open(extras);
		sweep();
	}

	/** Starts the app: the splash (extras as another app passes them, or null), then MainActivity. */
	protected void open(Intent extras) throws Exception {
		// setup takes MainActivity through create, start and resume with the intent the splash
		// started.
		main = Robolectric.buildActivity(MainActivity.class, next(splash(extras))).setup().get();
	}

	/** Opens the splash with the analyzer stand-in plugged in and external storage mounted. */
	protected StartActivity splash(Intent extras) {
		app = (SiteHawkApplication) RuntimeEnvironment.getApplication();
		// The storage state is set before the splash is built, so the splash finds external
		// storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		analyzer = Analyzer.attach(app);
		return Robolectric.buildActivity(StartActivity.class, extras).setup().get();
	}

	/** Writes the unit's Setting.xml, which the next start reads: elements such as "<Phase>true</Phase>". */
	static void setting(String elements) throws IOException {
		File dir = new File(MainActivity.sdcardPath, "sitehawk");
		dir.mkdirs();
		// Replaces any earlier Setting.xml. The elements are wrapped in one Setting root, the flat
		// shape ParseXmlService reads.
		Files.write(new File(dir, "Setting.xml").toPath(), ("<Setting version=\"1\">" + elements + "</Setting>").getBytes());
	}

	/** Waits for the activity the splash starts when it is done. */
	static Intent next(StartActivity splash) throws InterruptedException {
		Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so it is kept in a one-slot array
		// that the lambda can write.
		until("the splash moves on", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Lets background threads run for real time while the main looper keeps up. */
	static void run(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			// idleFor advances the main looper's clock and runs whatever falls due, while sleep
			// gives background threads real time. The final idle runs anything left over.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void until(String what, BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each 20 ms step, so a condition that is already true
		// returns at once. After 60 s the assert fails with the given text.
		for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean(); run(20))
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
	}

	/** Waits until a sweep that starts after this call has been drawn. */
	void sweep() throws InterruptedException {
		long t0 = main.chart.scanTime;
		// Two changes of scanTime are needed: the first marks a sweep starting after t0 was read,
		// the second marks its end. A sweep already running at the call is therefore not counted.
		until("a sweep starts", () -> main.chart.scanTime != t0);
		long t1 = main.chart.scanTime;
		until("the sweep ends", () -> main.chart.scanTime != t1);
		run(50);
		// the screen shows the new trace: the chart draws (marker readouts, limit, auto scale)
		main.mChartView.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
		run(50);
	}

	/** Taps an options-menu item (the action bar's icons). */
	void option(int itemId) throws InterruptedException {
		// The item is looked up in the menu the activity created and passed straight to the
		// handler, with no view tap.
		main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(itemId));
		run(50);
	}

	/** Taps row pos of the popup on top (an item of the icon bar for the horizontal ones). */
	void row(int pos) throws InterruptedException {
		ListView list = popup();
		// Fails with "no popup" only when neither a list nor an icon bar was found; popup sets
		// track as it searches.
		assertNotNull("no popup", list != null ? list : track);
		if (list != null) {
			list.performItemClick(rowView(list, pos), pos, list.getItemIdAtPosition(pos));
		} else {
			// Only clickable children are counted, so pos 0 is the first clickable icon and
			// anything not clickable in between is skipped.
			int k = -1;
			for (int i = 0; i < track.getChildCount(); i++)
				if (track.getChildAt(i).isClickable() && ++k == pos)
					track.getChildAt(i).performClick();
		}
		run(50);
	}

	/** Text of row pos of the popup on top. */
	static String popupText(int pos) {
		// The row's second child holds the text.
		return ((android.widget.TextView) ((ViewGroup) rowView(popup(), pos)).getChildAt(1)).getText().toString();
	}

	/** Row pos of a list in a window, laid out as on the screen and scrolled into view. */
	static View rowView(ListView list, int pos) {
		layout(list);
		int first = list.getFirstVisiblePosition();
		// A row outside the laid-out window is brought in by selecting it, removing the rows and
		// laying out again. The removal is needed because layout returns early while rows exist.
		if (pos < first || pos >= first + list.getChildCount()) { // a row off the screen: scroll to it
			list.setSelection(pos);
			list.removeAllViewsInLayout();
			layout(list);
		}
		// Child indexes count from the first visible row: with the first visible row at 5, pos 7
		// is child 2.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** Taps the style label of trace (0 = trace 1) in the trace legend and picks the style. */
	void pickStyle(int trace, Trace.TraceStyle style) throws InterruptedException {
		((LinearLayout) ((LinearLayout) main.findViewById(R.id.llexternaltraces)).getChildAt(trace)).getChildAt(2).performClick();
		// The popup row picked is the style's ordinal, so the style list must keep the enum's
		// order.
		row(style.ordinal());
	}

	/** Opens More, then its save/load list (one row further down on a unit with Bluetooth). */
	void saveLoad() throws InterruptedException {
		option(R.id.item12);
		row(app.isbBluetooth() ? 4 : 3);
	}

	/** Types a value into the input dialog on top and presses Enter. */
	void enter(String value) throws InterruptedException {
		// Works on the last dialog shown, so the input dialog must be the newest one.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.value)).setText(value);
		d.findViewById(R.id.buttonEnter).performClick();
		run(50);
	}

	/** Types a file name into the file dialog on top and presses its Save/Load button. */
	void file(String name) throws InterruptedException {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_FileName)).setText(name);
		d.findViewById(R.id.bt_saveFile).performClick();
		run(50);
	}

	/** Lays the list's window out as on the screen, so that its rows exist. */
	private static void layout(View v) {
		if (((ViewGroup) v).getChildCount() > 0)
			return;
		View root = v.getRootView();
		// AT_MOST 480 by 800 lets the window size itself to its content within a portrait screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
	}

	/**
	 * Set by popup as a second result: the icon bar's R.id.tracks group when the top popup has no
	 * list.
	 */
	private static ViewGroup track;

	/** The list of the popup showing on top; null (and track set) when that popup is an icon bar. */
	static ListView popup() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		track = null;
		// Searches from the newest shown dialog down and skips closed ones. The first one holding
		// a ListView wins, and one holding R.id.tracks ends the search with track set.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (!shown.get(i).isShowing())
				continue;
			View root = shown.get(i).getWindow().getDecorView();
			ListView l = list(root);
			if (l != null)
				return l;
			track = (ViewGroup) root.findViewById(R.id.tracks);
			if (track != null)
				return null;
		}
		return null;
	}

	private static ListView list(View v) {
		// Depth-first, so the first ListView in child order is returned.
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = list(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** Puts another load (ohms) on the analyzer stand-in's port, as swapping a standard by hand. */
	void load(String ohms) {
		// The property stays set for the rest of the JVM, not only for the Analyzer built here.
		System.setProperty("analyzer.load", ohms);
		analyzer = new Analyzer();
		analyzer.plugIn(app);
	}

	/** The point of trace's highest y from point from to point to. */
	static int peak(XYSeries trace, int from, int to) {
		int peak = from;
		// Ties keep the earliest point because the comparison is strict: y values 1, 3, 3 over
		// points 0 to 2 give 1. With from past to, from comes back.
		for (int i = from; i <= to; i++)
			if (trace.getY(i) > trace.getY(peak))
				peak = i;
		return peak;
	}

	/** The broadcast the app sent with this action, or null. */
	Intent sent(String action) {
		// Returns the first match in the shadow's list of sent broadcasts.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction()))
				return i;
		return null;
	}

	static double freqAt(int i) {
		// Spaces scan_point points evenly from start_freq to stop_freq, with point 0 at start and
		// point scan_point-1 at stop. For 100 to 200 over 101 points, point 50 is 150.
		return SWRChart.scanparams.start_freq
				+ i * (SWRChart.scanparams.stop_freq - SWRChart.scanparams.start_freq) / (SWRChart.scanparams.scan_point - 1);
	}

	/** Blocks System.exit, which the app calls when it is done, and notes the try; close() lifts it. */
	@SuppressWarnings("removal")
	static final class ExitGuard extends SecurityManager implements AutoCloseable {
		volatile boolean exited;

		ExitGuard() {
			// Installed as soon as it is built; use it in try-with-resources so close removes it.
			System.setSecurityManager(this);
		}

		@Override
		public void checkExit(int status) {
			exited = true;
			// Throwing stops the exit and lets the test go on, and exited records that an exit was
			// tried.
			throw new SecurityException("exit " + status);
		}

		@Override
		public void checkPermission(java.security.Permission perm) {
		}

		@Override
		public void close() {
			System.setSecurityManager(null);
		}
	}
}
