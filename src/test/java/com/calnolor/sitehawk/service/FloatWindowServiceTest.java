package com.calnolor.sitehawk.service;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * J17: the service IntroActivity starts for a hidden run marks itself started, and stops (no
 * window was shown, so none is removed).
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {

	@Test
	public void startsAndStops() {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<FloatWindowService> service = Robolectric.buildService(
				FloatWindowService.class, new Intent(app, FloatWindowService.class))
				.create().startCommand(0, 1);
		assertTrue(FloatWindowService.isStarted);
		service.destroy();
	}
}
