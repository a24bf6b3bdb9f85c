/*
 * Drives the limit menu against the shadowed analyzer and checks three things: the Limit on trace
 * 0, the pass/fail text and the alarm player. The single test is one ordered session. Each step
 * relies on the limit values, the result view and the collected players left by the step before
 * it, so the steps can't be reordered or split apart without resetting that state.
 */
package com.calnolor.sitehawk;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.base.Limit;
import com.calnolor.sitehawk.chart.SWRChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J7 Limit: an upper line at -5 dB passes the load (return loss about -9.6 dB) in the pass/fail
 * text; stepped down to -11 dB it fails and sounds the alarm, which a passing lower line stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class LimitTest extends AppRun {

	@Test
	public void aRaisedLimitPassesAndAStepDownFailsWithTheAlarmUntilALowerLinePasses() throws Exception {
		// Robolectric's player plays only sources it is told about: the alarm sound, 1 s long
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.alarm1),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Every MediaPlayer created from here on is collected. The alarm is always taken as the
		// newest entry, and it is fetched again after the alarm has been stopped and restarted.
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// The listener must be set before the alarm first sounds, or its player would not be in
		// the list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		start(null); // return loss about -9.6 dB
		option(R.id.item8);
		row(0); // line on
		row(6); // pass/fail text on
		row(2); // value
		enter("-5");
		// The same Limit object is asserted on below, so the test relies on the menu editing it in
		// place rather than replacing it.
		Limit limit = SWRChart.traces[0].limit;
		// An upper line at -5 dB sits above the load's return loss of about -9.6 dB, so the next
		// sweep passes.
		assertEquals(-5, limit.max, 1e-9);
		sweep();
		TextView result = (TextView) main.findViewById(R.id.tvLimitResult);
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals(main.getString(R.string.MainActivity_STR_10), result.getText().toString());

		// Worked example: with a 3 dB step, two presses down go -5 → -8 → -11. That puts the line
		// below -9.6, so the load now fails.
		row(3); // step
		enter("3");
		row(5); // down
		row(5);
		assertEquals(-11, limit.max, 1e-9);
		// The alarm is switched on before the failing sweep, because the alarm sounds when a sweep
		// fails.
		row(7); // alarm on
		sweep();
		assertEquals(main.getString(R.string.MainActivity_STR_11), result.getText().toString());
		MediaPlayer alarm = players.get(players.size() - 1);
		assertEquals(R.raw.alarm1, shadowOf(alarm).getSourceResId());
		// Looping means the alarm repeats until something stops it, not once for its 1 s length.
		assertTrue(alarm.isPlaying() && alarm.isLooping());

		row(1); // lower line
		row(2);
		enter("-12");
		// With the lower line at -12 dB the load at about -9.6 dB lies above it, so the text reads
		// pass again.
		assertEquals(-12, limit.min, 1e-9);
		sweep();
		assertEquals(main.getString(R.string.MainActivity_STR_10), result.getText().toString());
		// END is the player's released state, so the alarm is torn down, not merely paused.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());

		row(2); // a lower line above the load fails again: the alarm sounds until the screen ends
		enter("-8");
		sweep();
		// Re-read from the list because the earlier player was released.
		alarm = players.get(players.size() - 1);
		assertTrue(alarm.isPlaying());
		// onDestroy is called directly through reflection. The test needs it to release a player
		// that is still playing.
		ReflectionHelpers.callInstanceMethod(main, "onDestroy");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
	}
}
