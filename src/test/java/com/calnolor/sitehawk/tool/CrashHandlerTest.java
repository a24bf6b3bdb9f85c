package com.calnolor.sitehawk.tool;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The installed crash handler hands each uncaught exception on to the handler installed before it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void handsExceptionOnToPreviousHandler() {
		Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] got = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				got[0] = e;
			}
		});
		try {
			CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
			assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
			RuntimeException ex = new RuntimeException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
			assertSame(ex, got[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(saved);
		}
	}
}
