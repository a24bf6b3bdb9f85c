package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.sitehawk.archive.NArchive;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.ScanParams;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.enumeration.BatteryParam;
import com.calnolor.sitehawk.tool.LogUtil;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends Activity {
	private static SiteHawkApplication app;

	public static SWRChart chart;

	public static boolean IsCharging = false;

	private static BatteryParam batteryParam = new BatteryParam();

	private TextView tDate, tTime, battaryLeval, tvTemp, tvVol, battaryState,
			battaryState0;

	private ImageView imgBattaryV;

	private int BatteryPercent, BatPercent;

	public Activity act = this;

	// Drawable resource ids for the battery indicator
	public static class BatteryImage {
		public static int[] charg = { 2130837575, 2130837577, 2130837578,
				2130837579, 2130837580, 2130837581, 2130837576 };
		public static int[] discharg = { 2130837569, 2130837571, 2130837572,
				2130837573, 2130837574, 2130837570 };
	}

	private int timecount;

	private String scale;
	private String markerFreq;
	private String tracesStyle;
	private String remoteParams;
	private String DTFParams;
	private String DTFunitset;
	private boolean isDeviceOn = false;

	double[] da;

	// Sends the sweep as one text stream that starts with "Data,", then 2*scan_point values
	// (return loss first, then DTF), and ends with "end". Chunks go out once the text passes 50000
	// chars, with an 800 ms pause between them. Type is not read.
	private int GetData(int Type) {
		LogUtil.d("sitehawk", "Get data");

		sweepSKT6();

		// result and dtfresult hold 3201 entries and measData is read as interleaved
		// real/imaginary pairs, so scan_point must not exceed 3201. da must hold at least two
		// elements before this runs.
		int scan_point = chart.scanparams.scan_point;
		double[] result = new double[3201];
		double[] dtfresult = new double[3201];
		double[] dtfbuf = null;
		int t, k, j;
		int getDataType = 0;

		for (t = 0; t < scan_point; t++) {
			da[0] = chart.measData[t * 2];
			da[1] = chart.measData[t * 2 + 1];
			double value = TGetMagnRL(da);
			result[t] = value;
		}

		if (getDataType == 0) {
			// 6402 = 3201 pairs. The buffer is handed to TStartTransform, and its contents are
			// then read back as pairs.
			dtfbuf = new double[6402];
			for (k = 0; k < scan_point * 2; k++) {
				dtfbuf[k] = chart.measData[k];

			}

			TStartTransform(dtfbuf, scan_point); // to time domain

		}
		// 将得到的频率数据转换为到时域曲线
		for (t = 0; t < scan_point; t++) {
			da[0] = dtfbuf[t * 2];
			da[1] = dtfbuf[t * 2 + 1];
			double value = TGetMagnRL(da);
			if (chart.dtfparams.cable_loss > 0) { // cable attenuation
				double xM = chart.dtfparams.FreqToDistM(chart.measFreqs[t],
						GetStartFreq(), GetStopFreq());
				// The distance is doubled because the path goes out and back. For example, xM = 10
				// and cable_loss = 0.1 add 2.0.
				value = value + (2 * xM * chart.dtfparams.cable_loss);
			}
			dtfresult[t] = value;
		}

		LogUtil.d("sitehawk", "Get data end " + scan_point);
		String strData = "Data,";
		double[] tempdata = new double[6402];// trace, dtf

		if (scan_point > 0) {
			// Layout: tempdata[0..scan_point-1] holds the trace and
			// tempdata[scan_point..2*scan_point-1] holds the DTF values.
			for (int n = 0; n < scan_point; n++) {
				tempdata[n] = result[n];
				tempdata[n + scan_point] = dtfresult[n];
			}
		}

		for (j = 0; j < scan_point * 2; j++) {
			if (strData.length() > 50000) {
				sendMessageHandle(strData);

				strData = "";
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// %7e gives scientific notation with six decimals, for example 1.234500e+00.
			strData += String.format("%7e,", tempdata[j]);
		}
		strData += "end";
		sendMessageHandle(strData);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void setDeviceStatus(boolean isDeviceOn) {
		this.isDeviceOn = isDeviceOn;
	}

	private void UpdateBattaryInfo() {
		int per = batteryParam.getRoc();
		String strLeval = String.format("%d", per);
		// The display stops at 100% even if getRoc reports more.
		if (Integer.parseInt(strLeval) >= 100) {
			battaryLeval.setText("100%");

		} else {
			battaryLeval.setText(strLeval + "%");
		}

		// Temperature is in tenths of a kelvin (see the conversion below), so 3182 is 318.2 K,
		// about 45 °C. This check comes first, so an over-temperature state hides the charged and
		// charging states.
		if (batteryParam.getTemp() > 3182) {
			battaryState.setText(act.getString(R.string.ChargHigh).toString());
			battaryState0
					.setText(act.getString(R.string.ChargHigh).toString());
		} else if (batteryParam.getCurr() == 0) {
			battaryState.setText(act.getString(R.string.Charged).toString());
			battaryState0.setText(act.getString(R.string.Charged).toString());
		} else if (IsCharging) {
			battaryState.setText(act.getString(R.string.Charging).toString());
			battaryState0.setText(act.getString(R.string.Charging).toString());
		} else if (batteryParam.getTimer() > 0) {
			timecount++;
			// The remaining-time text is rebuilt every 40 calls, or sooner when the change flag is
			// set. The flag is reset so the next change can be seen.
			if (timecount == 40 || batteryParam.getChangeFlag()) {

				batteryParam.reSetFlag();

				// getTimer is in minutes. For example, 125 shows as " 2" h " 5" min.
				int h = batteryParam.getTimer() / 60;
				int m = batteryParam.getTimer() % 60;

				String strState = String.format("%2d", h)
						+ act.getString(R.string.Hour).toString()
						+ String.format("%2d", m)
						+ act.getString(R.string.Minute).toString() + " "
						+ act.getString(R.string.Left).toString();

				battaryState.setText(strState);
				battaryState0.setText(strState);
				timecount = 0;
			}

		}

		String strTemp = String
				.format("%f \u2103", (batteryParam.getTemp() / 10.0 - 273.15));
		tvTemp.setText(strTemp);
		String strVol = String.format("%d mV", batteryParam.getVolta());
		tvVol.setText(strVol);
	}

	private void UpdateDate() {
		Date dt = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");
		String sd = df.format(dt);
		String st = stf.format(dt);
		tDate.setText(sd);
		tTime.setText(st);
	}

	public void UpdateBatteryImg() {
		int Image = 0;
		// BatteryPercent is refreshed only when getnBattary() is 6. Otherwise the last value is
		// reused.
		if (app.getnBattary() == 6) {
			BatteryPercent = batteryParam.getRoc();
		}
		if (IsCharging) {

			// While charging, the icon steps up by 2 per call and stays at 100 once reached. It
			// does not follow the real level.
			BatPercent = BatPercent + 2;

			if (BatPercent >= 100) {
				BatPercent = 100;
				// Index 6 is the only full-charge image and is shown only at 100. Values of 10 or
				// less fall to index 0.
				Image = BatteryImage.charg[6];
			} else if (BatPercent < 100 && BatPercent > 80) {
				Image = BatteryImage.charg[5];
			} else if (BatPercent <= 80 && BatPercent > 60) {
				Image = BatteryImage.charg[4];
			} else if (BatPercent <= 60 && BatPercent > 40) {
				Image = BatteryImage.charg[3];
			} else if (BatPercent <= 40 && BatPercent > 20) {
				Image = BatteryImage.charg[2];
			} else if (BatPercent <= 20 && BatPercent > 10) {
				Image = BatteryImage.charg[1];
			} else {
				if (BatPercent < 0) {
					BatPercent = 0;
				}
				Image = BatteryImage.charg[0];
			}

		} else {

			if (BatteryPercent > 100) {
				BatteryPercent = 100;
			}

			if (BatteryPercent <= 100 && BatteryPercent > 80) {
				Image = BatteryImage.discharg[5];
			} else if (BatteryPercent <= 80 && BatteryPercent > 60) {
				Image = BatteryImage.discharg[4];
			} else if (BatteryPercent <= 60 && BatteryPercent > 40) {
				Image = BatteryImage.discharg[3];
			} else if (BatteryPercent <= 40 && BatteryPercent > 20) {
				Image = BatteryImage.discharg[2];
			} else if (BatteryPercent <= 20 && BatteryPercent > 10) {
				Image = BatteryImage.discharg[1];
			} else {

				if (BatteryPercent < 0) {
					BatteryPercent = 0;
				}
				Image = BatteryImage.discharg[0];
			}
		}
		imgBattaryV.setImageResource(Image);

	}

	// Builds one space-separated command line. Fields are positional, so inserting or reordering a
	// field shifts everything after it. pt stays 0 when scan_point matches no ScanPoints entry.
	private String RemoteInitParams() {
		int i, pt = 0, k, m, markSize;
		tracesStyle = "";
		for (i = 0; i < ScanParams.ScanPoints.length; i++) {
			String val = ScanParams.ScanPoints[i];
			int s = chart.scanparams.scan_point;
			if (s == Integer.valueOf(val).intValue())
				pt = i;
		}

		DTFunitset = "";
		for (m = 0; m < 3; m++) {
			DTFunitset += " " + chart.dtfparams.unitset[m].start + " "
					+ chart.dtfparams.unitset[m].stop;
		}

		DTFParams = chart.dtfparams.unit.ordinal()
				+ DTFunitset
				+ " "
				+ chart.dtfparams.velocity
				+ " "
				+ chart.dtfparams.cable_loss
				+ " "
				+ chart.dtfparams.winparam
				+ " "
				+ chart.dtfparams.cablename
				+ " "
				+ DTF.cableSelected;

		for (i = 0; i < 8; ++i) {
			// Only traces 0, 2, 4 and 6 are sent. SaveRemoteData writes all eight.
			if (i % 2 == 0) {
				markSize = chart.traces[i].markers.markers.size();
				scale = "";
				markerFreq = "";
				for (k = 0; k < 5; k++)
					scale += " " + chart.traces[i].scale.min[k] + " "
							+ chart.traces[i].scale.max[k];
				for (m = 0; m < markSize; m++)
					markerFreq += " " + chart.traces[i].markers.markers.get(m).freq;
				tracesStyle += chart.traces[i].style.ordinal()
						+ " "
						+ chart.traces[i].color
						+ " "
						+ chart.traces[i].limit.visible
						+ " "
						+ chart.traces[i].limit.bMax
						+ " "
						+ chart.traces[i].limit.min
						+ " "
						+ chart.traces[i].limit.max
						+ " "
						+ chart.traces[i].limit.result
						+ " "
						+ chart.traces[i].limit.sound
						+ " "
						+ chart.traces[i].limit.step
						+ " "
						+ chart.traces[i].limit.color
						+ " "
						+ chart.traces[i].scale.divide
						+ scale
						+ " "
						+ markSize
						+ " "
						+ chart.traces[i].markers.markerSelected + markerFreq
						+ " ";
			}
		}
		remoteParams = "InitializeSK StartFreq " + chart.scanparams.start_freq
				+ " StopFreq " + chart.scanparams.stop_freq + " Point " + pt
				+ " Title " + app.getStrLabel() + " TraceCount "
				+ chart.trace_count + " TraceSelected " + chart.traceSelected
				+ " tracesStyle " + tracesStyle + DTFParams;
		return remoteParams;

	}

	// Each line is prefixed with a running number. The header uses 2 to 12, and count starts at
	// 13, so the first trace line is 14. Each trace takes 23 lines plus one per marker, so trace 0
	// with no markers spans 14 to 36.
	private void SaveRemoteData(String cusName) {

		int i, pt = 0, m, k;
		NArchive na = NArchive.createFile(cusName, false);
		na.open();
		for (i = 0; i < ScanParams.ScanPoints.length; i++) {
			String val = ScanParams.ScanPoints[i];
			int s = chart.scanparams.scan_point;
			// Integer.valueOf throws NumberFormatException if a ScanPoints entry is not numeric.
			if (s == Integer.valueOf(val).intValue())
				pt = i;
		}
		na.writeStringD("2--StartFreq " + chart.scanparams.start_freq + "\n");
		na.writeStringD("4--StopFreq " + chart.scanparams.stop_freq + "\n");
		na.writeStringD("6--Point " + pt + "\n");
		na.writeStringD("8--Title " + app.getStrLabel() + "\n");
		na.writeStringD("10--TraceCount " + chart.trace_count + "\n");
		na.writeStringD("12--TraceSelected " + chart.traceSelected + "\n");

		int count = 13;
		for (i = 0; i < 8; ++i) {
			int markSize = chart.traces[i].markers.markers.size();
			na.writeStringD(++count + "--style.ordinal "
					+ chart.traces[i].style.ordinal() + "\n"); // 1
			na.writeStringD(++count + "--color " + chart.traces[i].color + "\n"); // 2
			na.writeStringD(++count + "--visible "
					+ chart.traces[i].limit.visible + "\n"); // 3
			na.writeStringD(++count + "--bmax " + chart.traces[i].limit.bMax
					+ "\n"); // 4
			na.writeStringD(++count + "--min " + chart.traces[i].limit.min
					+ "\n");// 5
			na.writeStringD(++count + "--max " + chart.traces[i].limit.max
					+ "\n");// 6
			na.writeStringD(++count + "--result "
					+ chart.traces[i].limit.result + "\n");// 7
			na.writeStringD(++count + "--sound " + chart.traces[i].limit.sound
					+ "\n");// 8
			na.writeStringD(++count + "--step " + chart.traces[i].limit.step
					+ "\n");// 9
			na.writeStringD(++count + "--limitclor "
					+ chart.traces[i].limit.color + "\n");// 10
			na.writeStringD(++count + "--divide "
					+ chart.traces[i].scale.divide + "\n");// 11
			for (k = 0; k < 5; k++) {
				na.writeStringD(++count + "--scalemin "
						+ chart.traces[i].scale.min[k] + "\n");
				na.writeStringD(++count + "--scalemax "
						+ chart.traces[i].scale.max[k] + "\n");
			}
			na.writeStringD(++count + "--markSize " + markSize + "\n");
			na.writeStringD(++count + "--markerSelected "
					+ chart.traces[i].markers.markerSelected + "\n");

			for (m = 0; m < markSize; m++) {
				na.writeStringD(++count + "--markerFreq "
						+ chart.traces[i].markers.markers.get(m).freq + "\n");
			}

		}
		na.close();
	}

}
