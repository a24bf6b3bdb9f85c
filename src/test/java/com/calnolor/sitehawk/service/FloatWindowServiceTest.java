/*
 * Creates and starts FloatWindowService, then uses the window manager shadow to check that it
 * added one text window and set its static isStarted flag. It then destroys the service and checks
 * that both are undone.
 */
package com.calnolor.sitehawk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * J17: the service IntroActivity starts for a hidden run shows its "test in progress" window, and
 * removes it when stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {

	@Test
	public void showsItsWindowUntilStopped() {
		Application app = RuntimeEnvironment.getApplication();
		// The window manager's shadow lists the views added to it.
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		ServiceController<FloatWindowService> service = Robolectric.buildService(
				FloatWindowService.class, new Intent(app, FloatWindowService.class))
				.create().startCommand(0, 1);
		// isStarted is static and follows the service's life.
		assertTrue(FloatWindowService.isStarted);
		assertEquals(1, windows.getViews().size());
		assertEquals("Test In Progress - Please Wait...", ((TextView) windows.getViews().get(0)).getText().toString());
		// destroy() must remove the window and clear the flag.
		service.destroy();
		assertTrue(windows.getViews().isEmpty());
		assertFalse(FloatWindowService.isStarted);
	}
}
