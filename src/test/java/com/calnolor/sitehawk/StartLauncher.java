/*
 * Walks the app from its launcher into MainActivity on a fixed landscape screen. After each step
 * it pauses SWEEPS milliseconds so sweeps from the analyzer shadow reach the chart. Each step goes
 * through the UI a user taps, namely the trace legend's style picker and the value fields in the
 * frequency and DTF strips, using the two private helpers below that wrap the inherited enter and
 * pickStyle. After each visible state, shot draws the whole window to a PNG.
 */
package com.calnolor.sitehawk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.base.Trace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as a user would (not a test; run it with {@code mvn -q test -Dtest=StartLauncher}):
 * the real StartActivity, the launcher, with the analyzer stand-in plugged in and external storage
 * mounted, on an 800x480 landscape screen; it follows the app into MainActivity, lets it sweep for
 * a while (analyzer.run.seconds, default 5), shows the trace as SWR and then, over a 1000 MHz span,
 * as DTF SWR from 0 to 15 m (through the trace legend's style picker and the value fields, as a
 * user would), and saves a PNG of each screen it reaches under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowAnalyzerConnection.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class StartLauncher extends AppRun {
	/**
	 * Milliseconds to run after each step: the analyzer.run.seconds property times 1000, so 5000
	 * by default.
	 */
	private static final long SWEEPS = 1000 * Long.getLong("analyzer.run.seconds", 5);

	@Test
	public void start() throws Exception {
		StartActivity splash = splash(null);
		// The plus sign is added only for a non-negative imaginary part, because a negative one
		// prints its own minus; the result reads like 50+12j or 50-12j.
		System.out.println("analyzer: vid 0x" + Integer.toHexString(analyzer.vid) + " pid 0x"
				+ Integer.toHexString(analyzer.pid) + ", load " + analyzer.loadRe + (analyzer.loadIm < 0 ? "" : "+")
				+ analyzer.loadIm + "j ohm at the end of " + analyzer.cableLength + " m of cable (vf "
				+ analyzer.velocity + ", " + analyzer.lossDb100m + " dB/100 m at 1 GHz)");
		// Lets the splash lay out and draw before the first shot.
		run(300);
		shot(splash, "1-splash");

		Intent next = next(splash);
		System.out.println("splash -> " + next.getComponent().getShortClassName());

		// setup() takes MainActivity through create, start and resume with the intent the splash
		// sent, so it sees the same extras.
		main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		run(SWEEPS);
		shot(main, "2-main-return-loss");
		// then as a user would: the style label of the trace legend opens the style picker
		pickStyle(Trace.TraceStyle.SWR);
		shot(main, "3-main-swr");
		// for distance to fault: a 1000 MHz span (about 24 m of reach at vf 0.8), DTF SWR, 0 to 15 m
		enter(((ViewGroup) main.findViewById(R.id.llexternalchartFREQ)).getChildAt(4), "1000");
		pickStyle(Trace.TraceStyle.DTF_SWR);
		enter(((ViewGroup) main.findViewById(R.id.llexternalchartDTF)).getChildAt(1), "15");
		shot(main, "4-main-dtf-swr");
	}

	/** Taps a value field, types the value into the input dialog that opens and presses Enter. */
	private void enter(View field, String value) throws InterruptedException {
		field.performClick();
		// The 200 ms wait lets the input dialog open before the value is typed. The SWEEPS run
		// afterwards lets sweeps redraw with the new value before a shot.
		run(200);
		enter(value);
		run(SWEEPS);
	}

	/** Taps trace 1's style label and picks the style in the list that pops up, then sweeps on. */
	private void pickStyle(Trace.TraceStyle style) throws InterruptedException {
		pickStyle(0, style);
		run(SWEEPS);
	}

	/** Draws the activity's window (decor view) into a bitmap, saved as target/screens/NAME.png. */
	private static void shot(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// The bitmap is sized from the laid-out decor view; the NATIVE graphics mode is what makes
		// draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The directory comes from the build.dir property, target by default. mkdirs creates it on
		// first use, and try-with-resources closes the stream even if compress fails.
		File file = new File(System.getProperty("build.dir", "target") + "/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getAbsolutePath());
	}
}
