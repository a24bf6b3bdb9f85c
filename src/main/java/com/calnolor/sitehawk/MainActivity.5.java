package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import com.calnolor.sitehawk.base.Calcomplex;
import com.calnolor.sitehawk.base.DataControl;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.base.UsbHost;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.enumeration.BatteryParam;
import com.calnolor.sitehawk.tool.AnalysisData;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class MainActivity extends Activity {
	int saveTime;

	public Handler mHandler;
	public static final String sdcardPath = Environment.getExternalStorageDirectory().getPath();
	public static UsbHost usbhost = null;
	public static boolean showMemTrace = false;
	public static boolean threadpauseFlg = true;
	public static boolean bSpectrum = false;
	/* 设置设备相关 */
	public Activity act = this;


	public static SWRChart chart;
	private static BatteryParam batteryParam = new BatteryParam();
	private static SiteHawkApplication app;

	private int orientation = 0;


	// 扫描参数
	private int scantime = 0;

	private double[] buf;
	private double[] switchBuf;
	private double[] dFreqs;
	private double[] freqs;
	private int[] points;

	private boolean bCalFlag;
	private boolean isLoadDefault;
	private int nType;
	private int nCal;
	private double[][] S11;

	private String serviceAddress;

	// Runs one sweep per distinct measurement port among the traces. Returns true when the sweep
	// stops early (forced stop, a calibration request, or a failed read). Otherwise it returns
	// false.
	private synchronized boolean sweepSKT6() {
		int traceCount = SWRChart.trace_count;
		Trace[] traces = SWRChart.traces;

		// 获取所有中trace中的PortStyle
		Set<Trace.PortStyle> set = new HashSet<>(); // 建立一个set对象
		// The set drops duplicate ports, so two S11 traces still cause only one sweep. HashSet
		// does not define the order in which ports are swept.
		for (int i = 0; i < traceCount; i++) {
			set.add(traces[i].measPort);
		}
		Object[] traceMessage = set.toArray();
		int scanTime = set.toArray().length;

		// 根据Object数量重复for循环
		for (int t = 0; t < scanTime; t++) {
			int i = 0;
			int step_point = SWRChart.scanparams.step_point;
			int scan_point = GetPoints();

			// S11 使用端口0，其余使用端口1
			if (traceMessage[t] == Trace.PortStyle.S11) {
				usbhost.SetParams(SWRChart.scanparams, (short) 0);
			} else {
				usbhost.SetParams(SWRChart.scanparams, (short) 1);
			}

			try {
				Thread.sleep(8);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			setSetF();

			// i advances by step_point and may pass scan_point once. With scan_point 201 and step
			// 10, the last read starts at 200 and the loop exits at 210.
			for (; i <= scan_point; i += step_point) {

				if (SWRChart.scanparams.up_flag == 1) { // 强制停止扫描

					return true;
				}
				// A pending calibration request ends the sweep. nType 1 to 4 arms open, short,
				// load or thru: Done is cleared and Start is set. Any other value only sets nCal.
				if (bCalFlag) {
					nCal = 1;
					switch (nType) {
						case 1:
							SWRChart.calibration.bCalOpenDone = false;
							SWRChart.calibration.bCalOpenStart = true;
							break;
						case 2:
							SWRChart.calibration.bCalShortDone = false;
							SWRChart.calibration.bCalShortStart = true;
							break;
						case 3:
							SWRChart.calibration.bCalLoadDone = false;
							SWRChart.calibration.bCalLoadStart = true;
							break;
						case 4:
							SWRChart.calibration.bCalThruDone = false;
							SWRChart.calibration.bCalThruStart = true;
							break;
						default:
							break;
					}
					bCalFlag = false;

					return true;
				}

				// When paused, disconnected or not in continuous trigger, i still advances but
				// nothing is read or drawn.
				if (threadpauseFlg && usbhost.isConnected
					&& SWRChart.datactrl.trigger == DataControl.TriggerType.TT_CONTINUE) {
					int len = 0;
					/*** 选择测量的数据 ***/
					if (bSpectrum) // 频谱扫描
					{
						len = usbhost.ReadRaw(buf, freqs, points, step_point, 0, batteryParam, mHandler, act,
							orientation);
					} else { // 非频谱扫描
						len = usbhost.ReadRaw(buf, freqs, points, step_point, 1, batteryParam, mHandler, act,
							orientation);
					}

					if (len > 0) {
						// The current point is clamped to the last index. For example, i=200,
						// len=10 and scan_point=201 gives 200, not 209.
						if (i + len - 1 < scan_point) {
							SWRChart.scanparams.curr_point = i + len - 1;// 当前扫描点数组,不大于总扫描点数
						} else {
							SWRChart.scanparams.curr_point = scan_point - 1;
						}

						if (i == 0) { // 获取测量一条线的起始时间
							chart.scanTime = new Date().getTime();
						} else if (i == step_point) {

							// Projects the full sweep time from the packet read at i ==
							// step_point. The long division truncates: 30 ms / 10 * 201 = 603 ms,
							// which is above 500, so progress is shown.
							if (((new Date().getTime() - chart.scanTime) / step_point * scan_point) > 500)
								SWRChart.scanparams.bShowCurrPoint = true;
							else
								SWRChart.scanparams.bShowCurrPoint = false;

						}

						double[] s11 = new double[2];
						double[] s21 = new double[2];
						double[] nbuf = null;
						Calcomplex S11 = null;
						Calcomplex S21 = null;
						// buf holds 16 doubles per point, while switchBuf holds 2 (re, im) per
						// point. Reads past scan_point are skipped.
						for (int j = 0; j < len; j++) {

							if (app.getPid() == 0x1212) {
								if (i + j >= scan_point)
									break;

								Calcomplex S11_R = new Calcomplex(buf[j * 16], buf[j * 16 + 1]);// 1口
								Calcomplex S11_A = new Calcomplex(buf[j * 16 + 2], buf[j * 16 + 3]);
								Calcomplex S21_R = new Calcomplex(buf[j * 16 + 4], buf[j * 16 + 5]);

								Calcomplex S21_A = new Calcomplex(buf[j * 16 + 6], buf[j * 16 + 7]);
								Calcomplex S11_R_tmp = new Calcomplex();

								if (bSpectrum) {
									S11 = S11_A;
								} else {
									// In spectrum mode the raw A channel is used. Otherwise S11 is
									// the A/R ratio.
									S11 = S11_A.divide(S11_R);
								}

								Calcomplex S21_R_tmp = new Calcomplex();
								// S21 is normalised by the port-1 reference S11_R, not by S21_R.
								S21 = S21_A.divide(S11_R);

								if (traceMessage[t] == Trace.PortStyle.S11) {
									switchBuf[j * 2] = S11.getRealPart();
									switchBuf[j * 2 + 1] = S11.getImaginaryPart();
								} else {
									switchBuf[j * 2] = S21.getRealPart();
									switchBuf[j * 2 + 1] = S21.getImaginaryPart();
								}
							} else {
								switchBuf[j * 2 + 0] = buf[j * 16 + 0];
								switchBuf[j * 2 + 1] = buf[j * 16 + 1];
							}

						}

						double [] cbuf = new double[switchBuf.length];
						// nbuf is the same array as switchBuf, so every correction below
						// overwrites the measurement in place.
						nbuf = switchBuf;

						if (SWRChart.datactrl.bCalCorrect) {

							if (traceMessage[t] == Trace.PortStyle.S11) {

								// 1 端口校准
								if (!SWRChart.calibration.bOpenCorrect) {
									double dx1[] = new double[2];
									double dx2[] = new double[2];
									for (int k = 0; k < len; k++) {
										if (i + k >= scan_point) {
											break;
										}

										double[] OnePortCorr = new double[6];

										// 频点和校准文件的频点完全吻合

										if (SWRChart.calibration.GetErrDataSize() >= scan_point) {
											OnePortCorr = SWRChart.calibration.GetErrData(dFreqs[i + k]);
										} else if (SWRChart.calibration.GetErrDataSize() > 1) // 防止校准文件中只有1个校准点
										{

											// The earlier branch ensures the size is below
											// scan_point, so c is at least 1. With 201 points and
											// 101 entries, c=2 and point 150 uses freqs[75].
											int c = (scan_point - 1) / (SWRChart.calibration.GetErrDataSize() - 1);
											OnePortCorr = SWRChart.calibration
												.GetErrData(SWRChart.calibration.freqs[((i + k) / c)]);
										}

										else if (SWRChart.calibration.GetErrDataSize() == 1) { // 校准文件中只有1个校准点
											OnePortCorr = SWRChart.calibration.GetErrData(SWRChart.calibration.freqs[i + k]);
										}

										dx1[0] = nbuf[k * 2];
										dx1[1] = nbuf[k * 2 + 1];

										// A null result from the lookup leaves the point
										// uncorrected.
										if (OnePortCorr != null) {
											TOnePortCorrect(dx1, dx2, OnePortCorr);
										} else {
											dx2[0] = dx1[0];
											dx2[1] = dx1[1];
										}

										nbuf[k * 2] = dx2[0];
										nbuf[k * 2 + 1] = dx2[1];
									}
								} else {
									double dx1[] = new double[2];
									double dx2[] = new double[2];
									double OpenCorr[] = new double[2];
									for (int k = 0; k < len; k++) {
										if (i + k >= scan_point) {
											break;
										}

										// Open-only correction is looked up by point index, not by
										// frequency.
										SWRChart.calibration.GetOpenData(i + k, OpenCorr);

										dx1[0] = nbuf[k * 2];
										dx1[1] = nbuf[k * 2 + 1];
										TCorrectOpen(dx1, dx2, OpenCorr);
										nbuf[k * 2] = dx2[0];
										nbuf[k * 2 + 1] = dx2[1];
									}

								}
							}

							else// 2 端口校准
							{
								// Without a thru calibration, non-S11 data is left uncorrected.
								if (SWRChart.calibration.bThruCorrect) {
									double dx1[] = new double[2];
									double dx2[] = new double[2];
									double[] ThruCorr = new double[2];
									for (int k = 0; k < len; k++) {
										if (i + k >= scan_point) {
											break;
										}
										if (SWRChart.calibration.GetTErrDataSize() >= scan_point) {
											ThruCorr = SWRChart.calibration.GetTErrData(dFreqs[i + k]);
										} else if (SWRChart.calibration.GetTErrDataSize() > 1) // 防止校准文件中只有1个校准点
										{

											int c = (scan_point - 1) / (SWRChart.calibration.GetTErrDataSize() - 1);
											ThruCorr = SWRChart.calibration
												.GetTErrData(SWRChart.calibration.freqs[((i + k) / c)]);
										}
										else if (SWRChart.calibration.GetTErrDataSize() == 1) { // 校准文件中只有1个校准点
											ThruCorr = SWRChart.calibration.GetTErrData(SWRChart.calibration.freqs[i + k]);
										}

										dx1[0] = nbuf[k * 2];
										dx1[1] = nbuf[k * 2 + 1];

										if (ThruCorr != null) {
											TResponseCorrect(dx1, dx2, ThruCorr);
										} else {
											dx2[0] = dx1[0];
											dx2[1] = dx1[1];
										}

										nbuf[k * 2] = dx2[0];
										nbuf[k * 2 + 1] = dx2[1];

									}
								}

							}

						} else if (!bSpectrum) {

							// This path runs only when bCalCorrect is off and not in spectrum
							// mode. The last argument selects 0 for S11 and 1 for the other port.
							if (SWRChart.datactrl.bCalUse) {
								for (int k = 0; k < len; k++)
									if (i + k >= scan_point)
										break;
									else {
										if (traceMessage[t] == Trace.PortStyle.S11) {
											s11[0] = nbuf[k * 2];
											s11[1] = nbuf[k * 2 + 1];
											s11 = SKFatCalc(dFreqs[i + k], s11, 0);
											nbuf[k * 2] = s11[0];
											nbuf[k * 2 + 1] = s11[1];
										}
										else {
											s21[0] = nbuf[k * 2];
											s21[1] = nbuf[k * 2 + 1];
											s21 = SKFatCalc(dFreqs[i + k], s21, 1);
											nbuf[k * 2] = s21[0];
											nbuf[k * 2 + 1] = s21[1];
										}
									}

							}
						}

						double[] mbuf = nbuf;

						// 对收到的一包数据进行数学运算

						if (SWRChart.datactrl.bDataMath) {
							// While memory is being captured, packets are stored and no math is
							// applied. Math starts on the sweeps after every point has been saved.
							if (SWRChart.datactrl.bNeedSaveMeasData) {
								for (int k = 0; k < len; k++) {
									if (i + k >= scan_point)
										break;
									else {
										SWRChart.datactrl.mathDataSaved[i + k][0] = nbuf[k * 2];
										SWRChart.datactrl.mathDataSaved[i + k][1] = nbuf[k * 2 + 1];
										SWRChart.datactrl.pointsSaved[i + k] = true;
									}

								}

								if (SWRChart.datactrl.IsAllPointsSaved(scan_point)) {
									showMemTrace = false;
									Log.d("sitehawk", "IsAllPointsSaved");
									SWRChart.datactrl.bNeedSaveMeasData = false;
								}

							} else if (SWRChart.datactrl.datamath == DataControl.DataMath.DATA_MEM_ADD)// mem同测量数据求和
							{
								double dx1[] = new double[2];
								double dx2[] = new double[2];

								// Math results go to a fresh array, so nbuf keeps the corrected
								// measurement.
								mbuf = new double[nbuf.length];
								for (int k = 0; k < len; k++)
									if (i + k >= scan_point)
										break;
									else {
										dx1[0] = nbuf[k * 2];
										dx1[1] = nbuf[k * 2 + 1];

										dx2[0] = SWRChart.datactrl.mathDataSaved[i + k][0];
										dx2[1] = SWRChart.datactrl.mathDataSaved[i + k][1];

										Calcomplex cc = new Calcomplex(dx1[0], dx1[1]).add(new Calcomplex(dx2[0], dx2[1]));
										mbuf[k * 2] = cc.getRealPart();
										mbuf[k * 2 + 1] = cc.getImaginaryPart();

									}

							} else if (SWRChart.datactrl.datamath == DataControl.DataMath.DATA_MEM_SUB) {

								double dx1[] = new double[2];
								double dx2[] = new double[2];

								mbuf = new double[nbuf.length];
								for (int k = 0; k < len; k++)
									if (i + k >= scan_point)
										break;
									else {
										dx1[0] = nbuf[k * 2];
										dx1[1] = nbuf[k * 2 + 1];

										dx2[0] = SWRChart.datactrl.mathDataSaved[i + k][0];
										dx2[1] = SWRChart.datactrl.mathDataSaved[i + k][1];

										Calcomplex cc = new Calcomplex(dx1[0], dx1[1]).decrease(new Calcomplex(dx2[0], dx2[1]));
										mbuf[k * 2] = cc.getRealPart();
										mbuf[k * 2 + 1] = cc.getImaginaryPart();
									}

							} else if (SWRChart.datactrl.datamath == DataControl.DataMath.DATA_MEM_MUL) {
								double dx1[] = new double[2];
								double dx2[] = new double[2];

								mbuf = new double[nbuf.length];
								for (int k = 0; k < len; k++)
									if (i + k >= scan_point)
										break;
									else {
										dx1[0] = nbuf[k * 2];
										dx1[1] = nbuf[k * 2 + 1];

										dx2[0] = SWRChart.datactrl.mathDataSaved[i + k][0];
										dx2[1] = SWRChart.datactrl.mathDataSaved[i + k][1];

										Calcomplex cc = new Calcomplex(dx1[0], dx1[1]).multiply(new Calcomplex(dx2[0], dx2[1]));
										mbuf[k * 2] = cc.getRealPart();
										mbuf[k * 2 + 1] = cc.getImaginaryPart();
									}

							} else if (SWRChart.datactrl.datamath == DataControl.DataMath.DATA_MEM_DIV) {
								double dx1[] = new double[2];
								double dx2[] = new double[2];

								mbuf = new double[nbuf.length];
								for (int k = 0; k < len; k++)
									if (i + k >= scan_point)
										break;
									else {
										dx1[0] = nbuf[k * 2];
										dx1[1] = nbuf[k * 2 + 1];

										dx2[0] = SWRChart.datactrl.mathDataSaved[i + k][0];
										dx2[1] = SWRChart.datactrl.mathDataSaved[i + k][1];

										Calcomplex cc = new Calcomplex(dx1[0], dx1[1]).divide(new Calcomplex(dx2[0], dx2[1]));
										mbuf[k * 2] = cc.getRealPart();
										mbuf[k * 2 + 1] = cc.getImaginaryPart();
									}
							}

						}

						for (int k = 0; k < len; k++)
							if (i + k >= scan_point)
								break;
							else {
								// measData is interleaved (re, im) and indexed by the absolute
								// point i + k, not the packet offset.
								chart.measData[(i + k) * 2] = mbuf[k * 2];// 测量值
								chart.measData[(i + k) * 2 + 1] = mbuf[k * 2 + 1];
								chart.measFreqs[i + k] = dFreqs[i + k];// 一次测量的频率
							}

					} // if(len > 0)

					else {
						// 通信异常
						return true;

					}

				} // if(threadpauseFlg)

			}

			// 扫描完成数满足点数后
			if (i - step_point >= scan_point - 1) {
				// This is true only after the loop has covered all points. scantime is capped at
				// 2, while saveTime keeps counting until the export resets it.
				scantime++;
				saveTime++;

				if (scantime >= 3) {
					scantime = 2;
				}
				refreshChartD(chart.measData, chart.measFreqs, scan_point);

				mHandler.sendEmptyMessage(1);
			}

		}
		// The export runs only when the intent flag is not 11, serviceAddress is non-empty, and at
		// least three complete sweeps have finished.
		if (AnalysisData.getIntance().getIntentFlags() != 11) {

			if (!"".equals(serviceAddress) && serviceAddress != null) {
				if (saveTime >= 3) {
					Log.i("refreshchartd", "点数扫描完毕");
					Date date = new Date();
					SimpleDateFormat formatTime = new SimpleDateFormat("yyyyMMddHHmmss");
					String datatime = formatTime.format(date);
					String getESN = app.getStrEsn();

					// The file name has one-second resolution, so two exports in the same second
					// share a name.
					String name = sdcardPath + "/sitehawk/" + datatime + ".csv";
					SaveCsv(name);

					Intent intent = new Intent();
					intent.setAction("com.calnolor.sitehawk.reciever_file");
					intent.putExtra("address", name);
					intent.putExtra("PackageName", "com.calnolor.sitehawk");

					// Receivers get the file path first, then the limit result, then the ESN.
					sendBroadcast(intent);

					Intent intentFlags = new Intent();
					intentFlags.setAction("com.calnolor.sitehawk.LIMIT_VALUE");
					intentFlags.putExtra("limitValue", isLimitPass());
					sendBroadcast(intentFlags);

					Intent intentESN = new Intent();
					intentESN.setAction("com.calnolor.sitehawk.ESN");
					intentESN.putExtra("ESN", getESN);

					sendBroadcast(intentESN);

					// Clearing serviceAddress and saveTime keeps the export from repeating before
					// the application exits.
					serviceAddress = "";
					isLoadDefault = false;
					saveTime = 0;
					SiteHawkApplication.getInstance().exit();
					return false;
				}
			}
		}

		return false;
	}

}
