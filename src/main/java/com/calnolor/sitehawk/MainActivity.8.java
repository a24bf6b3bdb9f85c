package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import com.calnolor.sitehawk.base.Calcomplex;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.tool.AnalysisData;
import com.calnolor.sitehawk.tool.SpectrumValue;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class MainActivity extends Activity {
	public static SWRChart chart;
	public GraphicalView mChartView;

	private static SiteHawkApplication app;

	private String remoterefreshParamsA, remoterefreshParamsB,
			remoterefreshParamsC, remoterefreshParamsD, remoterefreshParamsE;

	public static double[] S11Data = new double[6402];

	public static boolean showMemTrace = false;

	private static boolean bRemoteFlag = false;

	private int scantime = 0;
	private double[][] S11;
	private double[] S12;
	private double[] freqs;

	double[] da;

	List<Double> savecomVlaue;
	List<Double> compareVlaue;

	/**
	 * Fills every chart trace from the measured reflection data, for the
	 * trace's style, and stores the measurement in the chart's file.
	 */
	public void refreshChartD(double[] nbuf, double[] freqs, int scan_point) {

		// Each trace n draws into series[n], and its stored-memory overlay into series[n + 4], so
		// the dataset must hold at least trace_count + 4 series when showMemTrace is set.
		XYSeries[] series = this.mChartView.GetXYChartDataset().getSeries();
		double[] dtfbuf = null;
		List<Double> valueC = new ArrayList<Double>();

		// nbuf holds interleaved real/imaginary pairs, so point i sits at 2i and 2i+1. The
		// 6402-element buffers fit 3201 such points, which bounds scan_point. da is a reused
		// two-element scratch array and must be allocated before this runs.
		for (int i = 0; i < scan_point; i++) {
			da[0] = nbuf[i * 2];
			da[1] = nbuf[i * 2 + 1];
			this.S11[this.scantime][i] = MainActivity.TGetMagnRL(da);

		}

		// This starting value is always replaced inside each trace loop before it is read.
		double rl_max = chart.swrFile.trackData[0];
		for (int n = 0; n < chart.trace_count; n++) {

			if (chart.traces[n].style == Trace.TraceStyle.SWR) {

				Interference(nbuf, scan_point);
				valueC.clear();
				remoterefreshParamsA = "RefreshParamsStyle A";
				double[] swrarray = new double[scan_point];
				for (int i = 0; i < scan_point; i++) {
					// S12 is read only while the immunity option is on; otherwise row scantime of
					// S11, filled above, supplies the return loss.
					if (app.isbImmunityInterfering()) {
						rl_max = this.S12[i];
					} else {
						rl_max = this.S11[this.scantime][i];
					}

					double swr_max = RLtoSWR(rl_max);
					// Values below 1.0 are lifted to 1.001 only while the return-loss-negative
					// option is set, so the trace stays at or above an SWR of 1.
					if (app.isbRerunlossnegative() && swr_max < 1.0) {
						swr_max = 1.001;
					}
					swrarray[i] = swr_max;

					valueC.add(swr_max);

					remoterefreshParamsA += " " + swr_max;
					series[n].addShareX(i, swr_max, freqs[i]);

				}
				// calcAVG runs first on the live values and, when the memory trace is shown, again
				// on the stored ones.
				calcAVG(scan_point, swrarray, Trace.TraceStyle.SWR);
				if (bRemoteFlag) {
					sendMessageHandle(remoterefreshParamsA);
				}
				// Every trace style that sets these overwrites them, so the last such trace in the
				// list decides the stored max and min.
				AnalysisData.getIntance().setMaxValue(getMaxValue(valueC));
				AnalysisData.getIntance().setMinValue(getMinValue(valueC));

				if (showMemTrace) {
					for (int i = 0; i < scan_point; i++) {
						da[0] = chart.swrFile.trackData[i * 2];
						da[1] = chart.swrFile.trackData[i * 2 + 1];

						double swr_memMax = TGetMagnSWR(da);
						if (swr_memMax < 1.0) {
							swr_memMax = 1.001;
						}
						swrarray[i] = swr_memMax;

						series[n + 4].addShareX(i, swr_memMax, freqs[i]);
					}

					calcAVG(scan_point, swrarray, Trace.TraceStyle.SWR);
				}

			} else if (chart.traces[n].style == Trace.TraceStyle.RETURN_LOSS) {

				Interference(nbuf, scan_point);
				valueC.clear();
				remoterefreshParamsB = "RefreshParamsStyle B";
				double[] rlarray = new double[scan_point];
				for (int i = 0; i < scan_point; i++) {

					if (app.isbImmunityInterfering()) {
						rl_max = this.S12[i];
					} else {
						rl_max = this.S11[this.scantime][i];
					}

					// A positive return loss becomes -0.001 under the same option, keeping the
					// trace below zero.
					if (app.isbRerunlossnegative() && rl_max > 0.0) {
						rl_max = -0.001;
					}
					rlarray[i] = rl_max;

					valueC.add(rl_max);

					remoterefreshParamsB += " " + rl_max;

					series[n].addShareX(i, rl_max, freqs[i]);

				}
				calcAVG(scan_point, rlarray, Trace.TraceStyle.RETURN_LOSS);
				if (bRemoteFlag) {
					sendMessageHandle(remoterefreshParamsB);
				}
				AnalysisData.getIntance().setMaxValue(getMaxValue(valueC));
				AnalysisData.getIntance().setMinValue(getMinValue(valueC));
				if (showMemTrace) {
					for (int i = 0; i < scan_point; i++) {
						da[0] = chart.swrFile.trackData[i * 2];
						da[1] = chart.swrFile.trackData[i * 2 + 1];

						double rl_memMax = TGetMagnRL(da);
						if (rl_memMax > 0.0) {
							rl_memMax = -0.001;
						}
						rlarray[i] = rl_memMax;

						series[n + 4].addShareX(i, rl_memMax,
								chart.measFreqs[i]);
					}
					calcAVG(scan_point, rlarray, Trace.TraceStyle.RETURN_LOSS);
				}

			} else if (chart.traces[n].style == Trace.TraceStyle.CABLE_LOSS) {

				Interference(nbuf, scan_point);
				valueC.clear();
				remoterefreshParamsC = "RefreshParamsStyle C";

				for (int i = 0; i < scan_point; i++) {
					if (app.isbImmunityInterfering()) {
						rl_max = this.S12[i];
					} else {
						rl_max = this.S11[this.scantime][i];
					}

					// Only the real slot carries the loss; the imaginary slot is zeroed so the
					// smoothing sees plain magnitudes.
					S11Data[i * 2] = rl_max;
					S11Data[i * 2 + 1] = 0;
				}

				double outData[] = new double[2];
				double[] cablearray = new double[scan_point];
				for (int k = 0; k < scan_point; k++) {

					// Each point is smoothed over a 35-point window before conversion to cable
					// loss.
					TGetSmoothData(S11Data, k, 35, scan_point, outData);
					double cable_loss = TGetCableRL(outData[0]);

					// Applying the negative value
					if (cable_loss > 0.0) {
						cable_loss = -0.001;
					}

					cablearray[k] = cable_loss;
					valueC.add(cable_loss);

					remoterefreshParamsC += " " + cable_loss;

					// The port comes from the selected trace, not trace n; for any port other than
					// S11 the plotted loss is doubled, e.g. -1.5 becomes -3.0.
					if (chart.traces[chart.traceSelected].measPort == Trace.PortStyle.S11) {
						series[n].addShareX(k, cable_loss, freqs[k]);

					} else {
						series[n].addShareX(k, cable_loss * 2, freqs[k]);

					}

				}
				calcAVG(scan_point, cablearray, Trace.TraceStyle.CABLE_LOSS);
				if (bRemoteFlag) {
					sendMessageHandle(remoterefreshParamsC);
				}
				AnalysisData.getIntance().setMaxValue(getMaxValue(valueC));
				AnalysisData.getIntance().setMinValue(getMinValue(valueC));

				if (showMemTrace) {
					for (int i = 0; i < scan_point; i++) {
						da[0] = chart.swrFile.trackData[i * 2];
						da[1] = chart.swrFile.trackData[i * 2 + 1];
						S11Data[i * 2] = MainActivity.TGetMagnRL(da);
						S11Data[i * 2 + 1] = 0;
					}

					double[] cable = new double[2];
					for (int k = 0; k < scan_point; k++) {
						MainActivity.TGetSmoothData(S11Data, k, 35, scan_point,
								cable);
						double cable_loss = MainActivity.TGetCableRL(cable[0]);

						// Applying the negative value
						if (cable_loss > 0.0) {
							cable_loss = -0.001;
						}

						if (chart.traces[chart.traceSelected].measPort == Trace.PortStyle.S11) {

							series[n + 4].addShareX(k, cable_loss, freqs[k]);
							cablearray[k] = cable_loss;

						} else {

							series[n + 4].addShareX(k, cable_loss * 2, freqs[k]);
							cablearray[k] = cable_loss * 2;

						}

					}

					calcAVG(scan_point, cablearray, Trace.TraceStyle.CABLE_LOSS);
				}

			} else if (chart.traces[n].style == Trace.TraceStyle.DTF_SWR) {
				if (app.isbImmunityInterfering()) {
					DTFInterference(nbuf, scan_point);
				}
				// The transform runs at most once per call for the live data, so a DTF SWR trace
				// and a DTF return loss trace share one result.
				if (dtfbuf == null) {

					dtfbuf = new double[6402];

					for (int i = 0; i < scan_point * 2; i++) {
						dtfbuf[i] = nbuf[i];
					}

					this.TStartTransform(dtfbuf, scan_point);

				}
				valueC.clear();
				remoterefreshParamsD = "RefreshParamsStyle D";
				double[] nearendarray = new double[scan_point];

				for (int i = 0; i < scan_point; i++) {
					da[0] = dtfbuf[i * 2];
					da[1] = dtfbuf[i * 2 + 1];

					double swr_max;

					if (chart.dtfparams.cable_loss > 0.0) {
						double rl = MainActivity.TGetMagnRL(da);
						double m = chart.dtfparams.FreqToDistM(
								chart.measFreqs[i], GetStartFreq(),
								GetStopFreq());
						// Cable loss is added twice per unit distance; with m = 10 and cable_loss
						// = 0.1, an rl of -20 becomes -18.
						rl = rl + 2 * (m * chart.dtfparams.cable_loss);
						swr_max = RLtoSWR(rl);
					} else {
						swr_max = MainActivity.TGetMagnSWR(da);
					}

					nearendarray[i] = swr_max;

					valueC.add(swr_max);

					remoterefreshParamsD += " " + swr_max;

					series[n].addShareX(i, swr_max, freqs[i]);

				}
				calcAVG(scan_point, nearendarray, Trace.TraceStyle.DTF_SWR);
				if (bRemoteFlag) {
					sendMessageHandle(remoterefreshParamsD);
				}
				AnalysisData.getIntance().setMaxValue(getMaxValue(valueC));
				AnalysisData.getIntance().setMinValue(getMinValue(valueC));

				if (showMemTrace) {

					dtfbuf = new double[6402];
					for (int i = 0; i < scan_point * 2; i++) {
						dtfbuf[i] = chart.swrFile.trackData[i];
					}

					this.TStartTransform(dtfbuf, scan_point);
					for (int i = 0; i < scan_point; i++) {
						da[0] = chart.swrFile.trackData[i * 2];
						da[1] = chart.swrFile.trackData[i * 2 + 1];

						double swr_memMax = MainActivity.TGetMagnSWR(da);

						nearendarray[i] = swr_memMax;

						series[n + 4].addShareX(i, swr_memMax,
								chart.measFreqs[i]);

					}

					calcAVG(scan_point, nearendarray, Trace.TraceStyle.DTF_SWR);
				}

			} else if (chart.traces[n].style == Trace.TraceStyle.DTF_RETURN_LOSS) {
				if (app.isbImmunityInterfering()) {
					DTFInterference(nbuf, scan_point);
				}
				if (dtfbuf == null) {
					dtfbuf = new double[6402];
					for (int i = 0; i < scan_point * 2; i++) {
						dtfbuf[i] = nbuf[i];
					}

					this.TStartTransform(dtfbuf, scan_point);

				}
				valueC.clear();
				remoterefreshParamsE = "RefreshParamsStyle E";
				double[] nearendarray = new double[scan_point];
				for (int i = 0; i < scan_point; i++) {
					da[0] = dtfbuf[i * 2];
					da[1] = dtfbuf[i * 2 + 1];

					double rl = MainActivity.TGetMagnRL(da);

					if (chart.dtfparams.cable_loss > 0.0) {

						double m = chart.dtfparams.FreqToDistM(
								chart.measFreqs[i], GetStartFreq(),
								GetStopFreq());
						rl += 2 * (m * chart.dtfparams.cable_loss);

						// Compensation can push the value above 0 dB, so it is capped at 0.0.
						if (rl > 0.0) {
							rl = 0.0;
						}
					}
					nearendarray[i] = rl;

					valueC.add(rl);

					remoterefreshParamsE += " " + rl;

					series[n].addShareX(i, rl, freqs[i]);

				}
				calcAVG(scan_point, nearendarray, Trace.TraceStyle.DTF_RETURN_LOSS);
				if (bRemoteFlag) {
					sendMessageHandle(remoterefreshParamsE);
				}
				AnalysisData.getIntance().setMaxValue(getMaxValue(valueC));
				AnalysisData.getIntance().setMinValue(getMinValue(valueC));

				if (showMemTrace) {

					dtfbuf = new double[6402];
					for (int i = 0; i < scan_point * 2; i++) {
						dtfbuf[i] = chart.swrFile.trackData[i];
					}

					this.TStartTransform(dtfbuf, scan_point);
					for (int i = 0; i < scan_point; i++) {
						da[0] = chart.swrFile.trackData[i * 2];
						da[1] = chart.swrFile.trackData[i * 2 + 1];

						double drivedata = MainActivity.TGetMagnRL(da);
						if (chart.dtfparams.cable_loss > 0.0) {

							double m = chart.dtfparams.FreqToDistM(
									chart.measFreqs[i], GetStartFreq(),
									GetStopFreq());
							drivedata += 2 * (m * chart.dtfparams.cable_loss);
						}

						nearendarray[i] = drivedata;

						series[n + 4].addShareX(i, drivedata,
								chart.measFreqs[i]);

					}

					calcAVG(scan_point, nearendarray, Trace.TraceStyle.DTF_RETURN_LOSS);
				}

			} else if (chart.traces[n].style == Trace.TraceStyle.IMPEDANCE) {

				double[] impedancearray = new double[scan_point];

				for (int i = 0; i < scan_point; i++) {
					double rli = Math.abs(GetSmith(new Calcomplex(nbuf[i * 2],
							nbuf[i * 2 + 1])));

					impedancearray[i] = rli;

					series[n].addShareX(i, rli, freqs[i]);

				}
				calcAVG(scan_point, impedancearray, Trace.TraceStyle.IMPEDANCE);

				if (showMemTrace) {
					for (int i = 0; i < scan_point; i++) {
						da[0] = chart.swrFile.trackData[i * 2];
						da[1] = chart.swrFile.trackData[i * 2 + 1];

						double rl = GetSmith(new Calcomplex(da[0], da[1]));

						impedancearray[i] = rl;

						series[n + 4].addShareX(i, rl, chart.measFreqs[i]);
					}

					calcAVG(scan_point, impedancearray, Trace.TraceStyle.IMPEDANCE);
				}
			} else if (chart.traces[n].style == Trace.TraceStyle.SMITH) {
				for (int i = 0; i < scan_point; i++) {

					series[n].addShareX(i, nbuf[i * 2], nbuf[i * 2 + 1]);
				}

				if (showMemTrace) {
					for (int i = 0; i < scan_point; i++) {
						da[0] = chart.swrFile.trackData[i * 2];
						da[1] = chart.swrFile.trackData[i * 2 + 1];

						double rl = MainActivity.TGetMagnRL(da);
						if (chart.dtfparams.cable_loss > 0.0) {
							double m = chart.dtfparams.FreqToDistM(
									chart.measFreqs[i], GetStartFreq(),
									GetStopFreq());
							rl += 2 * (m * chart.dtfparams.cable_loss);
							if (rl > 0.0) {
								rl = 0.0;
							}
						}
						series[n + 4].addShareX(i, rl, chart.measFreqs[i]);
					}
				}

			} else if (chart.traces[n].style == Trace.TraceStyle.PHASE) {

				double[] phasearray = new double[scan_point];

				for (int k = 0; k < scan_point; k++) {
					da[0] = nbuf[k * 2];

					da[1] = nbuf[k * 2 + 1];
					double freq_phase = this.TGetPhaseDegrees(da);

					phasearray[k] = freq_phase;

					series[n].addShareX(k, freq_phase, freqs[k]);
				}
				calcAVG(scan_point, phasearray, Trace.TraceStyle.PHASE);

				if (showMemTrace) {
					for (int i = 0; i < scan_point; i++) {
						da[0] = chart.swrFile.trackData[i * 2];
						da[1] = chart.swrFile.trackData[i * 2 + 1];

						double rl = this.TGetPhaseDegrees(da);
						phasearray[i] = rl;

						series[n + 4].addShareX(i, rl, chart.measFreqs[i]);
					}

					calcAVG(scan_point, phasearray, Trace.TraceStyle.PHASE);
				}

			} else if (chart.traces[n].style == Trace.TraceStyle.SPECTRUM) {
				double[] spectrumarray = new double[scan_point];
				for (int h = 0; h < scan_point; h++) {
					da[0] = nbuf[h * 2];
					da[1] = nbuf[h * 2 + 1];
					double swr_max1 = MainActivity.TGetMagnRL(da);
					double spectrumvalue = this.CalcSpectrumValue(freqs[h]);
					spectrumvalue += swr_max1;
					spectrumarray[h] = spectrumvalue;
					// savecomVlaue collects this sweep's values by appending, which is why it is
					// cleared once the sweep is drawn.
					savecomVlaue.add(spectrumvalue);
				}

				calcAVG(scan_point, spectrumarray, Trace.TraceStyle.SPECTRUM);
				// A size mismatch, as on the first sweep or after the point count changes,
				// restarts the held values from the current sweep.
				if (compareVlaue.size() != savecomVlaue.size()) {
					compareVlaue.clear();
					compareVlaue.addAll(savecomVlaue);
				}

				// ID 1 keeps the larger value per point, ID 2 the smaller, and ID 3 averages new
				// and held values, e.g. 10 and 20 give 15. Older sweeps thus fade by half each
				// time.
				if (SpectrumValue.getInstance().getID() == 1) {
					for (int i = 0; i < compareVlaue.size(); i++) {
						if (savecomVlaue.get(i) > compareVlaue.get(i)) {
							compareVlaue.set(i, savecomVlaue.get(i));
						}
						series[n].addShareX(i, compareVlaue.get(i), freqs[i]);
					}
				} else if (SpectrumValue.getInstance().getID() == 2) {
					for (int i = 0; i < compareVlaue.size(); i++) {
						if (savecomVlaue.get(i) < compareVlaue.get(i)) {
							compareVlaue.set(i, savecomVlaue.get(i));
						}
						series[n].addShareX(i, compareVlaue.get(i), freqs[i]);
					}
				} else if (SpectrumValue.getInstance().getID() == 3) {
					for (int i = 0; i < compareVlaue.size(); i++) {
						compareVlaue.set(i, (savecomVlaue.get(i) + compareVlaue
								.get(i)) / 2);
						series[n].addShareX(i, compareVlaue.get(i), freqs[i]);
					}
				} else {
					// Any other ID drops the held values and plots the live sweep alone.
					compareVlaue.clear();
					for (int i = 0; i < scan_point; i++) {
						double saveValue = savecomVlaue.get(i);
						series[n].addShareX(i, saveValue, freqs[i]);
					}
				}
				savecomVlaue.clear();

				if (showMemTrace) {
					for (int i = 0; i < scan_point; i++) {
						da[0] = chart.swrFile.trackData[i * 2];
						da[1] = chart.swrFile.trackData[i * 2 + 1];
						double rl_temp = TGetMagnRL(da);
						spectrumarray[i] = rl_temp;
						series[n + 4].addShareX(i, rl_temp, chart.measFreqs[i]);

					}
					calcAVG(scan_point, spectrumarray, Trace.TraceStyle.SPECTRUM);
				}

			}

		}
		// The flag is cleared only after every trace has been drawn, so one remote request sends
		// one message per drawn trace style in this call.
		bRemoteFlag = false;

		// The measurement is stored after all traces are drawn. Each point's data and frequency
		// are written under the measData lock so a reader holding that lock never sees a point's
		// pair half-updated.
		for (int i = 0; i < scan_point; i++) {
			synchronized (chart.swrFile.measData) {
				chart.swrFile.measData[i * 2] = nbuf[i * 2];
				chart.swrFile.measData[i * 2 + 1] = nbuf[i * 2 + 1];

				chart.swrFile.measFreqs[i] = freqs[i];
			}
		}

	}
}
