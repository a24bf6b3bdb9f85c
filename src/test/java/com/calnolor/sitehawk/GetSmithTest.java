/*
 * Checks MainActivity.GetSmith, which turns a reflection coefficient into |Z| for 50 ohm: Γ = 1/3
 * gives 50 × (4/3) / (2/3) = 100 ohm.
 */
package com.calnolor.sitehawk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calnolor.sitehawk.base.Calcomplex;

/**
 * |Z| = |50 (1 + Γ) / (1 - Γ)| through the app's complex arithmetic.
 */
@RunWith(RobolectricTestRunner.class)
public class GetSmithTest {

	@Test
	public void reflectionOfOneThirdIs100Ohm() {
		assertEquals(100.0, MainActivity.GetSmith(new Calcomplex(1.0 / 3, 0)), 1e-9);
	}
}
