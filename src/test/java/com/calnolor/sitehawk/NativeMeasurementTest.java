/*
 * Checks the measurement maths on known numbers by calling MainActivity's static and instance
 * wrappers directly, without AppRun or the fake analyzer. The activity is only built, not set up,
 * so that its instance methods can be reached. Three paths are covered. A magnitude converts to
 * RL, SWR and cable loss and back. A one-port calibration runs from synthetic raw records, through
 * CalcRawC and error-term solving, to correction. A synthetic single reflection is run through the
 * DTF transform.
 */
package com.calnolor.sitehawk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calnolor.sitehawk.base.Calibration;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.ScanParams;

/**
 * The measurement maths of the native library snrlib, through the app's own callers.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeMeasurementTest {

	/** A 75 ohm load on 50 ohm: G = 0.2, RL -13.979 dB, SWR 1.5, cable loss -6.990 dB. */
	@Test
	public void loadShowsAsReturnLossSwrAndCableLoss() {
		double[] gamma = { 0.2, 0 };
		// Worked: 20·log10(0.2) = -13.979 dB, SWR = 1.2 / 0.8 = 1.5, and cable loss is half the
		// RL, -6.990 dB.
		double rl = MainActivity.TGetMagnRL(gamma);
		assertEquals("-13.979", MainActivity.GetDoubleStr(rl, 3));
		// SWR trace (RLtoSWR of the RL) and memory marker (TGetMagnSWR) agree
		assertEquals("1.500", MainActivity.GetDoubleStr(MainActivity.RLtoSWR(rl), 3));
		assertEquals(MainActivity.RLtoSWR(rl), MainActivity.TGetMagnSWR(gamma), 1e-9);
		assertEquals("-6.990", MainActivity.GetDoubleStr(MainActivity.TGetCableRL(rl), 3));
		// limits are kept in RL: an SWR or cable-loss limit typed in shows back as typed
		assertEquals(1.5, MainActivity.RLtoSWR(MainActivity.SWRToRL(1.5)), 1e-9);
		assertEquals(-6.99, MainActivity.TGetCableRL(MainActivity.CableLossToRL(-6.99)), 1e-12);
	}

	/** Open, short, load and a 100 ohm load measured through known error terms, as raw records. */
	@Test
	public void onePortCalibrationRecoversLoad() {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).get();
		double[][] terms = { { 0.05, -0.02 }, { 0.1, 0.07 }, { 0.9, -0.3 } }; // e00, e11, e10e01
		// Open, short and load, plus 100 Ω on 50 Ω: (100 - 50) / (100 + 50) = 1/3.
		double[][] standards = { { 1, 0 }, { -1, 0 }, { 0, 0 }, { 1.0 / 3, 0 } };
		// Each record is six little-endian floats (R, A, and a zero pair), 24 bytes each. Four
		// records fill only the first 96 bytes.
		ByteBuffer raw = ByteBuffer.allocate(720).order(ByteOrder.LITTLE_ENDIAN);
		for (double[] g : standards) {
			double[] m = measured(terms, g);
			// A is built as m·R, so the ratio A/R returns the measured reflection m.
			double rRe = 0.8, rIm = 0.3; // reference receiver; A = m * R
			raw.putFloat((float) rRe).putFloat((float) rIm)
					.putFloat((float) (m[0] * rRe - m[1] * rIm)).putFloat((float) (m[0] * rIm + m[1] * rRe))
					.putFloat(0).putFloat(0);
		}
		double[] buf = new double[16 * 30];
		// CalcRawC must report four records. Each lands in a 16-double slot, with its reflection
		// at the slot's first two doubles.
		assertEquals(4, MainActivity.CalcRawC(buf, raw.array(), 4, 0, 1));

		Calibration cal = new Calibration();
		double freq = 1000.0;
		for (int s = 0; s < 3; s++) {
			// measData[0] holds open, short and load as consecutive (re, im) pairs.
			cal.measData[0][2 * s] = buf[16 * s];
			cal.measData[0][2 * s + 1] = buf[16 * s + 1];
		}
		double[] err = new double[6];
		act.TGetOnePortCalError(freq, cal.measData[0], err);
		cal.AddErrData(freq, err);
		for (int t = 0; t < 3; t++) {
			// The solved terms must match those used to build the data, in the order e00, e11,
			// e10e01.
			assertEquals(terms[t][0], err[2 * t], 1e-5);
			assertEquals(terms[t][1], err[2 * t + 1], 1e-5);
		}
		double[] out = new double[2];
		// The fourth record (offset 48) is corrected with the stored terms and must read back 1/3.
		act.TOnePortCorrect(new double[] { buf[48], buf[49] }, out, cal.GetErrData(freq));
		assertEquals(1.0 / 3, out[0], 1e-5);
		assertEquals(0.0, out[1], 1e-5);
	}

	/** A reflection of -0.5 12.5 m down a 0.8 vf cable, swept 100..1100 MHz, peaks at 12.5 m on a 0..20 m view. */
	@Test
	public void dtfPeaksAtReflectionDistance() {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).get();
		ScanParams sp = new ScanParams(RuntimeEnvironment.getApplication());
		sp.start_freq = 100;
		sp.stop_freq = 1100;
		sp.span = 1000;
		sp.scan_point = 201;
		DTF dtf = new DTF(RuntimeEnvironment.getApplication());
		dtf.velocity = 0.8;
		dtf.unitset[1].start = 0;
		dtf.unitset[1].stop = 20;
		dtf.unitset[0].start = 0;
		// The time view's stop is set to match 20 m.
		dtf.unitset[0].stop = dtf.DistToTime(20);
		// The 0..20 m view has to fit inside the distance this sweep can resolve.
		assertTrue(dtf.GetMaxDist(sp) > 20);

		// the arguments RefreshDTFParams passes
		int points = sp.scan_point;
		double spantime = dtf.unitset[0].stop - dtf.unitset[0].start;
		double pointtime = spantime / (points - 1);
		// Worked for 201 points: pointtime = spantime / 200, and starttime = -pointtime +
		// (spantime - pointtime) / 40000.
		double starttime = dtf.unitset[0].start - pointtime + (spantime - pointtime)
				/ ((points - 1) * (points - 1));
		act.TSetDTFParam(sp.start_freq, sp.span, starttime, spantime, points, dtf.winparam);

		double tau = dtf.DistToTime(12.5);
		double[] dtfbuf = new double[6402];
		double[] freqs = new double[points];
		for (int i = 0; i < points; i++) {
			freqs[i] = sp.PointToFreq(i);
			// Each point is -0.5·e^(-j·2π·f·τ·1e-3), a single reflection delayed by τ.
			double ph = -2 * Math.PI * freqs[i] * tau * 1e-3;
			dtfbuf[2 * i] = -0.5 * Math.cos(ph);
			dtfbuf[2 * i + 1] = -0.5 * Math.sin(ph);
		}
		// The transform overwrites dtfbuf in place, so the same indices are read back.
		act.TStartTransform(dtfbuf, points);

		int peak = 0;
		double peakRl = -1000;
		for (int i = 0; i < points; i++) {
			double rl = MainActivity.TGetMagnRL(new double[] { dtfbuf[2 * i], dtfbuf[2 * i + 1] });
			if (rl > peakRl) {
				peakRl = rl;
				peak = i;
			}
		}
		// The peak index maps back to 12.5 m within 0.1 m.
		assertEquals(12.5, dtf.FreqToDistM(freqs[peak], sp.start_freq, sp.stop_freq), 0.1);
		// Magnitude 0.5 gives 20·log10(0.5) ≈ -6.02 dB.
		assertEquals(20 * Math.log10(0.5), peakRl, 0.2);
	}

	/** m = e00 + e10e01 G / (1 - e11 G) */
	private static double[] measured(double[][] e, double[] g) {
		// Numerator e10e01·G and denominator 1 - e11·G, then complex division by the denominator's
		// squared magnitude q.
		double nr = e[2][0] * g[0] - e[2][1] * g[1], ni = e[2][0] * g[1] + e[2][1] * g[0];
		double dr = 1 - (e[1][0] * g[0] - e[1][1] * g[1]), di = -(e[1][0] * g[1] + e[1][1] * g[0]);
		double q = dr * dr + di * di;
		return new double[] { e[0][0] + (nr * dr + ni * di) / q, e[0][1] + (ni * dr - nr * di) / q };
	}
}
