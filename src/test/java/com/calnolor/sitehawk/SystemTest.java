/*
 * Works through the system settings dialog and the menu rows around it on a started app. Each
 * effect is checked on the static chart fields, the window flags, the locale and the audio stream.
 * Values above their range are clamped, and an empty field keeps its value. The about box, a
 * landscape turn with a menu open and a reset to defaults follow, each starting from the state the
 * step before left.
 */
package com.calnolor.sitehawk;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.chart.SWRChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J11 System: the settings dialog (font size and line width held to their ranges or kept when
 * left empty, full screen, language, volume; its colour editor is DialogsTest's), the about box,
 * rotation, then reset to defaults.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class SystemTest extends AppRun {

	@Test
	public void settingsHeldToTheirRangesAboutRotationThenReset() throws Exception {
		start(null);
		// Adds 1 to the later rows when Bluetooth puts an extra row above them in the menu.
		int more = app.isbBluetooth() ? 1 : 0;
		option(R.id.item12);
		row(more + 5); // system
		row(0); // settings
		Dialog settings = ShadowDialog.getLatestDialog();
		((EditText) settings.findViewById(R.id.etFontSize)).setText("25");
		((EditText) settings.findViewById(R.id.etLineWidth)).setText("5");
		((CheckBox) settings.findViewById(R.id.cbFullScreen)).setChecked(false);
		((RadioButton) settings.findViewById(R.id.radioLanguage0)).setChecked(true);
		((SeekBar) settings.findViewById(R.id.volumeSeek)).setProgress(3);
		// OK applies every field at once; run(50) lets the changes take effect before the checks.
		settings.findViewById(R.id.btnSysOk).performClick();
		run(50);
		// The entered 25 and 5 lie above their ranges and come back as the top values, 18 and 4.
		assertEquals(18, SWRChart.fontSize); // font size 10..18
		assertEquals(4, SWRChart.lineWidth); // line width 1..4
		assertFalse(fullScreen());
		// radioLanguage0 switches the activity's resources to Simplified Chinese.
		assertEquals(Locale.SIMPLIFIED_CHINESE, main.getResources().getConfiguration().locale);
		// The seek bar position becomes the music stream volume.
		assertEquals(3, ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

		// a field left empty keeps its value
		option(R.id.item12);
		row(more + 5);
		row(0);
		settings = ShadowDialog.getLatestDialog();
		((EditText) settings.findViewById(R.id.etFontSize)).setText("");
		settings.findViewById(R.id.btnSysOk).performClick();
		run(50);
		// Still 18: the empty font field changed nothing.
		assertEquals(18, SWRChart.fontSize);

		option(R.id.item12);
		row(more + 5); // system
		row(2); // about
		TextView esn = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.viewEsn);
		// The about box shows the same ESN that app.getStrEsn() returned at start.
		assertTrue(esn.getText().toString().contains("24050600450001"));
		ShadowDialog.getLatestDialog().dismiss();

		// turned to landscape with a menu open: the menu closes, the status moves to its landscape place
		option(R.id.item6);
		Configuration land = new Configuration(main.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		main.onConfigurationChanged(land);
		run(50);
		// onConfigurationChanged is called directly, and the open menu must be gone afterwards.
		assertNull(popup());
		assertEquals(View.VISIBLE, main.findViewById(R.id.battaryState0).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.battaryState).getVisibility());

		option(R.id.item12);
		row(more + 2); // reset
		// Reset asks first; OK confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnappok).performClick();
		run(50);
		// These are the defaults: line width 3, font size 12 and full screen on.
		assertEquals(3, SWRChart.lineWidth);
		assertEquals(12, SWRChart.fontSize);
		assertTrue(fullScreen());
	}

	private boolean fullScreen() {
		// True when the window's FLAG_FULLSCREEN bit is set.
		return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}
}
