/*
 * Checks the device status bar and its reactions to the shadowed analyzer. It covers the date and
 * time, the battery level, state and icon, the low-power notice, the shutdown countdown, the GPS
 * longitude, and the connecting notice on unplug and replug. It ends by entering an upgrade code,
 * which makes the app read the chip id. The analyzer's battery is changed directly, and an Android
 * battery broadcast is sent to make the app re-read it. The battery thresholds are met in falling
 * order, 45 then 10 then 2, so the low-power dialog comes before the shutdown.
 */
package com.calnolor.sitehawk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15 Device status: date and time, the analyzer's battery (level, icon, low-power notice,
 * shutdown countdown), GPS position, the connecting notice on detach and reconnect; and J16's
 * device upgrade-code dialog, which asks the analyzer for its chip id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class DeviceStatusTest extends AppRun {

	@Test
	public void statusBatteryPositionReconnectAndUpgrade() throws Exception {
		// Both properties must be set before start, since the shadow analyzer reads them while the
		// app connects.
		System.setProperty("analyzer.esn", "4006,10,6,45,0,1"); // battery in the analyzer; upgradable
		System.setProperty("analyzer.battery", "45"); // not charging: discharging
		start(null);
		// Gives the first status refresh time to fill the date, time and battery views.
		run(600);
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), text(R.id.data));
		assertTrue(text(R.id.time).matches("\\d\\d:\\d\\d:\\d\\d"));
		assertEquals("45%", text(R.id.battaryLeval));
		assertNotEquals(main.getString(R.string.Charged), text(R.id.battaryState));
		// The icon is identified by the drawable resource it was created from, which must be the
		// fourth discharging image for a 45% level.
		assertEquals(MainActivity.BatteryImage.discharg[3],
				shadowOf(((ImageView) main.findViewById(R.id.battaryImage)).getDrawable()).getCreatedFromResId());

		analyzer.battery = 10; // Android's battery broadcast then checks the analyzer's level
		until("10%", () -> "10%".equals(text(R.id.battaryLeval)));
		// The phone-side broadcast, with its own voltage and level, is what triggers the check of
		// the analyzer's 10% level and shows the low-power dialog.
		main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("voltage", 4000).putExtra("level", 90));
		run(50);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.LowPower), ((TextView) notice.findViewById(R.id.dlgtitle)).getText().toString());
		// The notice is dismissed so the next dialog lookup does not find it again.
		notice.findViewById(R.id.btnappok).performClick();

		analyzer.battery = 2;
		until("2%", () -> "2%".equals(text(R.id.battaryLeval)));
		main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("voltage", 4000).putExtra("level", 90));
		// Advances the main looper's clock 11 seconds, past the countdown the 2% level starts, so
		// the shutdown broadcast is due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the shutdown countdown
		assertNotNull(sent("com.calnolor.shutdown"));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.1234567);
		fix.setLongitude(11.7654321);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		run(50);
		// The longitude is expected with all seven decimals of the simulated fix.
		assertTrue(text(R.id.longitude).contains("11.7654321"));

		analyzer.unplug(app);
		until("the connecting notice", () -> main.findViewById(R.id.llconnecting).getVisibility() == View.VISIBLE);
		analyzer.plugIn(app);
		// The connecting notice goes from visible on unplug to gone after replug; a sweep then
		// confirms that measuring resumed.
		until("reconnected", () -> main.findViewById(R.id.llconnecting).getVisibility() == View.GONE);
		sweep();

		option(R.id.item12);
		row(5); // system
		row(2); // upgrade
		Dialog upgrade = ShadowDialog.getLatestDialog();
		((EditText) upgrade.findViewById(R.id.etUpCode)).setText("1234");
		// Pressing OK with a code entered starts the chip-id read, and the sweep after it must
		// still complete.
		upgrade.findViewById(R.id.btnappok).performClick(); // reads the chip id over USB
		sweep();
	}

	/**
	 * Reads a status view's current text; the view must be a TextView or the cast throws.
	 */
	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
