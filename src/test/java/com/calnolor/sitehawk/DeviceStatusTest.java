package com.calnolor.sitehawk;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 Device status: date, battery icon, GPS position, and the connecting notice on detach and reconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class DeviceStatusTest extends AppRun {

	@Test
	public void dateBatteryPositionAndReconnect() throws Exception {
		System.setProperty("analyzer.esn", "2405,10,1,45,0,1"); // battery level from Android's broadcast
		start(null);
		run(600);
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()),
				((TextView) main.findViewById(R.id.data)).getText().toString());

		main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("voltage", 3500).putExtra("level", 10));
		run(600);
		assertEquals(MainActivity.BatteryImage.discharg[0],
				shadowOf(((ImageView) main.findViewById(R.id.battaryImage)).getDrawable()).getCreatedFromResId());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.1234567);
		fix.setLongitude(11.7654321);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		run(50);
		assertTrue(((TextView) main.findViewById(R.id.longitude)).getText().toString().contains("11.7654321"));

		analyzer.unplug(app);
		until("the connecting notice", () -> main.findViewById(R.id.llconnecting).getVisibility() == View.VISIBLE);
		analyzer.plugIn(app);
		until("reconnected", () -> main.findViewById(R.id.llconnecting).getVisibility() == View.GONE);
		sweep();
	}
}
