package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.calnolor.sitehawk.base.CaliData;
import com.calnolor.sitehawk.base.UsbHost;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.enumeration.BatteryParam;
import com.calnolor.sitehawk.enumeration.HandlerCmd;
import com.calnolor.sitehawk.net.NetConnection;
import com.calnolor.sitehawk.net.NetServer;
import com.calnolor.sitehawk.quickaction.QuickAction3D;
import com.calnolor.sitehawk.tool.LogUtil;
import com.calnolor.sitehawk.update.UpdateManager;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.achartengine.GraphicalView;
import com.calnolor.sitehawk.archive.NArchive;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.ScanParams;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.app.ActivityManager;
import android.content.pm.PackageManager;
import android.widget.Toast;
import java.io.IOException;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import com.calnolor.sitehawk.base.Calcomplex;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.tool.AnalysisData;
import java.io.File;
import java.util.Locale;
import com.calnolor.sitehawk.base.DataControl;
import java.util.HashSet;
import java.util.Set;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import com.calnolor.sitehawk.base.Trace.TraceStyle;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import com.calnolor.sitehawk.tool.SpectrumValue;
import java.util.ArrayList;
import org.achartengine.model.XYSeries;
import com.calnolor.sitehawk.tool.FormatUtil;
import com.calnolor.sitehawk.base.Markers;
import com.calnolor.sitehawk.base.Scale;
import android.content.DialogInterface;
import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.InflateException;
import android.widget.EditText;
import com.calnolor.sitehawk.base.KeyboardUtil;
import com.calnolor.sitehawk.base.CalCompsUtil;
import com.calnolor.sitehawk.quickaction.ActionItem3D;
import android.widget.ListView;
import com.calnolor.sitehawk.base.SWRFile;
import com.calnolor.sitehawk.base.InputObject;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import org.achartengine.renderer.XYSeriesRenderer;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import com.calnolor.sitehawk.base.CableParameter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.apache.http.util.EncodingUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import com.calnolor.sitehawk.tool.DeleteUtil;
import android.os.BatteryManager;
import android.text.format.Time;
import java.util.Comparator;
import java.util.UUID;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends Activity {
	public static final String	Tag				= "sitehawk";

	private BtReceiver mBtReceiver;	

	private ActionBar mActionBar;

	public static final String PROTOCOL_SCHEME_L2CAP = "btl2cap";
	public static final String PROTOCOL_SCHEME_RFCOMM = "btspp";
	public static final String PROTOCOL_SCHEME_BT_OBEX = "btgoep";
	public static final String PROTOCOL_SCHEME_TCP_OBEX = "tcpobex";

	public static double MaxFreq;
	public static double MinFreq;

	public static String ModuleVersion;

	public FrameLayout mView;
	public String mPkgName;
	public static final double PI = Math.PI;
	private int nTime;

	public static InitCableListTask initCableListTask;

	// Feet per metre, so 10 m converts to about 32.81 ft.
	private static final double feetRate = 3.2808398950131;

	public int testType;
	public static final String[] db_unit = { "dB" };
	public static final String[] cabloss_unit = { "dB/m", "dB/ft" };
	public static final String[] ns_unit = { "s", "ms", "μs", "ns", "ps" };
	public static final String[] m_unit = { "m", "cm", "mm" };
	public static final String[] ft_unit = { "mi","ft", "in" };
	public static final String[] dtf_unit = { "ns", "m", "ft" };
	public static final String[] power = { "dBm" };
	public static final String[] phase = { "°" };
	public static final String[] impedance = { "Ω" };
	public static final String[] smith = { "U" };

	public static boolean refreshScale = false;

	public static boolean showLowPower = false;
	
	public static boolean firstSetIFBW = true;

	public static int type = 0;
	private static final int MAX_POINTS = 30;
	private static final int SCANTIME = 3;

	private double[] buf;
	private double[] switchBuf;
	private double[] freqs;
	private int[] points;

	public static UpdateManager mUpdateManager = null;

	public static int iFileVer = 0;

	private static String battery = "";

	public static boolean IsCharging = false;
	private static BatteryParam batteryParam = new BatteryParam();
	private static final int SmoothNum = 35;
	private static final double stander = 0.8;
	private static boolean bRemoteFlag = false;

	public static double[] iFreq = new double[2];

	static {
		// Loaded when the class is first initialised; if the native library is absent, an
		// UnsatisfiedLinkError is thrown before any activity code runs.
		System.loadLibrary("snrlib");
	}

	// Runs InitCable on a background thread so loading the cable list does not block the UI
	// thread.
	public class InitCableListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			InitCable();

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
		}

	}

	class BtReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent it) {
			String action = it.getAction();
			switch (action) {
			// ---------全局蓝牙状态-----
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				// A missing extra defaults to 0, which matches no handled state and is ignored.
				int blueState = it.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				switch (blueState) {
				// Only the switch to on starts the Bluetooth service; other states leave it as it
				// is.
				case BluetoothAdapter.STATE_ON:
					StartBtService();
					break;
				}
				break;
			}
		}
	};

	class ShutDownReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent it) {
			// On shutdown, the cable list and the current state are written to fixed files under
			// the sitehawk folder on external storage.
			SaveCableList(sdcardPath + "/sitehawk/CableList.ini");
			String defaultfile = sdcardPath + "/sitehawk/default.cst";
			SaveStateFile(defaultfile, true);

		}

	};

	private class readThread extends Thread {

		@Override
		public void run() {
			LogUtil.d("bt", "read thread");
			// Each read returns at most 10240 bytes, so a longer burst reaches the handler as
			// several messages.
			byte[] buffer = new byte[10240];
			InputStream in = null;
			// If getInputStream fails, in stays null; the first read then throws and the thread
			// ends through the catch below.
			try {
				in = socket.getInputStream();
			} catch (Exception e) {
			}
			try {
				// read until the socket fails, passing each chunk to the handler
				while (true) {
					int bytes = in.read(buffer);
					if (bytes > 0) {
						// The chunk is copied to an array of exactly the bytes read so the string
						// holds no leftover data from earlier reads.
						byte[] data = new byte[bytes];
						for (int i = 0; i < bytes; i++) {
							data[i] = buffer[i];
						}
						// Decoded with the platform default charset per chunk, so a multi-byte
						// character split across two reads comes out garbled.
						String s = new String(data);
						LogUtil.d("sitehawk", s);
						Message msg = Message.obtain();
						// The handler must dispatch on 18 to receive Bluetooth text; the string
						// travels in msg.obj.
						msg.what = HandlerCmd.REMOTE;
						msg.obj = s;
						msg.arg1 = 1; // came by Bluetooth
						mHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				// Closing can fail too, or in may be null, so that error is swallowed and the
				// thread simply returns.
				try {
					in.close();
				} catch (Exception e1) {
				}
				return;
			}
		}

	}
	private ImageView imgBatteryV;

	public class SHCountDownTimer extends CountDownTimer {
		private ProgressDialog pgd;

		public SHCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Dismiss the previous dialog before showing a new one so each tick leaves only one
			// countdown dialog on screen.
			if (pgd != null) {
				pgd.dismiss();
			}
			// Seconds use integer division, so 9500 ms left shows "9 seconds".
			pgd = ProgressDialog.show(MainActivity.this, ""
					+ MainActivity.this.getResources().getString(
							R.string.ElecLow), "Shut down in "
					+ millisUntilFinished / 1000 + " seconds...");
		}

		@Override
		public void onFinish() {
			pgd.dismiss();

			Intent it = new Intent();
			// Sends the app's own shutdown action; the countdown does not power off by itself.
			it.setAction("com.calnolor.shutdown");
			MainActivity.this.sendBroadcast(it);

			mSHCountDownTimer.cancel();
		}

	}

	private Menu mMenu;

	private ImageView mPause;

	private EditCableDialog CableDlg;

	public String cstFilePath;

	public Resources mResource;

	private TextView mTitle;

	private String serviceAddress;

	private BatteryReceiver batteryReceiver;
	private IntentDataReceiver idrReceiver;
	private ShutDownReceiver shutReceiver;

	private LocationManager locationManager;
	private String locationProvider;

	private Location mLocation;

	private TextView tLongitude, tLatitude, tDate, tTime, tLongitude0,
			tLatitude0, tvCalStatus, tvLimitResult;
	private RelativeLayout llexternalFreq;

	private String code;

	public boolean isLimitStyleMax;
	private String calSwitch;
	public String[] langes;

	private String remoteParams;
	private String markerFreq;
	private double dDTFMax;
	private String DTFParams;
	private String DTFunitset;
	private String tracesStyle, scale;
	private Thread threadReadData = null;
	private Thread remoteReadData = null;
	private boolean bDataRefresh = false;
	private boolean isDeviceOn = false;
	private SHCountDownTimer mSHCountDownTimer = null;
	private double dInterference1 = 1.5;
	private int isStart;
	private boolean isLoadDefault;
	private double[] dFatFreqs;
	private int[] voltage;
	private int batteryP;
	private int timecount;
	private boolean bChangeFlag;
	private boolean isBTOpen;
	private boolean bCalFlag;
	private int nType;
	private BluetoothServerSocket mserverSocket;
	private BluetoothSocket socket;
	private readThread mreadThread;
	List<Double> savecomValue;
	List<Double> compareValue;
	private NetConnection mConnect;
	private NetServer mServer;
	boolean isSweep;
	Timer timer;
	TimerTask task;
	ActionBar.OnNavigationListener onNavigationListener;
	private double[] dFreqs;
	int saveTime;
	LocationListener gpsLocationListener;
	LocationListener netLocationListener;
	private int[] esn;
	double[] da;
	double[] da_mem;
	double[] dOriginal;
	double[] dDTF;
	View.OnClickListener OnTraceTextViewClick;
	View.OnClickListener OnExternalTextViewClick;
	View.OnClickListener OnPositionTextViewClick;
	boolean[] flags;
	String[] items;

	private TextView tvBatteryLevel, tvTemp, tvVol, tvBatteryState,
			tvBatteryState0;

	private int BatteryPercent, BatPercent;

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
			strData += String.format(Locale.US, "%7e,", tempdata[j]);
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

	private void UpdateBatteryInfo() {
		int per = batteryParam.getRoc();
		String strLeval = String.format("%d", per);
		// The display stops at 100% even if getRoc reports more.
		if (Integer.parseInt(strLeval) >= 100) {
			tvBatteryLevel.setText("100%");

		} else {
			tvBatteryLevel.setText(strLeval + "%");
		}

		// Temperature is in tenths of a kelvin (see the conversion below), so 3182 is 318.2 K,
		// about 45 °C. This check comes first, so an over-temperature state hides the charged and
		// charging states.
		if (batteryParam.getTemp() > 3182) {
			tvBatteryState.setText(act.getString(R.string.ChargHigh).toString());
			tvBatteryState0
					.setText(act.getString(R.string.ChargHigh).toString());
		} else if (batteryParam.getCurr() == 0) {
			tvBatteryState.setText(act.getString(R.string.Charged).toString());
			tvBatteryState0.setText(act.getString(R.string.Charged).toString());
		} else if (IsCharging) {
			tvBatteryState.setText(act.getString(R.string.Charging).toString());
			tvBatteryState0.setText(act.getString(R.string.Charging).toString());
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

				tvBatteryState.setText(strState);
				tvBatteryState0.setText(strState);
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
		// BatteryPercent is refreshed only when getnBattery() is 6. Otherwise the last value is
		// reused.
		if (app.getnBattery() == 6) {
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
		imgBatteryV.setImageResource(Image);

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
			// Only traces 0, 2, 4 and 6 are sent, those the chart has. SaveRemoteData writes all eight.
			if (i % 2 == 0 && i < chart.traces.length) {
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
	// the chart shared by the whole application
	public static SWRChart chart;

	// expanded parameter areas of DTF and frequency scan
	private LinearLayout llexternalDTF;
	// the private member variable: the context of this Activity
	private Context mContext = null;
	// the unique usbhost of the application
	public static UsbHost usbhost = null;

	// version code
	private static int versionCode = 0;

	// version name
	private static String versionName = "";
	// caliData save area
	public static CaliData caliData = null;

	// Handles one text command from the remote client. A "?" anywhere makes it a query that is
	// answered, otherwise a setting. Commands are told apart by substring, so the first matching
	// test wins and the order of tests matters. Arguments come from splitting on single spaces: a
	// missing argument throws ArrayIndexOutOfBoundsException and a non-numeric one throws
	// NumberFormatException.
	private void RemoteCmdCalc(String msg){
		String[] cmd = msg.split(" ");
		if(msg.contains("?")){
			if(msg.contains("InitializeSK")){
				// Marks the session as remote-controlled until "Stop Remote" clears the flag.
				bRemoteFlag = true;
				sendMessageHandle(RemoteInitParams());
				return;
			}
			if(msg.contains("Data")){
				LogUtil.d("sitehawk","query data sk");
				// The argument carries the trailing "?", so the last character is dropped: "Data
				// 3?" gives cmd[1] "3?" and type 3. This local hides the static field of the same
				// name.
				int type = Integer.valueOf(cmd[1].substring(0, cmd[1].length()-1));
				LogUtil.d("sitehawk","read data "+type);
				GetData(type);
				// "0" is sent after GetData has run, to close the reply.
				sendMessageHandle("0");
				return;
			}
			if(msg.contains("StartFreq")){
				sendMessageHandle("StartFreq "+SWRChart.scanparams.start_freq);
				return;
			}
			if(msg.contains("StopFreq")){
				sendMessageHandle("StopFreq "+SWRChart.scanparams.stop_freq);
				return;
			}
			if(msg.contains("Point")){
				sendMessageHandle("Point " + SWRChart.scanparams.scan_point);
				return;
			}
			if(msg.contains("StartDistance")){
				sendMessageHandle("StartDistance " + SWRChart.dtfparams.unitset[1].start);
				return;
			}
			if(msg.contains("StopDistance")){
				sendMessageHandle("StopDistance " + SWRChart.dtfparams.unitset[1].stop);
				return;
			}
			if(msg.contains("MaxDistance")){
				sendMessageHandle("MaxDistance " + SWRChart.dtfparams.GetMaxDist(SWRChart.scanparams));
				return;
			}
			if(msg.contains("IFBW")){
				sendMessageHandle("IFBW "+SWRChart.scanparams.ifbw);
				return;
			}
		}
		else{
			if(msg.contains("StartFreq")){
				SWRChart.scanparams.AutoCalc(0,Double.valueOf(cmd[1]));
				
				((MainActivity)mContext).RefreshScanParamsUI((TextView) llexternalFreq.findViewById(1));
				RefreshChartXLabels();
				
				// Calibration taken over the old frequency range no longer fits the new one, so
				// all four standards must be measured again.
				SWRChart.calibration.bCalOpenDone=false;
				SWRChart.calibration.bCalShortDone = false;
				SWRChart.calibration.bCalLoadDone = false;
				SWRChart.calibration.bCalThruDone = false;
			}
			else if(msg.contains("StopFreq")){
				SWRChart.scanparams.AutoCalc(1,Double.valueOf(cmd[1]));
				
				((MainActivity)mContext).RefreshScanParamsUI((TextView) llexternalFreq.findViewById(4));
				RefreshChartXLabels();
				
				SWRChart.calibration.bCalOpenDone=false;
				SWRChart.calibration.bCalShortDone = false;
				SWRChart.calibration.bCalLoadDone = false;
				SWRChart.calibration.bCalThruDone = false;
			}
			else if(msg.contains("Point")){
				int pointIndex = Integer.valueOf(cmd[1]);
				// An out-of-range index is ignored and no reply is sent.
				if(pointIndex < 0 || pointIndex >= ScanParams.ScanPoints.length){
					return;
				}
				SWRChart.scanparams.scan_point = Integer.valueOf(ScanParams.ScanPoints[pointIndex]);
				((TextView)llexternalFreq.getChildAt(2)).setText(act.getString(R.string.MainActivity_STR_144).toString() + " " + GetPoints());
				
				// high light the user's selected Item "Point" of Freq Scan Params
				QuickAction3D.HighLightEditValue((TextView) llexternalFreq.getChildAt(2),true);
				
				mChartView.invalidate();
				RefreshScanPoints();
				RefreshDTFParams();
			}
			else if(msg.contains("StartDistance")){
				double dtfstart = Double.valueOf(cmd[1]);
				SWRChart.dtfparams.unitset[1].start = dtfstart;
				// The three unit entries are kept in step: index 0 holds time, 1 metres and 2
				// feet.
				SWRChart.dtfparams.unitset[0].start = SWRChart.dtfparams.DistToTime(dtfstart);
				SWRChart.dtfparams.unitset[2].start = SWRChart.dtfparams.MeterToFt(dtfstart);
				
				((TextView)llexternalDTF.getChildAt(0)).setText(act.getString(R.string.MainActivity_STR_105).toString() + " " + DTF.RoundDouble(SWRChart.dtfparams.unitset[1].start, 2) + " " + DTF.UnitStrs[1]);
				QuickAction3D.HighLightEditValue((TextView)llexternalDTF.getChildAt(0), true);
				
				RefreshDTFParams();
				RefreshMarkersPosition(true);
			}
			else if(msg.contains("StopDistance")){
				double dtfstop = Double.valueOf(cmd[1]);
				SWRChart.dtfparams.unitset[1].stop = dtfstop;
				SWRChart.dtfparams.unitset[0].stop = SWRChart.dtfparams.DistToTime(dtfstop);
				SWRChart.dtfparams.unitset[2].stop = SWRChart.dtfparams.MeterToFt(dtfstop);
				((TextView) llexternalDTF.getChildAt(1)).setText(act.getString(R.string.MainActivity_STR_107).toString() + " " + DTF.RoundDouble(SWRChart.dtfparams.unitset[1].stop, 2) + " " + DTF.UnitStrs[1]);
				QuickAction3D.HighLightEditValue((TextView) llexternalDTF.getChildAt(1), true);
				RefreshDTFParams();
				RefreshMarkersPosition(true);
			}
			else if(msg.contains("Velocity")){
				// Only a changed value has any effect. Distances are rescaled by new/old velocity,
				// so the same cable section stays in view.
				if(SWRChart.dtfparams.velocity != Double.valueOf(cmd[1])){
					double vel = SWRChart.dtfparams.velocity;
					SWRChart.dtfparams.velocity = Double.valueOf(cmd[1]);
					// The velocity factor is clamped to the range 0.001 to 1.0.
					if(SWRChart.dtfparams.velocity > 1.0){
						SWRChart.dtfparams.velocity = 1.0;	
					}
					if(SWRChart.dtfparams.velocity < 0.001){
						SWRChart.dtfparams.velocity = 0.001;
					}
					double maxdis = SWRChart.dtfparams.GetMaxDist(SWRChart.scanparams);
					double stop;
					// Example: stop 100 m at old velocity 0.8 and new 0.6 gives 100 / 0.8 * 0.6 =
					// 75 m. The stop value is capped at the maximum distance for the current scan.
					if(SWRChart.dtfparams.unitset[1].stop/vel * SWRChart.dtfparams.velocity > maxdis){
						stop = maxdis;
					}
					else{
						stop = SWRChart.dtfparams.unitset[1].stop / vel * SWRChart.dtfparams.velocity;
					}					
					double start=SWRChart.dtfparams.unitset[1].start / vel * SWRChart.dtfparams.velocity;
					
					SWRChart.dtfparams.unitset[0].start = SWRChart.dtfparams.DistToTime(start);
					SWRChart.dtfparams.unitset[1].start = start;
					// 0.3048 m per foot, so 75 m becomes about 246 ft.
					SWRChart.dtfparams.unitset[2].start = start / 0.3048;
					
					SWRChart.dtfparams.unitset[0].stop = SWRChart.dtfparams.DistToTime(stop);
					SWRChart.dtfparams.unitset[1].stop = stop;
					SWRChart.dtfparams.unitset[2].stop = stop / 0.3048;
					SWRChart.dtfparams.cablename = "Custom";

					RefreshDTFUI(null);
					RefreshMarkersPosition(true);
				}
			}
			else if(msg.contains("IFBW")){
				int ifbwIndex = Integer.valueOf(cmd[1]);
				if(ifbwIndex < 0 || ifbwIndex >= ScanParams.StepPoints.length){
					return;
				}
				SWRChart.scanparams.ifbw = ifbwIndex;
				// The step point always follows the IFBW index. Calibration is kept (false).
				SWRChart.scanparams.step_point = ScanParams.StepPoints[SWRChart.scanparams.ifbw];
				RefreshScanParams(false);
			}
			else if(msg.contains("CableLoss")){
				if(SWRChart.dtfparams.cable_loss != Double.valueOf(cmd[1])){
					SWRChart.dtfparams.cable_loss = Double.valueOf(cmd[1]);
					// Cable loss is clamped to the range 0 to 1000.
					if(SWRChart.dtfparams.cable_loss < 0){
						SWRChart.dtfparams.cable_loss = 0.0;
					}
					if(SWRChart.dtfparams.cable_loss > 1000){
						SWRChart.dtfparams.cable_loss = 1000.0;
					}
					SWRChart.dtfparams.cablename = "Custom";
					RefreshDTFUI(null);
				}
			}
			else if(msg.contains("CalibrationSwitch")){
				// Reply 0 when the correction state changed. Reply 1 when it was already in the
				// requested state.
				int result = 1;
				Toast.makeText(act,"CalibrationSwitch " + cmd[1],Toast.LENGTH_LONG).show();
				if(cmd[1].contains("OFF") && SWRChart.datactrl.bCalCorrect){
					result=0;
					Toast.makeText(act,"OFF ",Toast.LENGTH_LONG).show();
					SWRChart.datactrl.bCalCorrect = false;
					((TextView) findViewById(R.id.tvCalibrationStatus)).setVisibility(View.GONE);
					
					// if the caliData saved in memory , then, we set the flag bCalUse , which means that we can use caliData.
					if (caliData.GetFlag() == true) {
						SWRChart.datactrl.bCalUse = true;
					}
				}
				else if(cmd[1].contains("ON") && !SWRChart.datactrl.bCalCorrect){
					TextView tvCaliStatus =(TextView) findViewById(R.id.tvCalibrationStatus);
					// The choice runs in this order: a full open/short/load set enables error-term
					// correction, then open alone, then thru alone, then previously valid error
					// terms. With none of these the method returns without sending a reply.
					if(SWRChart.calibration.bCalOpenDone && SWRChart.calibration.bCalShortDone && SWRChart.calibration.bCalLoadDone){
						SWRChart.calibration.bCalErrDataValid = true;
						SWRChart.calibration.bOpenCorrect = false;
					}
					else if(SWRChart.calibration.bCalOpenDone){
						SWRChart.calibration.bOpenCorrect = true;
					}
					else if(SWRChart.calibration.bCalThruDone){
						SWRChart.calibration.bThruCorrect = true;
					}
					else if(SWRChart.calibration.bCalErrDataValid){
						SWRChart.calibration.bOpenCorrect = false;
						SWRChart.calibration.bThruCorrect = false;
					}
					else{
						return ;
					}
					
					SWRChart.datactrl.bCalCorrect = true;
					result=0;
					tvCaliStatus.setVisibility(View.VISIBLE);
					// Done flags are cleared so that the next ON needs fresh measurements or
					// stored error terms.
					SWRChart.calibration.bCalOpenDone = false;
					SWRChart.calibration.bCalShortDone = false;
					SWRChart.calibration.bCalLoadDone = false;
					SWRChart.calibration.bCalThruDone = false;
				}
				sendMessageHandle(String.valueOf(result));
			}
			else if(msg.contains("UpDate")){
				int result = 1;
				// A standard name that is not recognised leaves type 0, but the branch below
				// treats any value other than 0, 1 or 2 as thru.
				int type=0;
				
				if(msg.contains("Open")){
					type = 0;
				}
				else if(msg.contains("Short")){
					type = 1;
				}
				else if(msg.contains("Load")){
					type = 2;
				}
				else if(msg.contains("Thru")){
					type = 3;
				}
				
				// Correction is switched off and reset before a new standard is measured.
				if(SWRChart.datactrl.bCalCorrect){
					SWRChart.datactrl.bCalCorrect = false;
					SWRChart.calibration.InitCal();
					
					((TextView) findViewById(R.id.tvCalibrationStatus)).setVisibility(View.GONE);
				}
				if(usbhost.isConnected){
					// don't process this message if any of open,short,load or thru calibration is start			
					if(!SWRChart.calibration.bCalOpenStart && !SWRChart.calibration.bCalShortStart && !SWRChart.calibration.bCalLoadStart && !SWRChart.calibration.bCalThruStart){
						SWRChart.calibration.ClearCalPoints();
						SWRChart.datactrl.bCalUse = false;
						
						if(type == 0){
							SWRChart.calibration.bCalOpenDone = false;
							SWRChart.calibration.bCalOpenStart = true;
						}
						else if(type == 1){
							SWRChart.calibration.bCalShortDone = false;
							SWRChart.calibration.bCalShortStart = true;
						}else if(type == 2){
							SWRChart.calibration.bCalLoadDone = false;
							SWRChart.calibration.bCalLoadStart = true;
						}else{
							SWRChart.calibration.bCalThruDone = false;
							SWRChart.calibration.bCalThruStart = true;
						}
						
						// Reply 0 means the sweep has started, 2 means another standard is still
						// being measured, and 1 means no device is connected.
						result=0;
						StartCalSweep(type);
					}
					else{
						result=2;
					}
				}
				else{
					result=1;
				}
				sendMessageHandle(String.valueOf(result));
			}
			else if(msg.contains("DoneCalibration")){
				SWRChart.calibration.bCalErrDataValid = true; 
				TextView tvCalStatus =(TextView) findViewById(R.id.tvCalibrationStatus);
				SWRChart.datactrl.bCalCorrect = true;
				SWRChart.calibration.bOpenCorrect = false;
				tvCalStatus.setVisibility(View.VISIBLE);
				SWRChart.calibration.bCalOpenDone = false;
				SWRChart.calibration.bCalShortDone = false;
				SWRChart.calibration.bCalLoadDone = false;
				SWRChart.calibration.bCalThruDone = false;
				sendMessageHandle("0");
			}
			else if(msg.contains("SaveCalibrationData")){
				// Reply 1 when the file could not be opened, 0 on success.
				if(!SaveCalibrationData(String.valueOf(cmd[1]))){
					sendMessageHandle("1");
				}
				else{
					sendMessageHandle("0");
				}
			}
			else if(msg.contains("RecallCalibrationData")){
				if(!RecallCalibrationData(String.valueOf(cmd[1]))){
					sendMessageHandle("1");
				}
				else{
					sendMessageHandle("0");
				}
			}
			else if(msg.contains("Stop Remote")){
				Toast.makeText(mContext, "disconnect sk!", Toast.LENGTH_SHORT).show();
				bRemoteFlag = false;
				RefreshChartSet();
			}
			else if(msg.contains("SetWnd")){
				SWRChart.dtfparams.winparam = Integer.valueOf(cmd[1]);
				RefreshDTFParams();
			}
		}
	}
	
	// Writes the chart data and track to the given name under the sitehawk folder. Returns false
	// only if the file cannot be opened.
	private boolean SaveCalibrationData(String file){
		// the file name comes from a remote command and must stay inside the data folder
		if(file.contains("..")){
			return false;
		}
		NArchive na=NArchive.createFile(sdcardPath + "/sitehawk/" + file,false);
		boolean flag=true;
		if(na.open()){
			chart.SaveFile(na,true);
			chart.SaveTrack(na);
			na.close();
		}else{
			flag=false;
		}
		return flag;
	}
	
	// Loads chart data and track from the sitehawk folder and rebuilds the whole display from what
	// was loaded. Returns false only if the file cannot be opened.
	private boolean RecallCalibrationData(String file){
		boolean flag=true;
		
		// the file name comes from a remote command and must stay inside the data folder
		if(file.contains("..")){
			return false;
		}
		String filename = sdcardPath + "/sitehawk/" + file;
		NArchive na=NArchive.createFile(filename,true);
		if(na.open()){
			chart.LoadFile(na);
			chart.LoadTrack(na);
			na.close();
			
			showMemTrace = true;
			// if the *.cst have the scan points and calibration data
			if ((filename.endsWith(".cst") || filename.endsWith(".CST")) && SWRChart.datactrl.bCalCorrect) {
				TextView tvCalStatus = (TextView) findViewById(R.id.tvCalibrationStatus);
				tvCalStatus.setVisibility(View.VISIBLE);
			} else {
				((TextView) findViewById(R.id.tvCalibrationStatus)).setVisibility(View.GONE);

				// if now we recall the *.csa data, we use the caliData within the datafile(*.csa)
				SWRChart.datactrl.bCalUse = true;
				SWRChart.datactrl.bCalCorrect = false;
			}
			// if data memory is used
			if (SWRChart.datactrl.bDataMath) {
				TextView tvDataMemStatus = (TextView) findViewById(R.id.tvDataMemStatus);
				tvDataMemStatus.setText(act.getString(R.string.MainActivity_STR_200).toString());
			}
			
			// select the navigation item that matches the loaded trace count
			getActionBar().setSelectedNavigationItem(SWRChart.trace_count /2);
			RefreshFullScreen();	
			RefreshExternalUI();
			ShowTraces();
			SetSelectedTrace(SWRChart.traceSelected);
			ShowMarkers(SWRChart.traceSelected);
			
			RefreshDTFParams();
			if(usbhost.isConnected){
				setDeviceStatus(true);
			}
			chart.GetChartView().GetRenderer().setXAxisMin(0);
			// The X axis spans point indices 0 to points - 1.
			chart.GetChartView().GetRenderer().setXAxisMax(GetPoints() - 1);
			chart.GetChartView().ResetXPoints(GetPoints());
			RefreshChartUI();
		}else{
			flag=false;
		}
		return flag;
	}
	
	// whether the remote command being answered came by Bluetooth (else by TCP)
	private boolean remoteByBluetooth;

	// Send failures are only printed, so the caller never learns that a reply was lost.
	private void sendMessageHandle(String msg){
		try {
			// a command that came by Bluetooth is answered there
			if (remoteByBluetooth) {
				socket.getOutputStream().write(msg.getBytes());
				return;
			}
			mServer.sendMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Marks the scan parameters as changed. With bCloseCal, the calibration and its error terms
	// are discarded and the status label is hidden, because they no longer match the scan.
	public void RefreshScanParams(boolean bCloseCal) {
		SWRChart.scanparams.up_flag = 1;
		if (bCloseCal) {
			SWRChart.calibration.InitCal();
			SWRChart.calibration.bCalErrDataValid = false;
			
			if (SWRChart.datactrl.bCalCorrect) {
				SWRChart.datactrl.bCalCorrect = false;
				tvCalStatus.setVisibility(View.GONE);
			}
		} 
	}

	/**
	 * Refresh the area of scan points
	 */
	public void RefreshScanPoints() {
		// A new point count makes the existing calibration points unusable.
		SWRChart.calibration.InitCal();

		chart.GetChartView().GetRenderer().setXAxisMin(0);
		chart.GetChartView().GetRenderer().setXAxisMax(GetPoints() - 1);
		chart.GetChartView().ResetXPoints(GetPoints());
		mChartView.invalidate();
	}

	/**
	 * Refresh the area of DTF params
	 */
	public void RefreshDTFParams() {

		double maxDist = SWRChart.dtfparams.GetMaxDist(SWRChart.scanparams);

		// decides whether need to reset start and stop disance according to the maxDist 
		if (SWRChart.dtfparams.unitset[1].stop > maxDist){
			// Start is clamped only when stop also exceeds the maximum distance.
			SWRChart.dtfparams.unitset[1].stop = maxDist;
			SWRChart.dtfparams.unitset[0].stop = SWRChart.dtfparams.DistToTime(maxDist);
			SWRChart.dtfparams.unitset[2].stop = SWRChart.dtfparams.MeterToFt(maxDist);

			if (SWRChart.dtfparams.unitset[1].start > maxDist) {
				SWRChart.dtfparams.unitset[1].start = maxDist;
				SWRChart.dtfparams.unitset[0].start = SWRChart.dtfparams.DistToTime(maxDist);
				SWRChart.dtfparams.unitset[2].start = SWRChart.dtfparams.MeterToFt(maxDist);
			}
		} 
		else if(SWRChart.dtfparams.unitset[1].stop == 0){
			// A zero stop distance is replaced by a default of 1.498962 m.
			SWRChart.dtfparams.unitset[1].stop = 1.498962;
			SWRChart.dtfparams.unitset[0].stop = SWRChart.dtfparams.DistToTime(1.498962);
			SWRChart.dtfparams.unitset[2].stop = SWRChart.dtfparams.MeterToFt(1.498962);
		}
		int points = GetPoints();
		double starttime = SWRChart.dtfparams.unitset[0].start;
		double stoptime = SWRChart.dtfparams.unitset[0].stop;
		double spantime = stoptime - starttime;
		// Needs at least two points. With one point, the divisions by points - 1 give infinity or
		// NaN.
		double pointtime = spantime / (points - 1);
		// Example: 5 points, start 0, stop 8 gives span 8, pointtime 2 and an offset of (8 - 2) /
		// 16 = 0.375. Start becomes 0 - 2 + 0.375 = -1.625.
		starttime = starttime - pointtime + (spantime - pointtime)
				/ ((points - 1) * (points - 1));
		stoptime = stoptime - pointtime + (spantime - pointtime)
				/ ((points - 1) * (points - 1));

		// Only the adjusted start time and the unadjusted span are passed on.
		TSetDTFParam(GetStartFreq(), SWRChart.scanparams.span,
				starttime, spantime, points,
				SWRChart.dtfparams.winparam);

		RefreshDTFUI(null);
		RefreshMarkerSelectedUI();
		RefreshChartXLabels();
	}
	
	// If the package is not found, the last cached value is returned, which starts at 0.
	public int getVersionCode(Context context) {
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					"com.calnolor.sitehawk", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getVersionName(Context context) {
		try {
			versionName = context.getPackageManager().getPackageInfo(
					"com.calnolor.sitehawk", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	@SuppressWarnings("deprecation")
	private boolean isServiceRunning(String servicePackageName) {

		ActivityManager myManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < runningService.size(); i++) {
			if (servicePackageName.equals(runningService.get(i).service
					.getClassName().toString())) {
				return true;
			}
		}
		return false;
	}

	private class sweepThread extends Thread {
		@Override
		public void run() {
			while (bDataRefresh) {
				switch (MainActivity.this.nCal) {
				case 0:
					MainActivity.this.sweepSKT6();
					break;

				case 1:
					MainActivity.this
							.sweepSKT6Cal((short) MainActivity.this.nPort);
					// A calibration sweep runs once for nPort, then the loop goes back to normal
					// sweeps.
					MainActivity.this.nCal = 0;
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mResource = getResources();
		mPkgName = getPackageName();

		app = SiteHawkApplication.getInstance();
		serviceAddress = processExtrasData();

		MainActivity.getVersionName(mContext);

		SharedPreferences mPreferences = getSharedPreferences("SWRCHART",
				MODE_PRIVATE);
		SWRChart.language = mPreferences.getInt("language", 1);
		Configuration config = new Configuration();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Language 0 selects Simplified Chinese and 2 selects Spanish (US). Any other value,
		// including the default 1, selects English. This runs before setContentView so the layout
		// inflates in the chosen language.
		if (SWRChart.language == 0) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		} else if (SWRChart.language == 2) {
			config.locale = new Locale("es", "US");
		} else {
			config.locale = Locale.ENGLISH;
		}
		getBaseContext().getResources().updateConfiguration(config, dm);

		Window w = getWindow();
		WindowManager.LayoutParams wl = w.getAttributes();
		wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		this.getWindow().addFlags(wl.flags);
		// When the activity is started with a file path and the flag is not 11, the window is made
		// fully transparent.
		if (serviceAddress != null
				&& AnalysisData.getInstance().getIntentFlags() != 11) {
			wl.alpha = 0.0f;
			w.setAttributes(wl);
		}
		setContentView(R.layout.activity_main);
		SiteHawkApplication.getInstance().addActivity(this);

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientation = 0;
		} else {
			orientation = 1;
		}

		initCtr();

		usbhost = app.getUsbHost();

		mView.setBackgroundColor(Color.BLACK);

		chart = new SWRChart(MainActivity.this, savedInstanceState != null);
		mChartView = chart.GetChartView();
		mView.addView(mChartView);

		this.initData();
		this.initEvent();
		// a calibration another app asked for is armed once the chart exists
		processExtrasData();
		items = getResources().getStringArray(R.array.fileType);
		flags = new boolean[items.length];

		Initsys();
		TSetSystemZ0(50.0);

		idrReceiver = new IntentDataReceiver();
		IntentFilter iFilter2 = new IntentFilter();
		iFilter2.addAction("com.calnolor.sitehawk.reciever_data");
		registerReceiver(idrReceiver, iFilter2);

		fileSwitch();

		initCableListTask = new InitCableListTask();
		initCableListTask.execute();

		ShowTraces();
		SetSelectedTrace(SWRChart.traceSelected);
		ShowMarkers(SWRChart.traceSelected);

		if (threadReadData != null) {
			threadReadData = null;
		}
		// The flag must be set before start(), or run() exits at once.
		bDataRefresh = true;
		threadReadData = new sweepThread();
		threadReadData.start();

		if (app.getPid() != 30755) {
			timer.schedule(task, 0, 500);
		}

		RefreshFullScreen();
		RefreshExternalUI();
		RefreshDTFParams();
		RefreshChartSet();
	}

	public void fileSwitch() {
		if (serviceAddress != null && !"".equals(serviceAddress)) {
			File file = new File(serviceAddress);
			try {
				// isLoadDefault limits loading to one time per instance. Empty files are skipped.
				if (!isLoadDefault && file.exists() && file.length() > 0) {
					isLoadDefault = true;
					LoadDefaultFile(serviceAddress);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The trace style is applied whether or not the file loaded.
			SWRChart.traces[0].style = Trace.TraceStyle.getValue(AnalysisData
					.getInstance().getTraceType());
		} else {
			File file = new File(sdcardPath + "/sitehawk/default.cst");
			try {
				if (!isLoadDefault && file.exists() && file.length() > 0) {
					isLoadDefault = true;
					LoadDefaultFile(sdcardPath + "/sitehawk/default.cst");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("main", "onNewIntent");
		// setIntent must come first so processExtrasData reads the new extras.
		setIntent(intent);

		processExtrasData();
	}

	public String processExtrasData() {

		Intent intentData = this.getIntent();
		Bundle bundle = intentData.getExtras();
		if (bundle != null) {
			cstFilePath = bundle.getString("cstFilePath");
			testType = bundle.getInt("testType");
			isLimitStyleMax = bundle.getBoolean("isLimitStyleMax");
			calSwitch = bundle.getString("calSwitch");
			// The default keeps calSwitch non-null, so the equals calls below cannot throw.
			if (calSwitch == null) {
				calSwitch = "校准开关";
			}

			AnalysisData.getInstance().setTraceType(testType);
			AnalysisData.getInstance().setLimitStyleMax(isLimitStyleMax);

			if (cstFilePath != null && !"".equals(cstFilePath)) {

				if (AnalysisData.getInstance().getIntentFlags() != 11) {

					moveTaskToBack(true);
				}

				if (chart != null) // onCreate's first call comes before the chart exists
				if (calSwitch.equals("Open") || calSwitch.equals("Short")
						|| calSwitch.equals("Load") || calSwitch.equals("Thru")) {
					// Any active correction is turned off and reset before a new standard is
					// measured.
					if (SWRChart.datactrl.bCalCorrect) {
						SWRChart.datactrl.bCalCorrect = false;
						SWRChart.calibration.InitCal();
					}

					if (usbhost.isConnected) {
						// A new standard starts only when none is in progress. Its points are
						// cleared and its done flag is reset.
						if (!(SWRChart.calibration.bCalOpenStart
								|| SWRChart.calibration.bCalShortStart
								|| SWRChart.calibration.bCalLoadStart || SWRChart.calibration.bCalThruStart)) {
							SWRChart.calibration.ClearCalPoints();
							SWRChart.datactrl.bCalUse = false;
							if (calSwitch.equals("Open")) {
								SWRChart.calibration.bCalOpenDone = false;
								SWRChart.calibration.bCalOpenStart = true;
							} else if (calSwitch.equals("Short")) {
								SWRChart.calibration.bCalShortDone = false;
								SWRChart.calibration.bCalShortStart = true;
							} else if (calSwitch.equals("Load")) {
								SWRChart.calibration.bCalLoadDone = false;
								SWRChart.calibration.bCalLoadStart = true;
							} else if (calSwitch.equals("Thru")) {
								SWRChart.calibration.bCalThruDone = false;
								SWRChart.calibration.bCalThruStart = true;
							}
							StartCalSweep(java.util.Arrays.asList("Open", "Short", "Load", "Thru").indexOf(calSwitch));
						}
					}
				}
			}

		}

		// If there are no extras, the value from an earlier intent is returned.
		return cstFilePath;
	}

	public int getTenths() {
		int nYear = app.getnYear();
		// This takes the tens digit of the value. For example, 2014 gives thousandth 2, percentile
		// 0 and tenths 1.
		int thousandth = nYear / 1000;
		int percentile = (nYear - thousandth * 1000) / 100;
		int tenths = (nYear - thousandth * 1000 - percentile * 100) / 10;
		return tenths;
	}

	public void setSetF() {
		double dStepF;
		int scan_point = GetPoints();
		// Dividing by points - 1 puts the first point at start_freq and the last at start_freq +
		// span. For start 100, span 400 and 5 points, this gives 100, 200, 300, 400, 500. dFreqs
		// must hold at least GetPoints() entries.
		dStepF = SWRChart.scanparams.span / (scan_point - 1);
		for (int sP = 0; sP < scan_point; sP++) {
			dFreqs[sP] = SWRChart.scanparams.start_freq + sP * dStepF;
		}
	}

	// Returns the indices of the two entries bracketing data (both equal on
	// an exact hit or outside the range, -1 when the array is empty).
	int[] BinarySearch(double[] a, double data, int nLen) {
		int middle = 0;

		int[] nPos = new int[2];
		int left = 0;
		int right = nLen - 1;

		if (nLen <= 0) {
			nPos[0] = nPos[1] = -1;
			return nPos;
		}

		// A value below the range clamps to the first index, and one above clamps to the last.
		if (data < a[0]) {
			nPos[0] = nPos[1] = 0;
			return nPos;
		}
		if (data > a[nLen - 1]) {
			nPos[0] = nPos[1] = nLen - 1;
			return nPos;
		}

		while (left <= right) {
			middle = (left + right) / 2;
			if (data == a[middle]) {
				nPos[0] = nPos[1] = middle;
				return nPos;
			}
			if (data > a[middle])
				left = middle + 1;
			else
				right = middle - 1;
		}

		// After the loop, left is right + 1, so a[right] < data < a[left]. For a = {1, 2, 4} and
		// data 3, this gives right = 1 and left = 2.
		nPos[0] = right;
		nPos[1] = left;

		return nPos;
	}

	// Corrects a measured point with error terms interpolated linearly
	// between the nearest calibration frequencies.
	public double[] SKFatCalc(double freq, double[] dMeas, int port) {
		int i;
		double rPos, iPos;
		double[] corda = new double[2];
		double[] Facda = new double[6];
		double[] ThruData = new double[2];
		Calcomplex err;
		Calcomplex err1;

		// Equal indices mean an exact hit or a frequency outside the table. In both cases the
		// end-point terms are used as they are, with no extrapolation.
		int[] nPos = BinarySearch(dFatFreqs, freq, app.getnCaliNum());
		if (port == 0) {
			if (nPos[0] == nPos[1]) {
				for (i = 0; i < 3; i++) {
					err = caliData.GetErr(nPos[0], i);
					// A missing term turns correction off and stops filling, so the remaining
					// Facda entries stay zero.
					if (err == null) {
						SWRChart.datactrl.bCalUse = false;
						break;
					}
					Facda[i * 2] = err.getRealPart();
					Facda[i * 2 + 1] = err.getImaginaryPart();
				}
			} else {
				for (i = 0; i < 3; i++) {
					err = caliData.GetErr(nPos[0], i);
					err1 = caliData.GetErr(nPos[1], i);
					// A missing term turns correction off, as on an exact hit.
					if (err == null || err1 == null) {
						SWRChart.datactrl.bCalUse = false;
						break;
					}
					// This is the slope per unit of frequency between the two bracketing points.
					// With frequencies 100 and 200, real parts 0.2 and 0.4, and freq 150, the
					// result is 0.3.
					rPos = (err1.getRealPart() - err.getRealPart())
							/ (dFatFreqs[nPos[1]] - dFatFreqs[nPos[0]]);
					Facda[i * 2] = (freq - dFatFreqs[nPos[0]]) * rPos
							+ err.getRealPart();
					iPos = (err1.getImaginaryPart() - err
							.getImaginaryPart())
							/ (dFatFreqs[nPos[1]] - dFatFreqs[nPos[0]]);
					Facda[i * 2 + 1] = (freq - dFatFreqs[nPos[0]])
							* iPos + err.getImaginaryPart();
				}
			}
			// One-port correction uses error terms 0 to 2. Any other port uses term 3 with a
			// response correction.
			TOnePortCorrect(dMeas, corda, Facda);
		} else {
			if (nPos[0] == nPos[1]) {
				err = caliData.GetErr(nPos[0], 3);
				ThruData[0] = err.getRealPart();
				ThruData[1] = err.getImaginaryPart();
			} else {
				err = caliData.GetErr(nPos[0], 3);
				err1 = caliData.GetErr(nPos[1], 3);
				rPos = (err1.getRealPart() - err.getRealPart())
						/ (dFatFreqs[nPos[1]] - dFatFreqs[nPos[0]]);
				ThruData[0] = (freq - dFatFreqs[nPos[0]]) * rPos
						+ err.getRealPart();
				iPos = (err1.getImaginaryPart() - err
						.getImaginaryPart())
						/ (dFatFreqs[nPos[1]] - dFatFreqs[nPos[0]]);
				ThruData[1] = (freq - dFatFreqs[nPos[0]]) * iPos
						+ err.getImaginaryPart();
			}
			TResponseCorrect(dMeas, corda, ThruData);
		}
		// The corrected value overwrites the caller's array, and that same array is returned.
		dMeas[0] = corda[0];
		dMeas[1] = corda[1];
		return dMeas;
	}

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
		Object[] measPorts = set.toArray();
		int scanTime = set.toArray().length;

		// 根据Object数量重复for循环
		for (int t = 0; t < scanTime; t++) {
			int i = 0;
			int step_point = SWRChart.scanparams.step_point;
			int scan_point = GetPoints();

			// S11 使用端口0，其余使用端口1
			if (measPorts[t] == Trace.PortStyle.S11) {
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

								if (measPorts[t] == Trace.PortStyle.S11) {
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

							if (measPorts[t] == Trace.PortStyle.S11) {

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
										if (measPorts[t] == Trace.PortStyle.S11) {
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
			if (i > scan_point - 1) {
				// This is true only after the loop has covered all points. scantime is capped at
				// 2, while saveTime keeps counting until the export resets it.
				scantime++;
				saveTime++;

				if (scantime >= 3) {
					scantime = 2;
				}
				refreshChartD(chart.measData, chart.measFreqs, scan_point);

				mHandler.sendEmptyMessage(HandlerCmd.REFRESH_CHART_UI);
			}

		}
		// The export runs only when the intent flag is not 11, serviceAddress is non-empty, and at
		// least three complete sweeps have finished.
		if (AnalysisData.getInstance().getIntentFlags() != 11) {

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

	@SuppressLint("HandlerLeak")
	public Handler mHandler;

	// Only Bluetooth on/off state changes are listened for.
	private IntentFilter makeFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return filter;
	}

	// Synchronized so two sweeps never share buf, switchBuf and the chart arrays at once. Returns
	// true when the sweep stops early (up_flag set or no data read), false when all points were
	// read.
	private synchronized boolean sweepSKT6Cal(int port) {
		int step_point = SWRChart.scanparams.step_point;
		int scan_point = GetPoints();

		int index = 0;
		Calcomplex calcR, calcA, calcB, S11, S21;
		boolean res = false;

		usbhost.SetParams(SWRChart.scanparams, (short) port);

		try {
			// Short pause after sending the scan parameters and before setSetF. An interrupt is
			// only logged, and the sweep goes on.
			Thread.sleep(8);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		setSetF();

		int len = 0;

		// Reads the sweep in chunks of step_point points; len is how many points the last ReadRaw
		// returned. While paused or disconnected no read happens, so on the first pass len stays 0
		// and the sweep ends.
		for (int i = 0; i <= scan_point; i += step_point) {
			if (SWRChart.scanparams.up_flag == 1) {
				res = true;
				break;
			}
			if (threadpauseFlg && usbhost.isConnected
					&& SWRChart.datactrl.trigger == DataControl.TriggerType.TT_CONTINUE) {
				if (bSpectrum) {
					len = usbhost.ReadRaw(buf, freqs, points, step_point, 0,
							batteryParam, mHandler, act, orientation);
				} else {
					len = usbhost.ReadRaw(buf, freqs, points, step_point, 1,
							batteryParam, mHandler, act, orientation);
				}
			}

			if (len <= 0) {
				res = true;
				break;
			}

			// Clamps the progress marker to the last point, e.g. i=200, len=101, scan_point=250
			// gives 249, not 300.
			if (i + len - 1 < scan_point) {
				SWRChart.scanparams.curr_point = i + len - 1;
			} else {
				SWRChart.scanparams.curr_point = scan_point - 1;
			}

			if (i == 0) {
				chart.scanTime = new Date().getTime();
			} else if (i == step_point) {
				// Estimates the full sweep time from the first chunk in whole ms per point, e.g.
				// 60 ms / 50 points = 1, times 1000 points = 1000 > 500, so progress is shown.
				// Integer division drops fractions, so 40 ms over 50 points counts as 0.
				if ((new Date().getTime() - chart.scanTime) / step_point
						* scan_point > 500) {
					SWRChart.scanparams.bShowCurrPoint = true;
				} else {
					SWRChart.scanparams.bShowCurrPoint = false;
				}
			}

			// buf holds 16 doubles per point. For pid 4626, pairs 0-1, 2-3 and 6-7 are the R, A
			// and B receivers. S11 is A/R, or raw A in spectrum mode, and S21 is B/R. Other
			// devices pass the first pair through unchanged. switchBuf keeps one real/imaginary
			// pair per point.
			for (int j = 0; j < len && i + j < scan_point; j++) {
				if (app.getPid() == 4626) {
					calcR = new Calcomplex(buf[j * 16], buf[j * 16 + 1]);
					calcA = new Calcomplex(buf[j * 16 + 2], buf[j * 16 + 3]);

					Calcomplex calcAB = new Calcomplex(buf[j * 16 + 4],
							buf[j * 16 + 5]);
					calcB = new Calcomplex(buf[j * 16 + 6], buf[j * 16 + 7]);
					S11 = new Calcomplex();
					S21 = new Calcomplex();
					if (bSpectrum) {
						S11 = calcA;
					} else {
						S11 = calcA.divide(calcR);
					}
					S21 = calcB.divide(calcR);

					if (port == 0) {
						switchBuf[j * 2] = S11.getRealPart();
						switchBuf[j * 2 + 1] = S11.getImaginaryPart();
					} else {
						switchBuf[j * 2] = S21.getRealPart();
						switchBuf[j * 2 + 1] = S21.getImaginaryPart();
					}
				} else {
					switchBuf[j * 2] = buf[j * 16];
					switchBuf[j * 2 + 1] = buf[j * 16 + 1];
				}
			}


			if (port == 0) {
				// Calibration columns are fixed: 0-1 open, 2-3 short, 4-5 load. Only the first
				// standard found started receives the data.
				if (SWRChart.calibration.bCalOpenStart
						|| SWRChart.calibration.bCalShortStart
						|| SWRChart.calibration.bCalLoadStart) {
					for (int j = 0; j < len && i + j < scan_point; j++) {
						if (SWRChart.calibration.bCalOpenStart) {
							SWRChart.calibration.measData[i + j][0] = switchBuf[j * 2];
							SWRChart.calibration.measData[i + j][1] = switchBuf[j * 2 + 1];
						} else if (SWRChart.calibration.bCalShortStart) {
							SWRChart.calibration.measData[i + j][2] = switchBuf[j * 2];
							SWRChart.calibration.measData[i + j][3] = switchBuf[j * 2 + 1];

						} else if (SWRChart.calibration.bCalLoadStart) {
							SWRChart.calibration.measData[i + j][4] = switchBuf[j * 2];
							SWRChart.calibration.measData[i + j][5] = switchBuf[j * 2 + 1];
						}
						SWRChart.calibration.freqs[i + j] = dFreqs[i + j];
						SWRChart.calibration.calPoints[i + j] = true;
					}
				}
			} else {
				if (SWRChart.calibration.bCalThruStart) {
					for (int j = 0; j < len && i + j < scan_point; j++) {
						SWRChart.calibration.responseData[i + j][0] = switchBuf[j * 2];
						SWRChart.calibration.responseData[i + j][1] = switchBuf[j * 2 + 1];
						SWRChart.calibration.freqs[i + j] = dFreqs[i + j];
						SWRChart.calibration.calPoints[i + j] = true;
					}
				}
			}

			for (int j = 0; j < len && i + j < scan_point; j++) {
				chart.measData[2 * (i + j)] = switchBuf[2 * j];
				chart.measData[2 * (i + j) + 1] = switchBuf[2 * j + 1];
				chart.measFreqs[i + j] = dFreqs[i + j];

			}

			// index tells the handler which standard finished: 0 open or thru, 1 short, 2 load.
			if (SWRChart.calibration.IsCalItemDone(scan_point)) {
				index = 0;
				for (int j = 0; j < SWRChart.trace_count; j++) {
					if (SWRChart.traces[j].measPort == Trace.PortStyle.S11) {
						if (SWRChart.calibration.bCalOpenStart) {
							SWRChart.calibration.bCalOpenStart = false;
							SWRChart.calibration.bCalOpenDone = true;
						} else if (SWRChart.calibration.bCalShortStart) {
							SWRChart.calibration.bCalShortStart = false;
							SWRChart.calibration.bCalShortDone = true;
							index = 1;
						} else if (SWRChart.calibration.bCalLoadStart) {
							SWRChart.calibration.bCalLoadStart = false;
							SWRChart.calibration.bCalLoadDone = true;
							index = 2;
						}
					} else {
						if (SWRChart.calibration.bCalThruStart) {
							SWRChart.calibration.bCalThruStart = false;
							SWRChart.calibration.bCalThruDone = true;
							index = 0;
						}
					}
				}

				if (SWRChart.calibration.qaCal != null) {
					Message msg = Message.obtain();
					msg.what = HandlerCmd.REFRESH_CAL_QA;
					msg.obj = SWRChart.calibration.qaCal;
					msg.arg1 = index;
					mHandler.sendMessage(msg);
				}

				// One-port error terms (6 doubles per point) are rebuilt only once open, short and
				// load are all done; Clear runs first so old terms are not mixed in.
				if (SWRChart.calibration.bCalOpenDone
						&& SWRChart.calibration.bCalShortDone
						&& SWRChart.calibration.bCalLoadDone) {
					SWRChart.calibration.Clear();

					for (int j = 0; j < scan_point; j++) {
						double[] onePortErrData = new double[6];
						TGetOnePortCalError(SWRChart.calibration.freqs[j],
								SWRChart.calibration.measData[j], onePortErrData);
						SWRChart.calibration.AddErrData(SWRChart.calibration.freqs[j],
								onePortErrData);
					}

					SWRChart.calibration.bCalErrDataValid = true;
					Message msg = Message.obtain();
					msg.what = HandlerCmd.REFRESH_CAL_OPEN;
					msg.obj = SWRChart.calibration.qaCal;
					mHandler.sendMessageDelayed(msg, 15);
				} else if (SWRChart.calibration.bCalThruDone) {
					SWRChart.calibration.ClearT();

					for (int j = 0; j < scan_point; j++) {
						double[] errdata = new double[2];
						TGetResponseCalError(SWRChart.calibration.freqs[j],
								SWRChart.calibration.responseData[j], errdata);
						SWRChart.calibration.AddTErrData(SWRChart.calibration.freqs[j], errdata);
					}
					SWRChart.calibration.bCalErrDataValid = true;
					Message msg = Message.obtain();
					msg.what = HandlerCmd.REFRESH_CAL_THRU;
					msg.obj = SWRChart.calibration.qaCal;
					mHandler.sendMessageDelayed(msg, 15);
				}

				// In a calibration-switch mode every done flag is reset after each standard, so
				// the next standard starts from a clean state. The finish broadcast carries the
				// same index.
				if (calSwitch.equals("Open") || calSwitch.equals("Short")
						|| calSwitch.equals("Load") || calSwitch.equals("Thru")) {
					Log.i("main_sweepthread", "calswitch=" + calSwitch);
					SWRChart.datactrl.bCalCorrect = true;
					SWRChart.calibration.bOpenCorrect = false;
					SWRChart.calibration.bCalOpenDone = false;
					SWRChart.calibration.bCalShortDone = false;
					SWRChart.calibration.bCalLoadDone = false;
					SWRChart.calibration.bCalThruDone = false;
					Intent intent = new Intent();
					intent.setAction("com.calnolor.sitehawk.Calibration_finish");
					intent.putExtra("switch", index);
					sendBroadcast(intent);
				}
			}
		}

		return res;
	}

	private void initData() {
		MaxFreq = iFreq[1];
		MinFreq = iFreq[0];

		SWRChart.scanparams.start_freq = MinFreq;
		SWRChart.scanparams.stop_freq = MaxFreq;
		SWRChart.scanparams.center = (MaxFreq + MinFreq) / 2;
		SWRChart.scanparams.span = (MaxFreq - MinFreq);
		SWRChart.scanparams.ifbw = app.getnIfbw();
		// the factory grid: up to 100 steps of 0.01 below 1 MHz, then 0.5 MHz steps to MaxFreq
		dFatFreqs = new double[Math.max(app.getnCaliNum(), (int) (MaxFreq * 2) + 101)];

		caliData = app.getCaliData();
		if (caliData.GetFlag() == true) {
			SWRChart.datactrl.bCalUse = true;

			// Builds the calibration frequency grid. Below 1 it steps by 0.01, from 1 up it steps
			// by 0.5. E.g. Min 0.5, Max 3: n1 = 51 (0.50..1.00), n2 = 5 (1, 1.5, 2, 2.5, 3).
			if (type == 10 && MinFreq < 1) {
				// The short cast drops the fraction of the point count.
				int n1 = (short) ((100 * (1 - SWRChart.scanparams.start_freq)) + 1);
				int n2;
				for (int i = 0; i < n1; i++) {
					dFatFreqs[i] = MinFreq + 0.01 * i;
				}

				n2 = (short) ((MaxFreq - 1) * 2 + 1);
				for (int i = 0; i < n2; i++) {
					// Starts at n1-1 so the value 1 is shared by both segments instead of being
					// stored twice.
					dFatFreqs[n1 - 1 + i] = 1 + 0.5 * i;
				}
			}

			// With the whole range at or above 1, only the 0.5 step grid is used.
			if (MinFreq >= 1) {
				int n2 = (short) (((MaxFreq - 1) * 2) + 1);
				for (int i = 0; i < n2; i++) {
					dFatFreqs[i] = 1 + 0.5 * i;
				}
			}
		}

	}

	private void initCtr() {
		int tenths = getTenths();

		// tenths picks which port-name list the traces use.
		if (tenths == 0) {
			Trace.ports = getResources().getStringArray(R.array.measPort_type);
		} else {
			Trace.ports = getResources().getStringArray(
					R.array.measPort_type_two);
		}

		Trace.titles = getResources().getStringArray(R.array.trace_titles);

		mView = (FrameLayout) findViewById(R.id.flchartview);

		llexternalDTF = (LinearLayout) findViewById(R.id.llexternalchartDTF);

		llexternalFreq = (RelativeLayout) findViewById(R.id.llexternalchartFREQ);

		imgBatteryV = (ImageView) findViewById(R.id.battaryImage);
		tvBatteryState = (TextView) findViewById(R.id.battaryState);
		tvBatteryLevel = (TextView) findViewById(R.id.battaryLeval);
		tvBatteryState0 = (TextView) findViewById(R.id.battaryState0);
		tDate = (TextView) findViewById(R.id.data);
		tTime = (TextView) findViewById(R.id.time);
		tLongitude0 = (TextView) findViewById(R.id.longitude0);
		tLatitude0 = (TextView) findViewById(R.id.latitude0);
		tLongitude = (TextView) findViewById(R.id.longitude);
		tLatitude = (TextView) findViewById(R.id.latitude);
		tvTemp = (TextView) findViewById(R.id.tvTemp);
		tvVol = (TextView) findViewById(R.id.tvVol);
		tvCalStatus = (TextView) findViewById(R.id.tvCalibrationStatus);
		tvLimitResult = (TextView) findViewById(R.id.tvLimitResult);

		// The limit result shown in large font is twice the normal size.
		if (app.isbBigFont()) {
			tvLimitResult.setTextSize(70);
		} else {
			tvLimitResult.setTextSize(35);
		}

		getActionBar().setTitle(app.getStrLabel());
		mActionBar = getActionBar();
		mActionBar.setLogo(R.drawable.ic_launcher);

		View actionbar = LayoutInflater.from(this).inflate(R.layout.action,
				null);

		mActionBar.setCustomView(actionbar);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(true);

		mPause = (ImageView) findViewById(R.id.pause);
		mPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles between continuous sweeping and hold. sweepSKT6Cal reads only under
				// TT_CONTINUE.
				if (SWRChart.datactrl.trigger == DataControl.TriggerType.TT_CONTINUE) {
					SWRChart.datactrl.trigger = DataControl.TriggerType.TT_HOLD;
					mPause.setImageResource(R.drawable.pause);
				} else {
					SWRChart.datactrl.trigger = DataControl.TriggerType.TT_CONTINUE;
					mPause.setImageResource(R.drawable.play);
				}
			}
		});

		mTitle = (TextView) findViewById(R.id.mainTitle);
		mTitle.setText(app.getStrLabel());

		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		onNavigationListener = new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition,
					long itemId) {
				boolean bTraceChanged = false;
				// A spectrum trace allows only the single-trace view. The current choice is
				// selected again and a tip is shown.
				if (itemPosition > 0
						&& SWRChart.traces[0].style == Trace.TraceStyle.SPECTRUM) {
					mActionBar.setSelectedNavigationItem(SWRChart.trace_count / 2);
					Toast.makeText(
							act,
							act.getResources().getString(
									R.string.SpectrumTip2),
							Toast.LENGTH_LONG).show();
				} else {
					// List positions 0, 1, 2 map to 1, 2 and 4 traces. Redrawing happens only when
					// the count really changes.
					switch (itemPosition) {
					case 0:
						if (SWRChart.trace_count != 1) {
							bTraceChanged = true;
							SWRChart.trace_count = 1;
						}
						break;
					case 1:
						if (SWRChart.trace_count != 2) {
							bTraceChanged = true;
							SWRChart.trace_count = 2;
						}
						break;
					case 2:
						if (SWRChart.trace_count != 4) {
							bTraceChanged = true;
							SWRChart.trace_count = 4;
						}
						break;
					default:
						break;
					}
					if (bTraceChanged) {
						ShowTraces();
						SetSelectedTrace(0);
						ShowMarkers(SWRChart.traceSelected);
						mChartView.invalidate();
					}
				}
				return false;
			}
		};
		SpinnerAdapter adapter = ArrayAdapter.createFromResource(this,
				R.array.trace_count, R.layout.actionbar_spinner_dropdown_item);
		mActionBar.setListNavigationCallbacks(adapter, onNavigationListener);
		// trace_count / 2 maps 1, 2, 4 traces back to positions 0, 1, 2.
		mActionBar.setSelectedNavigationItem(SWRChart.trace_count / 2);
	}

	private void initEvent() {
		tLongitude.setOnClickListener(OnPositionTextViewClick);
		tLatitude.setOnClickListener(OnPositionTextViewClick);
		tLongitude0.setOnClickListener(OnPositionTextViewClick);
		tLatitude0.setOnClickListener(OnPositionTextViewClick);

		for (int i = 0; i < llexternalDTF.getChildCount(); i++) {
			llexternalDTF.getChildAt(i).setOnClickListener(
					OnExternalTextViewClick);
		}

		for (int i = 0; i < llexternalFreq.getChildCount(); i++) {
			llexternalFreq.getChildAt(i).setOnClickListener(
					OnExternalTextViewClick);
		}

		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		registerReceiver(batteryReceiver, intentFilter);

		IntentFilter intentFilter2 = new IntentFilter(Intent.ACTION_SHUTDOWN);
		shutReceiver = new ShutDownReceiver();
		registerReceiver(shutReceiver, intentFilter2);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager.getProviders(true);

		// A new Location has latitude and longitude 0, so the labels show zeros until mLocation is
		// replaced.
		mLocation = new Location("");
		// GPS updates come at most every 2000 ms and only after 50 m of movement.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				2000, 50, gpsLocationListener);
		updateLocation();

		// Bluetooth state is watched only when the app has Bluetooth enabled.
		if (app.isbBluetooth()) {
			mBtReceiver = new BtReceiver();
			mContext.registerReceiver(mBtReceiver, makeFilter());
		}
	}

	private void updateLocation() {
		String strLongitude = "";
		String strLatitude = "";

		if (mLocation != null) {
			strLongitude = getString(R.string.Longitude).toString()
					+ String.format("%.7f°", mLocation.getLongitude());
			strLatitude = getString(R.string.Latitude).toString()
					+ String.format("%.7f°", mLocation.getLatitude());
		} else {
			strLongitude = getString(R.string.Longitude).toString();
			strLatitude = getString(R.string.Latitude).toString();
		}

		// Portrait and landscape layouts each have their own pair of position labels. Only the
		// pair for the current orientation is written.
		if (orientation == 0) {
			tLongitude.setText(strLongitude);
			tLatitude.setText(strLatitude);
		} else {
			tLongitude0.setText(strLongitude);
			tLatitude0.setText(strLatitude);
		}
	}
	
	public boolean setWifiApEnabled(boolean enabled) {  
	    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE); // 获取WifiManager  
	   
	    // 开启wifi热点前，先关闭wifi  
	    if (enabled) {  
	        wifiManager.setWifiEnabled(false);  
	    }  
	   
	    Method method = null;  
	    try {  
	        // 生成wifi信息  
	    	WifiConfiguration apConfig = new WifiConfiguration();  
	        apConfig.SSID = app.getStrEsn();  
	        LogUtil.d("sitehawk", "apConfig.SSID = " + apConfig.SSID);
	        // The ESN is used as the SSID and its text from index 6 on as the key; an ESN shorter
	        // than 6 characters throws here, which the catch turns into false.
	        apConfig.preSharedKey = apConfig.SSID.substring(6);  
	   
	        // 得到wifi对应的方法,设置wifi  
	        method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);  
	        // setWifiApEnabled is not in the public WifiManager API, so it is found by reflection;
	        // the Boolean it returns is passed back as the result.
	        Boolean bool = (Boolean) method.invoke(wifiManager, apConfig, enabled);  
	        return bool.booleanValue();  
	    } catch (Exception e) {  
	        // Any failure (no such method, refused access, null ESN) is reported only as false.
	        return false;  
	    }
	}
	
	public void BatterySave(){
		Date date = new Date();						          							    	 
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		// The name has one-second resolution, so two saves within the same second use the same
		// path.
		String file = sdcardPath + "/sitehawk/" + formatter.format(date) + ".txt";
		
		NArchive na = NArchive.createFile(file,false);
	    na.open();
	    na.writeStringD(battery);
        na.close();
	}	
	
	// Piecewise-linear map from a voltage reading to a percentage from 1 to 100, with integer
	// division in each band. Example: 3980 gives (3980-3911)*10/149 = 4, plus 90, so 94.
	public int getPercentOld(int vol){
		int persent;
		
		if (vol > 4060){					
			persent = 100; 					
		}else if (vol > 3911){			
		
			persent = (vol-3911)*10/149 + 90;									
		}else if (vol > 3841){
			persent = (vol-3841)*10/70 + 80;					
		}else if (vol > 3775){										
			persent = (vol-3775)*10/66 + 70; 													
		}else if (vol > 3740){							
			persent = (vol-3740)*10/35 + 60; 					
		}else if (vol > 3710){
			persent = (vol-3710)*10/30 + 50; 					
		}else if (vol > 3680){
			persent = (vol-3680)*10/30 + 40; 					
		}else if (vol > 3650){							
			persent = (vol-3650)*10/30 + 30; 						
		}else if (vol > 3619){							
			persent = (vol-3619)*10/31 + 20; 					
		}else if (vol > 3554){
			persent = (vol-3554)*10/65 + 10; 					
		}else if (vol > 3400){							
			// Below 3555 only nine steps are spread over 154 units, so 3554 still maps to 10 and
			// 3401 maps to 1.
			persent = (vol-3400)*9/154 + 1; 						
		}else {										
			persent = 1;					
		}	
		return persent;
	}	
	
	// The table is chosen by the static IsCharging, not by flag. Example while charging: 3950
	// gives (3950-3936)*10/33 = 4, plus 80, so 84.
	public int getPercentNew(int vol,boolean flag){
    	int persent;
    	
		if (IsCharging){
			if (vol > 4100){					
				persent = 100; 					
			}else if (vol > 4000){	
		
				persent = 99;									
			}else if (vol > 3969){		
	
				persent = (vol-3969)*9/31 + 90;									
			}else if (vol > 3936){		
	   	
				persent = (vol-3936)*10/33 + 80;					
			}else if (vol > 3908){	
			
				persent = (vol-3908)*10/28 + 70; 													
			}else if (vol > 3872){
			
				persent = (vol-3872)*10/36 + 60; 					
			}else if (vol > 3850){	
	
				persent = (vol-3850)*10/22 + 50; 					
			}else if (vol > 3840){		

				persent = (vol-3840)*10/10 + 40; 					
			}else if (vol > 3830){		


				persent = (vol-3830)*10/10 + 30; 						
			}else if (vol > 3810){		


				persent = (vol-3810)*10/20 + 20; 					
			}else if (vol > 3730){
		
				persent = (vol-3730)*10/80 + 10; 					
			}else if (vol > 3400){		
		
				persent = (vol-3400)*9/330 + 1; 						
			}else {										
				persent = 1;					
			}	
		}else {
			// On battery the 90 to 100 band reaches up to 4100 instead of 4060, so 4000 gives
			// 890/189 = 4, plus 90, so 94.
			if (vol > 4100){					
				persent = 100; 
			}
			else if (vol > 3911){			
			
				persent = (vol-3911)*10/189 + 90;									
			}else if (vol > 3841){			
				persent = (vol-3841)*10/70 + 80;					
			}else if (vol > 3775){										
				persent = (vol-3775)*10/66 + 70; 													
			}else if (vol > 3740){							
				persent = (vol-3740)*10/35 + 60; 					
			}else if (vol > 3710){
				persent = (vol-3710)*10/30 + 50; 					
			}else if (vol > 3680){
				persent = (vol-3680)*10/30 + 40; 					
			}else if (vol > 3650){							
				persent = (vol-3650)*10/30 + 30; 						
			}else if (vol > 3619){							
				persent = (vol-3619)*10/31 + 20; 					
			}else if (vol > 3554){
				persent = (vol-3554)*10/65 + 10; 					
			}else if (vol > 3400){							
				persent = (vol-3400)*9/154 + 1; 						
			}else {										
				persent = 1;					
			}				
		}
		
		return persent;
	}	
	
	/**
	 ****************************************************
	 * 功能说明: 重建图表视图并刷新图表界面
	 ****************************************************
	 */
	public void EstablishChart(){
		// The new chart view is built before the old one is removed, so the frame only ever holds
		// the latest view.
		FrameLayout cView = (FrameLayout) findViewById(R.id.flchartview);		
		mChartView = chart.refreshChart();	
		cView.removeAllViews();
		cView.addView(mChartView);		
		RefreshChartUI();
	}
	
	public double square(double a) {
		return a * a;
	}
	
	public double getMaxValue(List<Double>  value){
		// An empty list throws on get(0); callers must pass at least one value.
		double maxValue = value.get(0);

		for(int i = 0; i < value.size(); i++){
			if(maxValue < value.get(i).doubleValue()){
				maxValue = value.get(i).doubleValue();
			}
		}
		
		return maxValue;
	}
	
	public double getMinValue(List<Double>  value){
		double minValue = value.get(0);

		for(int i = 0; i < value.size(); i++){
			if(minValue > value.get(i).doubleValue()){
				minValue = value.get(i).doubleValue();
			}
		}
		
		return minValue;
	}
	
	public boolean isLimitPass(){
		double value = 0;
		boolean result;
		// The return-loss limit is converted to the SWR scale for SWR styles and rounded to 3 decimals
		// half-up before it is compared with the measured extreme.
		if(AnalysisData.getInstance().isLimitStyleMax()){
			Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;
			switch (style) {
			case RETURN_LOSS:
				value = SWRChart.traces[SWRChart.traceSelected].limit.max;
				BigDecimal RL = new BigDecimal(value);  
				value = RL.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				break;
			case SWR:
				value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.max);
				BigDecimal SWR = new BigDecimal(value);  
				value = SWR.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				break;
			case CABLE_LOSS:
				value = TGetCableRL(SWRChart.traces[SWRChart.traceSelected].limit.max);
				BigDecimal CL = new BigDecimal(value);  
				value = CL.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				break;	
			case DTF_SWR:
				value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.max);
				BigDecimal DTF_SWR = new BigDecimal(value);  
				value = DTF_SWR.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				break;	
			case DTF_RETURN_LOSS:
				value = SWRChart.traces[SWRChart.traceSelected].limit.max;
				BigDecimal DTF_RL = new BigDecimal(value);  
				value = DTF_RL.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				break;
			// Styles not listed leave value at 0, so the result depends only on the sign of the
			// measured extreme.
			default:
				break;	
			}

			// In max mode the test passes when the limit is at or above the highest measured
			// value.
			result = (value >= AnalysisData.getInstance().getMaxValue());
		}else{
			Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;
			switch (style) {
			case RETURN_LOSS:
				value = SWRChart.traces[SWRChart.traceSelected].limit.min;
				BigDecimal RL = new BigDecimal(value);  
				value = RL.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				break;
			case SWR:
				value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.min);
				BigDecimal SWR = new BigDecimal(value);  
				value = SWR.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				break;
			case CABLE_LOSS:
				value = TGetCableRL(SWRChart.traces[SWRChart.traceSelected].limit.min);
				BigDecimal CL = new BigDecimal(value);  
				value = CL.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				break;	
			case DTF_SWR:
				value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.min);
				BigDecimal DTF_SWR = new BigDecimal(value);  
				value = DTF_SWR.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				break;	
			case DTF_RETURN_LOSS:
				value = SWRChart.traces[SWRChart.traceSelected].limit.min;
				BigDecimal DTF_RL = new BigDecimal(value);  
				value = DTF_RL.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				break;	
			default:
				break;
			}
			// In min mode the test passes when the limit is at or below the lowest measured value.
			result = (value <= AnalysisData.getInstance().getMinValue());
		}	
		return result;
	}
	
	// Views are only changed through post, so this may run off the UI thread.
	private void calcAVG(int scan_points, double pointsVal[] ,TraceStyle style)
	{
		final LinearLayout AVGView = (LinearLayout) findViewById(R.id.AVG);
		final TextView avgTitle = (TextView) AVGView.findViewById(R.id.AVG_title);
	    final TextView avgText = (TextView) AVGView.findViewById(R.id.AVG_content);
		if (app.getbAvg()==true)
		{
		    double totalVal = 0;    	    
		    for (double val:pointsVal) {
		        totalVal += val;
		    }	    
		    // The sum is divided by scan_points, not by the array length; a zero count gives an
		    // infinite or NaN result rather than an exception.
		    final String avg = GetDoubleStr(totalVal/scan_points,4);
		   
		    if(SWRChart.language == 0)
		    {
		    	// Language 0 selects the Chinese title, any other value the English one.
		    	avgTitle.post(new Runnable() {
					
					@Override
					public void run() {
						avgTitle.setText("平均值： ");
					}
				});				
	        }
	        else
	        {
	        	avgTitle.post(new Runnable() {
					
					@Override
					public void run() {
						avgTitle.setText("AVG: ");
					}
				});	        	
	        }

		    if(style == TraceStyle.SWR){
		    	avgText.post(new Runnable() {
					
					@Override
					public void run() {
						avgText.setText(avg);
					}
				});				
		    }
		    else if(style == TraceStyle.RETURN_LOSS)
		    {
		    	avgText.post(new Runnable() {
					
					@Override
					public void run() {
						avgText.setText(avg + " dB");
					}
				});				
		    }
		    else if(style == TraceStyle.CABLE_LOSS)
	        {
		    	avgText.post(new Runnable() {
					
					@Override
					public void run() {
						avgText.setText(avg + " dB");
					}
				});				
	        }
		    else if(style == TraceStyle.DTF_SWR)
			{
		    	avgText.post(new Runnable() {
					
					@Override
					public void run() {
						avgText.setText(avg);
					}
				});				
			}
		    else if(style == TraceStyle.DTF_RETURN_LOSS)
			{
		    	avgText.post(new Runnable() {
					
					@Override
					public void run() {
						avgText.setText(avg + " dB");
					}
				});				
			}
			else if(style == TraceStyle.IMPEDANCE)
			{
				avgText.post(new Runnable() {
					
					@Override
					public void run() {
						avgText.setText(avg + " Ω");
					}
				});				
			}
			else if(style == TraceStyle.PHASE)
			{
				avgText.post(new Runnable() {
					
					@Override
					public void run() {
						avgText.setText(avg + " °");
					}
				});				
			}
			else if(style == TraceStyle.SPECTRUM)
			{
				avgText.post(new Runnable() {
					
					@Override
					public void run() {
						avgText.setText(avg + " dBm");
					}
				});				
			}
		}
	    else
	    {
	    	// With averaging off the panel is hidden; nothing here makes it visible again.
	    	AVGView.post(new Runnable() {
				
				@Override
				public void run() {
					AVGView.setVisibility(View.GONE);
				}
			});
	    }
	}	

	private String remoterefreshParamsA, remoterefreshParamsB,
			remoterefreshParamsC, remoterefreshParamsD, remoterefreshParamsE;

	public static double[] S11Data = new double[6402];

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
				AnalysisData.getInstance().setMaxValue(getMaxValue(valueC));
				AnalysisData.getInstance().setMinValue(getMinValue(valueC));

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
				AnalysisData.getInstance().setMaxValue(getMaxValue(valueC));
				AnalysisData.getInstance().setMinValue(getMinValue(valueC));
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
				AnalysisData.getInstance().setMaxValue(getMaxValue(valueC));
				AnalysisData.getInstance().setMinValue(getMinValue(valueC));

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
				AnalysisData.getInstance().setMaxValue(getMaxValue(valueC));
				AnalysisData.getInstance().setMinValue(getMinValue(valueC));

				if (showMemTrace) {

					double[] membuf = new double[6402];
					for (int i = 0; i < scan_point * 2; i++) {
						membuf[i] = chart.swrFile.trackData[i];
					}

					this.TStartTransform(membuf, scan_point);
					for (int i = 0; i < scan_point; i++) {
						da[0] = membuf[i * 2];
						da[1] = membuf[i * 2 + 1];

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
				AnalysisData.getInstance().setMaxValue(getMaxValue(valueC));
				AnalysisData.getInstance().setMinValue(getMinValue(valueC));

				if (showMemTrace) {

					double[] membuf = new double[6402];
					for (int i = 0; i < scan_point * 2; i++) {
						membuf[i] = chart.swrFile.trackData[i];
					}

					this.TStartTransform(membuf, scan_point);
					for (int i = 0; i < scan_point; i++) {
						da[0] = membuf[i * 2];
						da[1] = membuf[i * 2 + 1];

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

						// the stored point on the Smith chart, real against imaginary as above
						series[n + 4].addShareX(i, da[0], da[1]);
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
					double rl = MainActivity.TGetMagnRL(da);
					double spectrumvalue = this.CalcSpectrumValue(freqs[h]);
					spectrumvalue += rl;
					spectrumarray[h] = spectrumvalue;
					// savecomValue collects this sweep's values by appending, which is why it is
					// cleared once the sweep is drawn.
					savecomValue.add(spectrumvalue);
				}

				calcAVG(scan_point, spectrumarray, Trace.TraceStyle.SPECTRUM);
				// A size mismatch, as on the first sweep or after the point count changes,
				// restarts the held values from the current sweep.
				if (compareValue.size() != savecomValue.size()) {
					compareValue.clear();
					compareValue.addAll(savecomValue);
				}

				// ID 1 keeps the larger value per point, ID 2 the smaller, and ID 3 averages new
				// and held values, e.g. 10 and 20 give 15. Older sweeps thus fade by half each
				// time.
				if (SpectrumValue.getInstance().getID() == 1) {
					for (int i = 0; i < compareValue.size(); i++) {
						if (savecomValue.get(i) > compareValue.get(i)) {
							compareValue.set(i, savecomValue.get(i));
						}
						series[n].addShareX(i, compareValue.get(i), freqs[i]);
					}
				} else if (SpectrumValue.getInstance().getID() == 2) {
					for (int i = 0; i < compareValue.size(); i++) {
						if (savecomValue.get(i) < compareValue.get(i)) {
							compareValue.set(i, savecomValue.get(i));
						}
						series[n].addShareX(i, compareValue.get(i), freqs[i]);
					}
				} else if (SpectrumValue.getInstance().getID() == 3) {
					for (int i = 0; i < compareValue.size(); i++) {
						compareValue.set(i, (savecomValue.get(i) + compareValue
								.get(i)) / 2);
						series[n].addShareX(i, compareValue.get(i), freqs[i]);
					}
				} else {
					// Any other ID drops the held values and plots the live sweep alone.
					compareValue.clear();
					for (int i = 0; i < scan_point; i++) {
						double saveValue = savecomValue.get(i);
						series[n].addShareX(i, saveValue, freqs[i]);
					}
				}
				savecomValue.clear();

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
		
	/** Frequency string unit. */
	public static final String[] freq_unit = { "GHz", "MHz", "kHz", "Hz" };

    /** Spectrum value for averge calculation. */	
	public static double[] dSpectrum = new double[451];
	
    /** Spectrum frequency for averge calculation. */	
	public static double[] dSpecFreq = new double[451];

	/** Alarm sound player. */
	private MediaPlayer mediaPlayer = null;

	/** Scan times count */
	private int scantime = 0;
	
	/** interference factor */
	private double dInterference2 = 10;
	
	/** recent scan results used to detect interference */
	private double[][] S11;
	
	/** real result data */
	private double[] S12;
	
	/** bad point count */
	private int badPoint;
	
	/** Chart view. */
	public GraphicalView mChartView;
	
	/** 	
	 *  calculate spectrum value
	 *  
	 *  @param[in] freq frequency
	 *  @return spectrum value
	 */ 
	public double CalcSpectrumValue(double freq)
	{
		double pVert,pErr;
		double dTan1;
		int[]	dPos= new int[2];
		dPos[0] = 0;
		dPos[1] = 0;
		// A frequency strictly inside the first interval leaves both indices at 0, so it returns
		// dSpectrum[0].
		if( freq > dSpecFreq[0] && freq < dSpecFreq[1] )
		{
		}
		else
		{
			FormatUtil.BinarySearch(dSpecFreq, freq, 451, dPos);
			// Clamp to the last index, since the arrays hold 451 points.
			if( dPos[1] > 450 )
				dPos[1] = 450;
		}
		int i = dPos[0], j = dPos[1];
		for( int k = 0; k <= 450; k++ )
		{
		}
		if( j > 450 ) j = 450;
		pVert = dSpectrum[i];
		// Equal values, including i == j, return directly, so the frequency difference is never
		// used as a divisor.
		if( pVert ==  dSpectrum[j] )
			pErr = pVert;
		else
		{
			// This is linear interpolation between points i and j. With f = 100 and 110, values
			// -20 and -10, and freq 105, the slope is 1 and the result is 1*(-5) - 10 = -15.
			dTan1 = (dSpectrum[j] - dSpectrum[i])/(dSpecFreq[j] - dSpecFreq[i]);
			pErr = dTan1 * (freq - dSpecFreq[j]) + dSpectrum[j];
		}
		return pErr;
	}
	
	/**
	 * The function to detect the interference and correct it.
	 *
	 * @param nbuf The data result
	 */
	public void Interference(double[] nbuf, int scan_point)
	{
		double dAvg = 0, sum = 0;
		double dVariance = 0, dSquare = 0;
		double dAvg2 = 0;
		
		int p, k, t;
		badPoint = 0;
		if(scantime == 2)
		{
			for(t = 0; t < scan_point; t++)
			{				
				// Rows 1 and 2 move down to rows 0 and 1, and row 2 is left as it was.
				for(k = 0; k < 2; k++)
					S11[k][t] = S11[k + 1][t];
				S12[t] = S11[2][t];
				sum = 0;
				for(p = 0; p < 3; p++)
				{
					sum += S11[p][t];						
				}
				dAvg = sum / 3;
			
				dSquare = 0;
				for(p = 0; p < 3; p++)
				{
					dSquare += square((S11[p][t] - dAvg));
				}
				// This is the sample standard deviation over the three scans, dividing by n-1 = 2.
				// For -10, -12 and -14 the mean is -12, the squares sum to 8, and the result is
				// sqrt(4) = 2, which is above the 0.8 limit.
				dVariance = Math.sqrt(dSquare / 2);
				
				if(S11[2][t] > 1 && t > 0)
				{
					// Values at or below -25 are never replaced.
					if(!(S12[t] <= -25))
					{
						S12[t] = S12[t - 1];					
						// Point t holds its two values at nbuf[2t] and nbuf[2t+1]. A bad point
						// copies both values from point t-1. The t > 0 test keeps t-1 in range.
						nbuf[t * 2] = nbuf[(t - 1) * 2];
						nbuf[t * 2 + 1] = nbuf[(t - 1) * 2 + 1];	
						badPoint++;
					}
				}
				else if(dVariance > 0.8 && t > 0 && S11[2][t] > -15)
				{
					if(!(S12[t] <= -25))
					{
						S12[t] = S12[t - 1];
						nbuf[t * 2] = nbuf[(t - 1) * 2];
						nbuf[t * 2 + 1] = nbuf[(t - 1) * 2 + 1];	
						badPoint++;
					}
				}
			}
			// This pass starts at 3 so that t-3 is valid. It compares each point with the mean of
			// the three already corrected points before it, so one replacement can carry forward.
			for(t = 3; t < scan_point; t++)
			{
				dAvg2 = 0;
				dAvg2 = (S12[t - 1] + S12[t - 2] + S12[t - 3]) / 3;
				
				if(Math.abs(dAvg2 - S12[t]) > dInterference2)
				{	
					if(!(S12[t] <= -25))
					{
						S12[t] = S12[t - 1];	
										
						nbuf[t * 2] = nbuf[(t - 1) * 2];
						nbuf[t * 2 + 1] = nbuf[(t - 1) * 2 + 1];
						badPoint++;
					}
				}
			}
		}
		else
		{
			// This branch is taken when scantime is not 2. badPoint stays 0, so the fallback below
			// never runs.
			for(t = 0; t < scan_point; t++)
			{	
				S12[t] = S11[scantime][t];
			}
		}
		// The percentage uses integer division, so it is rounded down. With 451 points, 72 bad
		// points gives 15 and is kept, while 73 gives 16 and restores the raw scan. A point can be
		// counted in both passes. A scan_point of 0 throws ArithmeticException.
		if((100 * badPoint / scan_point) > 15)
		{
    		// When there are too many bad points, every correction is dropped. nbuf is reloaded
    		// from chart.measData and S12 from the raw row.
    		for(t = 0; t < scan_point; t++)
			{				
				S12[t] = S11[scantime][t];
				nbuf[t * 2] = chart.measData[t * 2];
				nbuf[t * 2 + 1] = chart.measData[t * 2 + 1];
			}
    		return;
		}
		else 
			return;
	}
	/**
	 * The function to detect the interference and correct it.
	 *
	 * @param nbuf The data result
	 */
	public void DTFInterference(double[] nbuf, int scan_point)
	{
		double dAvg = 0, sum = 0;
		double dVariance = 0, dSquare = 0;
		double dAvg2 = 0;
		
		int p, k, t;
		badPoint = 0;
		if(scantime == 2)
		{
			for(t = 0; t < scan_point; t++)
			{				
				for(k = 0; k < 2; k++)
					S11[k][t] = S11[k + 1][t];
				S12[t] = S11[2][t];
				sum = 0;
				for(p = 0; p < 3; p++)
				{
					sum += S11[p][t];						
				}
				dAvg = sum / 3;
			
				dSquare = 0;
				for(p = 0; p < 3; p++)
				{
					dSquare += square((S11[p][t] - dAvg));
				}
				dVariance = Math.sqrt(dSquare / 2);
				
				// Unlike Interference, no -25 floor is kept here, and the variance test applies
				// above -35.
				if(S11[2][t] > 1 && t > 0)
				{					
					badPoint++;
					S12[t] = S12[t - 1];
					nbuf[t * 2] = nbuf[(t - 1) * 2];
					nbuf[t * 2 + 1] = nbuf[(t - 1) * 2 + 1];						
				}
				else if(dVariance > 0.8 && t > 0 && S11[2][t] > -35)
				{					
					badPoint++;
					S12[t] = S12[t - 1];
					nbuf[t * 2] = nbuf[(t - 1) * 2];
					nbuf[t * 2 + 1] = nbuf[(t - 1) * 2 + 1];						
				}
			}
			for(t = 3; t < scan_point; t++)
			{
				dAvg2 = 0;
				dAvg2 = (S12[t - 1] + S12[t - 2] + S12[t - 3]) / 3;
				
				if(Math.abs(dAvg2 - S12[t]) > dInterference2)
				{
					badPoint++;
					S12[t] = S12[t - 1];
					nbuf[t * 2] = nbuf[(t - 1) * 2];
					nbuf[t * 2 + 1] = nbuf[(t - 1) * 2 + 1];
				}
			}
		}
		// This is rounded-down integer division with a 20% limit. S12 is not restored here.
		if((100 * badPoint / scan_point) > 20)
		{
    		for(t = 0; t < scan_point * 2; t++)
			{				
				nbuf[t] = chart.measData[t];
			}
    		return;
		}
		else 
			return;
	}
	
	/**
	 * Set limit status and show message to user if failed.
	 * 
	 * @param bPass limit pass flag.
	 */
	public void SetLimitPass(boolean bPass)
	{
		if(bPass == true)
		{
			((TextView)findViewById(R.id.tvLimitResult)).setTextColor(Color.GREEN);
			((TextView)findViewById(R.id.tvLimitResult)).setText(act.getString(R.string.MainActivity_STR_10).toString());
			if(mediaPlayer!= null)
			{
				if(mediaPlayer.isPlaying())
					mediaPlayer.stop();
		    	mediaPlayer.release();
		    	// Clearing the reference lets the next failure create a new player.
		    	mediaPlayer = null;
			}
		}
		else 
		{
			((TextView)findViewById(R.id.tvLimitResult)).setTextColor(Color.RED);
			((TextView)findViewById(R.id.tvLimitResult)).setText(act.getString(R.string.MainActivity_STR_11).toString());
		
        	// A player is created only when none exists, so repeated failures do not stack
        	// players. It loops until a pass, or the screen's end, releases it.
        	if(SWRChart.traces[SWRChart.traceSelected].limit.sound == true && mediaPlayer == null)
        	{
        		mediaPlayer = MediaPlayer.create(this, R.raw.alarm1);
        		mediaPlayer.setLooping(true);
        		mediaPlayer.start();
            }
		}
	}

    /**
     * Set selected trace and refresh chart view.
     */
	public void SetSelectedTrace(int i)
	{
		// An index at or above trace_count is ignored.
		if (i < SWRChart.trace_count)
		{
			SWRChart.traceSelected = i;
			mChartView.GetRenderer().setSelected(i);
			if (SWRChart.traces[SWRChart.traceSelected].style == Trace.TraceStyle.DTF_SWR ||
					SWRChart.traces[SWRChart.traceSelected].style == Trace.TraceStyle.DTF_RETURN_LOSS)
			{
	            llexternalDTF.setVisibility(View.VISIBLE);
			}
			else
			{
	            llexternalDTF.setVisibility(View.GONE);
			}
			
			LinearLayout lltraces = (LinearLayout)findViewById(R.id.llexternaltraces);
			LinearLayout lltraces2 = (LinearLayout)findViewById(R.id.llexternaltraces2); 
			for (int j = 0; j < SWRChart.trace_count; j++)
			{
				int color = SWRChart.traces[j].color;
				
				// in landscape, traces after the second are in the second row
				if (j > 1  && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					if(j == i)
					{
						((TextView)((LinearLayout)lltraces2.getChildAt(j - 2)).getChildAt(0)).setBackgroundColor(color);
						((TextView)((LinearLayout)lltraces2.getChildAt(j - 2)).getChildAt(0)).setTextColor(Color.rgb(0, 0, 0));
					}
					else
					{
						((TextView)((LinearLayout)lltraces2.getChildAt(j - 2)).getChildAt(0)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)((LinearLayout)lltraces2.getChildAt(j - 2)).getChildAt(0)).setTextColor(color);
					}
				}
				else 
				{
					if (j == i)
					{
						((TextView)((LinearLayout)lltraces.getChildAt(j)).getChildAt(0)).setBackgroundColor(color);
						((TextView)((LinearLayout)lltraces.getChildAt(j)).getChildAt(0)).setTextColor(Color.rgb(0, 0, 0));
					}
					else
					{
						((TextView)((LinearLayout)lltraces.getChildAt(j)).getChildAt(0)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)((LinearLayout)lltraces.getChildAt(j)).getChildAt(0)).setTextColor(color);
					}
				}
			}
			if(SWRChart.traces[SWRChart.traceSelected].limit.visible && SWRChart.traces[SWRChart.traceSelected].limit.result == true)
				((TextView)findViewById(R.id.tvLimitResult)).setVisibility(View.VISIBLE);
			else
				((TextView)findViewById(R.id.tvLimitResult)).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Start other apps.
	 * 
	 * @param appPackageName The package name of apps in the Android.
	 */
	public void startApp(String appPackageName)
	{
		try
		{
			// The launch intent is null when the package has no launcher activity. The exception
			// that follows is swallowed.
			Intent intent = getPackageManager().getLaunchIntentForPackage(appPackageName);
			startActivity(intent);
		}
		catch (Exception e)
		{
		}
	}

	public static String GetDoubleStr(double db)
	{
		// Locale.US keeps '.' as the decimal separator, for example 1.5 gives "1.5000".
		return String.format(Locale.US, "%.4f", db);
	}
	public static String getDoubleStr(double db)
	{	
		return String.format(Locale.US, "%.4f", db);
	}

	public static String GetDoubleStr(double db, int accuracy)
	{
		return String.format(Locale.US, "%." + accuracy + "f", db);
	}
	
	public static String GetDoubleStr(double db, int length, int accuracy)
	{
		// The width pads with spaces on the left, for example (3.14159, 8, 2) gives "    3.14".
		return String.format(Locale.US, "%" + length + "." + accuracy + "f", db);
	}
	
	/**
	 * Get input string unit.
	 * 
	 * @param str String to get unit.
	 * @return input string unit.
	 */
	public String GetStrUnit(String str)
	{
		String unit = null;
		if(str.endsWith(" dB"))
			unit = "dB";
		else if (str.endsWith("Hz"))
		{
			int i;
			// GHz, MHz and kHz are tested before Hz, because every one of them also ends with
			// "Hz".
			for(i = 0; i < freq_unit.length; i++)
			{
				if(str.endsWith(freq_unit[i]))
				{
					unit = freq_unit[i];
					break;
				}
			}
		}
		else if(str.endsWith(" dB/m"))
		{
			unit = "dB/m";
		}
		else if (str.endsWith(" dB/ft"))
		{
			unit = "dB/ft";
		}
		else if (str.endsWith(" ns"))
		{
			unit = "ns";
		}
		else if (str.endsWith(" m"))
		{
			unit = "m";
		}
		else if (str.endsWith(" ft"))
		{
			unit = "ft";
		}
		else if (str.endsWith(" dBm"))
		{
			unit = "dBm";
		}
		else if (str.endsWith(" °"))
		{
			unit = "°";
		}
		else if (str.endsWith(" Ω"))
		{
			unit = "Ω";
		}
		
		// This is null when no known unit matches.
		return unit;
	}
	
	/**
	 * Get unit type.
	 * 
	 * @param str Unit string.
	 * @return unit type.
	 */
	public UnitType GetUnitType(String str)
	{
		UnitType ut = UnitType.UT_NONE;
		if (str == null)
			ut = UnitType.UT_NONE;
		else if (str.contains("Hz"))
			ut = UnitType.UT_FREQ;
		else if (str.equals("dB"))
			ut = UnitType.UT_DB;
		else if (str.equals("dB/m"))
			ut = UnitType.UT_DBM;
		else if (str.equals("dB/ft"))
			ut = UnitType.UT_DBFT;
		else if (str.equals("ns"))
			ut = UnitType.UT_DTF_NS;
		else if (str.equals("m"))
			ut = UnitType.UT_DTF_M;
		else if (str.equals("ft"))
			ut = UnitType.UT_DTF_FT;
		else if (str.equals("dBm"))
			ut = UnitType.UT_POWER;
		else if (str.equals("°"))
			ut = UnitType.UT_PHASE;
		else if (str.equals("Ω"))
			ut = UnitType.UT_IMPEDANCE;
		else if (str.equals("U"))
			ut = UnitType.UT_SMITH;
		return ut;
	}
	/**
	 * Convert input string to double value.
	 * 
	 * @param r input string.
	 * @param str input string unit.
	 * @return string value
	 */
	public String ConvertUnit(String r, String str)
	{
		double rvalue = 0;
		try
		{
			double cvalue = Double.valueOf(r);
			// Frequency converts to MHz, length to m, and time to ns. mi and in convert to ft, and
			// dB/ft converts to dB/m. For example 2.5 GHz gives "2500.0000". Unknown units pass
			// through unchanged.
			if(str.equals("GHz"))	
				rvalue = cvalue * 1000;
			else if(str.equals("kHz"))	
				rvalue = cvalue / 1000;
			else if(str.equals("Hz"))	
				rvalue = cvalue / 1000 / 1000;
			else if(str.equals("cm"))
				rvalue = cvalue / 100;
			else if(str.equals("mm"))
				rvalue = cvalue / 10 / 100;
			else if(str.equals("s"))
				rvalue = cvalue * 1000 * 1000 * 1000;
			else if(str.equals("ms"))
				rvalue = cvalue * 1000 * 1000;
			else if(str.equals("μs"))
				rvalue = cvalue * 1000;
			else if(str.equals("ps"))
				rvalue = cvalue / 1000;
			else if(str.equals("mi"))
				rvalue = cvalue * 5280;
			else if(str.equals("in"))
				rvalue = cvalue / 12;
			else if(str.equals("dB/ft"))
				rvalue = cvalue / 0.3048;
			else
				rvalue = cvalue;
			rvalue = DTF.RoundDouble(rvalue, 4);
			
		}
		catch (Exception e)
		{
		}
			
		// A value that cannot be parsed, or a null unit, gives "0.0000".
		return getDoubleStr(rvalue);
	}
	/**
	 * Get value string and unit from input string.
	 * 
	 * @param str input string.
	 * @param strings the value and unit strings.
	 * @return unit type.
	 */
	public UnitType GetInputStrings(String str, String[] strings)
	{
		// strings must hold at least 3 entries: prefix, value and unit. Tokens after the third are
		// dropped. For example "Start 1.5 GHz" gives Start, 1.5 and GHz.
		String[] strs = str.split(" ");
		String strunit = GetStrUnit(str);
		UnitType ut = GetUnitType(strunit);
		if(strs.length == 1)
		{
			strings[0] = null;
			strings[1] = str;
			strings[2] = null;
		}
		else if (strs.length == 2)
		{
			if (ut != UnitType.UT_NONE)
			{
				strings[0] = null;
				strings[1] = strs[0];
				strings[2] = strs[1];
			}
			else
			{
				// Two tokens with no known unit are read as a prefix followed by a value.
				strings[0] = strs[0];
				strings[1] = strs[1];
				strings[2] = null;
			}
		}
		else 
		{
			strings[0] = strs[0];
			strings[1] = strs[1];
			strings[2] = strs[2];
		}
		return ut;
	}
   
	/**
	 * Show trace list.
	 */
	public void ShowTraces() {
		LinearLayout lltraces = (LinearLayout) findViewById(R.id.llexternaltraces);
		LinearLayout lltraces2 = (LinearLayout) findViewById(R.id.llexternaltraces2);
		// orientation 1: traces in rows (second row from the third trace on); 0: traces in one column
		if (orientation == 1) {
			tvBatteryState.setVisibility(View.GONE);
			tvBatteryState0.setVisibility(View.VISIBLE);
			if(app.isbGps()) {
				tLongitude0.setVisibility(View.VISIBLE);
				tLatitude0.setVisibility(View.VISIBLE);
			}
			tLongitude.setVisibility(View.GONE);
			tLatitude.setVisibility(View.GONE);
			lltraces.removeAllViews();
			lltraces.setOrientation(LinearLayout.HORIZONTAL);
			// lltraces2 is cleared only when it is used; otherwise it is just hidden.
			if(SWRChart.trace_count > 2) {
				lltraces2.setVisibility(View.VISIBLE);
				lltraces2.removeAllViews();
			}
			else {
				lltraces2.setVisibility(View.GONE);
			}
			for (int i = 0; i < SWRChart.trace_count; i++) {
				LinearLayout tv = (LinearLayout)View.inflate(act, R.layout.trace_item, null);
				((TextView) tv.getChildAt(0)).setText(new StringBuilder(String.valueOf(act.getString(R.string.MainActivity_STR_63).toString())).append(i + 1).toString());
				((TextView) tv.getChildAt(1)).setText(SWRChart.traces[i].GetPortTitle());
				((TextView) tv.getChildAt(2)).setText(SWRChart.traces[i].GetTraceTitle());
				// Each scale array is indexed by the style ordinal, so a trace keeps a separate
				// range per display style. SMITH shows a fixed label and the scale factor instead
				// of a max/min pair.
				if (SWRChart.traces[i].style == Trace.TraceStyle.SWR || SWRChart.traces[i].style == Trace.TraceStyle.DTF_SWR) {
					((TextView) tv.getChildAt(3)).setText(GetDoubleStr(SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()],2));
					((TextView) tv.getChildAt(5)).setText(GetDoubleStr(SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()],2));
				} else if (SWRChart.traces[i].style == Trace.TraceStyle.SPECTRUM) {
					((TextView) tv.getChildAt(3)).setText(GetDoubleStr(SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()],2)+ " dBm");
					((TextView) tv.getChildAt(5)).setText(GetDoubleStr(SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()],2)+ " dBm");
				} else if (SWRChart.traces[i].style == Trace.TraceStyle.IMPEDANCE) {
					((TextView) tv.getChildAt(3)).setText(GetDoubleStr(SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()],2)	+ " \u03a9");
					((TextView) tv.getChildAt(5)).setText(GetDoubleStr(SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()],2)	+ " \u03a9");
				} else if (SWRChart.traces[i].style == Trace.TraceStyle.SMITH){
					((TextView) tv.getChildAt(3)).setText(R.string.MainActivity_STR_258);
					((TextView) tv.getChildAt(5)).setText(" "+GetDoubleStr(SWRChart.traces[i].scale.scale[SWRChart.traces[i].style.ordinal()],2) + " U");
				} else if (SWRChart.traces[i].style == Trace.TraceStyle.PHASE) {
					((TextView) tv.getChildAt(3)).setText(GetDoubleStr(SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()], 2)+" \u00b0");
					((TextView) tv.getChildAt(5)).setText(GetDoubleStr(SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()], 2)+" \u00b0");
				} else {
					((TextView) tv.getChildAt(3)).setText(GetDoubleStr(SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()],2)	+ " dB");
					((TextView) tv.getChildAt(5)).setText(GetDoubleStr(SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()],2)	+ " dB");
				}
				// Every child of trace_item is cast to TextView, so the layout must contain only
				// TextViews; child 4 keeps its layout text.
				for (int j = 0; j < tv.getChildCount(); j++) {
					((TextView) tv.getChildAt(j)).setTextColor(SWRChart.traces[i].color);
					((TextView) tv.getChildAt(j)).setOnClickListener(OnTraceTextViewClick);
				}
				// Only the first two traces fit in the top row; every later trace goes to
				// lltraces2, which is shown only when there are more than two traces.
				if (i > 1) {
					lltraces2.addView(tv);
				} else {
					lltraces.addView(tv);
				}
			}
		} else if (orientation == 0) {
			
			tvBatteryState.setVisibility(View.VISIBLE);
			tvBatteryState0.setVisibility(View.GONE);
			tLongitude0.setVisibility(View.GONE);
			tLatitude0.setVisibility(View.GONE);
			if(app.isbGps()){
				tLongitude.setVisibility(View.VISIBLE);
				tLatitude.setVisibility(View.VISIBLE);
			}
			else{
				tLongitude.setVisibility(View.GONE);
				tLatitude.setVisibility(View.GONE);
			}
			LogUtil.d("orient", "now the screen orient is portrait");
			lltraces2.setVisibility(View.GONE);
			lltraces.removeAllViews();
			lltraces.setOrientation(LinearLayout.VERTICAL);
			for (int i = 0; i < SWRChart.trace_count; i++) {
				LinearLayout tv = (LinearLayout)View.inflate(act, R.layout.trace_item, null);
				((TextView) tv.getChildAt(0)).setText(new StringBuilder(String.valueOf(act.getString(R.string.MainActivity_STR_63).toString())).append(i + 1).toString());
				((TextView) tv.getChildAt(1)).setText(SWRChart.traces[i].GetPortTitle());
				((TextView) tv.getChildAt(2)).setText(SWRChart.traces[i].GetTraceTitle());
				if (SWRChart.traces[i].style == Trace.TraceStyle.SWR || SWRChart.traces[i].style == Trace.TraceStyle.DTF_SWR) {
					((TextView) tv.getChildAt(3)).setText(GetDoubleStr(SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()],2));
					((TextView) tv.getChildAt(5)).setText(GetDoubleStr(SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()],2));
				} else if (SWRChart.traces[i].style == Trace.TraceStyle.SPECTRUM) {
					((TextView) tv.getChildAt(3)).setText(GetDoubleStr(SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()],2)+ " dBm");
					((TextView) tv.getChildAt(5)).setText(GetDoubleStr(SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()],2)+ " dBm");
				} else if (SWRChart.traces[i].style == Trace.TraceStyle.IMPEDANCE) {
					((TextView) tv.getChildAt(3)).setText(GetDoubleStr(SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()],2)	+ " \u03a9");
					((TextView) tv.getChildAt(5)).setText(GetDoubleStr(SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()],2)	+ " \u03a9");
				} else if (SWRChart.traces[i].style == Trace.TraceStyle.SMITH){
					((TextView) tv.getChildAt(3)).setText(R.string.MainActivity_STR_258);
					((TextView) tv.getChildAt(5)).setText(" "+GetDoubleStr(SWRChart.traces[i].scale.scale[SWRChart.traces[i].style.ordinal()],2) + " U");
				} else if (SWRChart.traces[i].style == Trace.TraceStyle.PHASE) {
					((TextView) tv.getChildAt(3)).setText(GetDoubleStr(SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()], 2)+" \u00b0");
					((TextView) tv.getChildAt(5)).setText(GetDoubleStr(SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()], 2)+" \u00b0");
				} else {
					((TextView) tv.getChildAt(3)).setText(GetDoubleStr(SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()],2)	+ " dB");
					((TextView) tv.getChildAt(5)).setText(GetDoubleStr(SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()],2)	+ " dB");
				}
				for (int j = 0; j < tv.getChildCount(); j++) {
					((TextView) tv.getChildAt(j)).setTextColor(SWRChart.traces[i].color);
					((TextView) tv.getChildAt(j)).setOnClickListener(OnTraceTextViewClick);
				}
				lltraces.addView(tv);
			}
		}
		// The item views were just recreated, so the selection highlight has to be applied again.
		SetSelectedTrace(SWRChart.traceSelected);
	}

	/**
	 * Update the scale labels of one trace in the trace list.
	 */
	public void ShowTraces(int i_) {
		LinearLayout lltraces = (LinearLayout) findViewById(R.id.llexternaltraces);
		LinearLayout lltraces2 = (LinearLayout) findViewById(R.id.llexternaltraces2);
		LinearLayout tv = null;
		int i = i_;
		// Trace indexes 0 and 1 keep their position; from 2 on, i is the offset within the second
		// row (trace 3 becomes child 1).
		if(i>1) {
			i = i - 2;
		}

		if(i_>=2){
			// The row must match the one ShowTraces() put the trace in: traces 2 and up sit in
			// lltraces2 at offset i_ - 2 in landscape, but in lltraces at i_ in portrait.
			if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				tv = (LinearLayout) lltraces2.getChildAt(i);
			}
			else {
				tv = (LinearLayout) lltraces.getChildAt(i_);
			}
		}
		else {
			tv = (LinearLayout) lltraces.getChildAt(i);
		}
		
			// Labels are chosen with the same style rules as ShowTraces(), so both need changing
			// together.
			if (SWRChart.traces[i_].style == Trace.TraceStyle.SWR
					|| SWRChart.traces[i_].style == Trace.TraceStyle.DTF_SWR) {
				((TextView) tv.getChildAt(3))
						.setText(GetDoubleStr(SWRChart.traces[i_].scale.max[SWRChart.traces[i_].style
								.ordinal()], 2));
				((TextView) tv.getChildAt(5))
						.setText(GetDoubleStr(SWRChart.traces[i_].scale.min[SWRChart.traces[i_].style
								.ordinal()], 2));
			} else if (SWRChart.traces[i_].style == Trace.TraceStyle.SPECTRUM) {
				((TextView) tv.getChildAt(3))
						.setText(GetDoubleStr(SWRChart.traces[i_].scale.max[SWRChart.traces[i_].style
								.ordinal()], 2) + " dBm");
				((TextView) tv.getChildAt(5))
						.setText(GetDoubleStr(SWRChart.traces[i_].scale.min[SWRChart.traces[i_].style
								.ordinal()], 2) + " dBm");
			} else if (SWRChart.traces[i_].style == Trace.TraceStyle.IMPEDANCE) {
				((TextView) tv.getChildAt(3))
						.setText(GetDoubleStr(SWRChart.traces[i_].scale.max[SWRChart.traces[i_].style
								.ordinal()], 2) + " \u03a9");
				((TextView) tv.getChildAt(5))
						.setText(GetDoubleStr(SWRChart.traces[i_].scale.min[SWRChart.traces[i_].style
								.ordinal()], 2) + " \u03a9");
			} else if (SWRChart.traces[i_].style == Trace.TraceStyle.SMITH) {
				((TextView) tv.getChildAt(3))
						.setText(R.string.MainActivity_STR_258);
				((TextView) tv.getChildAt(5))
						.setText(" "
								+ GetDoubleStr(SWRChart.traces[i_].scale.scale[SWRChart.traces[i_].style
										.ordinal()], 2) + " U");
			} else if (SWRChart.traces[i_].style == Trace.TraceStyle.PHASE) {
				((TextView) tv.getChildAt(3)).setText(GetDoubleStr(
						SWRChart.traces[i_].scale.max[SWRChart.traces[i_].style.ordinal()], 2)
						+ " \u00b0");
				((TextView) tv.getChildAt(5)).setText(GetDoubleStr(
						SWRChart.traces[i_].scale.min[SWRChart.traces[i_].style.ordinal()], 2)
						+ " \u00b0");
			} else {
				((TextView) tv.getChildAt(3))
						.setText(GetDoubleStr(SWRChart.traces[i_].scale.max[SWRChart.traces[i_].style
								.ordinal()], 2) + " dB");
				((TextView) tv.getChildAt(5))
						.setText(GetDoubleStr(SWRChart.traces[i_].scale.min[SWRChart.traces[i_].style
								.ordinal()], 2) + " dB");
			}
		}
	
	int getMarkerPosition(Markers marker,int markeridx){
		double markerfreq;
		markerfreq = marker.GetMarkerAt(markeridx).freq;
		double start_freq = SWRChart.scanparams.start_freq;
		double stop_freq = SWRChart.scanparams.stop_freq;
		int scan_point = SWRChart.scanparams.scan_point;
		// Needs scan_point >= 2; with one point the step becomes infinite or NaN, and the result
		// is 0.
		double freq_step = (stop_freq - start_freq)/(scan_point-1);
		// Maps a marker frequency to the index of the nearest point. For example, start 100, stop
		// 200 and 101 points give a step of 1, and a marker at 150.4 gives index 50.
		int markerPosition = (int) Math.round((markerfreq - start_freq) / freq_step);
		return markerPosition;
	}
	
	// Four-quadrant angle of a + jb in degrees, range (-180, 180]. For example, a = -1 and b = 1
	// gives -45 + 180 = 135. The negative real axis gives 180 and the origin gives 0.
	double getPhase(double a,double b){
		double temp;
		if(a > 0){
			temp = (Math.atan(b/a))*180/Math.PI;
			return temp;
		}
		else if(a < 0){
			if(b > 0){
				temp = (Math.atan(b/a)+Math.PI)*180/Math.PI;
				return temp;
			}
			else if(b < 0){
				temp = (Math.atan(b/a)-Math.PI)*180/Math.PI;
				return temp;
			}
			else{
				return 180;
			}
		}
		else{
			if(b > 0){
				return 90;
			}
			else if(b < 0){
				return -90;
			}
			else{
				return 0;
			}
		}
		
	}
	
	double getImpedancePhase(int markerPosition){
		double measData_input[] = new double[2];
		measData_input[0] = chart.measData[2*markerPosition];
		measData_input[1] = chart.measData[2*markerPosition+1];
		int index = 0;
		// The complex value is the measured point read above.
		Calcomplex c_smith = new Calcomplex(measData_input[index++],
				measData_input[index++]);
		double Rs = GetSmithR(c_smith);
		double Xs = GetSmithX(c_smith);
		return getPhase(Rs, Xs);
	}
	
	String getMemImpedance(int markerPosition){
		double data[] = new double[2];
		// Each mathDataSaved row holds the real part in column 0 and the imaginary part in column
		// 1 of the saved point at the marker.
		data[0] = SWRChart.datactrl.mathDataSaved[markerPosition][0];
		data[1] = SWRChart.datactrl.mathDataSaved[markerPosition][1];
		int index = 0;
		Calcomplex c_smith = new Calcomplex(data[index++],
				data[index++]);
		double impedance = GetSmith(c_smith);
		// String.format uses the default locale, so the decimal separator may be a comma.
		String memImpedance = String.format("%.2f", impedance);
		return memImpedance;
	}
	
	double getImpedanceMemPhase(int markerPosition){
		double data[] = new double[2];
		data[0] = SWRChart.datactrl.mathDataSaved[markerPosition][0];
		data[1] = SWRChart.datactrl.mathDataSaved[markerPosition][1];
		int index = 0;
		Calcomplex c_smith = new Calcomplex(data[index++],
				data[index++]);
		double Rs = GetSmithR(c_smith);
		double Xs = GetSmithX(c_smith);
		double memPhase = getPhase(Rs, Xs);
		return memPhase;
	}
	
	double getMemSWR(int markerPosition){
		double data[] = new double[2];
		data[0] = SWRChart.datactrl.mathDataSaved[markerPosition][0];
		data[1] = SWRChart.datactrl.mathDataSaved[markerPosition][1];
		double memSWR = TGetMagnSWR(data);
		return memSWR;
	}
	
	double getMemReturnloss(int markerPosition){
		double data[] = new double[2];
		data[0] = SWRChart.datactrl.mathDataSaved[markerPosition][0];
		data[1] = SWRChart.datactrl.mathDataSaved[markerPosition][1];
		double memRL = TGetMagnRL(data);
		return memRL;
	}
	
	double getMemCableloss(double returnloss){
		return TGetCableRL(returnloss);
	}

	/*
	 * Smith chart value at a marker
	 * return value is the resistive part of the impedance
	 */
	String getSmithImpedance(double smithR, double smithX) {
		Calcomplex c_smith = new Calcomplex(smithR, smithX);
		double Rs = GetSmithR(c_smith);
		return GetDoubleMagnitude(Rs);
	}
	
	/*
	 * Smith chart value at a marker
	 * return value is the reactance and the equivalent inductance or capacitance
	 */
	String getSmithFH(int TraceID, int markerPos, double smithR, double smithX){
		double data_x, data_Re, data_Im;
		String strZu, strDataMag, sUnit1;
		
		data_Re = smithR;
		data_Im = smithX;
		Calcomplex cData_Z = new Calcomplex(data_Re,data_Im);
		data_x = GetSmithX(cData_Z);
		
		// The marker value is scaled by 1e6, so 100 becomes 1e8 Hz.
		double dFreq = SWRChart.traces[TraceID].markers.GetMarkerAt(markerPos).value * 1e6;
		double dData;
		// Zero or positive reactance is shown as inductance, L = X / (2*pi*f). For example, X = 50
		// ohm at 1e8 Hz gives about 7.96e-8 H. X = 0 gives 0 H.
		if(data_x >= 0){
			dData = data_x/(2*Math.PI*dFreq);
			sUnit1 = "H";
		}
		else{
			// Negative reactance is shown as capacitance, C = -1 / (2*pi*f*X). For example, X =
			// -50 ohm at 1e8 Hz gives about 3.18e-11 F.
			dData = -1/(2*Math.PI*dFreq*data_x);
			sUnit1 = "F";
		}
		strZu = GetDoubleMagnitude(data_x);
		strDataMag = GetDoubleMagnitude(dData);
		// The result is the reactance in ohms followed by the equivalent L or C, for example "50Ω
		// 79.6nH", depending on GetDoubleMagnitude.
		return ""+strZu+"\u03a9"+" "+strDataMag+sUnit1;
	}
	// Shared by every instance. False gives the four-column marker row, with tv_four and tv_five
	// hidden. True also fills those two with values from the memory trace.
	public static boolean showMemTrace = false;

	// Rebuilds the marker legend for trace TrId, one inflated row per marker. Old rows are removed
	// first, so a trace with no markers leaves the legend empty rather than stale.
	public void ShowMarkers(int TrId) {
		// Slope and constant rescale the frequency column for IMPEDANCE traces only. For example,
		// slope 2 and constant 10 show a 100 MHz marker as 210 MHz.
		float slope = app.getSlope();
		float constant = app.getConstant();
		LinearLayout llMarkers = (LinearLayout) findViewById(R.id.lllegendmarkers);
		// Clearing happens before the early return, so switching to a marker-less trace still
		// empties the list.
		llMarkers.removeAllViews();
		// Read before the null check, but this local is first dereferenced inside the loop, after
		// the check.
		Markers markers = SWRChart.traces[TrId].markers;
		if (SWRChart.traces[TrId].markers == null
				|| SWRChart.traces[TrId].markers.GetMarkerCount() <= 0) {
			return;
		}

		// The count is re-read on every pass, so the marker list must not change while the rows
		// are built.
		for (int i = 0; i < SWRChart.traces[TrId].markers.GetMarkerCount(); i++) {
			// Every value below is computed for every marker whatever the style or memory mode.
			// markerPosition must therefore index both the live data and mathDataSaved.
			int markerPosition = getMarkerPosition(markers,i); 
			double impedancePhase = getImpedancePhase(markerPosition);
			double memPhase = getImpedanceMemPhase(markerPosition);
			String memImpedance = getMemImpedance(markerPosition);
			double swr = getMemSWR(markerPosition);
			double returnloss = getMemReturnloss(markerPosition);
			// Cable loss is derived from the memory return loss, not from the live trace.
			double cableloss = getMemCableloss(returnloss);
			// This local array shadows the static String[] smith of the same name inside the loop.
			double[] smith = new double[2];
			smith[0] = SWRChart.traces[TrId].markers.GetMarkerAt(i).real;
			smith[1] = SWRChart.traces[TrId].markers.GetMarkerAt(i).imag;
			String smithImpedance = getSmithImpedance(smith[0],smith[1]);
			String smithFH = getSmithFH(TrId,i,smith[0],smith[1]);			
			
			double[] memSmith = new double[2];
			// Each mathDataSaved entry holds a real part in [0] and an imaginary part in [1]. It
			// is read even when showMemTrace is false.
			memSmith[0] = SWRChart.datactrl.mathDataSaved[markerPosition][0];
			memSmith[1] = SWRChart.datactrl.mathDataSaved[markerPosition][1];
			String smithMemImpedance = getSmithImpedance(memSmith[0],memSmith[1]);
			String smithMemFH = getSmithFH(TrId,i,memSmith[0],memSmith[1]);			
			
			
			// With a null root, layout_* attributes on the marker_item root are not applied. The
			// row takes llMarkers' default layout params when added.
			LinearLayout markerItemView = (LinearLayout) View.inflate(act,
					R.layout.marker_item, null);
			TextView markerItemView0 = (TextView) markerItemView
					.findViewById(R.id.tv_zero);
			TextView markerItemView1 = (TextView) markerItemView
					.findViewById(R.id.tv_one);
			TextView markerItemView2 = (TextView) markerItemView
					.findViewById(R.id.tv_two);
			TextView markerItemView3 = (TextView) markerItemView
					.findViewById(R.id.tv_three);
			TextView markerItemView4 = (TextView) markerItemView
					.findViewById(R.id.tv_four);
			TextView markerItemView5 = (TextView) markerItemView
					.findViewById(R.id.tv_five);
			
			
			

			// Memory columns are hidden here. Every branch below writes only columns 0 through 3.
			if (!showMemTrace) {

				markerItemView4.setVisibility(View.GONE);
				markerItemView5.setVisibility(View.GONE);
				// In delta mode each non-selected marker shows differences from the selected one,
				// while the selected marker shows absolute values. For example, marker 3 at 900
				// MHz against selected marker 1 at 850 MHz reads "3-1" and 50 MHz.
				if (SWRChart.traces[TrId].deltaMarker) {
					// markerSelected must be a valid marker index whenever deltaMarker is set,
					// because it is dereferenced for every other marker.
					if (i != SWRChart.traces[TrId].markers.markerSelected) {
						// delta values relative to the selected marker
						double freq = SWRChart.traces[TrId].markers
								.GetMarkerAt(i).freq
								- SWRChart.traces[TrId].markers
										.GetMarkerAt(SWRChart.traces[TrId].markers.markerSelected).freq;
						// Labels are 1-based while indexes are 0-based.
						markerItemView0.setText((i + 1) + "-" + (SWRChart.traces[TrId].markers.markerSelected + 1));

						if (SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR
								|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_RETURN_LOSS
								) {
							// DTF traces show the frequency difference as time or distance over
							// the current start/stop span. A unit outside these three leaves
							// column 1 as inflated.
							if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T) {
								markerItemView1.setText(GetDoubleStr(
										SWRChart.dtfparams.FreqToTime(freq,
												GetStartFreq(), GetStopFreq()),
										4)
										+ " ns");
							} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M) {
								markerItemView1.setText(GetDoubleStr(
										SWRChart.dtfparams.FreqToDistM(freq,
												GetStartFreq(), GetStopFreq()),
										4)
										+ " m");
							} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT) {
								markerItemView1
										.setText(GetDoubleStr(
												SWRChart.dtfparams.FreqToDistFt(
														freq, GetStartFreq(),
														GetStopFreq()), 4)
												+ " ft");
							}

						}

						else {
							markerItemView1
									.setText(GetDoubleStr(freq, 4) + " MHz");

						}
						// SWR is a ratio, so no unit suffix is added.
						if (SWRChart.traces[TrId].style == Trace.TraceStyle.SWR
								|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR
								) {
							markerItemView2.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value
											- SWRChart.traces[TrId].markers
													.GetMarkerAt(SWRChart.traces[TrId].markers.markerSelected).value,
									4));
						} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.IMPEDANCE) {
							markerItemView2.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value
											- SWRChart.traces[TrId].markers
													.GetMarkerAt(SWRChart.traces[TrId].markers.markerSelected).value,
									2) + " \u03a9");
						} else {
							markerItemView2.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value
											- SWRChart.traces[TrId].markers
													.GetMarkerAt(SWRChart.traces[TrId].markers.markerSelected).value,
									4) + " dB");
						}

						markerItemView0.setTextColor(SWRChart.traces[TrId].color);
						markerItemView0.setOnClickListener(OnMarkerClickListener);
						markerItemView1.setTextColor(SWRChart.traces[TrId].color);
						markerItemView1.setOnClickListener(OnMarkerClickListener);
						markerItemView2.setTextColor(SWRChart.traces[TrId].color);
						markerItemView2.setOnClickListener(OnMarkerClickListener);
						markerItemView3.setTextColor(SWRChart.traces[TrId].color);
						markerItemView3.setOnClickListener(OnMarkerClickListener);
						
					} else {
						int color = SWRChart.traces[TrId].color;
						if (i == SWRChart.traces[TrId].markers.markerSelected) {
							markerItemView0.setBackgroundColor(color);
							markerItemView0.setTextColor(Color.rgb(0, 0, 0));

							// The gray background follows the delta flag of the globally selected
							// trace, which need not be TrId.
							if (SWRChart.traces[SWRChart.traceSelected].deltaMarker) {
								markerItemView0
										.setBackgroundColor(Color.GRAY);
							}
						}

						double  freq = SWRChart.traces[TrId].markers
								.GetMarkerAt(i).freq;

						markerItemView0.setText("" + (i + 1));

						// In this branch column 1 is written only for DTF styles and in the final
						// else below. SWR, IMPEDANCE, SPECTRUM and PHASE rows keep the inflated
						// text there.
						if (SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR
								|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_RETURN_LOSS
								) {
							if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T)
								markerItemView1.setText(GetDoubleStr(
										SWRChart.dtfparams.FreqToTime(freq,
												GetStartFreq(), GetStopFreq()),
										4)
										+ " ns");
							else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M)
								markerItemView1.setText(GetDoubleStr(
										SWRChart.dtfparams.FreqToDistM(freq,
												GetStartFreq(), GetStopFreq()),
										4)
										+ " m");
							else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT)
								markerItemView1
										.setText(GetDoubleStr(
												SWRChart.dtfparams.FreqToDistFt(
														freq, GetStartFreq(),
														GetStopFreq()), 4)
												+ " ft");
						}

						if (SWRChart.traces[TrId].style == Trace.TraceStyle.SWR
								|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR
								) {
							markerItemView2
									.setText(GetDoubleStr(
											SWRChart.traces[TrId].markers
													.GetMarkerAt(i).value,
											4));
						} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.IMPEDANCE) {
							markerItemView2.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value, 2)
									+ " \u03a9");
							// Phase precision comes from GetMarkerValueAcc, so the digit count
							// varies with the phase value.
							markerItemView3.setText(GetDoubleStr(
									impedancePhase,GetMarkerValueAcc(impedancePhase)) + " \u00B0");
						} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.SPECTRUM) {
							markerItemView2.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value, 3)
									+ " dBm");
						} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.PHASE) {
							markerItemView3.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value, 3)
									+ " \u00B0");
						} else {
							markerItemView1
									.setText(GetDoubleStr(freq, 4) + " MHz");
							markerItemView2.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value, 4)
									+ " dB");
						}
						markerItemView0
								.setTextColor(SWRChart.traces[TrId].color);
						markerItemView0.setOnClickListener(OnMarkerClickListener);
						markerItemView1
								.setTextColor(SWRChart.traces[TrId].color);
						markerItemView1.setOnClickListener(OnMarkerClickListener);
						markerItemView2
								.setTextColor(SWRChart.traces[TrId].color);
						markerItemView2.setOnClickListener(OnMarkerClickListener);
						markerItemView3
								.setTextColor(SWRChart.traces[TrId].color);
						markerItemView3.setOnClickListener(OnMarkerClickListener);
						
					}
					// deltaMarkerSelected marks which row gets the image indicator. It is checked only
					// in delta mode.
					if (i == SWRChart.traces[TrId].deltaMarkerSelected) {
						ImageView iv_image = (ImageView) markerItemView
								.findViewById(R.id.imageView1);
						iv_image.setVisibility(View.VISIBLE);
					}
					// The row is added only after all of its fields are set.
					llMarkers.addView(markerItemView);
				} else {
					// Non-delta mode always shows absolute values for every marker.
					int color = SWRChart.traces[TrId].color;
					if (i == SWRChart.traces[TrId].markers.markerSelected) {
						markerItemView0.setBackgroundColor(color);
						markerItemView0.setTextColor(Color.rgb(0, 0, 0));

						if (SWRChart.traces[SWRChart.traceSelected].deltaMarker) {
							markerItemView0
									.setBackgroundColor(Color.GRAY);
						}

					}

					double freq = SWRChart.traces[TrId].markers
							.GetMarkerAt(i).freq;

					markerItemView0.setText("" + (i + 1));
					if (SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR
							|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_RETURN_LOSS
							) {
						if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T)
							markerItemView1.setText(GetDoubleStr(
									SWRChart.dtfparams.FreqToTime(freq,
											GetStartFreq(), GetStopFreq()), 4)
									+ " ns");
						else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M)
							markerItemView1.setText(GetDoubleStr(
									SWRChart.dtfparams.FreqToDistM(freq,
											GetStartFreq(), GetStopFreq()), 4)
									+ " m");
						else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT)
							markerItemView1.setText(GetDoubleStr(
									SWRChart.dtfparams.FreqToDistFt(freq,
											GetStartFreq(), GetStopFreq()), 4)
									+ " ft");
					} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.IMPEDANCE) {
						// Only impedance frequencies pass through the slope and constant from the
						// application.
						markerItemView1.setText(GetDoubleStr(slope * freq
								+ constant, 4) + " MHz");
						// String.format uses the default locale, so the decimal separator can
						// differ from GetDoubleStr output.
						String strZ1 = String
								.format("%.2f",
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value);
						markerItemView2.setText(strZ1 + " \u03a9");
						markerItemView3.setText(GetDoubleStr(
								impedancePhase,GetMarkerValueAcc(impedancePhase)) + " \u00B0");
					} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.SMITH) {
						markerItemView1
								.setText(GetDoubleStr(freq, 4) + " MHz");
						// The Smith impedance and its second line come from the marker's real and
						// imaginary parts, not from the marker value.
						markerItemView2.setText(smithImpedance + "\u03a9");
						markerItemView3.setVisibility(View.VISIBLE);
						markerItemView3.setText(smithFH);
					} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.SPECTRUM) {
						markerItemView2.setText(GetDoubleStr(
								SWRChart.traces[TrId].markers
										.GetMarkerAt(i).value)
								+ " dBm");
					} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.PHASE) {
						markerItemView3.setText(GetDoubleStr(
								SWRChart.traces[TrId].markers
										.GetMarkerAt(i).value)
								+ " \u00B0");
					} else {
						// Styles without a dedicated branch hide the phase column.
						markerItemView3.setVisibility(View.GONE);
						markerItemView1
								.setText(FormatUtil.TrimRight0(GetDoubleStr(freq, 4))
										+ " MHz");
					}

					// This chain runs after the one above, so its writes to columns 2 and 3 are
					// what stays on screen. Return loss, cable loss and DTF return loss end with the
					// marker value in dB in column 2; Smith, spectrum and phase keep what the chain
					// above wrote.
					if (SWRChart.traces[TrId].style == Trace.TraceStyle.SWR
							|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR
							) {
						markerItemView2.setText(GetDoubleStr(
								SWRChart.traces[TrId].markers
										.GetMarkerAt(i).value));
					} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.IMPEDANCE) {
						markerItemView2.setText(GetDoubleStr(
								SWRChart.traces[TrId].markers
										.GetMarkerAt(i).value)
								+ " \u03a9");
						markerItemView3.setText(GetDoubleStr(
								impedancePhase,GetMarkerValueAcc(impedancePhase)) + " \u00B0");
					} else if (SWRChart.traces[TrId].style != Trace.TraceStyle.SMITH
							&& SWRChart.traces[TrId].style != Trace.TraceStyle.SPECTRUM
							&& SWRChart.traces[TrId].style != Trace.TraceStyle.PHASE) {
						markerItemView2.setText(GetDoubleStr(
								SWRChart.traces[TrId].markers
										.GetMarkerAt(i).value)
								+ " dB");
					}
					markerItemView0.setTextColor(SWRChart.traces[TrId].color);
					markerItemView0.setOnClickListener(OnMarkerClickListener);
					markerItemView1.setTextColor(SWRChart.traces[TrId].color);
					markerItemView1.setOnClickListener(OnMarkerClickListener);
					markerItemView2.setTextColor(SWRChart.traces[TrId].color);
					markerItemView2.setOnClickListener(OnMarkerClickListener);
					markerItemView3.setTextColor(SWRChart.traces[TrId].color);
					markerItemView3.setOnClickListener(OnMarkerClickListener);
					llMarkers.addView(markerItemView);
				}
			} else {
					// Memory mode shows the two extra columns and fills them from saved data.
					markerItemView4.setVisibility(View.VISIBLE);
					markerItemView5.setVisibility(View.VISIBLE);
					if (SWRChart.traces[TrId].deltaMarker) {
						if (i != SWRChart.traces[TrId].markers.markerSelected) {
							// delta values relative to the selected marker
							double freq = SWRChart.traces[TrId].markers
									.GetMarkerAt(i).freq
									- SWRChart.traces[TrId].markers
											.GetMarkerAt(SWRChart.traces[TrId].markers.markerSelected).freq;
							markerItemView0
									.setText((i + 1) + "-" + (SWRChart.traces[TrId].markers.markerSelected + 1));
							// DTF unit conversion is the same as in the four-column delta branch.
							if (SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_RETURN_LOSS) {
								if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T) {
									markerItemView1.setText(GetDoubleStr(
											SWRChart.dtfparams.FreqToTime(freq,
													GetStartFreq(),
													GetStopFreq()), 4)
											+ " ns");
								} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M) {
									markerItemView1.setText(GetDoubleStr(
											SWRChart.dtfparams.FreqToDistM(freq,
													GetStartFreq(),
													GetStopFreq()), 4)
											+ " m");
								} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT) {
									markerItemView1.setText(GetDoubleStr(
											SWRChart.dtfparams.FreqToDistFt(
													freq, GetStartFreq(),
													GetStopFreq()), 4)
											+ " ft");
								}

							} else
								markerItemView1
										.setText(GetDoubleStr(freq, 4) + " MHz");
							if (SWRChart.traces[TrId].style == Trace.TraceStyle.SWR|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR ) {
								markerItemView2.setText(GetDoubleStr(
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value
												- SWRChart.traces[TrId].markers
														.GetMarkerAt(SWRChart.traces[TrId].markers.markerSelected).value,
										4));
							} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.IMPEDANCE) {
								markerItemView2.setText(GetDoubleStr(
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value
												- SWRChart.traces[TrId].markers
														.GetMarkerAt(SWRChart.traces[TrId].markers.markerSelected).value,
										2) + " \u03a9");
							} else if(SWRChart.traces[TrId].style == Trace.TraceStyle.SPECTRUM){
								markerItemView2.setText(GetDoubleStr(
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value
												- SWRChart.traces[TrId].markers
														.GetMarkerAt(SWRChart.traces[TrId].markers.markerSelected).value,
										3) + " dBm");
							} else if(SWRChart.traces[TrId].style == Trace.TraceStyle.PHASE){
								// Phase deltas go to column 3, leaving column 2 as inflated.
								markerItemView3.setText(GetDoubleStr(
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value
												- SWRChart.traces[TrId].markers
														.GetMarkerAt(SWRChart.traces[TrId].markers.markerSelected).value,
										3) + " \u00B0");
							} else {
								markerItemView2.setText(GetDoubleStr(
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value
												- SWRChart.traces[TrId].markers
														.GetMarkerAt(SWRChart.traces[TrId].markers.markerSelected).value,
										4) + " dB");
							}

							markerItemView0.setTextColor(SWRChart.traces[TrId].color);
							markerItemView0.setOnClickListener(OnMarkerClickListener);
							markerItemView1.setTextColor(SWRChart.traces[TrId].color);
							markerItemView1.setOnClickListener(OnMarkerClickListener);
							markerItemView2.setTextColor(SWRChart.traces[TrId].color);
							markerItemView2.setOnClickListener(OnMarkerClickListener);
							markerItemView3.setTextColor(SWRChart.traces[TrId].color);
							markerItemView3.setOnClickListener(OnMarkerClickListener);
							markerItemView4.setTextColor(SWRChart.traces[TrId].color);
							markerItemView4.setOnClickListener(OnMarkerClickListener);
							markerItemView5.setTextColor(SWRChart.traces[TrId].color);
							markerItemView5.setOnClickListener(OnMarkerClickListener);
							
						}

						else {
							int color = SWRChart.traces[TrId].color;
							if (i == SWRChart.traces[TrId].markers.markerSelected) {
								markerItemView0.setBackgroundColor(color);
								markerItemView0.setTextColor(Color.rgb(0, 0, 0));

								if (SWRChart.traces[SWRChart.traceSelected].deltaMarker) {
									markerItemView0
											.setBackgroundColor(Color.GRAY);
								}

							}

							double freq = SWRChart.traces[TrId].markers
									.GetMarkerAt(i).freq;

							markerItemView0.setText("" + (i + 1));

							if (SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR
									|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_RETURN_LOSS
									) {
								if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T)
									markerItemView1.setText(GetDoubleStr(
											SWRChart.dtfparams.FreqToTime(freq,
													GetStartFreq(),
													GetStopFreq()), 4)
											+ " ns");
								else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M)
									markerItemView1.setText(GetDoubleStr(
											SWRChart.dtfparams.FreqToDistM(freq,
													GetStartFreq(),
													GetStopFreq()), 4)
											+ " m");
								else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT)
									markerItemView1.setText(GetDoubleStr(
											SWRChart.dtfparams.FreqToDistFt(
													freq, GetStartFreq(),
													GetStopFreq()), 4)
											+ " ft");
							}

							if (SWRChart.traces[TrId].style == Trace.TraceStyle.SWR
									|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR
									) {
								markerItemView2.setText(GetDoubleStr(
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value, 4)
										);
								// The memory SWR comes from the position-based lookup, not from a
								// marker on mem_traces.
								markerItemView4.setText(GetDoubleStr(
										swr, 4));
							} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.IMPEDANCE) {
								markerItemView2.setText(GetDoubleStr(
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value, 2)
										+ " \u03a9");
								markerItemView3.setText(GetDoubleStr(
										impedancePhase,GetMarkerValueAcc(impedancePhase)) + " \u00B0");
								markerItemView4.setText(memImpedance + " \u03a9");
								markerItemView5.setText(GetDoubleStr(
										memPhase,GetMarkerValueAcc(memPhase)) + " \u00B0");
							} else if(SWRChart.traces[TrId].style == Trace.TraceStyle.SPECTRUM){
								markerItemView2.setText(GetDoubleStr(
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value, 3)
										+ " dBm");
								// The memory value comes from the position-based lookup, as the
								// sweep's refresh of this row shows it.
								markerItemView4.setText(GetDoubleStr(
										cableloss, 3)
										+ " dBm");
							} else if(SWRChart.traces[TrId].style == Trace.TraceStyle.PHASE){
								markerItemView3.setText(GetDoubleStr(
									    SWRChart.traces[TrId].markers
										.GetMarkerAt(i).value,3) + " \u00B0");
								markerItemView5.setText(GetDoubleStr(
										memPhase,3) + " \u00B0");
							} else if(SWRChart.traces[TrId].style == Trace.TraceStyle.CABLE_LOSS){
								markerItemView2.setText(GetDoubleStr(
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value, 4)
										+ " dB");
								markerItemView4.setText(GetDoubleStr(
										cableloss, 4)+ " dB");
							} else {
								markerItemView1
										.setText(GetDoubleStr(freq, 4)
												+ " MHz");
								markerItemView2.setText(GetDoubleStr(
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value, 4)
										+ " dB");
								markerItemView4.setText(GetDoubleStr(
										returnloss, 4)+ " dB");
							}
							markerItemView0
									.setTextColor(SWRChart.traces[TrId].color);
							markerItemView0.setOnClickListener(OnMarkerClickListener);
							markerItemView1
									.setTextColor(SWRChart.traces[TrId].color);
							markerItemView1.setOnClickListener(OnMarkerClickListener);
							markerItemView2
									.setTextColor(SWRChart.traces[TrId].color);
							markerItemView2.setOnClickListener(OnMarkerClickListener);
							markerItemView3
									.setTextColor(SWRChart.traces[TrId].color);
							markerItemView3.setOnClickListener(OnMarkerClickListener);
							markerItemView4
									.setTextColor(SWRChart.traces[TrId].color);
							markerItemView4.setOnClickListener(OnMarkerClickListener);
							markerItemView5
									.setTextColor(SWRChart.traces[TrId].color);
							markerItemView5.setOnClickListener(OnMarkerClickListener);
							
						}
						// Delta rows in memory mode carry the same indicator image as in the
						// four-column layout.
						if (i == SWRChart.traces[TrId].deltaMarkerSelected) {
							ImageView iv_image = (ImageView) markerItemView
									.findViewById(R.id.imageView1);
							iv_image.setVisibility(View.VISIBLE);
						}
						llMarkers.addView(markerItemView);
					} else {
						// Both memory columns are shown again for the non-delta layout.
						markerItemView4.setVisibility(View.VISIBLE);
						markerItemView5.setVisibility(View.VISIBLE);
						int color = SWRChart.traces[TrId].color;
						if (i == SWRChart.traces[TrId].markers.markerSelected) {
							markerItemView0.setBackgroundColor(color);
							markerItemView0.setTextColor(Color.rgb(0, 0, 0));

							if (SWRChart.traces[SWRChart.traceSelected].deltaMarker) {
								markerItemView0
										.setBackgroundColor(Color.GRAY);
							}

						}
						double freq = SWRChart.traces[TrId].markers
								.GetMarkerAt(i).freq;

						markerItemView0.setText("" + (i + 1));

						if (SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR
								|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_RETURN_LOSS
								) {
							if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T)
								markerItemView1.setText(GetDoubleStr(
										SWRChart.dtfparams.FreqToTime(freq,
												GetStartFreq(), GetStopFreq()),
										4)
										+ " ns");
							else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M)
								markerItemView1.setText(GetDoubleStr(
										SWRChart.dtfparams.FreqToDistM(freq,
												GetStartFreq(), GetStopFreq()),
										4)
										+ " m");
							else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT)
								markerItemView1
										.setText(GetDoubleStr(
												SWRChart.dtfparams.FreqToDistFt(
														freq, GetStartFreq(),
														GetStopFreq()), 4)
												+ " ft");
						} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.IMPEDANCE) {
							// Column 1 is written twice with the same rescaled frequency. The
							// second write is the one displayed.
							markerItemView1.setText(GetDoubleStr(slope * freq
									+ constant, 4) + " MHz");
							String strZ = String
									.format("%.2f",
											SWRChart.traces[TrId].markers
													.GetMarkerAt(i).value);
							markerItemView1.setText(GetDoubleStr(slope * freq
									+ constant, 4) + " MHz");
							markerItemView2.setText(strZ + " \u03a9");
							markerItemView3.setText(GetDoubleStr(
									impedancePhase,GetMarkerValueAcc(impedancePhase)) + " \u00B0");
							markerItemView4.setText(memImpedance + " \u03a9");
							markerItemView5.setText(GetDoubleStr(
									memPhase,GetMarkerValueAcc(memPhase)) + " \u00B0");
						} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.SMITH) {
							markerItemView1
									.setText(GetDoubleStr(freq, 4) + " MHz");
							markerItemView2.setText(smithImpedance + "\u03a9");
							// Column 4 and column 5 carry the saved Smith impedance and its second
							// line, built from mathDataSaved.
							markerItemView4.setText(smithMemImpedance + "\u03a9");
							markerItemView3.setVisibility(View.VISIBLE);
							markerItemView3.setText(smithFH);
							markerItemView5.setText(smithMemFH);
						} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.SPECTRUM){
							markerItemView2.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value)
									+ " dBm");
							markerItemView4.setText(GetDoubleStr(
									cableloss, 3)
									+ " dBm");
						} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.PHASE){
							markerItemView3.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
										.GetMarkerAt(i).value,3) + " \u00B0");
							// The memory phase uses the position-based lookup, while the live
							// phase above uses the marker value.
							markerItemView5.setText(GetDoubleStr(
									memPhase,GetMarkerValueAcc(memPhase)) + " \u00B0");
						} else if (SWRChart.traces[TrId].style != Trace.TraceStyle.SWR
								&& SWRChart.traces[TrId].style != Trace.TraceStyle.DTF_SWR) {
							markerItemView3.setVisibility(View.GONE);
							markerItemView1
									.setText(FormatUtil.TrimRight0(GetDoubleStr(freq, 4))
											+ " MHz");								
						} else {
							markerItemView2.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value));
							markerItemView4.setText(GetDoubleStr(
									swr));
						} 

						// Runs after the chain above and writes column 2 with the marker value in
						// dB for the styles that chain left it to. For CABLE_LOSS it also fills
						// column 4 with the derived cable loss.
						if (SWRChart.traces[TrId].style == Trace.TraceStyle.CABLE_LOSS) {
							markerItemView2.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value)
									+ " dB");
							markerItemView4.setText(GetDoubleStr(
									cableloss) + " dB");
						} else if (SWRChart.traces[TrId].style != Trace.TraceStyle.SWR
								&& SWRChart.traces[TrId].style != Trace.TraceStyle.IMPEDANCE
								&& SWRChart.traces[TrId].style != Trace.TraceStyle.SMITH
								&& SWRChart.traces[TrId].style != Trace.TraceStyle.SPECTRUM
								&& SWRChart.traces[TrId].style != Trace.TraceStyle.PHASE) {
							markerItemView2.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value)
									+ " dB");
						}
						markerItemView0.setTextColor(SWRChart.traces[TrId].color);
						markerItemView0.setOnClickListener(OnMarkerClickListener);
						markerItemView1.setTextColor(SWRChart.traces[TrId].color);
						markerItemView1.setOnClickListener(OnMarkerClickListener);
						markerItemView2.setTextColor(SWRChart.traces[TrId].color);
						markerItemView2.setOnClickListener(OnMarkerClickListener);
						markerItemView3.setTextColor(SWRChart.traces[TrId].color);
						markerItemView3.setOnClickListener(OnMarkerClickListener);
						markerItemView4.setTextColor(SWRChart.traces[TrId].color);
						markerItemView4.setOnClickListener(OnMarkerClickListener);
						markerItemView5.setTextColor(SWRChart.traces[TrId].color);				
						markerItemView5.setOnClickListener(OnMarkerClickListener);	
						
						// A non-delta row gets no indicator image.
						llMarkers.addView(markerItemView);
					}
			}
		}
	}

	// Rebuilds the marker legend for one trace: one inflated row per marker, with delta rows for
	// every marker except the selected one. The static app field must already be assigned, because
	// slope and constant are read before anything else.
	public void RefreshMarkers(final int trace_index) {
		float slope = app.getSlope();
		float constant = app.getConstant();
		
		LinearLayout lllegendmarkers = (LinearLayout) findViewById(R.id.lllegendmarkers);
		// The legend is cleared before the empty check, so a trace with null or zero markers ends
		// with an empty legend rather than stale rows.
		lllegendmarkers.removeAllViews();
		Markers mk = SWRChart.traces[trace_index].markers;
		if (mk == null || mk.GetMarkerCount() <= 0)
			return;

		for (int i = 0; i < mk.GetMarkerCount(); i++) {
			// value_m is used as a row index into SWRChart.datactrl.mathDataSaved, so it must lie
			// within that array for the memory-trace reads below.
			int value_m = getMarkerPosition(mk,i);
			double phase = getImpedancePhase(value_m);
			double phase_mem = getImpedanceMemPhase(value_m);
			String memImpedance = getMemImpedance(value_m);
			getMemSWR(value_m);
			double returnloss_mem = getMemReturnloss(value_m);
			getMemCableloss(returnloss_mem);
			double[] sm = new double[2];
			// The live marker's real and imaginary parts go to getSmithImpedance and getSmithFH.
			// The memory counterpart below uses the saved data at the same index value_m.
			sm[0] = SWRChart.traces[trace_index].markers.GetMarkerAt(i).real;
			sm[1] = SWRChart.traces[trace_index].markers.GetMarkerAt(i).imag;
			String impedance = getSmithImpedance(sm[0], sm[1]);
			String fh = getSmithFH(trace_index,i, sm[0], sm[1]);
			
			double[] sm_mem = new double[2];
			sm_mem[0] = SWRChart.datactrl.mathDataSaved[value_m][0];
			sm_mem[1] = SWRChart.datactrl.mathDataSaved[value_m][1];
			String impedance_mem = getSmithImpedance(sm_mem[0], sm_mem[1]);
			String fh_mem = getSmithFH(trace_index,i, sm_mem[0], sm_mem[1]);
			// Each row is inflated with no parent and attached only by addView at the end of its
			// branch, so any branch that returned early would drop that row.
			LinearLayout ll = (LinearLayout)View.inflate(act, R.layout.marker_item, null);
			TextView tv_zero = (TextView)ll.findViewById(R.id.tv_zero);
			TextView tv_one = (TextView)ll.findViewById(R.id.tv_one);
			TextView tv_two = (TextView)ll.findViewById(R.id.tv_two);
			TextView tv_three = (TextView)ll.findViewById(R.id.tv_three);
			TextView tv_four = (TextView)ll.findViewById(R.id.tv_four);
			TextView tv_five = (TextView)ll.findViewById(R.id.tv_five);
			// Without the memory trace, the two extra columns tv_four and tv_five are hidden and
			// only the live values are shown.
			if(!showMemTrace){
				tv_four.setVisibility(View.GONE);
				tv_five.setVisibility(View.GONE);
				// Only the row whose index equals the trace's deltaMarkerSelected shows the delta
				// icon.
				if (i == SWRChart.traces[trace_index].deltaMarkerSelected) {
					ImageView iv_image = (ImageView) ll.findViewById(R.id.imageView1);
					iv_image.setVisibility(View.VISIBLE);
				}

				// Non-selected markers are shown relative to the selected marker. The label is
				// 1-based, so i = 2 with markerSelected = 0 reads "3-1".
				if (i != mk.markerSelected) {
					double freq_range = mk.GetMarkerAt(i).freq - mk.GetMarkerAt(mk.markerSelected).freq;
					tv_zero.setText((i + 1) + "-" + (mk.markerSelected + 1));
					if (SWRChart.traces[trace_index].style == TraceStyle.DTF_SWR || SWRChart.traces[trace_index].style == TraceStyle.DTF_RETURN_LOSS) {
						if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T) {
							// Each endpoint is converted to time first and then subtracted, so the
							// shown delta depends on how FreqToTime maps each frequency within the
							// current start and stop range.
							double time = SWRChart.dtfparams.FreqToTime(mk.GetMarkerAt(i).freq, GetStartFreq(), GetStopFreq()) 
									- SWRChart.dtfparams.FreqToTime(mk.GetMarkerAt(mk.markerSelected).freq,GetStartFreq(), GetStopFreq());
							String timestr = GetDoubleStr(time, 4);
							String two = timestr + " ns";
							tv_one.setText(two);
						} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M) {
							double dist = SWRChart.dtfparams.FreqToDistM(mk.GetMarkerAt(i).freq, GetStartFreq(), GetStopFreq())
									- SWRChart.dtfparams.FreqToDistM(mk.GetMarkerAt(mk.markerSelected).freq, GetStartFreq(), GetStopFreq());
							String timestr = GetDoubleStr(dist, 4);
							String two = timestr + " m";
							tv_one.setText(two);
						} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT) {
							double dist = SWRChart.dtfparams.FreqToDistFt(mk.GetMarkerAt(i).freq, GetStartFreq(), GetStopFreq())
									- SWRChart.dtfparams.FreqToDistFt(mk.GetMarkerAt(mk.markerSelected).freq, GetStartFreq(), GetStopFreq());
							String timestr = GetDoubleStr(dist, 4);
							String two = timestr + " ft";
							tv_one.setText(two);
						}
					} else {
						// For non-DTF styles the delta in tv_one is a plain frequency difference.
						// For example, 150 MHz minus 100 MHz shows "50.0000 MHz" if GetDoubleStr
						// pads to four places.
						StringBuilder sb = new StringBuilder();
						sb.append(GetDoubleStr(freq_range, 4));
						sb.append(" MHz");
						tv_one.setText(sb.toString());
					}

					// The unit suffix follows the trace style: none for SWR, Ω for impedance, °
					// for phase and dB otherwise. Phase is the only style whose delta goes to
					// tv_three instead of tv_two.
					if (SWRChart.traces[trace_index].style == TraceStyle.SWR || SWRChart.traces[trace_index].style == TraceStyle.DTF_SWR) {
						String three = GetDoubleStr((SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) - (SWRChart.traces[trace_index].markers.GetMarkerAt(SWRChart.traces[trace_index].markers.markerSelected).value));
						tv_two.setText(three);
					} else if (SWRChart.traces[trace_index].style == TraceStyle.IMPEDANCE) {
						String three = GetDoubleStr((SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) - (SWRChart.traces[trace_index].markers.GetMarkerAt(SWRChart.traces[trace_index].markers.markerSelected).value)) + " Ω";
						tv_two.setText(three);
					} else if (SWRChart.traces[trace_index].style == TraceStyle.PHASE) {
						String three = GetDoubleStr((SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) - (SWRChart.traces[trace_index].markers.GetMarkerAt(SWRChart.traces[trace_index].markers.markerSelected).value)) + " °";
						tv_three.setText(three);
					} else {
						String two = GetDoubleStr((SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) - (SWRChart.traces[trace_index].markers.GetMarkerAt(SWRChart.traces[trace_index].markers.markerSelected).value)) + " dB";
						tv_two.setText(two);
					}

					int colordelta = SWRChart.traces[trace_index].color;
					tv_zero.setTextColor(colordelta);
					tv_zero.setOnClickListener(OnMarkerClickListener);
					tv_one.setTextColor(colordelta);
					tv_one.setOnClickListener(OnMarkerClickListener);
					tv_two.setTextColor(colordelta);
					tv_two.setOnClickListener(OnMarkerClickListener);
					tv_three.setTextColor(colordelta);
					tv_three.setOnClickListener(OnMarkerClickListener);
				} else {
					int color = SWRChart.traces[trace_index].color;
					// This check always holds in this branch, because the else is reached only
					// when i equals markerSelected.
					if (i == SWRChart.traces[trace_index].markers.markerSelected) {
						tv_zero.setBackgroundColor(color);
						tv_zero.setTextColor(Color.rgb(0, 0, 0));
						if (SWRChart.traces[SWRChart.traceSelected].deltaMarker)
							tv_zero.setBackgroundColor(Color.GRAY);
					}
					double freq = mk.GetMarkerAt(i).freq;
					tv_zero.setText("" + (i + 1));
					if (SWRChart.traces[trace_index].style == TraceStyle.DTF_SWR || SWRChart.traces[trace_index].style == TraceStyle.DTF_RETURN_LOSS) {
						if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T) {
							String timestr = GetDoubleStr(SWRChart.dtfparams.FreqToTime(freq, GetStartFreq(), GetStopFreq()), 4);
							String t = timestr + " ns";
							tv_one.setText(t);
						} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M) {
							String dist = GetDoubleStr(SWRChart.dtfparams.FreqToDistM(freq, GetStartFreq(), GetStopFreq()), 4);
							String t = dist + " m";
							tv_one.setText(t);
						} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT) {
							String dist = GetDoubleStr(SWRChart.dtfparams.FreqToDistFt(freq, GetStartFreq(), GetStopFreq()), 4);
							String t = dist + " ft";
							tv_one.setText(t);
						}
					} else {
						if (SWRChart.traces[trace_index].style == TraceStyle.IMPEDANCE) {
							// Only impedance rows show a corrected frequency, using the linear map
							// slope * freq + constant. With slope 1.0 and constant 0.5, a marker
							// at 100 MHz shows 100.5 MHz.
							double freq_matching = slope * freq + constant;
							tv_one.setText(GetDoubleStr(freq_matching, 4) + " MHz");
							// The impedance value here is formatted with String.format to two
							// decimals, not with GetDoubleStr.
							String strZ1 = String.format("%.2f", Double.valueOf(mk.GetMarkerAt(i).value));
							tv_two.setText(strZ1 + " Ω");
							// The number of decimals for the phase comes from GetMarkerValueAcc
							// applied to the phase value itself.
							tv_three.setText(GetDoubleStr(phase, GetMarkerValueAcc(phase)) + " °");
						} else if (SWRChart.traces[trace_index].style == TraceStyle.SMITH) {
							tv_one.setText(GetDoubleStr(freq, 4) + " MHz");
							tv_two.setText(impedance + "Ω");
							tv_three.setVisibility(View.VISIBLE);
							tv_three.setText(fh);
						} else if (SWRChart.traces[trace_index].style == TraceStyle.SPECTRUM) {
							tv_one.setText(GetDoubleStr(freq, 4) + " MHz");
							tv_two.setText(GetDoubleStr(mk.GetMarkerAt(i).value) + " dBm");
						} else if (SWRChart.traces[trace_index].style == TraceStyle.PHASE) {
							tv_three.setText(GetDoubleStr(SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) + " °");
						} else
							tv_one.setText(GetDoubleStr(freq, 4) + " MHz");
					}

					if (SWRChart.traces[trace_index].style == TraceStyle.SWR || SWRChart.traces[trace_index].style == TraceStyle.DTF_SWR)
						tv_two.setText(GetDoubleStr(SWRChart.traces[trace_index].markers.GetMarkerAt(i).value));
					else if (SWRChart.traces[trace_index].style == TraceStyle.IMPEDANCE) {
						tv_two.setText(GetDoubleStr(SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) + " Ω");
						String tv_three_str = GetDoubleStr(phase, GetMarkerValueAcc(phase)) + " °";
						tv_three.setText(tv_three_str);
					} else if (SWRChart.traces[trace_index].style != TraceStyle.SMITH && SWRChart.traces[trace_index].style != TraceStyle.SPECTRUM && SWRChart.traces[trace_index].style != TraceStyle.PHASE)
						tv_two.setText(GetDoubleStr(mk.GetMarkerAt(i).value) + " dB");

					int color1 = SWRChart.traces[trace_index].color;
					tv_zero.setTextColor(color1);
					tv_zero.setOnClickListener(OnMarkerClickListener);
					tv_one.setTextColor(color1);
					tv_one.setOnClickListener(OnMarkerClickListener);
					tv_two.setTextColor(color1);
					tv_two.setOnClickListener(OnMarkerClickListener);
					tv_three.setTextColor(color1);
					tv_three.setOnClickListener(OnMarkerClickListener);
				}
				lllegendmarkers.addView(ll);
			}else{
				// With the memory trace shown, tv_four and tv_five carry the saved-data values
				// next to the live ones in tv_two and tv_three.
				tv_four.setVisibility(View.VISIBLE);
				tv_five.setVisibility(View.VISIBLE);
				if (i != mk.markerSelected) {
					double freq_range = mk.GetMarkerAt(i).freq - mk.GetMarkerAt(mk.markerSelected).freq;
					tv_zero.setText((i + 1) + "-" + (mk.markerSelected + 1));
					// In this branch a DTF delta fills only tv_one; the other styles get the
					// frequency delta there.
					if (SWRChart.traces[trace_index].style == TraceStyle.DTF_SWR || SWRChart.traces[trace_index].style == TraceStyle.DTF_RETURN_LOSS) {
						if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T) {
							double time = SWRChart.dtfparams.FreqToTime(mk.GetMarkerAt(i).freq, GetStartFreq(), GetStopFreq()) - SWRChart.dtfparams.FreqToTime(mk.GetMarkerAt(mk.markerSelected).freq, GetStartFreq(), GetStopFreq());
							String timestr = GetDoubleStr(time, 4);
							String two = timestr + " ns";
							tv_one.setText(two);
						} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M) {
							double dist = SWRChart.dtfparams.FreqToDistM(mk.GetMarkerAt(i).freq, GetStartFreq(), GetStopFreq()) - SWRChart.dtfparams.FreqToDistM(mk.GetMarkerAt(mk.markerSelected).freq, GetStartFreq(), GetStopFreq());
							String timestr = GetDoubleStr(dist, 4);
							String two = timestr + " m";
							tv_one.setText(two);
						} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT) {
							double dist = SWRChart.dtfparams.FreqToDistFt(mk.GetMarkerAt(i).freq, GetStartFreq(), GetStopFreq()) - SWRChart.dtfparams.FreqToDistFt(mk.GetMarkerAt(mk.markerSelected).freq, GetStartFreq(), GetStopFreq());
							String timestr = GetDoubleStr(dist, 4);
							String two = timestr + " ft";
							tv_one.setText(two);
						}
					} else
						tv_one.setText(GetDoubleStr(freq_range, 4) + " MHz");
					if (SWRChart.traces[trace_index].style == TraceStyle.SWR || SWRChart.traces[trace_index].style == TraceStyle.DTF_SWR) {
						String three = GetDoubleStr((SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) - (SWRChart.traces[trace_index].markers.GetMarkerAt(SWRChart.traces[trace_index].markers.markerSelected).value));
						tv_two.setText(three);
					} else if (SWRChart.traces[trace_index].style == TraceStyle.IMPEDANCE) {
						String three = GetDoubleStr((SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) - (SWRChart.traces[trace_index].markers.GetMarkerAt(SWRChart.traces[trace_index].markers.markerSelected).value)) + " Ω";
						tv_two.setText(three);
					} else if (SWRChart.traces[trace_index].style == TraceStyle.PHASE) {
						String three = GetDoubleStr((SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) - (SWRChart.traces[trace_index].markers.GetMarkerAt(SWRChart.traces[trace_index].markers.markerSelected).value)) + " °";
						tv_three.setText(three);
					} else {
						String two = GetDoubleStr((SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) - (SWRChart.traces[trace_index].markers.GetMarkerAt(SWRChart.traces[trace_index].markers.markerSelected).value)) + " dB";
						tv_two.setText(two);
					}

					int colordelta = SWRChart.traces[trace_index].color;
					tv_zero.setTextColor(colordelta);
					tv_zero.setOnClickListener(OnMarkerClickListener);
					tv_one.setTextColor(colordelta);
					tv_one.setOnClickListener(OnMarkerClickListener);
					tv_two.setTextColor(colordelta);
					tv_two.setOnClickListener(OnMarkerClickListener);
					tv_three.setTextColor(colordelta);
					tv_three.setOnClickListener(OnMarkerClickListener);
					
					// Delta rows give the memory columns the same color and listener as the live
					// columns, but leave their text unset.
					tv_four.setTextColor(colordelta);
					tv_four.setOnClickListener(OnMarkerClickListener);
					tv_five.setTextColor(colordelta);
					tv_five.setOnClickListener(OnMarkerClickListener);
					
				}else {
					int color = SWRChart.traces[trace_index].color;
					if (i == SWRChart.traces[trace_index].markers.markerSelected) {
						tv_zero.setBackgroundColor(color);
						tv_zero.setTextColor(Color.rgb(0, 0, 0));
						if (SWRChart.traces[SWRChart.traceSelected].deltaMarker)
							tv_zero.setBackgroundColor(Color.GRAY);
					}
					double freq = mk.GetMarkerAt(i).freq;
					tv_zero.setText("" + (i + 1));
					if (SWRChart.traces[trace_index].style == TraceStyle.DTF_SWR || SWRChart.traces[trace_index].style == TraceStyle.DTF_RETURN_LOSS) {
						if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T) {
							String timestr = GetDoubleStr(SWRChart.dtfparams.FreqToTime(freq, GetStartFreq(), GetStopFreq()), 4);
							String t = timestr + " ns";
							tv_one.setText(t);
						} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M) {
							String dist = GetDoubleStr(SWRChart.dtfparams.FreqToDistM(freq, GetStartFreq(), GetStopFreq()), 4);
							String t = dist + " m";
							tv_one.setText(t);
						} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT) {
							String dist = GetDoubleStr(SWRChart.dtfparams.FreqToDistFt(freq, GetStartFreq(), GetStopFreq()), 4);
							String t = dist + " ft";
							tv_one.setText(t);
						}
					} else {
						if (SWRChart.traces[trace_index].style == TraceStyle.IMPEDANCE) {
							String strZ1 = String.format("%.2f", Double.valueOf(mk.GetMarkerAt(i).value));
							double freq_matching = slope * freq + constant;
							tv_one.setText(GetDoubleStr(freq_matching, 4) + " MHz");
							tv_two.setText(strZ1 + " Ω");
							tv_three.setText(GetDoubleStr(phase, GetMarkerValueAcc(phase)) + " °");
							// memImpedance and phase_mem were computed at value_m before the views
							// were built, so the memory column is tied to the same data index as
							// the live marker.
							tv_four.setText(memImpedance + " Ω");
							tv_five.setText(GetDoubleStr(phase_mem, GetMarkerValueAcc(phase_mem)) + " °");
						} else if (SWRChart.traces[trace_index].style == TraceStyle.SMITH) {
							tv_one.setText(GetDoubleStr(freq, 4) + " MHz");
							tv_two.setText(impedance + "Ω");
							tv_three.setVisibility(View.VISIBLE);
							tv_three.setText(fh);
							
							// The Smith memory column pairs the impedance and the getSmithFH
							// result taken from mathDataSaved at value_m.
							tv_four.setText(impedance_mem + "Ω");
							tv_five.setText(fh_mem);
						} else if (SWRChart.traces[trace_index].style == TraceStyle.SPECTRUM) {
							tv_one.setText(GetDoubleStr(freq, 4) + " MHz");
							tv_two.setText(GetDoubleStr(mk.GetMarkerAt(i).value) + " dBm");
						} else if (SWRChart.traces[trace_index].style == TraceStyle.PHASE) {
							tv_three.setText(GetDoubleStr(SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) + " °");
							tv_five.setText(GetDoubleStr(phase_mem, GetMarkerValueAcc(phase_mem)) + " °");
						} else
							tv_one.setText(GetDoubleStr(freq, 4) + " MHz");
					}
					if (SWRChart.traces[trace_index].style == TraceStyle.SWR || SWRChart.traces[trace_index].style == TraceStyle.DTF_SWR)
						tv_two.setText(GetDoubleStr(SWRChart.traces[trace_index].markers.GetMarkerAt(i).value));
					else if (SWRChart.traces[trace_index].style == TraceStyle.IMPEDANCE) {
						tv_two.setText(GetDoubleStr(SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) + " Ω");
						String tv_three_str = GetDoubleStr(phase, GetMarkerValueAcc(phase)) + " °";
						tv_three.setText(tv_three_str);
						
						// These calls repeat the memory values already set in the impedance branch
						// above, so both code paths leave the same text in tv_four and tv_five.
						tv_four.setText(memImpedance + " Ω");
						tv_five.setText(GetDoubleStr(phase_mem, GetMarkerValueAcc(phase_mem)) + " °");
					} else if (SWRChart.traces[trace_index].style != TraceStyle.SMITH && SWRChart.traces[trace_index].style != TraceStyle.SPECTRUM && SWRChart.traces[trace_index].style != TraceStyle.PHASE) {
						tv_two.setText(GetDoubleStr(mk.GetMarkerAt(i).value) + " dB");
					}
					int color1 = SWRChart.traces[trace_index].color;
					tv_zero.setTextColor(color1);
					tv_zero.setOnClickListener(OnMarkerClickListener);
					tv_one.setTextColor(color1);
					tv_one.setOnClickListener(OnMarkerClickListener);
					tv_two.setTextColor(color1);
					tv_two.setOnClickListener(OnMarkerClickListener);
					tv_three.setTextColor(color1);
					tv_three.setOnClickListener(OnMarkerClickListener);
					tv_four.setTextColor(color1);
					tv_four.setOnClickListener(OnMarkerClickListener);
					tv_five.setTextColor(color1);
					tv_five.setOnClickListener(OnMarkerClickListener);
				}

				// Here the delta icon is set after the row is filled, whereas the non-memory path
				// sets it before. Either way it is visible only on the deltaMarkerSelected row.
				if (i == SWRChart.traces[trace_index].deltaMarkerSelected) {
					ImageView iv_image = (ImageView) ll.findViewById(R.id.imageView1);
					iv_image.setVisibility(View.VISIBLE);
				}
				
				lllegendmarkers.addView(ll);
			}
		}
	}

	// Every cell of every marker row shares this one listener, so it cannot tell which row was
	// tapped unless it inspects the view it receives.
	View.OnClickListener OnMarkerClickListener;

	/** Refreshes the position text (frequency, time or distance) of the selected marker */
	public void RefreshSelectedMarkerPositionUI(TextView tv, boolean isMenu)
	{
		String preStr = "";
		// With no selected marker, the placeholder string is shown instead of a position.
		if(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected() == null)
		{
			tv.setText(act.getString(R.string.MainActivity_STR_87).toString()); 
		}
		else
		{
			double freq = SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq;
			// DTF traces convert the marker frequency to time or distance across the current
			// start/stop span. A unit other than the three handled here leaves the text unchanged.
			if(SWRChart.traces[SWRChart.traceSelected].style == Trace.TraceStyle.DTF_SWR 
				|| SWRChart.traces[SWRChart.traceSelected].style == Trace.TraceStyle.DTF_RETURN_LOSS)
			{
				if (isMenu)
				{
					preStr = act.getString(R.string.MainActivity_STR_81).toString()+" ";
				}
				if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T)
				{
					tv.setText(preStr+MainActivity.GetDoubleStr(SWRChart.dtfparams.FreqToTime(freq, GetStartFreq(), GetStopFreq()), 4) + " ns");
				}
				else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M)
				{
					tv.setText(preStr+MainActivity.GetDoubleStr(SWRChart.dtfparams.FreqToDistM(freq, GetStartFreq(), GetStopFreq()), 4) + " m");
				}
				else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT)
				{
					tv.setText(preStr+MainActivity.GetDoubleStr(SWRChart.dtfparams.FreqToDistFt(freq, GetStartFreq(), GetStopFreq()), 4) + " ft");
				}
			}
			else
			{
				if (isMenu)
				{
					preStr = act.getString(R.string.MainActivity_STR_123).toString()+" ";
				}
				tv.setText(preStr + MainActivity.GetDoubleStr(freq, 4) + " MHz");
			}
		}

		// Only the menu variant gets the label prefix and the edit highlight.
		if (isMenu)
		{
			QuickAction3D.HighLightEditValue(tv, true);
		}
	}

	/** Refreshes the position text (frequency, time or distance) of the marker at the given index */
	public void RefreshSelectedMarkerPositionUI(TextView tv, int markerIndex)
	{
		int traceSelected = SWRChart.traceSelected;
		Markers markers = SWRChart.traces[traceSelected].markers;

		// An out-of-range index leaves the text as it was. Unlike the other overload, no prefix or
		// highlight is added.
		if (markerIndex >= 0 && markerIndex < markers.GetMarkerCount())
		{
			double freq = markers.GetMarkerAt(markerIndex).freq;
			if (SWRChart.traces[SWRChart.traceSelected].style == Trace.TraceStyle.DTF_SWR
				|| SWRChart.traces[SWRChart.traceSelected].style == Trace.TraceStyle.DTF_RETURN_LOSS)
			{
				if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T)
				{
					tv.setText(MainActivity.GetDoubleStr(SWRChart.dtfparams.FreqToTime(freq, GetStartFreq(), GetStopFreq()), 4) + " ns");
				}
				else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M)
				{
					tv.setText(MainActivity.GetDoubleStr(SWRChart.dtfparams.FreqToDistM(freq, GetStartFreq(), GetStopFreq()), 4) + " m");
				}
				else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT)
				{
					tv.setText(MainActivity.GetDoubleStr(SWRChart.dtfparams.FreqToDistFt(freq, GetStartFreq(), GetStopFreq()), 4) + " ft");
				}
			}
			else
			{
				tv.setText(MainActivity.GetDoubleStr(freq, 4) + " MHz");
			}
		}
	}

	/*
	 * 根据marker的值取出小数位数的精度
	 */
	public int GetMarkerValueAcc(double value) {

		// Thresholds: |value| >= 1 gives 2 digits, 0.01 to just under 1 gives 3, below 0.01 gives
		// 4. For example, -0.5 gives 3. NaN fails every comparison and keeps the default 4.
		double val = Math.abs(value);
		int digits = 4;
		if (val < 1 && val >= 1e-2) {
			digits = 3;
		} else if (val < 1e-2) {
			digits = 4;
		} else if (val >= 1)
		{
			digits = 2;
		}
		return digits;
	}

	// Uses the same digit thresholds as GetMarkerValueAcc, so a rounded value matches the
	// precision that is shown. Keep both in step.
	public double RoundMarkerValue(double value) {
		int digits = 4;
		double val = Math.abs(value);
		if (val < 1 && val >= 1e-2) {
			digits = 3;
		} else if (val < 1e-2) {
			digits = 4;
		} else if (val >= 1)
		{
			digits = 2;
		}
		return Scale.RoundDouble(value, digits);
	}

	public void RefreshMarkerSelectedUI()
	{
		int traceSelected = SWRChart.traceSelected;
		Markers markers = SWRChart.traces[traceSelected].markers;
		double real, imag, stdreal, stdimag;
		double valueM1;

		if (markers != null && markers.GetMarkerCount() > 0)
		{
			LinearLayout llMarkers;

			//Show marker list
				llMarkers = (LinearLayout) findViewById(R.id.lllegendmarkers);

				for (int i = 0; i < markers.GetMarkerCount(); i++)
				{
					// Child i of lllegendmarkers is expected to be the row for marker i. If the
					// layout has fewer rows than markers, getChildAt returns null and the
					// findViewById calls below fail.
					final LinearLayout llMarker = (LinearLayout) llMarkers.getChildAt(i);

					final TextView markerItemView0 = (TextView) llMarker.findViewById(R.id.tv_zero);//MarkerNum
					final TextView markerItemView1 = (TextView) llMarker.findViewById(R.id.tv_one);//Frequency
					final TextView markerItemView2 = (TextView) llMarker.findViewById(R.id.tv_two);//values
					final TextView markerItemView3 = (TextView) llMarker.findViewById(R.id.tv_three);//phase
					final TextView markerItemView4 = (TextView) llMarker.findViewById(R.id.tv_four);//mem value
					final TextView markerItemView5 = (TextView) llMarker.findViewById(R.id.tv_five);//mem phase
					int markerPosition = getMarkerPosition(markers, i);
					double phase = getImpedancePhase(markerPosition);
					double memPhase = getImpedanceMemPhase(markerPosition);
					String impedance = getMemImpedance(markerPosition);
					double swr = getMemSWR(markerPosition);
					double returnloss = getMemReturnloss(markerPosition);
					// Cable loss is derived from the memory return loss at the same position, not
					// from the live trace.
					double cableloss = getMemCableloss(returnloss);

					stdreal = SWRChart.traces[traceSelected].markers.GetMarkerAt(i).real;
					stdimag = SWRChart.traces[traceSelected].markers.GetMarkerAt(i).imag;
					String smithImpedance = getSmithImpedance(stdreal, stdimag);
					String smithFH = getSmithFH(traceSelected, i, stdreal, stdimag);

					// Memory data is indexed by the marker's position; column 0 holds the real
					// part and column 1 the imaginary part.
					real = SWRChart.datactrl.mathDataSaved[markerPosition][0];
					imag = SWRChart.datactrl.mathDataSaved[markerPosition][1];
					String memSmithImpedance = getSmithImpedance(real, imag);
					String memSmithFH = getSmithFH(traceSelected,i,real,imag);

					// The selected marker's number is drawn inverted, with the trace colour as
					// background and black text.
					if (i != markers.markerSelected)
					{
						markerItemView0.setBackgroundColor(Color.TRANSPARENT);
						markerItemView0.setTextColor(SWRChart.traces[traceSelected].color);
					}
					else
					{
						markerItemView0.setBackgroundColor(SWRChart.traces[traceSelected].color);
						markerItemView0.setTextColor(Color.rgb(0, 0, 0));
					}
					RefreshSelectedMarkerPositionUI(markerItemView1, i);

					// In delta mode every unselected marker shows its offset from the selected
					// one. For example, 1.50 against a selected 1.20 shows 0.30. The selected
					// marker itself always shows its absolute value.
					if (SWRChart.traces[SWRChart.traceSelected].deltaMarker && i != SWRChart.traces[SWRChart.traceSelected].markers.markerSelected)
					{
						valueM1 = markers.GetMarkerAt(i).value - markers.GetMarkerAt(markers.markerSelected).value;
					}
					else
					{
						valueM1 = markers.GetMarkerAt(i).value;
					}

					if (SWRChart.traces[traceSelected].style == Trace.TraceStyle.SWR
						|| SWRChart.traces[traceSelected].style == Trace.TraceStyle.DTF_SWR)
					{
						markerItemView3.setVisibility(View.GONE);
						markerItemView2.setText(MainActivity.GetDoubleStr(valueM1, 4));
						markerItemView2.setVisibility(View.VISIBLE);

						markerItemView4.setVisibility(View.GONE);
						markerItemView5.setVisibility(View.GONE);
						// Memory columns 4 and 5 are filled only when data math is on and
						// showMemTrace is set. Otherwise they stay hidden from the reset just
						// above.
						if (SWRChart.datactrl.bDataMath)
						{
							if (showMemTrace)
							{
								markerItemView5.setVisibility(View.GONE);
								markerItemView4.setText(MainActivity.GetDoubleStr(swr, 4));
								markerItemView4.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							markerItemView4.setVisibility(View.GONE);
							markerItemView5.setVisibility(View.GONE);
						}
					}
					else if (SWRChart.traces[traceSelected].style == Trace.TraceStyle.IMPEDANCE)
					{
						// The impedance text uses the marker's own value, so delta mode does not
						// change it.
						String str = String.format("%.2f", markers.GetMarkerAt(i).value);
						markerItemView2.setText(str + " Ω");
						markerItemView3.setVisibility(View.VISIBLE);
						markerItemView3.setText(MainActivity.GetDoubleStr(phase , 4) + " °");
						markerItemView4.setVisibility(View.GONE);
						markerItemView5.setVisibility(View.GONE);
						if (SWRChart.datactrl.bDataMath)
						{
							if (showMemTrace)
							{
								markerItemView4.setVisibility(View.VISIBLE);
								markerItemView5.setVisibility(View.VISIBLE);
								markerItemView4.setText(impedance + " Ω");
								markerItemView5.setText(MainActivity.GetDoubleStr(memPhase,4) + " °");
							}
						}
						else
						{
							markerItemView4.setVisibility(View.GONE);
							markerItemView5.setVisibility(View.GONE);
						}
					}
					else if (SWRChart.traces[traceSelected].style == Trace.TraceStyle.SMITH)
					{
						markerItemView2.setText(smithImpedance + " Ω");
						markerItemView3.setVisibility(View.VISIBLE); //show the FH
						markerItemView3.setText(smithFH);
						markerItemView4.setVisibility(View.GONE);
						markerItemView5.setVisibility(View.GONE);
						if (SWRChart.datactrl.bDataMath)
						{
							if (showMemTrace)
							{
								markerItemView4.setVisibility(View.VISIBLE);
								markerItemView4.setText(memSmithImpedance + "Ω");
								markerItemView5.setVisibility(View.VISIBLE);
								markerItemView5.setText(memSmithFH);
							}
						}
						else
						{
							markerItemView4.setVisibility(View.GONE);
							markerItemView5.setVisibility(View.GONE);
						}

					}
					else if (SWRChart.traces[traceSelected].style == Trace.TraceStyle.SPECTRUM)
					{
						markerItemView3.setVisibility(View.GONE);
						markerItemView2.setText(MainActivity.GetDoubleStr(valueM1, 3) + " dBm");
						markerItemView2.setVisibility(View.VISIBLE);

						markerItemView4.setVisibility(View.GONE);
						markerItemView5.setVisibility(View.GONE);
						if (SWRChart.datactrl.bDataMath)
						{
							if (showMemTrace)
							{
								markerItemView5.setVisibility(View.GONE);
								markerItemView4.setText(MainActivity.GetDoubleStr(cableloss, 3) + " dBm");
								markerItemView4.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							markerItemView4.setVisibility(View.GONE);
							markerItemView5.setVisibility(View.GONE);
						}
					}
					else if (SWRChart.traces[traceSelected].style == Trace.TraceStyle.PHASE)
					{
						markerItemView3.setText(MainActivity.GetDoubleStr(valueM1,GetMarkerValueAcc(valueM1)) + " °");
						markerItemView3.setVisibility(View.VISIBLE);

						markerItemView2.setVisibility(View.GONE);
						markerItemView4.setVisibility(View.GONE);
						markerItemView5.setVisibility(View.GONE);
						if (SWRChart.datactrl.bDataMath)
						{
							if (showMemTrace)
							{
								markerItemView5.setVisibility(View.VISIBLE);
								markerItemView5.setText(MainActivity.GetDoubleStr(memPhase,GetMarkerValueAcc(memPhase)) + " °");
							}
						}
					}
					else if (SWRChart.traces[traceSelected].style == Trace.TraceStyle.CABLE_LOSS)
					{
						markerItemView3.setVisibility(View.GONE);
						markerItemView2.setText(MainActivity.GetDoubleStr(valueM1, 4) + " dB");
						markerItemView2.setVisibility(View.VISIBLE);

						markerItemView4.setVisibility(View.GONE);
						markerItemView5.setVisibility(View.GONE);
						if (SWRChart.datactrl.bDataMath)
						{
							if (showMemTrace)
							{
								markerItemView5.setVisibility(View.GONE);
								markerItemView4.setText(MainActivity.GetDoubleStr(cableloss, 4) + " dB");
								markerItemView4.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							markerItemView4.setVisibility(View.GONE);
							markerItemView5.setVisibility(View.GONE);
						}

					}
					else
					{
						markerItemView3.setVisibility(View.GONE);
						markerItemView2.setText(MainActivity.GetDoubleStr(valueM1, 4) + " dB");
						markerItemView2.setVisibility(View.VISIBLE);

						markerItemView4.setVisibility(View.GONE);
						markerItemView5.setVisibility(View.GONE);
						if (SWRChart.datactrl.bDataMath)
						{
							if (showMemTrace)
							{
								markerItemView5.setVisibility(View.GONE);
								markerItemView4.setText(MainActivity.GetDoubleStr(returnloss, 4) + " dB");
								markerItemView4.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							markerItemView4.setVisibility(View.GONE);
							markerItemView5.setVisibility(View.GONE);
						}
					}
				}
		}

		// With delta markers on, the trace's markers are redrawn after the list, even when the
		// trace has no markers.
		if (SWRChart.traces[SWRChart.traceSelected].deltaMarker)
		{
			RefreshMarkers(SWRChart.traceSelected);
		}
	}


    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i("swrtester", "Activity onStart!!!");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // When language is 0, the _zn icon variants replace the default ones.
        if (SWRChart.language == 0) {
            menu.findItem(R.id.item6).setIcon(R.drawable.marker_zn);
            menu.findItem(R.id.item7).setIcon(R.drawable.scale_zn);
            menu.findItem(R.id.item8).setIcon(R.drawable.chartlimit_zn);
            menu.findItem(R.id.item9).setIcon(R.drawable.dtf_zn);
            menu.findItem(R.id.item10).setIcon(R.drawable.calibration_zn);
        }

        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    public void setMenuBackground() {
        // LayoutInflater allows only one factory; calling this twice on the same inflater throws
        // IllegalStateException.
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {

            @Override
            public View onCreateView(String name, Context context,
                                     AttributeSet attrs) {
                if (name
                        .equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
                    final LayoutInflater layoutInflater = getLayoutInflater();
                    try {
                        final View view = layoutInflater.createView(name, null,
                                attrs);
                        // The color is posted so it is applied after inflation of the menu item
                        // view has finished, not while createView runs.
                        new Handler().post(new Runnable() {
                            public void run() {
                                view.setBackgroundColor(Color.DKGRAY);
                            }
                        });
                        return view;
                    } catch (InflateException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                }
                // Returning null lets the default inflater handle every other view name.
                return null;
            }
        });
    }

    // GetInputStrings returns this type to say which unit the parsed text carried; UT_NONE means
    // no unit field is filled.
    public enum UnitType {
        UT_NONE, UT_FREQ, UT_DB, UT_DTF_NS, UT_DTF_M, UT_DTF_FT, UT_DBM,
        UT_DBFT, UT_POWER, UT_PHASE, UT_IMPEDANCE, UT_SMITH
    };

    public void ShowInputDialog(View v, int style, boolean highLight) {
        v.setBackgroundResource(R.drawable.textview_shape);
        QuickAction3D qa = new QuickAction3D(act);
        qa.setRootViewId(R.layout.input_keyboard_view);
        View rview = qa.getRootView();
        EditText edit = (EditText) rview.findViewById(R.id.etinputnumber);
        // Style 0 is numeric input with a unit field; any other style is plain text and hides the
        // unit field.
        if (style == 0) {
            edit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else
            edit.setInputType(InputType.TYPE_CLASS_TEXT);
        TextView tvTitle = (TextView) rview.findViewById(R.id.title);
        tvTitle.setText(inputTitle);
        final Class<EditText> cls = EditText.class;
        try {
            cls.getMethod("setShowSoftInputOnFocus", boolean.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            try {
                cls.getMethod("setShowSoftInputOnFocus", boolean.class);

            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        }
        edit.getInputType();
        // input comes from the custom keyboard, not the soft keyboard
        edit.setInputType(InputType.TYPE_NULL);
        EditText editUnit = null;
        String strs[] = null;
        UnitType ut = UnitType.UT_NONE;
        if (style == 0) {
            editUnit = (EditText) rview.findViewById(R.id.etinputunit);
            editUnit.setInputType(InputType.TYPE_NULL);
            strs = new String[3];
            // GetInputStrings splits the text into strs; strs[1] holds the number and strs[2] the
            // unit, and the unit is shown only when a unit type was found.
            ut = GetInputStrings(((TextView) v).getText().toString(), strs);

            edit.setText(strs[1]);
            if (ut != UnitType.UT_NONE)
                editUnit.setText(strs[2]);

        } else {
            edit.setText(((TextView) v).getText());
            ((EditText) rview.findViewById(R.id.etinputunit)).setVisibility(View.GONE);
        }

        // KeyboardUtil writes the result back into v; strs and ut let it rebuild the value
        // together with its unit.
        new KeyboardUtil(this, qa.getWindow(), edit,
                editUnit, (KeyboardView) rview.findViewById(R.id.keyboard_view), (TextView) v,
                strs, ut);


        qa.show(v, true, highLight);

    }

    // When not given, style defaults to 0 (numeric) and highLight defaults to true.
    public void ShowInputDialog(View v, int style) {
        ShowInputDialog(v, style, true);
    }

    public void ShowInputDialog(View v, boolean highLight) {
        ShowInputDialog(v, 0, highLight);
    }

    public void ShowInputDialog(View v) {
        ShowInputDialog(v, 0);
    }

    public void ShowInputDlg(View v) {
        UnitType ut = UnitType.UT_NONE;
        String strs[] = new String[3];
        ut = GetInputStrings(((TextView) v).getText().toString(), strs);
        try {
            // The dialog opens only for a finite number; text that does not parse is logged and no
            // dialog appears.
            if (!Double.isNaN(Double.parseDouble(strs[1])) &&
                    !Double.isInfinite(Double.parseDouble(strs[1].trim()))) {

                InputDialog inpDlg = new InputDialog(mContext, inputTitle,
                        strs, Double.parseDouble(strs[1].trim()), strs[2], (TextView) v,
                        ut);
                inpDlg.show();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void ShowCalCompSelDialog(final View v) {
        v.setBackgroundResource(R.drawable.textview_shape);
        QuickAction3D qa = new QuickAction3D(act);
        qa.setRootViewId(R.layout.calcompsel);
        View rview = qa.getRootView();

        new CalCompsUtil(this, qa.getWindow(),
                (TextView) v, SWRChart.calibration, rview);

        // When the popup closes, v is highlighted again.
        qa.setOnDismissListener(new QuickAction3D.OnDismissListener() {
            @Override
            public void onDismiss() {
                QuickAction3D.HighLightEditValue((TextView) v, true);
            }
        });
        qa.show(v, true);
    }

    public void ShowCableListDialog(final View v) {
        v.setBackgroundResource(R.drawable.textview_shape);
        CableDlg = new EditCableDialog(this);
        CableDlg.show();
        CableDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                // After the cable dialog closes, title views 4, 5 and 6 of qaback are refreshed
                // with velocity, loss and cable name.
                qaback.GetActionListTitleView(4).setText(
                        getString(R.string.MainActivity_STR_173).toString()
                                + " "
                                + SWRChart.dtfparams.velocity);
                QuickAction3D.HighLightEditValue(qaback.GetActionListTitleView(4), true);
                // The stored loss is per metre; dividing by 3.2808398950131 ft per m gives dB/ft,
                // e.g. 0.328 dB/m becomes about 0.1 dB/ft, shown with 4 decimals.
                if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT)
                    qaback.GetActionListTitleView(5).setText(
                            getString(R.string.MainActivity_STR_174).toString()
                                    + " "
                                    + GetDoubleStr(
                                    SWRChart.dtfparams.cable_loss / feetRate, 4) + " dB/ft");
                else
                    qaback.GetActionListTitleView(5).setText(
                            getString(R.string.MainActivity_STR_174).toString()
                                    + " "
                                    + SWRChart.dtfparams.cable_loss + " dB/m");
                QuickAction3D.HighLightEditValue(qaback.GetActionListTitleView(5), true);
                ((TextView) v).setText(getString(R.string.MainActivity_STR_175)
                        .toString() + " "
                        + SWRChart.dtfparams.GetCableName());
                QuickAction3D.HighLightEditValue(qaback.GetActionListTitleView(6), true);
                // View 6 is highlighted, and then its background and selection are cleared.
                qaback.GetActionListTitleView(6).setBackgroundColor(Color.TRANSPARENT);
                qaback.GetActionListTitleView(6).setSelected(false);
            }

        });
    }


    public void ShowTraceAction(final TextView v) {
        v.setBackgroundResource(R.drawable.textview_shape);
        QuickAction3D qa = new QuickAction3D(this, 1);

        int length = Trace.titles.length;
        int nLabelModel = app.getnLabelModel();
        // When nLabelModel is nonzero, the last entry of Trace.titles is left off the list.
        if (nLabelModel != 0)
            length -= 1;
        for (int i = 0; i < length; i++) {
            // Without phase support the list ends at the PHASE entry, so every title after it is
            // left out as well.
            if (!app.isbPhase() && Trace.titles[i].equalsIgnoreCase("PHASE")) {
                break;
            }
            ActionItem3D item = null;
            // The entry matching the current text is drawn with the selected-item background.
            if (Trace.titles[i].equals(v.getText()))
                item = new ActionItem3D(i, Trace.titles[i], R.drawable.itemsel);
            else
                item = new ActionItem3D(i, Trace.titles[i], R.drawable.item);
            qa.addActionItem(item);
        }

        qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {

            @Override
            public void onItemClick(QuickAction3D source, int pos, int actionId) {
                if (!v.getText().toString().equals(Trace.titles[pos])) {
                    Trace trace = (Trace) v.getTag();
                    // Choosing the style that the tapped trace already has does nothing, and the
                    // background of v is left as it is.
                    if (trace.style == Trace.TraceStyle.values()[pos])
                        return;
                    // Spectrum is refused while more than two traces exist; a toast explains this
                    // and nothing else changes.
                    if (Trace.TraceStyle.values()[pos] == Trace.TraceStyle.SPECTRUM &&
                            SWRChart.trace_count > 2) {
                        Toast.makeText(act, act.getResources().
                                getString(R.string.SpectrumTip), Toast.LENGTH_LONG).show();
                        return;
                    }
                    trace.style = Trace.TraceStyle.values()[pos];
                    if (trace.style == Trace.TraceStyle.SPECTRUM) {
                        MainActivity.bSpectrum = true;
                        SpectrumValue.getInstance().setID(0);
                        // Only pids 18, 0x1212 and 0x7823 use the small time_step values (1 for
                        // spectrum, 0 otherwise); every other pid uses 32 for spectrum and 16 for
                        // the other styles.
                        if ((app.getPid() != 18) && (app.getPid() != 0x1212) && (app.getPid() != 0x7823)) {
                            SWRChart.scanparams.time_step = 32;
                        } else
                            SWRChart.scanparams.time_step = 1;
                    } else {
                        MainActivity.bSpectrum = false;
                        if ((app.getPid() != 18) && (app.getPid() != 0x1212) && (app.getPid() != 0x7823)) {
                            SWRChart.scanparams.time_step = 16;
                        } else
                            SWRChart.scanparams.time_step = 0;
                    }
                    // The new scan parameters go to the device before the selected trace takes the
                    // new style, so the device is already set for it when the chart redraws.
                    usbhost.SetParams(SWRChart.scanparams, (short) 0);

                    trace.style = Trace.TraceStyle.values()[pos];
                    SWRChart.traces[SWRChart.traceSelected].SetTraceStyle(pos);
                    // The external DTF panel is shown only for the two DTF styles.
                    if (trace.style == Trace.TraceStyle.DTF_SWR
                            || trace.style == Trace.TraceStyle.DTF_RETURN_LOSS) {
                        llexternalDTF.setVisibility(View.VISIBLE);
                    } else {
                        llexternalDTF.setVisibility(View.GONE);
                    }
                    // The scale arrays are indexed by style ordinal, so min, max and scale need
                    // one entry for every TraceStyle.
                    chart.GetChartView().GetRenderer().
                            setYAxisMin(SWRChart.traces[SWRChart.traceSelected].scale.min[SWRChart.traces[SWRChart.traceSelected].style.ordinal()],
                                    SWRChart.traceSelected);
                    chart.GetChartView().GetRenderer().
                            setYAxisMax(SWRChart.traces[SWRChart.traceSelected].scale.max[SWRChart.traces[SWRChart.traceSelected].style.ordinal()],
                                    SWRChart.traceSelected);
                    chart.GetChartView().GetRenderer().
                            setScale(SWRChart.traces[SWRChart.traceSelected].scale.scale[SWRChart.traces[SWRChart.traceSelected].style.ordinal()],
                                    SWRChart.traceSelected);
                    v.setText(Trace.titles[pos]);
                    RefreshTraceScaleUI(true);
                    mChartView.invalidate();
                }
                // The highlight is cleared whether or not the selection changed.
                v.setBackgroundColor(Color.TRANSPARENT);

            }
        });
        qa.show(v, true, false);
    }

    public void ShowPortAction(final TextView v) {
        v.setBackgroundResource(R.drawable.textview_shape);
        QuickAction3D qa = new QuickAction3D(this, 1);

        int length = Trace.ports.length;
        for (int i = 0; i < length; i++) {
            ActionItem3D item = null;
            if (Trace.ports[i].equals(v.getText()))
                item = new ActionItem3D(i, Trace.ports[i], R.drawable.itemsel);
            else
                item = new ActionItem3D(i, Trace.ports[i], R.drawable.item);
            qa.addActionItem(item);
        }

        qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {

            @Override
            public void onItemClick(QuickAction3D source, int pos, int actionId) {
                // Choosing the port already shown only clears the highlight.
                if (!v.getText().toString().equals(Trace.ports[pos])) {
                    Trace trace = (Trace) v.getTag();
                    trace.measPort = Trace.PortStyle.values()[pos];
                    SWRChart.traces[SWRChart.traceSelected].SetPortStyle(pos);
                    v.setText(Trace.ports[pos]);
                }
                v.setBackgroundColor(Color.TRANSPARENT);

            }
        });

        qa.show(v, true, false);
    }

    public void RefreshMarkerValuesUI() {
        // There is nothing to refresh when the selected trace has no markers.
        int trace_index = SWRChart.traceSelected;
        Markers markers = SWRChart.traces[trace_index].markers;
        if (SWRChart.traces[trace_index].markers == null ||
                markers.GetMarkerCount() <= 0) {

            return;
        }
        LinearLayout markerLyt = (LinearLayout) findViewById(R.id.lllegendmarkers);
        // one legend row per marker of the selected trace
        for (int i = 0; i < SWRChart.traces[trace_index].markers.GetMarkerCount(); i++) {
            // This assumes lllegendmarkers has at least one child row per marker, in marker order.
            LinearLayout markerItemLayout = (LinearLayout) markerLyt.getChildAt(i);
            TextView markerItemView2 = (TextView) markerItemLayout.findViewById(R.id.tv_two);
            TextView markerItemView3 = (TextView) markerItemLayout.findViewById(R.id.tv_three);
            TextView markerItemView4 = (TextView) markerItemLayout.findViewById(R.id.tv_four);
            TextView markerItemView5 = (TextView) markerItemLayout.findViewById(R.id.tv_five);
            double value;
            // In delta mode every marker except the selected one shows its offset from the
            // selected marker, e.g. -10 against a selected -15 shows 5; the selected marker shows
            // its own value.
            if (SWRChart.traces[SWRChart.traceSelected].deltaMarker &&
                    i != markers.markerSelected) {
                value = markers.GetMarkerAt(i).value - markers.GetMarkerAt(markers.markerSelected).value;
            } else {
                value = markers.GetMarkerAt(i).value;
            }
            // This index selects the row of the saved math data that belongs to marker i.
            int memTraceDataLocation = getMarkerPosition(markers, i);

            double impedancePhase = getImpedancePhase(memTraceDataLocation);

            // math trace
            String mathDataImpedance = getMemImpedance(memTraceDataLocation);
            double mathDataPhase = getImpedanceMemPhase(memTraceDataLocation);

            // math SWR
            double mathSwr = getMemSWR(memTraceDataLocation);

            // math returnloss
            double mathreturnLoss = getMemReturnloss(memTraceDataLocation);
            double cableloss = getMemCableloss(mathreturnLoss);

            //update smith chart
            double[] coefPoint = new double[2];
            coefPoint[0] = SWRChart.traces[trace_index].markers.GetMarkerAt(i).real;
            coefPoint[1] = SWRChart.traces[trace_index].markers.GetMarkerAt(i).imag;
            String markR = getSmithImpedance(coefPoint[0], coefPoint[1]);
            String strFH = getSmithFH(trace_index, i, coefPoint[0], coefPoint[1]);

            double[] mathSwrPoint = new double[2];
            // The saved row is read as a real and imaginary pair, just like the marker's own point
            // above.
            mathSwrPoint[0] = SWRChart.datactrl.mathDataSaved[memTraceDataLocation][0];
            mathSwrPoint[1] = SWRChart.datactrl.mathDataSaved[memTraceDataLocation][1];
            String mathMarkR = getSmithImpedance(mathSwrPoint[0], mathSwrPoint[1]);
            String mathStrFH = getSmithFH(trace_index, i, mathSwrPoint[0], mathSwrPoint[1]);
            //update text UI
            if ((SWRChart.traces[trace_index].style == Trace.TraceStyle.SWR) || (SWRChart.traces[trace_index].style == Trace.TraceStyle.DTF_SWR)) {
                markerItemView2.setText(GetDoubleStr(value, 4));
                markerItemView3.setVisibility(View.GONE);
                if ((SWRChart.datactrl.bDataMath) && (showMemTrace)) {
                    markerItemView4.setText(GetDoubleStr(mathSwr, 4));
                    markerItemView5.setVisibility(View.GONE);
                }
            } else if (SWRChart.traces[trace_index].style == Trace.TraceStyle.IMPEDANCE) {
                markerItemView2.setVisibility(View.VISIBLE);

                markerItemView3.setVisibility(View.VISIBLE);
                // The number of decimals comes from GetMarkerValueAcc applied to the value itself.
                markerItemView2.setText(GetDoubleStr(value, GetMarkerValueAcc(value)) + " Ω");

                markerItemView3.setText(GetDoubleStr(impedancePhase,
                        GetMarkerValueAcc(impedancePhase)) + " °");
                if (SWRChart.datactrl.bDataMath && showMemTrace) {
                    markerItemView4.setText(mathDataImpedance + " Ω");
                    markerItemView5.setText(GetDoubleStr(mathDataPhase,
                            GetMarkerValueAcc(mathDataPhase)) + " °");
                }

            } else if (SWRChart.traces[trace_index].style == Trace.TraceStyle.SMITH) {

                markerItemView2.setText(markR + " Ω");
                markerItemView2.setVisibility(View.VISIBLE);
                markerItemView3.setVisibility(View.VISIBLE);
                markerItemView3.setText(strFH);
                markerItemView4.setVisibility(View.GONE);
                markerItemView5.setVisibility(View.GONE);
                // For the Smith chart, views 4 and 5 are shown only for the memory trace and are
                // hidden otherwise.
                if (SWRChart.datactrl.bDataMath && showMemTrace) {
                    markerItemView4.setVisibility(View.VISIBLE);
                    markerItemView4.setText(mathMarkR + "Ω");
                    markerItemView5.setVisibility(View.VISIBLE);
                    markerItemView5.setText(mathStrFH);
                } else {
                    markerItemView4.setVisibility(View.GONE);
                    markerItemView5.setVisibility(View.GONE);
                }
            } else if (SWRChart.traces[trace_index].style == Trace.TraceStyle.PHASE) {
                markerItemView3.setText(GetDoubleStr(value, GetMarkerValueAcc(value)) + " °");
                markerItemView3.setVisibility(View.VISIBLE);
                markerItemView2.setVisibility(View.GONE);
                markerItemView4.setVisibility(View.GONE);
                markerItemView5.setVisibility(View.GONE);
                if ((SWRChart.datactrl.bDataMath) && showMemTrace) {
                    markerItemView5.setVisibility(View.VISIBLE);
                    markerItemView5.setText(GetDoubleStr(mathDataPhase,
                            GetMarkerValueAcc(mathDataPhase)) + " °");
                }
            } else if (SWRChart.traces[trace_index].style == Trace.TraceStyle.CABLE_LOSS) {
                markerItemView2.setText(GetDoubleStr(value, 4) + " dB");
                if ((SWRChart.datactrl.bDataMath) && showMemTrace) {
                    markerItemView4.setText(GetDoubleStr(cableloss, 4) + " dB");
                }
            } else if (SWRChart.traces[trace_index].style == Trace.TraceStyle.SPECTRUM) {
                markerItemView2.setText(GetDoubleStr(value, 3) + " dBm");
                if ((SWRChart.datactrl.bDataMath) && showMemTrace) {
                    markerItemView4.setText(GetDoubleStr(cableloss, 3) + " dBm");
                }
            } else {
                markerItemView2.setText(GetDoubleStr(value, 4) + " dB");
                if ((SWRChart.datactrl.bDataMath) && showMemTrace) {
                    markerItemView4.setText(GetDoubleStr(mathreturnLoss, 4) + " dB");
                }
            }
        }

    }

    public void RefreshScaleValue() {
        RefreshTraceScaleUI(true);
    }

	// Opens a popup of the allowed scan point counts, marks the current one and applies the choice
	// when an item is picked.
	public void ShowScanPointsAction(final TextView v) {
		// The field shows the framed background and loses its highlight while the popup is open.
		// The item listener always restores both, even if the same value is picked again.
		v.setBackgroundResource(R.drawable.textview_shape);
		QuickAction3D.HighLightEditValue(v, false);

		QuickAction3D qa = null;
		if (v.getParent().getParent().getClass() == ListView.class) {
			qa = new QuickAction3D(act, 1, false);
		} else {
			qa = new QuickAction3D(act, 1, false);
		}

		for (int i = 0; i < ScanParams.ScanPoints.length; i++) {
			ActionItem3D item;
			if (GetPoints() == Integer.valueOf(ScanParams.ScanPoints[i])) {
				item = new ActionItem3D(i, ScanParams.ScanPoints[i],
						R.drawable.itemsel);
			} else {
				item = new ActionItem3D(i, ScanParams.ScanPoints[i],
						R.drawable.item);
			}
			qa.addActionItem(item);
		}
		// set listener for action item click
		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				LogUtil.d("swrtester",
						"got chart.scanparams = " + actionId + "/" + pos);
				if (!v.getText().toString()
						.equals(ScanParams.ScanPoints[pos])) {
					// up_flag is set before scan_point, and the two DTF and scan point refreshes
					// run before the labels change.
					SWRChart.scanparams.up_flag = 1;
					SWRChart.scanparams.scan_point = Integer
							.valueOf(ScanParams.ScanPoints[pos]);
					RefreshScanPoints();
					RefreshDTFParams();
					// Only the first space-separated word is kept as the label, so "Points 201"
					// becomes "Points 401". Text with no space becomes " 401", with a leading
					// space.
					String[] strs = v.getText().toString().split(" ");
					if (strs.length > 1) {
						v.setText(strs[0] + " " + ScanParams.ScanPoints[pos]);
					} else {
						v.setText(" " + ScanParams.ScanPoints[pos]);
					}
					((TextView) llexternalFreq.getChildAt(2)).setText(act
							.getString(R.string.MainActivity_STR_144)
							.toString()
							+ " "
							+ ScanParams.ScanPoints[pos]);
					QuickAction3D.HighLightEditValue(
							((TextView) llexternalFreq.getChildAt(2)), true);
					mChartView.invalidate();
				}
				v.setBackgroundColor(Color.TRANSPARENT);
				QuickAction3D.HighLightEditValue(v, true);
			}
		});
		qa.show(v, true);
	}

	public void ShowIFBWAction(final TextView v) {
		v.setBackgroundResource(R.drawable.textview_shape);
		QuickAction3D.HighLightEditValue(v, false);

		QuickAction3D qa = null;
		if (v.getParent().getParent().getClass() == ListView.class) {
			qa = new QuickAction3D(this, 1, false);
		} else {
			qa = new QuickAction3D(this, 1, false);
		}

		for (int i = 0; i < ScanParams.IFBWs.length; i++) {
			ActionItem3D item;
			if (SWRChart.scanparams.ifbw == ScanParams.IFBW_Type
					.getValue(ScanParams.IFBWs[i])) {
				item = new ActionItem3D(i, ScanParams.IFBWs[i],
						R.drawable.itemsel);
			} else {
				item = new ActionItem3D(i, ScanParams.IFBWs[i],
						R.drawable.item);
			}
			qa.addActionItem(item);
		}
		// set listener for action item click
		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				if (!v.getText().toString()
						.contains(ScanParams.IFBWs[pos])) {
					// The chosen title is the same string as IFBWs[pos]. Its IFBW_Type value is
					// also used as an index into StepPoints, so every value must be a valid index
					// there.
					SWRChart.scanparams.ifbw = ScanParams.IFBW_Type
							.getValue(source.getActionItem(pos).getTitle());
					SWRChart.scanparams.step_point = ScanParams.StepPoints[SWRChart.scanparams.ifbw];
					// A new bandwidth clears the interference flag before the scan parameters are
					// refreshed.
					SWRChart.scanparams.bInterferenceFlag = false;
					RefreshScanParams(false);
					String[] strs = v.getText().toString().split(" ");
					if (strs.length > 1) {
						v.setText(strs[0] + " "
								+ source.getActionItem(pos).getTitle());
					} else {
						v.setText(" " + source.getActionItem(pos).getTitle());
					}
					((TextView) llexternalFreq.getChildAt(3)).setText(act
							.getString(R.string.MainActivity_STR_143)
							.toString()
							+ " "
							+ source.getActionItem(pos).getTitle());
					QuickAction3D.HighLightEditValue(
							((TextView) llexternalFreq.getChildAt(3)), true);
				}
				v.setBackgroundColor(Color.TRANSPARENT);
				QuickAction3D.HighLightEditValue(v, true);
			}
		});
		qa.show(v, true);
	}

	public void ShowDTFUnitAction(final TextView v) {
		v.setBackgroundResource(R.drawable.textview_shape);
		QuickAction3D.HighLightEditValue(v, false);

		QuickAction3D qa = new QuickAction3D(this, 1,
				false);

		// unit index 0 is not offered, so item ids are shifted by one
		for (int i = 1; i < DTF.UnitStrs.length; i++) {
			ActionItem3D item;
			if (DTF.UnitStrs[SWRChart.dtfparams.unit.ordinal()]
					.equals(DTF.UnitStrs[i])) {
				item = new ActionItem3D(i - 1, DTF.UnitStrs[i],
						R.drawable.itemsel);
			} else {
				item = new ActionItem3D(i - 1, DTF.UnitStrs[i],
						R.drawable.item);
			}
			qa.addActionItem(item);
		}
		// set listener for action item click
		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				// pos is shifted back by one to get the unit ordinal, for example pos 0 is unit 1.
				if (SWRChart.dtfparams.unit.ordinal() != pos + 1) {
					SWRChart.dtfparams.unit = DTF.UNIT.getValue(pos + 1);

					// This assumes v sits two levels inside a ListView with start at row 1, stop
					// at row 2 and cable loss at row 5. Any other layout fails on the casts.
					v.setText(act.getString(R.string.MainActivity_STR_104)
							.toString() + " " + DTF.UnitStrs[pos + 1]);
					((TextView)((LinearLayout)((ListView) v.getParent().getParent()).getChildAt(1)).getChildAt(1)).setText(
										act.getString(R.string.MainActivity_STR_105).toString()
									+ " " + DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].start, 2) + " "
									+ DTF.UnitStrs[pos + 1]);
					QuickAction3D.HighLightEditValue(((TextView) ((LinearLayout) ((ListView) v.getParent().getParent()).getChildAt(1)).getChildAt(1)), true);
					((TextView) ((LinearLayout) ((ListView) v.getParent().getParent()).getChildAt(2)).getChildAt(1)).setText(
							act.getString(R.string.MainActivity_STR_107).toString()
									+ " " + DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].stop, 2) + " "
									+ DTF.UnitStrs[pos + 1]);
					QuickAction3D.HighLightEditValue(((TextView) ((LinearLayout) ((ListView) v.getParent().getParent()).getChildAt(2)).getChildAt(1)), true);
					// Units other than metres and feet leave the cable loss row unchanged.
					if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M) {
						((TextView) ((LinearLayout) ((ListView) v.getParent()
								.getParent()).getChildAt(5)).getChildAt(1))
								.setText(act
										.getString(
												R.string.MainActivity_STR_174)
										.toString()
										+ " "
										+ DTF.RoundDouble(
												SWRChart.dtfparams.cable_loss,
												4) + " dB/m");
						QuickAction3D
								.HighLightEditValue(
										((TextView) ((LinearLayout) ((ListView) v
												.getParent().getParent())
												.getChildAt(5)).getChildAt(1)),
										true);
					} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT) {
						((TextView) ((LinearLayout) ((ListView) v.getParent()
								.getParent()).getChildAt(5)).getChildAt(1))
								.setText(act
										.getString(
												R.string.MainActivity_STR_174)
										.toString()
										+ " "
										+ DTF.RoundDouble(
												SWRChart.dtfparams.cable_loss
														/ feetRate, 4)
										+ " dB/ft");
						QuickAction3D
								.HighLightEditValue(
										((TextView) ((LinearLayout) ((ListView) v
												.getParent().getParent())
												.getChildAt(5)).getChildAt(1)),
										true);
					}

					((TextView) llexternalDTF.getChildAt(0))
							.setText(act.getString(R.string.MainActivity_STR_105).toString() + " " + DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].start, 2)
									+ " " + DTF.UnitStrs[pos + 1]);
					QuickAction3D.HighLightEditValue(
							((TextView) llexternalDTF.getChildAt(0)), true);
					((TextView) llexternalDTF.getChildAt(1)).setText(act
							.getString(R.string.MainActivity_STR_107)
							.toString()
							+ " "
							+ DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit
									.ordinal()].stop, 2)
							+ " "
							+ DTF.UnitStrs[pos + 1]);
					QuickAction3D.HighLightEditValue(
							((TextView) llexternalDTF.getChildAt(1)), true);
					RefreshDTFMaxUI();
					// The marker UI is refreshed and the chart redrawn only while the external DTF
					// panel is visible.
					if (llexternalDTF.getVisibility() == View.VISIBLE) {
						RefreshMarkerSelectedUI();
						mChartView.invalidate();
					}
				}
				v.setBackgroundColor(Color.TRANSPARENT);
				QuickAction3D.HighLightEditValue(v, true);
			}
		});
		qa.show(v, true);
	}

	public void ShowDTFWinParamAction(final TextView v) {
		v.setBackgroundResource(R.drawable.textview_shape);
		QuickAction3D.HighLightEditValue(v, false);

		QuickAction3D qa = new QuickAction3D(this, 1,
				false);

		// Only the first three entries of window_values are offered.
		final String[] wins = MainActivity.this.getResources()
				.getStringArray(R.array.window_values);
		// window parameter values are stored in steps of 6
		for (int i = 0; i < 3; i++) {
			ActionItem3D item;
			// A stored winparam other than 0, 6 or 12 marks no item as selected.
			if (SWRChart.dtfparams.winparam == i * 6) {
				item = new ActionItem3D(i, wins[i], R.drawable.itemsel);
			} else {
				item = new ActionItem3D(i, wins[i], R.drawable.item);
			}
			qa.addActionItem(item);
		}
		// set listener for action item click
		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				if (SWRChart.dtfparams.winparam != pos * 6) {
					// For example, pos 2 stores 12.
					SWRChart.dtfparams.winparam = pos * 6;
					RefreshDTFParams();
					v.setText(act.getString(R.string.MainActivity_STR_113)
							.toString() + " " + wins[pos]);
				}
				v.setBackgroundColor(Color.TRANSPARENT);
				QuickAction3D.HighLightEditValue(v, true);
			}
		});
		qa.show(v, true);
	}

	public void ShowS1pTypeAction(final TextView v) {
		v.setBackgroundResource(R.drawable.textview_shape);
		QuickAction3D.HighLightEditValue(v, false);

		QuickAction3D qa = new QuickAction3D(this, 1,
				false);

		final String[] s1ptypes = this.getResources().getStringArray(
				R.array.s1p_type);
		int length;
		// The last s1p type is offered only when app.isbDistance() is true.
		if (app.isbDistance()) {
			length = s1ptypes.length;
		} else {
			length = s1ptypes.length - 1;
		}
		for (int i = 0; i < length; i++) {
			ActionItem3D item;
			// This relies on the s1p_type array order matching the S1pType ordinals.
			if (SWRChart.swrFile.s1pType.ordinal() == i) {
				item = new ActionItem3D(i, s1ptypes[i], R.drawable.itemsel);
			} else {
				item = new ActionItem3D(i, s1ptypes[i], R.drawable.item);
			}
			qa.addActionItem(item);
		}
		// set listener for action item click
		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				if (SWRChart.swrFile.s1pType.ordinal() != pos) {
					SWRChart.swrFile.s1pType = SWRFile.S1pType.getValue(pos);
					v.setText(act.getString(R.string.MainActivity_STR_114)
							.toString() + " " + s1ptypes[pos]);
				}
				v.setBackgroundColor(Color.TRANSPARENT);
				QuickAction3D.HighLightEditValue(v, true);
			}
		});
		qa.show(v, true);
	}
	
	//////////////QuickAction UI //////////////////////////////////
	
	public void ShowMarkerAction(View vv)
	{
		// marker Action
		final QuickAction3D markerAction = new QuickAction3D(this, 1, false);
		
		// add list item
		ActionItem3D item0 = new ActionItem3D(0,act.getString(R.string.MainActivity_STR_115), R.drawable.addmarker);
		item0.setSticky(true);
		markerAction.addActionItem(item0);
		ActionItem3D item1 = new ActionItem3D(1,act.getString(R.string.MainActivity_STR_116), R.drawable.delmarker);
		item1.setSticky(true);
		markerAction.addActionItem(item1);
		ActionItem3D item2;
		if(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected()==null)
		{
			item2 = new ActionItem3D(2,act.getString(R.string.MainActivity_STR_125), R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
		}
		else
		{
			String MarkerName = null;
			// DTF traces label the marker by time or distance, converted from its frequency over
			// the current start/stop span.
			if(SWRChart.traces[SWRChart.traceSelected].style==Trace.TraceStyle.DTF_SWR||SWRChart.traces[SWRChart.traceSelected].style==Trace.TraceStyle.DTF_RETURN_LOSS)
			{
				if(SWRChart.dtfparams.unit==DTF.UNIT.DTF_T)
				{
					MarkerName = act.getString(R.string.MainActivity_STR_81).toString() + " " + GetDoubleStr(SWRChart.dtfparams.FreqToTime(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq()),4) + " ns";
				}
				else if(SWRChart.dtfparams.unit==DTF.UNIT.DTF_M)
				{
					MarkerName = act.getString(R.string.MainActivity_STR_81).toString() + " " + GetDoubleStr(SWRChart.dtfparams.FreqToDistM(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq()),4) + " m";
				}
				else if(SWRChart.dtfparams.unit==DTF.UNIT.DTF_FT)
				{
					MarkerName = act.getString(R.string.MainActivity_STR_81).toString() + " " + GetDoubleStr(SWRChart.dtfparams.FreqToDistFt(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq()),4) + " ft";
				}
			}
			else
			{
				MarkerName = act.getString(R.string.MainActivity_STR_123).toString() + " " + GetDoubleStr(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,4) + " MHz";
			}
			MarkerName = FormatUtil.TrimRight0(MarkerName);
			item2 = new ActionItem3D(2,MarkerName, R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
		}
		item2.setSticky(true);
		markerAction.addActionItem(item2);
		
		ActionItem3D item3;
		if(SWRChart.traces[SWRChart.traceSelected].style==Trace.TraceStyle.DTF_RETURN_LOSS||SWRChart.traces[SWRChart.traceSelected].style==Trace.TraceStyle.DTF_SWR)
		{
			if(SWRChart.dtfparams.unit==DTF.UNIT.DTF_FT)
			{
				// step holds one value per unit: [0] MHz, [1] m, [2] ft; the index must match the
				// unit label.
				item3 = new ActionItem3D(3,act.getString(R.string.MainActivity_STR_126).toString() + " " + GetDoubleStr(SWRChart.traces[SWRChart.traceSelected].markers.step[2],2) + " ft", R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
			}
			else
			{
				item3 = new ActionItem3D(3,act.getString(R.string.MainActivity_STR_126).toString() + " " + GetDoubleStr(SWRChart.traces[SWRChart.traceSelected].markers.step[1],2) + " m", R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
			}
		}
		else
		{
			// The MHz step is concatenated raw, without the two-decimal formatting used for the
			// distance steps.
			item3 = new ActionItem3D(3,act.getString(R.string.MainActivity_STR_126).toString() + " " + SWRChart.traces[SWRChart.traceSelected].markers.step[0] + " MHz", R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
		}
		item3.setSticky(true);
		markerAction.addActionItem(item3);
		
		ActionItem3D item4 = new ActionItem3D(4,act.getString(R.string.MainActivity_STR_127), R.drawable.movemarkerleft);
		item4.setSticky(true);
		markerAction.addActionItem(item4);
		ActionItem3D item5 = new ActionItem3D(5,act.getString(R.string.MainActivity_STR_128), R.drawable.movemarkerright);
		item5.setSticky(true);
		markerAction.addActionItem(item5);
		ActionItem3D item6 = new ActionItem3D(6,act.getString(R.string.MainActivity_STR_129), R.drawable.searchmax);
		item6.setSticky(true);
		markerAction.addActionItem(item6);
		ActionItem3D item7 = new ActionItem3D(7,act.getString(R.string.MainActivity_STR_130), R.drawable.searchmin);
		item7.setSticky(true);
		markerAction.addActionItem(item7);
		
		ActionItem3D item8;
		if(SWRChart.traces[SWRChart.traceSelected].deltaMarker)
		{
			item8 = new ActionItem3D(8,act.getString(R.string.DeltaMarkerON).toString(), R.drawable.switchon,ActionItem3D.ActionItemType.AIT_SWITCH);
		}
		else
		{
			item8 = new ActionItem3D(8,act.getString(R.string.DeltaMarkerOFF).toString(), R.drawable.switchoff,ActionItem3D.ActionItemType.AIT_SWITCH);
		}
		item8.setSticky(true);
		markerAction.addActionItem(item8);
		
		ActionItem3D item9;
		// The pair is shown only when delta is on, at least two markers exist and the reference
		// differs from the selection; both indexes are shown 1-based.
		if(SWRChart.traces[SWRChart.traceSelected].deltaMarker && SWRChart.traces[SWRChart.traceSelected].deltaMarkerSelected!=SWRChart.traces[SWRChart.traceSelected].markers.markerSelected && SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerCount()>=2)
		{
			item9 = new ActionItem3D(9,act.getString(R.string.MoveDelta) + " " + (SWRChart.traces[SWRChart.traceSelected].deltaMarkerSelected+1)+ " - " + (SWRChart.traces[SWRChart.traceSelected].markers.markerSelected+1) , R.drawable.movedelta,ActionItem3D.ActionItemType.AIT_VALUE);
		}
		else
		{
			item9 = new ActionItem3D(9,act.getString(R.string.MoveDelta) + " " + act.getString(R.string.None), R.drawable.movedelta,ActionItem3D.ActionItemType.AIT_VALUE);
		}
		item9.setSticky(true);
		markerAction.addActionItem(item9);
		
		ActionItem3D item10 = new ActionItem3D(10,act.getString(R.string.PeakMarker), R.drawable.searchmax);
		item10.setSticky(true);
		markerAction.addActionItem(item10);

		// set listnener for action item clicks
		markerAction.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				// Dispatches on list position, not actionId, and getActionItem(9) and
				// GetActionListTitleView(2)/(8)/(9) also look rows up by position, so the items
				// must stay added in id order 0..10; inserting or reordering one shifts every
				// case.
				switch (pos) 
				{
				case 0: 
					// At most 6 markers. A new one goes to the middle of the span, e.g. start 100,
					// stop 300 gives 200.
					if(SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerCount()<6)
					{
						SWRChart.traces[SWRChart.traceSelected].markers.AddMarker((GetStopFreq()+GetStartFreq())/2);
						// The delta reference is set to the new selected marker, so Move Delta
						// reads None until it is cycled.
						SWRChart.traces[SWRChart.traceSelected].deltaMarkerSelected = SWRChart.traces[SWRChart.traceSelected].markers.markerSelected;
						mChartView.invalidate();
						ShowMarkers(SWRChart.traceSelected);
					}
					break;
				case 1: //Delete marker
					try
					{
						// This break leaves the switch, skipping the redraw below, but the
						// position 2 refresh after the switch still runs.
						if(SWRChart.traces[SWRChart.traceSelected].markers.markerSelected==-1)
						{
							break;
						}
						SWRChart.traces[SWRChart.traceSelected].markers.RemoveMarker();
						// The reference follows the selection only while more than one marker is
						// left.
						if(SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerCount()>1)
						{
							SWRChart.traces[SWRChart.traceSelected].deltaMarkerSelected = SWRChart.traces[SWRChart.traceSelected].markers.markerSelected;
						}
						if(!source.getActionItem(9).getTitle().equals(act.getString(R.string.MoveDelta) + " " + act.getString(R.string.None)))
						{
							source.getActionItem(9).setTitle(act.getString(R.string.MoveDelta) + " " + act.getString(R.string.None));
							QuickAction3D.HighLightEditValue(source.GetActionListTitleView(9),true);
						}
						// Delta mode needs two markers; it is switched off and its row updated
						// once fewer remain.
						if(SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerCount()<2 && SWRChart.traces[SWRChart.traceSelected].deltaMarker)
						{
							SWRChart.traces[SWRChart.traceSelected].deltaMarker = false;
							source.GetActionListIconView(8).setImageResource(R.drawable.switchoff);
							source.GetActionListTitleView(8).setText(act.getString(R.string.DeltaMarkerOFF).toString());
							QuickAction3D.HighLightEditValue(source.GetActionListTitleView(8),true);
						}
					}
					catch(Exception e)
					{
						LogUtil.e("sitehawk", e+"");
					}
							
					mChartView.invalidate();
					ShowMarkers(SWRChart.traceSelected);
					break;
				case 2://Marker Value.
					if(SWRChart.traces[SWRChart.traceSelected].markers.markerSelected!=-1)
					{
						// inputTitle is set before each ShowInputDlg call, and the InputObject
						// travels to it on the view's tag.
						inputTitle = act.getString(R.string.MarkerValue);
						InputObject inobj = new InputObject(act, SWRChart.traces[SWRChart.traceSelected].markers.GetSelected(),5);
						
						TextView tvMarkerValue = source.getActionItem(pos).GetTvTitle();
						inobj.setHighLight(true);
						tvMarkerValue.setTag(inobj);
						ShowInputDlg(tvMarkerValue);
					}
					break;
				case 3://Marker Step
					
					inputTitle = act.getString(R.string.MarkerStep);
					InputObject inobj = new InputObject(act, SWRChart.traces[SWRChart.traceSelected].markers,8);
					
					TextView tvMarkerStep = source.getActionItem(pos).GetTvTitle();
					inobj.setHighLight(true);
					tvMarkerStep.setTag(inobj);
					ShowInputDlg(tvMarkerStep);
				
					break;
				case 4:  //Left
					if(SWRChart.traces[SWRChart.traceSelected].markers.markerSelected!=-1)
					{
						// A marker already at the start frequency is left alone and nothing is
						// redrawn.
						if(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq!=GetStartFreq())
						{
							if(SWRChart.traces[SWRChart.traceSelected].style==Trace.TraceStyle.DTF_RETURN_LOSS||SWRChart.traces[SWRChart.traceSelected].style==Trace.TraceStyle.DTF_SWR)
							{
								if(SWRChart.dtfparams.unit==DTF.UNIT.DTF_FT)
								{
									// Distance modes convert the frequency to a distance, apply
									// the step there and convert back, so the step is in m or ft.
									// A step that would pass the range start snaps the marker to
									// the start frequency.
									if(SWRChart.dtfparams.FreqToDistFt(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq())-SWRChart.traces[SWRChart.traceSelected].markers.step[2]>=SWRChart.dtfparams.unitset[DTF.UNIT.DTF_FT.ordinal()].start)
									{
										SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = SWRChart.dtfparams.DistFtToFreq(SWRChart.dtfparams.FreqToDistFt(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq())-SWRChart.traces[SWRChart.traceSelected].markers.step[2],GetStartFreq(),GetStopFreq());
									}
									else
									{
										SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = GetStartFreq();
									}
								}
								else
								{
									if(SWRChart.dtfparams.FreqToDistM(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq())-SWRChart.traces[SWRChart.traceSelected].markers.step[1]>=SWRChart.dtfparams.unitset[DTF.UNIT.DTF_M.ordinal()].start)
									{
										SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = SWRChart.dtfparams.DistMToFreq(SWRChart.dtfparams.FreqToDistM(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq())-SWRChart.traces[SWRChart.traceSelected].markers.step[1],GetStartFreq(),GetStopFreq());
									}
									else
									{
										SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = GetStartFreq();
									}
								}
							}
							else
							{
								// Frequency mode clamps at the start: freq 100.5, step 1, start
								// 100 moves the marker to 100, not 99.5.
								if(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq-SWRChart.traces[SWRChart.traceSelected].markers.step[0]>=GetStartFreq())
								{
									SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq-=SWRChart.traces[SWRChart.traceSelected].markers.step[0];
								}
								else
								{
									SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = GetStartFreq();
								}
							}
							mChartView.invalidate();
							ShowMarkers(SWRChart.traceSelected);
						}
					}			
					break;
				case 5:  //Right
					if(SWRChart.traces[SWRChart.traceSelected].markers.markerSelected!=-1)
					{
						if(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq!=GetStopFreq())
						{
							if(SWRChart.traces[SWRChart.traceSelected].style==Trace.TraceStyle.DTF_RETURN_LOSS||SWRChart.traces[SWRChart.traceSelected].style==Trace.TraceStyle.DTF_SWR)
							{
								if(SWRChart.dtfparams.unit==DTF.UNIT.DTF_FT)
								{
									if(SWRChart.dtfparams.FreqToDistFt(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq())+SWRChart.traces[SWRChart.traceSelected].markers.step[2]<=SWRChart.dtfparams.unitset[DTF.UNIT.DTF_FT.ordinal()].stop)
									{
										SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = SWRChart.dtfparams.DistFtToFreq(SWRChart.dtfparams.FreqToDistFt(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq())+SWRChart.traces[SWRChart.traceSelected].markers.step[2],GetStartFreq(),GetStopFreq());
									}
									else
									{
										SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = GetStopFreq();
									}
								}
								else
								{
									if(SWRChart.dtfparams.FreqToDistM(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq())+SWRChart.traces[SWRChart.traceSelected].markers.step[1]<=SWRChart.dtfparams.unitset[DTF.UNIT.DTF_M.ordinal()].stop)
									{
										SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = SWRChart.dtfparams.DistMToFreq(SWRChart.dtfparams.FreqToDistM(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq())+SWRChart.traces[SWRChart.traceSelected].markers.step[1],GetStartFreq(),GetStopFreq());
									}
									else
									{
										SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = GetStopFreq();
									}
								}
							}
							else
							{
								// Same clamp at the top: freq 299.5, step 1, stop 300 gives 300.
								if(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq+SWRChart.traces[SWRChart.traceSelected].markers.step[0]<=GetStopFreq())
								{
									SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq+=SWRChart.traces[SWRChart.traceSelected].markers.step[0];
								}
								else
								{
									SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = GetStopFreq();
								} 
							}
							mChartView.invalidate();
							ShowMarkers(SWRChart.traceSelected);
						}		
					}	
					break;
					
				case 6:   //Search Max
					if(SWRChart.traces[SWRChart.traceSelected].markers.markerSelected!=-1)
					{
						// The series index is taken to equal traceSelected; the returned value is
						// stored as the marker frequency.
						SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = mChartView.GetXYChartDataset().getSeries()[SWRChart.traceSelected].getMaxYExternal(GetPoints());   
						mChartView.invalidate();
						ShowMarkers(SWRChart.traceSelected);
					}
					break;			
									
				case 7:	//Search Min
					if(SWRChart.traces[SWRChart.traceSelected].markers.markerSelected!=-1)
					{
						SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = mChartView.GetXYChartDataset().getSeries()[SWRChart.traceSelected].getMinYExternal(GetPoints());
						mChartView.invalidate();
						ShowMarkers(SWRChart.traceSelected);
					}
					break;
				case 8: //OnOffDeltaMarker
					// With one marker or none the switch stays as it is, but the marker display is
					// still refreshed.
					if (SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerCount()>1)
					{
						if (!SWRChart.traces[SWRChart.traceSelected].deltaMarker)
						{
							SWRChart.traces[SWRChart.traceSelected].deltaMarker = true;
							source.getActionItem(pos).setIcon(R.drawable.switchon);
							source.getActionItem(pos).setTitle(act.getString(R.string.DeltaMarkerON).toString());
							QuickAction3D.HighLightEditValue(source.GetActionListTitleView(pos),true);
						}
						else
						{
							SWRChart.traces[SWRChart.traceSelected].deltaMarker = false;
							source.getActionItem(pos).setIcon(R.drawable.switchoff);
							source.getActionItem(pos).setTitle(act.getString(R.string.DeltaMarkerOFF).toString());
							QuickAction3D.HighLightEditValue(source.GetActionListTitleView(pos),true);
							// Switching off resets the reference to the selected marker, so the
							// pair row goes back to None.
							SWRChart.traces[SWRChart.traceSelected].deltaMarkerSelected = SWRChart.traces[SWRChart.traceSelected].markers.markerSelected;
							if(!source.getActionItem(9).getTitle().equals(act.getString(R.string.MoveDelta) + " " + act.getString(R.string.None)))
							{
								source.GetActionListTitleView(9).setText(act.getString(R.string.MoveDelta) + " " + act.getString(R.string.None));
								QuickAction3D.HighLightEditValue(source.GetActionListTitleView(9),true);
							}
						}
					}	
					ShowMarkers(SWRChart.traceSelected);
					break;
				case 9: //Change Delta Markers
					if (SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerCount()>1 && SWRChart.traces[SWRChart.traceSelected].deltaMarker)
					{
						// Cycles the reference through every marker: with 3 markers, 0 to 1 to 2
						// and back to 0. It may land on the selected marker, which then shows
						// None.
						SWRChart.traces[SWRChart.traceSelected].deltaMarkerSelected++;
						if(SWRChart.traces[SWRChart.traceSelected].deltaMarkerSelected>SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerCount()-1)
							SWRChart.traces[SWRChart.traceSelected].deltaMarkerSelected=0;
					}
					ShowMarkers(SWRChart.traceSelected);
					if(SWRChart.traces[SWRChart.traceSelected].deltaMarkerSelected==SWRChart.traces[SWRChart.traceSelected].markers.markerSelected || SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerCount()<2)
					{
						source.getActionItem(pos).setTitle(act.getString(R.string.MoveDelta) + " " + act.getString(R.string.None));
					}
					else
					{
						source.getActionItem(pos).setTitle(act.getString(R.string.MoveDelta) + " "+ (SWRChart.traces[SWRChart.traceSelected].deltaMarkerSelected+1) + " - " + (SWRChart.traces[SWRChart.traceSelected].markers.markerSelected+1));
					}
					
					break;
					
				case 10:
					
					ShowPeak(source.getActionItem(pos).GetTvTitle());
					break;
				}
				
				// Every action except the value and step dialogs refreshes the marker value row
				// (position 2), since most of them move, add or remove markers.
				if(pos!=2 && pos!=3)
				{
					RefreshSelectedMarkerPositionUI(source.GetActionListTitleView(2),true);
				}
			}
		});
		// Anchored to the view that was tapped.
		markerAction.show(vv,false);

		}
	// Gives the anonymous listeners below a direct reference to this activity.
	public Activity act = MainActivity.this;

	// Static, so the dialog opened next can read the label chosen by the last menu item.
	public static String inputTitle = "";

	public void ShowPeak(View view) {
		final QuickAction3D qa = new QuickAction3D(this,
				1, false);

		qa.setActionItemMoreHeight(true);

		ActionItem3D na0 = new ActionItem3D(0, act
				.getString(R.string.PeakMarker3).toString(),
				R.drawable.searchmax);
		na0.setSticky(true);
		qa.addActionItem(na0);

		ActionItem3D na1 = new ActionItem3D(1, act
				.getString(R.string.PeakMarker6).toString(),
				R.drawable.searchmax);
		na1.setSticky(true);
		qa.addActionItem(na1);

		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, final int pos,
					int actionId) {
				int start, stop;
				double m1f, m2f;
				switch (pos) {
				case 0:

					// The peak search uses three markers. Markers 0 and 1 bound the range, and
					// marker 2 receives the result, so fewer than three markers only shows a
					// warning.
					if (SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerCount() < 3) {
						Toast.makeText(
								act,
								act.getResources().getString(
										R.string.PeakMarkerWarning1),
								Toast.LENGTH_LONG).show();
					} else {
						m1f = SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerAt(0).freq;
						m2f = SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerAt(1).freq;
						int startf = (int) GetStartFreq();
						int stopf = (int) GetStopFreq();
						// 注意：数组索引从0开始
						if (m1f > m2f) {
							// Maps a marker frequency to a sample index by linear interpolation
							// over the sweep: index = (f - start) * (points - 1) / (stop - start),
							// truncated by the int cast. For example, start 100 MHz, stop 200 MHz,
							// 201 points and f = 150 MHz give index 100. The lower of the two
							// marker frequencies always becomes start, so start <= stop.
							start = (int) ((m2f - GetStartFreq()) * (GetPoints() - 1) / (GetStopFreq() - GetStartFreq()));
							stop = (int) ((m1f - GetStartFreq()) * (GetPoints() - 1) / (GetStopFreq() - GetStartFreq()));
						} else {
							start = (int) ((m1f - GetStartFreq()) * (GetPoints() - 1) / (GetStopFreq() - GetStartFreq()));
							stop = (int) ((m2f - GetStartFreq()) * (GetPoints() - 1) / (GetStopFreq() - GetStartFreq()));
						}
						// The value that the selected trace's series returns for indexes
						// start..stop becomes marker 2's frequency. The redraw and the marker list
						// refresh then pick it up.
						SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerAt(2).freq=mChartView.GetXYChartDataset().getSeries()[SWRChart.traceSelected].getMaxYExternal(start, stop);
						mChartView.invalidate();
						ShowMarkers(SWRChart.traceSelected);
					}
					break;
				case 1:
					// Same search with the second group of markers: markers 3 and 4 bound the
					// range and marker 5 receives the result, so six markers are needed.
					if (SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerCount() < 6) {
						Toast.makeText(
								act,
								act.getResources().getString(
										R.string.PeakMarkerWarning2),
								Toast.LENGTH_LONG).show();
					} else {
						m1f = SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerAt(3).freq;
						m2f = SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerAt(4).freq;
						int startf = (int) (GetStartFreq() );
						int stopf = (int) (GetStopFreq() );
						// 注意：数组索引从0开始
						if (m1f > m2f) {
							start = (int) ((m2f - GetStartFreq()) * (GetPoints() - 1) / (GetStopFreq() - GetStartFreq()));
							stop = (int) ((m1f - GetStartFreq()) * (GetPoints() - 1) / (GetStopFreq() - GetStartFreq()));
						} else {
							start = (int) ((m1f - GetStartFreq()) * (GetPoints() - 1) / (GetStopFreq() - GetStartFreq()));
							stop = (int) ((m2f - GetStartFreq()) * (GetPoints() - 1) / (GetStopFreq() - GetStartFreq()));
						}
						SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerAt(5).freq =mChartView.GetXYChartDataset().getSeries()[SWRChart.traceSelected].getMaxYExternal(start, stop);
						mChartView.invalidate();
						ShowMarkers(SWRChart.traceSelected);
					}
					break;
				default:
					break;
				}
			}
		});

		qa.show(view, false);
	}

	public void ShowScaleAction(View anchor) {// Y Axis

		final QuickAction3D qa = new QuickAction3D(this,
				1, false);

		ActionItem3D na0 = new ActionItem3D(0, act
				.getString(R.string.MainActivity_STR_131).toString(),
				R.drawable.auto);
		na0.setSticky(true);
		qa.addActionItem(na0);

		// Scale limits are kept per display style, indexed by the style's ordinal, and rounded to
		// two decimals for the label.
		ActionItem3D na1 = new ActionItem3D(1, act
				.getString(R.string.MainActivity_STR_133).toString() + " "
				+ DTF.RoundDouble(SWRChart.traces[SWRChart.traceSelected].scale.max[SWRChart.traces[SWRChart.traceSelected].style.ordinal()], 2),
				R.drawable.valueedit, ActionItem3D.ActionItemType.AIT_VALUE);

		na1.setSticky(true);
		qa.addActionItem(na1);

		ActionItem3D na2 = new ActionItem3D(2, act
				.getString(R.string.MainActivity_STR_134).toString() + " "
				+ DTF.RoundDouble(SWRChart.traces[SWRChart.traceSelected].scale.min[SWRChart.traces[SWRChart.traceSelected].style.ordinal()], 2),
				R.drawable.valueedit, ActionItem3D.ActionItemType.AIT_VALUE);
		na2.setSticky(true);

		qa.addActionItem(na2);
		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				InputObject io = null;

				switch (pos) {
				case 0:// auto
					int index = SWRChart.traces[SWRChart.traceSelected].style.ordinal();
					SWRChart.traces[SWRChart.traceSelected].scale.auto[index] = true;

					mChartView.invalidate();
					// wait until the chart has finished auto scaling, then notify the handler
					new Thread(new Runnable() {
						public void run() {
							// Both traceSelected and the style ordinal are read again on every
							// pass.
							while (SWRChart.traces[SWRChart.traceSelected].scale.auto[SWRChart.traces[SWRChart.traceSelected].style.ordinal()]) {
								try {
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							Message menuMessage = Message.obtain();
							menuMessage.what = HandlerCmd.REFRESH_SCALE_UI;
							menuMessage.obj = qa;
							mHandler.sendMessage(menuMessage);
						}
					}).start();

					// Set right after the poller starts, without waiting for auto scaling to
					// finish.
					refreshScale = true;
					break;
				case 1:
					inputTitle = act.getString(R.string.MainActivity_STR_133);
					refreshScale = true;

					// Code 1 edits the maximum and code 2 the minimum of the trace's scale for its
					// current style.
					io = new InputObject(act, SWRChart.traces[SWRChart.traceSelected], 1);
					break;
				case 2:
					inputTitle = act.getString(R.string.MainActivity_STR_134);
					refreshScale = true;

					io = new InputObject(act, SWRChart.traces[SWRChart.traceSelected], 2);

					break;
				}

				// io is set only for value items. It travels to ShowInputDlg as the TextView's
				// tag, so the tag must be set before the call.
				if (io != null) {
					TextView tvValue = source
							.getActionItem(pos).GetTvTitle();
					io.setHighLight(true);
					tvValue.setTag(io);

					ShowInputDlg(tvValue);
				}
			}
		});

		qa.show(anchor, false);

	}

	

	public void ShowScanParamsAction(View anchor) {

		final QuickAction3D qa = new QuickAction3D(this,
				1, false);

		ActionItem3D na0 = new ActionItem3D(0, act
				.getString(R.string.MainActivity_STR_135).toString()
				+ " "
				+ FormatUtil.TrimRight0(GetDoubleStr(GetStartFreq(), 4)) + " "
				+ "MHz", R.drawable.valueedit,
				ActionItem3D.ActionItemType.AIT_VALUE);
		na0.setSticky(true);
		qa.addActionItem(na0);

		ActionItem3D na1 = new ActionItem3D(1, act
				.getString(R.string.MainActivity_STR_137).toString()
				+ " "
				+ FormatUtil.TrimRight0(GetDoubleStr(GetStopFreq(), 4)) + " "
				+ "MHz", R.drawable.valueedit,
				ActionItem3D.ActionItemType.AIT_VALUE);
		na1.setSticky(true);
		qa.addActionItem(na1);

		ActionItem3D na2 = new ActionItem3D(2, act
				.getString(R.string.MainActivity_STR_139).toString()
				+ " "
				+ FormatUtil.TrimRight0(GetDoubleStr((GetStartFreq() + GetStopFreq()) / 2.0,
						4)) + " " + "MHz", R.drawable.valueedit,
				ActionItem3D.ActionItemType.AIT_VALUE);
		na2.setSticky(true);
		qa.addActionItem(na2);
		
		ActionItem3D na3 = new ActionItem3D(3, 
				 act
				.getString(R.string.Span).toString()
				+ " "
				+ FormatUtil.TrimRight0(GetDoubleStr(GetStopFreq()-GetStartFreq(), 4)) + " "
				+ "MHz", R.drawable.valueedit,
				ActionItem3D.ActionItemType.AIT_VALUE);
		na3.setSticky(true);
		qa.addActionItem(na3);
		
		ActionItem3D na4= new ActionItem3D(4, act
				.getString(R.string.MainActivity_STR_144).toString()
				+ " "
				+ GetPoints(), R.drawable.valueedit,
				ActionItem3D.ActionItemType.AIT_VALUE);
		na4.setSticky(true);
		qa.addActionItem(na4);
		
		
		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				InputObject io = null;

				switch (pos) {
				case 0:
					inputTitle = act
							.getString(R.string.MainActivity_STR_135);
					// The numeric code picks the scan parameter the dialog edits: 12 start, 15
					// stop, 13 center, 14 span. inputTitle is set first so the dialog shows the
					// matching label.
					io = new InputObject(act,SWRChart.scanparams, 12);
					break;
				case 1:
					inputTitle = act
							.getString(R.string.MainActivity_STR_137);
					io = new InputObject(act,SWRChart.scanparams, 15);
					break;
				case 2:
					inputTitle = act
							.getString(R.string.MainActivity_STR_139);
					io = new InputObject(act,SWRChart.scanparams, 13);

					break;
				case 3:
					inputTitle = act.getString(R.string.Span);
					io = new InputObject(act,SWRChart.scanparams, 14);

					break;
				case 4:
					// The point count opens its own popup instead of a value dialog, so io stays
					// null and no dialog is shown.
					ShowScanPointsAction(source
							.getActionItem(pos).GetTvTitle());
					break;
				}

				if (io != null) {
					TextView tvValue = source
							.getActionItem(pos).GetTvTitle();
					io.setHighLight(true);
					tvValue.setTag(io);

					ShowInputDlg(tvValue);
				}
			}
		});

		qa.show(anchor, false);

	}

	public void RefreshScanParamsUI(TextView tvParams) {
		// Acts only when the view sits two levels below a ListView, that is, inside a popup row.
		// Rows 0 to 3 must stay in the order ShowScanParamsAction adds them (start, stop, center,
		// span). Child 1 of each row is the title text.
		if (tvParams != null && tvParams.getParent().getParent().getClass() == ListView.class) {
			ListView lv = (ListView) tvParams.getParent().getParent();

			((TextView) ((LinearLayout) lv.getChildAt(0)).getChildAt(1))
					.setText( act
							.getString(R.string.MainActivity_STR_135).toString()
					+ " "
					+ FormatUtil.TrimRight0(GetDoubleStr(GetStartFreq(), 4))
					+ " "
					+ "MHz");
			
			QuickAction3D.HighLightEditValue(
					(TextView) ((LinearLayout) lv.getChildAt(0))
							.getChildAt(1), true);
			((TextView) ((LinearLayout) lv.getChildAt(1)).getChildAt(1))
					.setText( act
							.getString(R.string.MainActivity_STR_137).toString()
					+ " "
					+ FormatUtil.TrimRight0(GetDoubleStr(GetStopFreq(), 4))
					+ " "
					+ "MHz");
			QuickAction3D.HighLightEditValue(
					(TextView) ((LinearLayout) lv.getChildAt(1))
							.getChildAt(1), true);

			((TextView) ((LinearLayout) lv.getChildAt(2)).getChildAt(1))
					.setText( act
							.getString(R.string.MainActivity_STR_139).toString()
					+ " "
					+ FormatUtil.TrimRight0(GetDoubleStr(SWRChart.scanparams.center, 4)) + " "
					+ "MHz");
			QuickAction3D.HighLightEditValue(
					(TextView) ((LinearLayout) lv.getChildAt(2))
							.getChildAt(1), true);
			
			((TextView) ((LinearLayout) lv.getChildAt(3)).getChildAt(1))
			.setText(  act.getString(R.string.Span).toString()
					+ " "
					+ FormatUtil.TrimRight0(GetDoubleStr(SWRChart.scanparams.span, 4)) + " "
					+ "MHz");
			QuickAction3D.HighLightEditValue(
					(TextView) ((LinearLayout) lv.getChildAt(3))
							.getChildAt(1), true);
		}
		// Runs even when no popup row was given, so the external frequency strip is always brought
		// up to date.
		RefreshExternalUI();

	}
	
	public void RefreshDTFParamsUI(TextView tvParams) {
		// Rows 1, 2 and 6 of the DTF popup are rewritten. dtfparams.unit's ordinal indexes both
		// unitset and DTF.UnitStrs, so each needs an entry per unit.
		if (tvParams != null && tvParams.getParent().getParent().getClass() == ListView.class) {
			ListView lv = (ListView) tvParams.getParent().getParent();

			((TextView) ((LinearLayout) lv.getChildAt(1)).getChildAt(1))
					.setText( act
							.getString(R.string.MainActivity_STR_105).toString()
					+ " "
					+ DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].start, 2)
					+ " "
					+ DTF.UnitStrs[SWRChart.dtfparams.unit.ordinal()]);
			
			QuickAction3D.HighLightEditValue(
					(TextView) ((LinearLayout) lv.getChildAt(1))
							.getChildAt(1), true);
			((TextView) ((LinearLayout) lv.getChildAt(2)).getChildAt(1))
					.setText( act
							.getString(R.string.MainActivity_STR_107).toString()
					+ " "
					+ DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].stop, 2)
					+ " "
					+ DTF.UnitStrs[SWRChart.dtfparams.unit.ordinal()]);
			
			QuickAction3D.HighLightEditValue(
					(TextView) ((LinearLayout) lv.getChildAt(2))
							.getChildAt(1), true);
			
			((TextView) ((LinearLayout) lv.getChildAt(6)).getChildAt(1))
			.setText( act.getString(R.string.MainActivity_STR_175).toString()+" " + SWRChart.dtfparams.GetCableName()
							);
			QuickAction3D.HighLightEditValue(
					(TextView) ((LinearLayout) lv.getChildAt(6))
							.getChildAt(1), true);
			
		}
		
	}
	
	
	public void RefreshExternalUI() {
		// Slots 1 and 4 show start/stop when isStart is 1, and center/span otherwise. Slot 2
		// always shows the point count. llexternalFreq must therefore have at least five TextView
		// children in this order.
		if (isStart == 1) {
			((TextView) llexternalFreq.getChildAt(0)).setText(act
					.getString(R.string.MainActivity_STR_105).toString());
			((TextView) llexternalFreq.getChildAt(1)).setText(" "
					+ FormatUtil.TrimRight0(GetDoubleStr(GetStartFreq(), 4)) + " "
					+ "MHz");
			QuickAction3D.HighLightEditValue(
					(TextView) llexternalFreq.getChildAt(1), true);
			((TextView) llexternalFreq.getChildAt(3)).setText(act
					.getString(R.string.MainActivity_STR_107).toString());
			((TextView) llexternalFreq.getChildAt(4)).setText(" "
					+ FormatUtil.TrimRight0(GetDoubleStr(GetStopFreq(), 4)) + " "
					+ "MHz");
			QuickAction3D.HighLightEditValue(
					(TextView) llexternalFreq.getChildAt(4), true);
		} else {
			((TextView) llexternalFreq.getChildAt(0)).setText(act.getString(R.string.Center).toString());
			((TextView) llexternalFreq.getChildAt(1)).setText(" "
					+ FormatUtil.TrimRight0(GetDoubleStr(SWRChart.scanparams.center, 4)) + " "
					+ "MHz");
			QuickAction3D.HighLightEditValue(
					(TextView) llexternalFreq.getChildAt(1), true);
			((TextView) llexternalFreq.getChildAt(3)).setText(act.getString(R.string.Span).toString());
			((TextView) llexternalFreq.getChildAt(4)).setText(" "
					+ FormatUtil.TrimRight0(GetDoubleStr(SWRChart.scanparams.span, 4)) + " "
					+ "MHz");
			QuickAction3D.HighLightEditValue(
					(TextView) llexternalFreq.getChildAt(4), true);
			
		}
		((TextView) llexternalFreq.getChildAt(2)).setText(act
				.getString(R.string.MainActivity_STR_144).toString() + " "
				+ GetPoints());
		QuickAction3D.HighLightEditValue(
				(TextView) llexternalFreq.getChildAt(2), true);
		this.RefreshDTFUI(null);

	}
	
	public void RefreshTraceScaleUI(boolean isReShow) {

		 // Axis min, max and scale are applied to the renderer for the selected trace index. The
		 // invalidate after them makes the next draw use the new values.
		 chart.GetChartView().GetRenderer()
		 .setYAxisMin(SWRChart.traces[SWRChart.traceSelected].scale.min[SWRChart.traces[SWRChart.traceSelected].style.ordinal()], SWRChart.traceSelected);
		 chart.GetChartView().GetRenderer().setYAxisMax(SWRChart.traces[SWRChart.traceSelected].scale.max[SWRChart.traces[SWRChart.traceSelected].style.ordinal()], SWRChart.traceSelected);
		 chart.GetChartView().GetRenderer().setScale(SWRChart.traces[SWRChart.traceSelected].scale.scale[SWRChart.traces[SWRChart.traceSelected].style.ordinal()], SWRChart.traceSelected);

		mChartView.invalidate();
		if (isReShow)
			ShowTraces(SWRChart.traceSelected);
	}

    public void RefreshScaleUI(TextView tv){
        // Only acts when tv sits two levels inside a ListView, as in a quick-action menu. Row 1 of
        // that list shows the maximum and row 2 the minimum, each in the row's child 1. Both
        // values come from the selected trace's scale entry for its current style, rounded to 2
        // places.
        if(tv==null||tv.getParent().getParent().getClass()!=ListView.class)
            return;
        ListView qaParent=(ListView)tv.getParent().getParent();
        ((TextView)((LinearLayout) qaParent.getChildAt(1)).getChildAt(1)).setText(
                act.getString(R.string.MainActivity_STR_133).toString()+" "+
                        DTF.RoundDouble(SWRChart.traces[SWRChart.traceSelected].scale.max[SWRChart.traces[SWRChart.traceSelected].style.ordinal()],2));
        QuickAction3D.HighLightEditValue(
                (TextView)((LinearLayout)qaParent.getChildAt(1)).getChildAt(1),true);
        ((TextView)((LinearLayout) qaParent.getChildAt(2)).getChildAt(1)).setText(
                act.getString(R.string.MainActivity_STR_134).toString()+" "+
                        DTF.RoundDouble(SWRChart.traces[SWRChart.traceSelected].scale.min[SWRChart.traces[SWRChart.traceSelected].style.ordinal()],2));
        QuickAction3D.HighLightEditValue(
                (TextView)((LinearLayout)qaParent.getChildAt(2)).getChildAt(1),true);
    }

    public void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    public void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the fullscreen bit and keeps every other window flag.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        // Also drops FLAG_LAYOUT_NO_LIMITS so content no longer extends under the system bars.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
    public void RefreshFullScreen(){
        if(SWRChart.fullScreen){
            setFullScreen();
        }else{
            quitFullScreen();
        }
    }
    public void ShowConnectingAlert(){
        LinearLayout llConnecting=(LinearLayout) findViewById(R.id.llconnecting);
        // The visibility check stops repeated calls from restarting the spin animation while the
        // alert is already up.
        if(llConnecting.getVisibility()!=View.VISIBLE){
            ImageView image = (ImageView)findViewById(R.id.ivDeviceAnim);
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            image.startAnimation(operatingAnim);
            llConnecting.setVisibility(View.VISIBLE);
        }
    }
    public void HideConnectingAlert(){
        LinearLayout llConnecting=(LinearLayout) findViewById(R.id.llconnecting);
        // The animation is cleared before hiding, and only once, while the alert is still showing.
        if(llConnecting.getVisibility()!=View.GONE){
            ImageView image = (ImageView)findViewById(R.id.ivDeviceAnim);
            image.clearAnimation();
            llConnecting.setVisibility(View.GONE);
        }
    }
    public void RefreshChartSet(){
        // Series renderers 0-3 mirror the live traces and 4-7 the memory traces at index i-4, so
        // the renderer must hold at least 8 series in that order.
        for(int i=0;i<8;i++){
            if(i<4){
                mChartView.GetRenderer().getSeriesRendererAt(i).setColor(SWRChart.traces[i].color);
                SWRChart.traces[i].limit.color=SWRChart.limitColor;
                ((XYSeriesRenderer) mChartView.GetRenderer().getSeriesRendererAt(i)).setLineWidth(SWRChart.lineWidth);
                mChartView.GetRenderer().setYAxisMin(
                        SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()],i);
                mChartView.GetRenderer().setYAxisMax(
                        SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()],i);
                mChartView.GetRenderer().setScale(
                        SWRChart.traces[i].scale.scale[SWRChart.traces[i].style.ordinal()],i);
            }else{
                mChartView.GetRenderer().getSeriesRendererAt(i).setColor(SWRChart.mem_traces[i-4].color);
                SWRChart.mem_traces[i-4].limit.color=SWRChart.limitColor;
                ((XYSeriesRenderer) mChartView.GetRenderer().getSeriesRendererAt(i)).setLineWidth(SWRChart.lineWidth);
                mChartView.GetRenderer().setYAxisMin(
                        SWRChart.mem_traces[i - 4].scale.min[SWRChart.mem_traces[i - 4].style.ordinal()], i);
                mChartView.GetRenderer().setYAxisMax(
                        SWRChart.mem_traces[i - 4].scale.max[SWRChart.mem_traces[i - 4].style.ordinal()], i);
                mChartView.GetRenderer().setScale(
                        SWRChart.mem_traces[i - 4].scale.scale[SWRChart.mem_traces[i-4].style.ordinal()], i);
            }
        }
        // set text size
        DisplayMetrics dm=act.getResources().getDisplayMetrics();
        // The configured font size is scaled by the screen's scaledDensity, so 12 at a
        // scaledDensity of 2.0 gives 24 px labels.
        mChartView.GetRenderer().setLabelsTextSize(SWRChart.fontSize * dm.scaledDensity);
    }
    public void RefreshChartUI(){
        RefreshChartSet();
        // Renderer settings are applied before invalidating so the redraw picks them up.
        mChartView.invalidate();
    }
    public void RefreshChartXLabels(){
        // Only redraws the chart and does not reapply colours, scales or text size.
        mChartView.invalidate();
    }
    public void RefreshDTFMaxUI(){
        // dDTFMax is only ever set here and is kept in metres. The DTF start and stop input titles
        // read it, so until this runs they show 0.
        dDTFMax=SWRChart.dtfparams.GetMaxDist(SWRChart.scanparams);
        // Feet are metres times 3.2808398950131, so 10 m shows as 32.81 ft.
        if(SWRChart.dtfparams.unit==DTF.UNIT.DTF_FT) {
            ((TextView) (llexternalDTF.getChildAt(2))).setText(
                    act.getString(R.string.DtfMax).toString() +
                            "  " + DTF.RoundDouble(dDTFMax * feetRate, 2) + " ft");
        } else {
            ((TextView) (llexternalDTF.getChildAt(2))).setText(
                    act.getString(R.string.DtfMax).toString() +
                            "  " + DTF.RoundDouble(dDTFMax, 2) + " m");
        }
    }
    public void RefreshMarkersPosition(int traceIndex,boolean bNeedRefreshUI){
        boolean bChanged=false;
        double sfreq=GetStartFreq();
        double efreq=GetStopFreq();

        // Each marker is clamped into the current start-stop frequency span. Both tests use the
        // marker's frequency as read before the loop.
        int count = SWRChart.traces[traceIndex].markers.GetMarkerCount();
        for (int i = 0; i < count; i++) {
            double f = SWRChart.traces[traceIndex].markers.GetMarkerAt(i).freq;
            if (f < sfreq) {
                bChanged=true;
                SWRChart.traces[traceIndex].markers.GetMarkerAt(i).freq = sfreq;
            }
            if (f > efreq) {
                bChanged=true;
                SWRChart.traces[traceIndex].markers.GetMarkerAt(i).freq = efreq;
            }
        }
        // The redraw only happens when the caller asks for it, a marker actually moved, and the
        // trace is the one on screen. Otherwise only the stored frequencies change.
        if(bNeedRefreshUI&&bChanged&&traceIndex==SWRChart.traceSelected) {
            ShowMarkers(traceIndex);
            mChartView.invalidate();
        }
    }
    public void RefreshMarkersPosition(boolean bNeedRefreshUI) {
        RefreshMarkersPosition(SWRChart.traceSelected,bNeedRefreshUI);
    }
    public void RefreshDTFUI(TextView tv){
        // The quick-action rows are refreshed only when tv belongs to an open menu. The external
        // DTF panel is always refreshed, so llexternalDTF must be set before this is called.
        if(tv!=null&&tv.getParent().getParent().getClass()==ListView.class) {
            ListView qaParent = (ListView)tv.getParent().getParent();
            ((TextView)((LinearLayout) qaParent.getChildAt(1)).getChildAt(1)).setText(
                    act.getString(R.string.MainActivity_STR_105).toString() + " "
                            + DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].start, 2)
                            + " " + DTF.UnitStrs[SWRChart.dtfparams.unit.ordinal()]);
            QuickAction3D.HighLightEditValue(
                    (TextView)((LinearLayout) qaParent.getChildAt(1)).getChildAt(1),true);
            ((TextView)((LinearLayout) qaParent.getChildAt(2)).getChildAt(1)).setText(
                    act.getString(R.string.MainActivity_STR_107).toString() + " "
                            + DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].stop, 2)
                            + " " + DTF.UnitStrs[SWRChart.dtfparams.unit.ordinal()]);
            QuickAction3D.HighLightEditValue(
                    (TextView)((LinearLayout) qaParent.getChildAt(2)).getChildAt(1),true);
        }
        ((TextView) (llexternalDTF.getChildAt(0))).setText(
                act.getString(R.string.MainActivity_STR_105).toString() + " "
                        + DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].start, 2)
                        + " " + DTF.UnitStrs[SWRChart.dtfparams.unit.ordinal()]);
        QuickAction3D.HighLightEditValue(
                (TextView)llexternalDTF.getChildAt(0),true);
        ((TextView) (llexternalDTF.getChildAt(1))).setText(
                act.getString(R.string.MainActivity_STR_107).toString() + " "
                        + DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].stop, 2)
                        + " " + DTF.UnitStrs[SWRChart.dtfparams.unit.ordinal()]);
        QuickAction3D.HighLightEditValue(
                (TextView)llexternalDTF.getChildAt(1),true);
        // Recomputing the maximum here keeps the displayed maximum and dDTFMax in step with the
        // new start and stop.
        RefreshDTFMaxUI();
    }
    public void ShowDTFAction(View v) {
        // Each item's position, 0 to 6, is the pos value handled by the click switch below. Adding
        // or reordering items means changing both places.
        final QuickAction3D qa = new QuickAction3D(this,1,false);

        ActionItem3D item = new ActionItem3D(0,act.getString(R.string.MainActivity_STR_104).toString()+" "+ DTF.UnitStrs[SWRChart.dtfparams.unit.ordinal()], R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
        item.setSticky(true);
        qa.addActionItem(item);
        ActionItem3D item1 = new ActionItem3D(1,act.getString(R.string.MainActivity_STR_105).toString()+" "+DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].start,2)+" "+DTF.UnitStrs[SWRChart.dtfparams.unit.ordinal()] , R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
        item1.setSticky(true);
        qa.addActionItem(item1);
        ActionItem3D item2 = new ActionItem3D(2,act.getString(R.string.MainActivity_STR_107).toString()+" "+DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].stop,2)+" "+DTF.UnitStrs[SWRChart.dtfparams.unit.ordinal()] , R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
        item2.setSticky(true);
        qa.addActionItem(item2);
        // The window_values label is picked by winparam / 6, so a winparam of 12 shows entry 2.
        // The array must have an entry for every winparam this can hold.
        ActionItem3D item3 = new ActionItem3D(3,act.getString(R.string.MainActivity_STR_113).toString()+" "+getResources().getStringArray(R.array.window_values)[SWRChart.dtfparams.winparam / 6], R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
        item3.setSticky(true);
        qa.addActionItem(item3);
        ActionItem3D item4 = new ActionItem3D(4,act.getString(R.string.MainActivity_STR_173).toString()+" "+SWRChart.dtfparams.velocity, R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
        item4.setSticky(true);
        qa.addActionItem(item4);
        ActionItem3D item5;
        if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT)
            item5 = new ActionItem3D(5,act.getString(R.string.MainActivity_STR_174).toString()+" "+ GetDoubleStr((SWRChart.dtfparams.cable_loss / feetRate),4)+" dB/ft" , R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
        else
            item5 = new ActionItem3D(5,act.getString(R.string.MainActivity_STR_174).toString()+" "+SWRChart.dtfparams.cable_loss+" dB/m" , R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
        item5.setSticky(true);
        qa.addActionItem(item5);
        ActionItem3D item6 = new ActionItem3D(6,act.getString(R.string.MainActivity_STR_175).toString()+" "+ SWRChart.dtfparams.GetCableName(), R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
        item6.setSticky(true);
        qa.addActionItem(item6);
        // Keeps a reference to the most recently shown DTF menu.
        qaback=qa;
        qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction3D source, int pos,
                                    int actionId) {
                // Cases 0, 3 and 6 open their own sub-menus and leave io null. The other cases
                // build an InputObject, and the block after the switch then opens the numeric
                // input dialog.
                InputObject io = null;
                switch (pos) {
                    case 0:
                        ShowDTFUnitAction(source.getActionItem(pos).GetTvTitle());
                        break;
                    case 1:
                        if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT) {
                            // The title includes the current maximum distance in the selected
                            // unit, which was taken from dDTFMax at its last refresh.
                            inputTitle = act.getString(R.string.DtfStart) + " " + GetDoubleStr(dDTFMax * feetRate, 2) + "ft)";
                        } else {
                            inputTitle = act.getString(R.string.DtfStart) + " " + GetDoubleStr(dDTFMax, 2) + "m)";
                        }
                        io=new InputObject(act,SWRChart.dtfparams,10);
                        break;
                    case 2:
                        if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT) {
                            inputTitle = act.getString(R.string.DtfStop) + " " + GetDoubleStr(dDTFMax * feetRate, 2) + "ft)";
                        } else {
                            inputTitle = act.getString(R.string.DtfStop) + " " + GetDoubleStr(dDTFMax, 2) + "m)";
                        }
                        io=new InputObject(act,SWRChart.dtfparams,11);
                        break;
                    case 3:
                        ShowDTFWinParamAction(source.getActionItem(pos).GetTvTitle());
                        break;
                    case 4:
                        inputTitle = act.getString(R.string.MainActivity_STR_173);
                        io=new InputObject(act,SWRChart.dtfparams,16);
                        break;
                    case 5:
                        inputTitle = act.getString(R.string.MainActivity_STR_174);
                        io=new InputObject(act,SWRChart.dtfparams,17);
                        break;
                    case 6:
                        ShowCableListDialog(source.getActionItem(pos).GetTvTitle());
                        break;
                }
                if (io != null) {
                    TextView tvValue=source.getActionItem(pos).GetTvTitle();
                    io.setHighLight(true);
                    // ShowInputDlg receives the InputObject through the view's tag, so the tag
                    // must be set before the call.
                    tvValue.setTag(io);
                    ShowInputDlg(tvValue);
                }
            }
        });
        qa.show(v, false);
    }

	// 显示 限制线 按钮
	public void ShowLimitAction(View v)
	{
		// Builds the limit-line popup for the trace at SWRChart.traceSelected. Every entry reads
		// and writes that trace's limit directly, so edits take effect at once and there is no
		// cancel step. The limit's max and min are kept in the units that the RETURN_LOSS views
		// show unchanged. SWR and CABLE_LOSS views convert them for display and convert back after
		// a change.
		ActionItem3D chkLine, chkMaxMin, limitValue, limitStep, move, show;

		final QuickAction3D lsDlg = new QuickAction3D(act, 1, false);

		// 显示限制线
		if (SWRChart.traces[SWRChart.traceSelected].limit.visible)
			lsDlg.addActionItem(chkLine = new ActionItem3D(0, act.getString(R.string.MainActivity_STR_176), R.drawable.switchon, ActionItem3D.ActionItemType.AIT_SWITCH));
		else
			lsDlg.addActionItem(chkLine = new ActionItem3D(0, act.getString(R.string.MainActivity_STR_177), R.drawable.switchoff, ActionItem3D.ActionItemType.AIT_SWITCH));
		chkLine.setSticky(true);

		// 最大值/最小值
		if (SWRChart.traces[SWRChart.traceSelected].limit.bMax)
			lsDlg.addActionItem(chkMaxMin = new ActionItem3D(1, act.getString(R.string.MainActivity_STR_178), R.drawable.chooser1, ActionItem3D.ActionItemType.AIT_CHOOSER));
		else
			lsDlg.addActionItem(chkMaxMin = new ActionItem3D(1, act.getString(R.string.MainActivity_STR_179), R.drawable.chooser2, ActionItem3D.ActionItemType.AIT_CHOOSER));
		chkMaxMin.setSticky(true);

		// 限制线值
		if (SWRChart.traces[SWRChart.traceSelected].limit.bMax)
		{
			double Value = 0;
			Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;

			switch (style)
			{
				case SWR:
				case DTF_SWR:
					Value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.max);
					BigDecimal b1 = new BigDecimal(Value);
					// The value is rounded to 3 decimals half-up, for example 1.23456 gives 1.235.
					// BigDecimal(double) uses the exact binary value, so a decimal tie ending in 5
					// can round either way.
					Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
					break;
				case RETURN_LOSS:
				case DTF_RETURN_LOSS:
					Value = SWRChart.traces[SWRChart.traceSelected].limit.max;
					b1 = new BigDecimal(Value);
					Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
					break;
				case CABLE_LOSS:
					Value = TGetCableRL(SWRChart.traces[SWRChart.traceSelected].limit.max);
					b1 = new BigDecimal(Value);
					Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
					break;
				default:
					break;
			}

			// The double is concatenated as is, so trailing zeros drop (1.500 shows as "1.5"). A
			// style not listed leaves Value at 0.
			lsDlg.addActionItem(limitValue = new ActionItem3D(2, act.getString(R.string.MainActivity_STR_180).toString() + " " + Value, R.drawable.valueedit, ActionItem3D.ActionItemType.AIT_VALUE));
		}
		else
		{
			double Value = 0;
			Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;

			switch (style)
			{
				case SWR:
				case DTF_SWR:
					Value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.min);
					BigDecimal b1 = new BigDecimal(Value);
					Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
					break;
				case RETURN_LOSS:
				case DTF_RETURN_LOSS:
					Value = SWRChart.traces[SWRChart.traceSelected].limit.min;
					b1 = new BigDecimal(Value);
					Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
					break;
				case CABLE_LOSS:
					Value = TGetCableRL(SWRChart.traces[SWRChart.traceSelected].limit.min);
					b1 = new BigDecimal(Value);
					Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
					break;
				default:
					break;
			}

			lsDlg.addActionItem(limitValue = new ActionItem3D(2, act.getString(R.string.MainActivity_STR_180).toString() + " " + Value, R.drawable.valueedit, ActionItem3D.ActionItemType.AIT_VALUE));
		}
		limitValue.setSticky(true);

		// 设置限制线 步长
		lsDlg.addActionItem(limitStep = new ActionItem3D(3, act.getString(R.string.MainActivity_STR_126).toString() + " " + SWRChart.traces[SWRChart.traceSelected].limit.step, R.drawable.valueedit,
				ActionItem3D.ActionItemType.AIT_VALUE));
		limitStep.setSticky(true);

		// 向上移动
		lsDlg.addActionItem(move = new ActionItem3D(4, act.getString(R.string.MainActivity_STR_183), R.drawable.moveup));
		move.setSticky(true);

		// 向下移动
		lsDlg.addActionItem(move = new ActionItem3D(5, act.getString(R.string.MainActivity_STR_184), R.drawable.movedown));
		move.setSticky(true);

		// 结果开关
		if (SWRChart.traces[SWRChart.traceSelected].limit.result)
			lsDlg.addActionItem(show = new ActionItem3D(6, act.getString(R.string.MainActivity_STR_185), R.drawable.switchon, ActionItem3D.ActionItemType.AIT_SWITCH));
		else
			lsDlg.addActionItem(show = new ActionItem3D(6, act.getString(R.string.MainActivity_STR_186), R.drawable.switchoff, ActionItem3D.ActionItemType.AIT_SWITCH));
		show.setSticky(true);

		// 声音开关
		if (SWRChart.traces[SWRChart.traceSelected].limit.sound)
			lsDlg.addActionItem(show = new ActionItem3D(7, act.getString(R.string.MainActivity_STR_187), R.drawable.sound, ActionItem3D.ActionItemType.AIT_SWITCH));
		else
			lsDlg.addActionItem(show = new ActionItem3D(7, act.getString(R.string.MainActivity_STR_188), R.drawable.soundno, ActionItem3D.ActionItemType.AIT_SWITCH));
		show.setSticky(true);

		lsDlg.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener()
		{

			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId)
			{
				// The pos values 0 to 7 must match the order the items were added above. Inserting
				// or reordering an addActionItem call shifts every case here, and also the fixed
				// index 2 used to refresh the value title.
				switch (pos)
				{
					case 0:
						if (SWRChart.traces[SWRChart.traceSelected].limit.visible)
						{
							source.getActionItem(pos).setIcon(R.drawable.switchoff);
							source.getActionItem(pos).GetTvTitle().setText(act.getString(R.string.MainActivity_STR_177).toString());

							// The result text is shown only while both visible and result are
							// true. This branch and case 6 keep that rule from either side.
							SWRChart.traces[SWRChart.traceSelected].limit.visible = false;
							((TextView) findViewById(R.id.tvLimitResult)).setVisibility(View.GONE);
						}
						else
						{
							source.getActionItem(pos).setIcon(R.drawable.switchon);
							source.getActionItem(pos).GetTvTitle().setText(act.getString(R.string.MainActivity_STR_176).toString());

							// Turning the line back on restores the result text only if result is
							// also on.
							SWRChart.traces[SWRChart.traceSelected].limit.visible = true;
							if (SWRChart.traces[SWRChart.traceSelected].limit.result)
								((TextView) findViewById(R.id.tvLimitResult)).setVisibility(TextView.VISIBLE);
						}
						// Each change redraws the chart so the limit line and result match the new
						// state.
						mChartView.invalidate();
						break;

					case 1:
						if (SWRChart.traces[SWRChart.traceSelected].limit.bMax)
						{
							source.getActionItem(pos).setIcon(R.drawable.chooser2);
							source.getActionItem(pos).GetTvTitle().setText(act.getString(R.string.MainActivity_STR_179).toString());

							// Flipping bMax switches which bound entry 2 edits, so its title is
							// recomputed from min here, and from max in the other branch.
							SWRChart.traces[SWRChart.traceSelected].limit.bMax = false;

							double Value = 0;
							double dMin = SWRChart.traces[SWRChart.traceSelected].limit.min;
							Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;

							switch (style)
							{
								case SWR:
								case DTF_SWR:
									Value = RLtoSWR(dMin);
									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									break;
								case RETURN_LOSS:
								case DTF_RETURN_LOSS:
									Value = dMin;
									b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									break;
								case CABLE_LOSS:
									Value = TGetCableRL(dMin);
									b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									break;
								default:
									break;
							}
							source.GetActionListTitleView(2).setText(act.getString(R.string.MainActivity_STR_180).toString() + " " + Value);
							QuickAction3D.HighLightEditValue(source.GetActionListTitleView(2), true);
						}
						else
						{
							source.getActionItem(pos).setIcon(R.drawable.chooser1);
							source.getActionItem(pos).GetTvTitle().setText(act.getString(R.string.MainActivity_STR_178).toString());

							SWRChart.traces[SWRChart.traceSelected].limit.bMax = true;

							double Value = 0;
							double dMax = SWRChart.traces[SWRChart.traceSelected].limit.max;
							Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;

							switch (style)
							{
								case SWR:
								case DTF_SWR:
									Value = RLtoSWR(dMax);
									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									break;
								case RETURN_LOSS:
								case DTF_RETURN_LOSS:
									Value = dMax;
									b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									break;
								case CABLE_LOSS:
									Value = TGetCableRL(dMax);
									b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									break;
								default:
									break;
							}
							source.GetActionListTitleView(2).setText(act.getString(R.string.MainActivity_STR_180).toString() + " " + Value);
							QuickAction3D.HighLightEditValue(source.GetActionListTitleView(2), true);
						}

						mChartView.invalidate();
						break;

					case 2:
						// inputTitle is a static field shared across the activity. It is set
						// before the dialog opens so the prompt names the value being edited.
						MainActivity.inputTitle = act.getString(R.string.LimitValue);

						InputObject item = new InputObject(act, SWRChart.traces[SWRChart.traceSelected], 6);

						TextView tvValue = source.getActionItem(pos).GetTvTitle();
						item.setHighLight(true);
						// The InputObject travels on the title view's tag, so ShowInputDlg gets
						// both the target trace and the view to update.
						tvValue.setTag(item);

						ShowInputDlg(tvValue);
						break;

					case 3:
						MainActivity.inputTitle = act.getString(R.string.LimitStep);
						item = new InputObject(act, SWRChart.traces[SWRChart.traceSelected], 7);

						tvValue = source.getActionItem(pos).GetTvTitle();

						item.setHighLight(true);
						tvValue.setTag(item);

						ShowInputDlg(tvValue);
						break;

					case 4:
						if (SWRChart.traces[SWRChart.traceSelected].limit.bMax)
						{
							Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;
							switch (style)
							{
								case SWR:
								case DTF_SWR:
								{
									double Value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.max);
									// The step is applied in the units the user sees, here SWR,
									// and the result is converted back before storing. So step
									// means an SWR increment in SWR views and a stored-unit
									// increment in return-loss views.
									Value = SWRToRL(Value + SWRChart.traces[SWRChart.traceSelected].limit.step);

									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									// Rounding happens on the stored value, not the SWR, so
									// re-deriving SWR for display may differ in the last digit
									// from the old SWR plus the step.
									SWRChart.traces[SWRChart.traceSelected].limit.max = Value;
								}
					            break;
								case RETURN_LOSS:
								case DTF_RETURN_LOSS:
								{
									double Value = SWRChart.traces[SWRChart.traceSelected].limit.max;
									// In return-loss views the step is added to the stored value
									// directly, with no conversion.
									Value += SWRChart.traces[SWRChart.traceSelected].limit.step;

									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									SWRChart.traces[SWRChart.traceSelected].limit.max = Value;
								}
								break;
								case CABLE_LOSS:
								{
									double Value = TGetCableRL(SWRChart.traces[SWRChart.traceSelected].limit.max);
									// In cable-loss views the stored value is converted to cable
									// loss, stepped, and converted back, like the SWR path.
									Value = CableLossToRL(Value + SWRChart.traces[SWRChart.traceSelected].limit.step);

									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									SWRChart.traces[SWRChart.traceSelected].limit.max = Value;
								}
								break;
								default:
								break;
							}

							mChartView.invalidate();
						}
						else
						{
							Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;
							switch (style)
							{
								case SWR:
								case DTF_SWR:
								{
									double Value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.min);
									Value = SWRToRL(Value + SWRChart.traces[SWRChart.traceSelected].limit.step);

									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									SWRChart.traces[SWRChart.traceSelected].limit.min = Value;
								}
								break;
								case RETURN_LOSS:
								case DTF_RETURN_LOSS:
								{
									double Value = SWRChart.traces[SWRChart.traceSelected].limit.min;
									Value += SWRChart.traces[SWRChart.traceSelected].limit.step;

									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									SWRChart.traces[SWRChart.traceSelected].limit.min = Value;
								}
								break;
								case CABLE_LOSS:
								{
									double Value = TGetCableRL(SWRChart.traces[SWRChart.traceSelected].limit.min);
									Value = CableLossToRL(Value + SWRChart.traces[SWRChart.traceSelected].limit.step);

									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									SWRChart.traces[SWRChart.traceSelected].limit.min = Value;
								}
								break;
								default:
								break;
							}

							mChartView.invalidate();
						}
						break;

					case 5:
						if (SWRChart.traces[SWRChart.traceSelected].limit.bMax)
						{
							Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;
							switch (style)
							{
								case SWR:
								case DTF_SWR:
								{
									double Value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.max);
									Value -= SWRChart.traces[SWRChart.traceSelected].limit.step;
									// SWR cannot go down to 1 or below
									if (!(Value <= 1))
									{
										Value = SWRToRL(Value);

										BigDecimal b1 = new BigDecimal(Value);
										Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
										SWRChart.traces[SWRChart.traceSelected].limit.max = Value;
									}
								}
								break;
								case RETURN_LOSS:
								case DTF_RETURN_LOSS:
								{
									double Value = SWRChart.traces[SWRChart.traceSelected].limit.max;
									Value -= SWRChart.traces[SWRChart.traceSelected].limit.step;

									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									SWRChart.traces[SWRChart.traceSelected].limit.max = Value;
								}
								break;
								case CABLE_LOSS:
								{
									double Value = TGetCableRL(SWRChart.traces[SWRChart.traceSelected].limit.max);
									Value = CableLossToRL(Value - SWRChart.traces[SWRChart.traceSelected].limit.step);

									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									SWRChart.traces[SWRChart.traceSelected].limit.max = Value;
								}
								break;
								default:
								break;
							}

							mChartView.invalidate();
						}
						else
						{
							Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;
							switch (style)
							{
								case SWR:
								case DTF_SWR:
								{
									double Value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.min);
									Value -= SWRChart.traces[SWRChart.traceSelected].limit.step;
									// SWR cannot go down to 1 or below
									if (!(Value <= 1))
									{
										Value = SWRToRL(Value);

										BigDecimal b1 = new BigDecimal(Value);
										Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
										SWRChart.traces[SWRChart.traceSelected].limit.min = Value;
									}
								}
								break;
								case RETURN_LOSS:
								case DTF_RETURN_LOSS:
								{
									double Value = SWRChart.traces[SWRChart.traceSelected].limit.min;
									Value -= SWRChart.traces[SWRChart.traceSelected].limit.step;

									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									SWRChart.traces[SWRChart.traceSelected].limit.min = Value;
								}
								break;
								case CABLE_LOSS:
								{
									double Value = TGetCableRL(SWRChart.traces[SWRChart.traceSelected].limit.min);
									Value = CableLossToRL(Value - SWRChart.traces[SWRChart.traceSelected].limit.step);

									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									SWRChart.traces[SWRChart.traceSelected].limit.min = Value;
								}
								break;
								default:
								break;
							}

							mChartView.invalidate();
						}
						break;

					case 6:
						if (SWRChart.traces[SWRChart.traceSelected].limit.result)
						{
							source.getActionItem(pos).setIcon(R.drawable.switchoff);
							source.getActionItem(pos).GetTvTitle().setText(act.getString(R.string.MainActivity_STR_186).toString());

							SWRChart.traces[SWRChart.traceSelected].limit.result = false;
							((TextView) findViewById(R.id.tvLimitResult)).setVisibility(View.GONE);
						}
						else
						{
							source.getActionItem(pos).setIcon(R.drawable.switchon);
							source.getActionItem(pos).GetTvTitle().setText(act.getString(R.string.MainActivity_STR_185).toString());

							// This mirrors case 0: the result text appears only if the line itself
							// is visible.
							SWRChart.traces[SWRChart.traceSelected].limit.result = true;
							if (SWRChart.traces[SWRChart.traceSelected].limit.visible)
								((TextView) findViewById(R.id.tvLimitResult)).setVisibility(TextView.VISIBLE);
						}

						mChartView.invalidate();
						break;

					case 7:
						if (SWRChart.traces[SWRChart.traceSelected].limit.sound)
						{
							source.getActionItem(pos).setIcon(R.drawable.soundno);
							source.getActionItem(pos).GetTvTitle().setText(act.getString(R.string.MainActivity_STR_188).toString());

							SWRChart.traces[SWRChart.traceSelected].limit.sound = false;

							// When sound is switched off, any player is stopped and released, and
							// the field is cleared. This keeps the null check from reaching a
							// released player.
							if (mediaPlayer != null)
							{
								if (mediaPlayer.isPlaying())
									mediaPlayer.stop();

								mediaPlayer.release();
								mediaPlayer = null;
							}
						}
						else
						{
							source.getActionItem(pos).setIcon(R.drawable.sound);
							source.getActionItem(pos).GetTvTitle().setText(act.getString(R.string.MainActivity_STR_187).toString());
							SWRChart.traces[SWRChart.traceSelected].limit.sound = true;
						}
						mChartView.invalidate();
						break;

					default:
						break;
				}

				// After a move up or down, entry 2's title is rebuilt from the stored bound. This
				// way it shows the value actually kept, including a rejected SWR step.
				if ((pos == 4) || (pos == 5))
				{
					if (SWRChart.traces[SWRChart.traceSelected].limit.bMax)
					{
						double Value = 0;
						Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;

						switch (style)
						{
							case SWR:
							case DTF_SWR:
								Value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.max);
								BigDecimal b1 = new BigDecimal(Value);
								Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
								break;
							case RETURN_LOSS:
							case DTF_RETURN_LOSS:
								Value = SWRChart.traces[SWRChart.traceSelected].limit.max;
								b1 = new BigDecimal(Value);
								Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
								break;
							case CABLE_LOSS:
								Value = TGetCableRL(SWRChart.traces[SWRChart.traceSelected].limit.max);
								b1 = new BigDecimal(Value);
								Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
								break;
							default:
								break;
						}
						source.GetActionListTitleView(2).setText(act.getString(R.string.MainActivity_STR_180).toString() + " " + Value);
					}
					else
					{
						double Value = 0;
						Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;

						switch (style)
						{
							case SWR:
							case DTF_SWR:
								Value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.min);
								BigDecimal b1 = new BigDecimal(Value);
								Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
								break;
							case RETURN_LOSS:
							case DTF_RETURN_LOSS:
								Value = SWRChart.traces[SWRChart.traceSelected].limit.min;
								b1 = new BigDecimal(Value);
								Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
								break;
							case CABLE_LOSS:
								Value = TGetCableRL(SWRChart.traces[SWRChart.traceSelected].limit.min);
								b1 = new BigDecimal(Value);
								Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
								break;
							default:
								break;
						}
						source.GetActionListTitleView(2).setText(act.getString(R.string.MainActivity_STR_180).toString() + " " + Value);
					}

					QuickAction3D.HighLightEditValue(source.GetActionListTitleView(2), true);
				}
			}
		});

		// The popup is anchored to the view that was tapped.
		lsDlg.show(v, false);

		return;
	}
	
	// Button Click 
	public void ShowDataAction(View v) {
		ActionItem3D ai;
		final QuickAction3D qa =
			new QuickAction3D(this, 1, false);

		// The first row's label and icon follow the trigger mode, and the click handler swaps them
		// each time it toggles that mode.
		if (SWRChart.datactrl.trigger == DataControl.TriggerType.TT_CONTINUE) {
			ai = new ActionItem3D (0, 
								   act.getString(R.string.MainActivity_STR_195).toString(), 
								   R.drawable.chooser1, 
								   ActionItem3D.ActionItemType.AIT_CHOOSER);
		} else  {
			ai = new ActionItem3D (0, 
								   act.getString(R.string.MainActivity_STR_196).toString(), 
								   R.drawable.chooser2, 
								   ActionItem3D.ActionItemType.AIT_CHOOSER);
		}

		ai.setSticky(true);			
		qa.addActionItem(ai);
		
		// The math switch row shows the current bDataMath state. Each memory row is marked
		// selected only while math is on and that operation is the active one.
		if (SWRChart.datactrl.bDataMath == true) {
			ai = new ActionItem3D (3, 
								   act.getString(R.string.MainActivity_STR_200).toString(), 
								   R.drawable.switchon, 
								   ActionItem3D.ActionItemType.AIT_SWITCH);	
		} else {
			ai = new ActionItem3D(3, 
								  act.getString(R.string.MainActivity_STR_201).toString(), 
								  R.drawable.switchoff, 
								  ActionItem3D.ActionItemType.AIT_SWITCH);
		}			
		ai.setSticky(true);			
		qa.addActionItem(ai);
		
		// Mem +
		if (SWRChart.datactrl.bDataMath == true
			&& SWRChart.datactrl.datamath == DataControl.DataMath.DATA_MEM_ADD) {
			ai = new ActionItem3D (4, 
								   act.getString(R.string.MainActivity_STR_202).toString(), 
								   R.drawable.datamem_sel);
		} else {
			ai = new ActionItem3D (4,
								   act.getString(R.string.MainActivity_STR_202).toString(),
								   R.drawable.datamem);
		}
		
		ai.setSticky(true);			
		qa.addActionItem(ai);	

		// Mem -
		if (SWRChart.datactrl.bDataMath == true
			&& SWRChart.datactrl.datamath == DataControl.DataMath.DATA_MEM_SUB) {
			ai = new ActionItem3D (5, 
								   act.getString(R.string.MainActivity_STR_204).toString(), 
								   R.drawable.datamem_sel);
		} else {
			ai = new ActionItem3D (5, 
								   act.getString(R.string.MainActivity_STR_204).toString(), 
								   R.drawable.datamem);
		}

		ai.setSticky(true);			
		qa.addActionItem(ai);	
		
		// Mem *
		if (SWRChart.datactrl.bDataMath == true
			&& SWRChart.datactrl.datamath == DataControl.DataMath.DATA_MEM_MUL) {
			ai = new ActionItem3D (6, 
								   act.getString(R.string.MainActivity_STR_206).toString(), 
								   R.drawable.datamem_sel);
		} else {
			ai = new ActionItem3D (6, 
								   act.getString(R.string.MainActivity_STR_206).toString(), 
								   R.drawable.datamem);
		}

		ai.setSticky(true);			
		qa.addActionItem(ai);	
		
		// Mem /
		if (SWRChart.datactrl.bDataMath == true
			&& SWRChart.datactrl.datamath == DataControl.DataMath.DATA_MEM_DIV) {
			ai = new ActionItem3D (7, 
								   act.getString(R.string.MainActivity_STR_208).toString(), 
								   R.drawable.datamem_sel);
		} else {
			ai = new ActionItem3D (7,
								   act.getString(R.string.MainActivity_STR_208).toString(), 
								   R.drawable.datamem);
		}

		ai.setSticky(true);			
		qa.addActionItem(ai);	
		
		// Reset
		ai = new ActionItem3D (8, 
							   act.getString(R.string.MainActivity_STR_210).toString(), 
							   R.drawable.datamem_reset);
		ai.setSticky(true);			
		qa.addActionItem(ai);	
		
		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				// This switch uses the list position, not the action id. The items were added with
				// ids 0, 3, 4, 5, 6, 7, 8, which sit at positions 0 to 6, so case 1 is the id-3
				// math switch and case 6 is the id-8 reset. Reordering the addActionItem calls
				// changes what each case acts on.
				switch (pos)
				{
					case 0:
						if (SWRChart.datactrl.trigger == DataControl.TriggerType.TT_CONTINUE) {
							SWRChart.datactrl.trigger = DataControl.TriggerType.TT_HOLD;
							source.getActionItem(pos).setIcon(R.drawable.chooser2);
							source.getActionItem(pos).setTitle(act.getString(R.string.MainActivity_STR_196).toString());
							mPause.setImageResource(R.drawable.pause);
						} else {
							SWRChart.datactrl.trigger = DataControl.TriggerType.TT_CONTINUE;
							source.getActionItem(pos).setIcon(R.drawable.chooser1);
							source.getActionItem(pos).setTitle(act.getString(R.string.MainActivity_STR_195).toString());
							mPause.setImageResource(R.drawable.play);
						}
						break;
						
					case 1:
						// Turning math off also clears the selected operation and resets all four
						// memory icons, so none stays marked as selected.
						if (SWRChart.datactrl.bDataMath == true) {
							SWRChart.datactrl.bDataMath = false;
							source.getActionItem(pos).setIcon(R.drawable.switchoff);
							source.getActionItem(pos).setTitle(act.getString(R.string.MainActivity_STR_201).toString());
							SWRChart.datactrl.datamath = null;
							// Positions 2 to 5 are the four memory-math rows. Each row view is
							// cast to a LinearLayout whose first child is taken as the icon
							// ImageView, so the row layout must keep that shape.
							for (int i = 2; i < 6; i++) 
							{
								LinearLayout ll = (LinearLayout) source.getListItemView(i);
								ImageView iv = (ImageView)ll.getChildAt(0);
								source.getActionItem(i).SetIvIcon(iv);
								source.getActionItem(i).setIcon(R.drawable.datamem);
							}
							
							TextView tvDataMemStatus = (TextView)findViewById(R.id.tvDataMemStatus);
							tvDataMemStatus.setVisibility(View.GONE);
						} else {
							SWRChart.datactrl.bDataMath = true;
							// every point is stored again, not only the first packet
							SWRChart.datactrl.ClearPointsSaved();
							SWRChart.datactrl.bNeedSaveMeasData = true;
							source.getActionItem(pos).setIcon(R.drawable.switchon);
							source.getActionItem(pos).setTitle(act.getString(R.string.MainActivity_STR_200).toString());
							TextView tvDataMemStatus = (TextView)findViewById(R.id.tvDataMemStatus);
							tvDataMemStatus.setVisibility(View.VISIBLE);
						}
						break;
					
					case 2:
					case 3:
					case 4:
					case 5:	
						// Picking an operation only has an effect while data math is on; otherwise
						// the click is ignored and no icon changes.
						if (SWRChart.datactrl.bDataMath == true) {
							for (int i = 2; i < 6; i++) 
							{
								if (i == pos) {
									source.getActionItem(i).setIcon(R.drawable.datamem_sel);
									// Rows 2 to 5 map to values()[0] to values()[3], so pos 3
									// picks values()[1]. The first four DataMath constants must
									// stay in the row order: add, subtract, multiply, divide.
									SWRChart.datactrl.datamath = DataControl.DataMath.values()[pos-2];
								} else {
									LinearLayout ll = (LinearLayout) source.getListItemView(i);
									ImageView iv = (ImageView)ll.getChildAt(0);
									source.getActionItem(i).SetIvIcon(iv);
									source.getActionItem(i).setIcon(R.drawable.datamem);
								}
							}
						}
						break;
					
					// Reset only sets the same flag that switching math on sets; it does not
					// change the selected operation or any icon.
					case 6: // Reset
						SWRChart.datactrl.ClearPointsSaved();
						SWRChart.datactrl.bNeedSaveMeasData = true;
						break;
				}
			}
		});
		
		qa.show(v, true);
	}

	// Redraws the standard icons from the done flags only: calok or the standard's own icon. It
	// never shows caldoing. S11 uses rows 0 to 2 and thru uses row 0.
	private void ShowCalibrationActionStatus(QuickAction3D qa) {
		if (SWRChart.traces[SWRChart.traceSelected].measPort == Trace.PortStyle.S11) {
			if (SWRChart.calibration.bCalOpenDone)
				qa.GetActionListIconView(0).setImageResource(R.drawable.calok);
			else {
				qa.GetActionListIconView(0).setImageResource(R.drawable.copen);
			}
			
			if (SWRChart.calibration.bCalShortDone)
				qa.GetActionListIconView(1).setImageResource(R.drawable.calok);
			else {
				qa.GetActionListIconView(1).setImageResource(R.drawable.cshort);
			}
			
			if (SWRChart.calibration.bCalLoadDone)
				qa.GetActionListIconView(2).setImageResource(R.drawable.calok);
			else {
				qa.GetActionListIconView(2).setImageResource(R.drawable.cload);
			}
			
			if (SWRChart.calibration.bCalLoadDone)
				qa.GetActionListIconView(2).setImageResource(R.drawable.calok);
			else {
				qa.GetActionListIconView(2).setImageResource(R.drawable.cload);
			}			
		} else {
			if (SWRChart.calibration.bCalThruDone)
				qa.GetActionListIconView(0).setImageResource(R.drawable.calok);
			else {
				qa.GetActionListIconView(0).setImageResource(R.drawable.cthru);
			}			
		}
	}

	// Button Click 
	public void ShowCalibrationAction(View v) {
		final QuickAction3D qa =
				new QuickAction3D(this, 1, false);
		qa.setActionItemMoreHeight(true);
		ActionItem3D ai;

		//--- Port s11
		if (SWRChart.traces[SWRChart.traceSelected].measPort == Trace.PortStyle.S11) {
			if (SWRChart.calibration.bCalOpenDone) {
				ai = new ActionItem3D (0, 
									   act.getString(R.string.MainActivity_STR_218).toString(), 
									   R.drawable.calok);
			} else {
				if (SWRChart.calibration.bCalOpenStart) {
					ai = new ActionItem3D (0, 
										   act.getString(R.string.MainActivity_STR_218).toString(), 
										   R.drawable.caldoing);
				} else {
					ai = new ActionItem3D (0, 
										   act.getString(R.string.MainActivity_STR_218).toString(), 
										   R.drawable.copen);
				}
			}
			ai.setSticky(true);			
			qa.addActionItem(ai);
	
			if (SWRChart.calibration.bCalShortDone) {
				ai = new ActionItem3D (1, 
									   act.getString(R.string.MainActivity_STR_221).toString(), 
									   R.drawable.calok);
			} else {
				if (SWRChart.calibration.bCalShortStart) {
					ai = new ActionItem3D (1, 
										   act.getString(R.string.MainActivity_STR_221).toString(), 
										   R.drawable.caldoing);
				} else {
					ai = new ActionItem3D (1, 
										   act.getString(R.string.MainActivity_STR_221).toString(), 
										   R.drawable.cshort);				
				}
			}
			ai.setSticky(true);			
			qa.addActionItem(ai);
			
			if (SWRChart.calibration.bCalLoadDone) {
				ai = new ActionItem3D (2, 
						 			   act.getString(R.string.MainActivity_STR_224).toString(), 
						 			   R.drawable.calok);
			} else {
				if (SWRChart.calibration.bCalLoadStart) {
					ai = new ActionItem3D (2, 
										   act.getString(R.string.MainActivity_STR_224).toString(), 
										   R.drawable.caldoing);
				} else {
					ai = new ActionItem3D (2, 
										   act.getString(R.string.MainActivity_STR_224).toString(), 
										   R.drawable.cload);		
				}
			}

			ai.setSticky(true);			
			qa.addActionItem(ai);
			
			if (SWRChart.datactrl.bCalCorrect == true) {
				ai = new ActionItem3D (3, 
									   act.getString(R.string.MainActivity_STR_227).toString(), 
									   R.drawable.switchon, ActionItem3D.ActionItemType.AIT_SWITCH);	
			} else {
				ai = new ActionItem3D (3, 
									   act.getString(R.string.MainActivity_STR_228).toString(), 
									   R.drawable.switchoff, ActionItem3D.ActionItemType.AIT_SWITCH);	
			}
			ai.setSticky(true);			
			qa.addActionItem(ai);
		}
		
		//--- Port s21		
		else {
			if (SWRChart.calibration.bCalThruDone) {
				ai = new ActionItem3D (0, 
									   act.getString(R.string.MainActivity_STR_215).toString(),
									   R.drawable.calok);
			} else {
				if (SWRChart.calibration.bCalThruStart) {
					ai = new ActionItem3D (0, 
										   act.getString(R.string.MainActivity_STR_215).toString(), 
										   R.drawable.caldoing);
				} else {
					ai = new ActionItem3D (0, 
										   act.getString(R.string.MainActivity_STR_215).toString(), 
										   R.drawable.cthru);
				}
			}
			
			ai.setSticky(true);			
			qa.addActionItem(ai);
			
			
			if (SWRChart.datactrl.bCalCorrect == true) {
				ai = new ActionItem3D (1, 
									   act.getString(R.string.MainActivity_STR_227).toString(),
									   R.drawable.switchon, ActionItem3D.ActionItemType.AIT_SWITCH);	
			} else {
				ai = new ActionItem3D (1, 
						   			   act.getString(R.string.MainActivity_STR_228).toString(), 
						   			   R.drawable.switchoff, ActionItem3D.ActionItemType.AIT_SWITCH);	
			}	
			
			ai.setSticky(true);			
			qa.addActionItem(ai);
		}
		
		qa.setOnWinShownListener(new QuickAction3D.OnWinShownListener() {		
			@Override
			public void onShown(QuickAction3D qa) {
				ShowCalibrationActionStatus(qa);
				
				//--- Port s11
				if (SWRChart.traces[SWRChart.traceSelected].measPort==Trace.PortStyle.S11){
					// The else-if chain highlights at most one in-progress row, matching the rule
					// that only one standard runs at a time.
					if (SWRChart.calibration.bCalOpenStart) {
						qa.getActionItem(0).GetTvTitle().setBackgroundResource(R.drawable.textview_shape);
					} else if (SWRChart.calibration.bCalShortStart) {
						qa.getActionItem(1).GetTvTitle().setBackgroundResource(R.drawable.textview_shape);
					} else if (SWRChart.calibration.bCalLoadStart) {
						qa.getActionItem(2).GetTvTitle().setBackgroundResource(R.drawable.textview_shape);
					}
				} 
				//--- Port s21	
				else {
					if (SWRChart.calibration.bCalThruStart) {
						qa.getActionItem(0).GetTvTitle().setBackgroundResource(R.drawable.textview_shape);
					} 
				}
			}
		});
		
		qa.setOnDismissListener(new QuickAction3D.OnDismissListener() {		
			public void onDismiss() {
				// qaCal refers to the open calibration menu only while it is shown; it is set
				// after show and cleared here on dismiss.
				SWRChart.calibration.qaCal = null;
			}
		});
		
		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {		
			@Override
			public void onItemClick(QuickAction3D qa, int pos, int actionId) {
				//--- Port s11
				if (SWRChart.traces[SWRChart.traceSelected].measPort == Trace.PortStyle.S11) {
					switch (pos)
					{
						case 0: 
						case 1:
						case 2:
							// Starting a new standard while correction is on first turns
							// correction off, reinitialises calibration and refreshes the row
							// icons, before the start check below.
							if (SWRChart.datactrl.bCalCorrect == true) {
								SWRChart.datactrl.bCalCorrect = false;
								SWRChart.calibration.InitCal();
								TextView tvCalStatus = (TextView)findViewById(R.id.tvCalibrationStatus);
								tvCalStatus.setVisibility(View.GONE);
								qa.GetActionListIconView(3).setImageResource(R.drawable.switchoff);
								qa.GetActionListTitleView(3).setText(act.getString(R.string.MainActivity_STR_228).toString());
								QuickAction3D.HighLightEditValue(qa.GetActionListTitleView(3), true);	
								
								ShowCalibrationActionStatus(qa);
							}
							
							// A new standard starts only with the USB host connected and no open,
							// short or load measurement already running, so only one can be in
							// progress at a time. usbhost is static and must be set before this
							// menu is used.
							if (usbhost.isConnected && 
								SWRChart.calibration.bCalOpenStart == false &&
								SWRChart.calibration.bCalShortStart == false &&	
								SWRChart.calibration.bCalLoadStart == false) {
								
								SWRChart.calibration.ClearCalPoints();
								
								if (pos == 0) {
									// nType and nPort record which standard to measure: 1 open, 2
									// short, 3 load on port 0, and 4 thru on port 1. bCalFlag
									// marks that a measurement was requested.
									nType = 1; // open
									nPort = 0;
								} else if (pos == 1) {
									nType = 2; // short
									nPort = 0;
								} else if (pos == 2) {
									nType = 3; // load
									nPort = 0;
								}
								
								qa.getActionItem(pos).setIcon(R.drawable.caldoing);
								qa.getActionItem(pos).GetTvTitle().setBackgroundResource(R.drawable.textview_shape);
								bCalFlag = true;
							}
							break;
							
						case 3:
							// Turning correction off here keeps the measured standards, unlike the
							// standard rows, which call InitCal.
							if (SWRChart.datactrl.bCalCorrect == true) {
								SWRChart.datactrl.bCalCorrect = false;
								TextView tvCalStatus = (TextView)findViewById(R.id.tvCalibrationStatus);
								tvCalStatus.setVisibility(View.GONE);
								
								qa.getActionItem(pos).setIcon(R.drawable.switchoff);
								qa.getActionItem(pos).setTitle(act.getString(R.string.MainActivity_STR_228).toString());
								QuickAction3D.HighLightEditValue(qa.GetActionListTitleView(3), true);	
								
								caliData.GetFlag();
							} else {
								TextView tvCalStatus = (TextView)findViewById(R.id.tvCalibrationStatus);
								// With open, short and load all done, full error data becomes
								// valid and open-only correction is off. With only open done, open
								// correction is used. Otherwise the data from an earlier complete
								// calibration is reused. With none of these, the click returns and
								// correction stays off.
								if (SWRChart.calibration.bCalOpenDone && 
										SWRChart.calibration.bCalShortDone &&
										SWRChart.calibration.bCalLoadDone) {
										SWRChart.calibration.bCalErrDataValid = true;
										SWRChart.calibration.bOpenCorrect = false;
								} else {
									if (SWRChart.calibration.bCalOpenDone) {
										// 用 Open 校正
										SWRChart.calibration.bOpenCorrect = true;
									} else if (SWRChart.calibration.bCalErrDataValid) {
										// 沒有校正，用上次的結果
										SWRChart.calibration.bOpenCorrect = false;
									} else return;
								}
								
								SWRChart.datactrl.bCalCorrect = true;
								tvCalStatus.setVisibility(View.VISIBLE);
								qa.getActionItem(pos).setIcon(R.drawable.switchon);
								qa.getActionItem(pos).setTitle(act.getString(R.string.MainActivity_STR_227).toString());
								QuickAction3D.HighLightEditValue(qa.GetActionListTitleView(3), true);	
								
								// Once correction is on, the done flags and their icons are
								// cleared. The next enable needs fresh measurements or falls back
								// on bCalErrDataValid.
								SWRChart.calibration.bCalOpenDone = false;
								SWRChart.calibration.bCalShortDone = false;
								SWRChart.calibration.bCalLoadDone = false;
								qa.GetActionListIconView(0).setImageResource(R.drawable.copen);
								qa.GetActionListIconView(1).setImageResource(R.drawable.cshort);
								qa.GetActionListIconView(2).setImageResource(R.drawable.cload);
							}
							break;
					}
				}
				//--- Port s21
				else {
					switch (pos)
					{
						case 0:
							if (SWRChart.datactrl.bCalCorrect == true) {
								SWRChart.datactrl.bCalCorrect = false;
								SWRChart.calibration.InitCal();
								TextView tvCalStatus = (TextView)findViewById(R.id.tvCalibrationStatus);
								tvCalStatus.setVisibility(View.GONE);
								qa.GetActionListIconView(1).setImageResource(R.drawable.switchoff);
								qa.GetActionListTitleView(1).setText(act.getString(R.string.MainActivity_STR_228).toString());
								QuickAction3D.HighLightEditValue(qa.GetActionListTitleView(1), true);	
								
								ShowCalibrationActionStatus(qa);
							}
							
							if (usbhost.isConnected && SWRChart.calibration.bCalThruStart == false) {
								SWRChart.calibration.ClearCalPoints();
								if (pos == 0) {
									nType = 4; // thru
									nPort = 1;
								} 
									
								qa.getActionItem(pos).setIcon(R.drawable.caldoing);
								qa.getActionItem(pos).GetTvTitle().setBackgroundResource(R.drawable.textview_shape);
								bCalFlag = true;
							}
							break;
							
						case 1:
							if (SWRChart.datactrl.bCalCorrect == true) {
								SWRChart.datactrl.bCalCorrect = false;
								TextView tvCalStatus = (TextView)findViewById(R.id.tvCalibrationStatus);
								tvCalStatus.setVisibility(View.GONE);
								
								qa.getActionItem(pos).setIcon(R.drawable.switchoff);
								qa.getActionItem(pos).setTitle(act.getString(R.string.MainActivity_STR_228).toString());
								QuickAction3D.HighLightEditValue(qa.GetActionListTitleView(1), true);	
								
								caliData.GetFlag();
							} else {
								TextView tvCalStatus = (TextView)findViewById(R.id.tvCalibrationStatus);
								// Correction turns on if thru was measured or earlier error data
								// is valid; with neither, the click returns and correction stays
								// off.
								if (SWRChart.calibration.bCalThruDone) {
									SWRChart.calibration.bThruCorrect = true;
								} else if (SWRChart.calibration.bCalErrDataValid) {
									SWRChart.calibration.bThruCorrect = true;
								} else return;
								
								SWRChart.datactrl.bCalCorrect = true;
								tvCalStatus.setVisibility(View.VISIBLE);
								qa.getActionItem(pos).setIcon(R.drawable.switchon);
								qa.getActionItem(pos).setTitle(act.getString(R.string.MainActivity_STR_227).toString());
								QuickAction3D.HighLightEditValue(qa.GetActionListTitleView(1), true);	
								
								// Like the S11 path, the thru done flag and its icon are cleared
								// once correction is on.
								SWRChart.calibration.bCalThruDone = false;
								qa.GetActionListIconView(0).setImageResource(R.drawable.cthru);
							}
							break;
					}
				}
			}
		});
		
		qa.show(v, false);
		// This is set after show, so qaCal is null until the popup is up.
		SWRChart.calibration.qaCal = qa;
	}		

	/**
	 * Save State File.
	 * 
	 * @param name
	 *            The file name.
	 */
	public void SaveStateFile(String name, boolean caldata) {
		NArchive na = NArchive.createFile(name, false);
		na.open();
		chart.SaveFile(na, caldata);
		chart.SaveTrack(na);
		na.close();
	}

	/**
	 * Load State File.
	 * 
	 * @param name
	 *            The file name.
	 */
	public void LoadStateFile(String name) {
		NArchive na = NArchive.createFile(name, true);
		na.open();
		// threadpauseFlg is false for the duration of the load and is set back to true at the end
		// of the method.
		threadpauseFlg = false;
		chart.LoadFile(na);
		chart.LoadTrack(na);
		na.close();
		// The first trace's style decides spectrum mode. The time_step value in each branch
		// depends on which product id the application reports.
		if (chart.traces[0].style == Trace.TraceStyle.SPECTRUM) {
			bSpectrum = true;
		    if (app.getPid() == 0x12 || app.getPid() == 0x1212 || app.getPid() == 0x7823) {
		    	chart.scanparams.time_step = 0x01;
		    } else {
		    	chart.scanparams.time_step = 0x20;
		    }
		} else {
			bSpectrum = false;
		    if (app.getPid() == 0x12 || app.getPid() == 0x1212 || app.getPid() == 0x7823) {
		    	chart.scanparams.time_step = 0;
		    } else {
		    	chart.scanparams.time_step = 0x10;
		    }
		}
		// A user-chosen load sets showMemTrace to true, while LoadDefaultFile sets it to false.
		showMemTrace = true;
		// The calibration label appears only for names ending in ".cst" or ".CST" when correction
		// is on. A mixed-case suffix such as ".Cst" does not match.
		if ((name.endsWith(".cst") || name.endsWith(".CST")) && chart.datactrl.bCalCorrect) {
			// Cal file exist. Change the status
			TextView tvCalStatus  = (TextView) findViewById(R.id.tvCalibrationStatus);
			tvCalStatus.setVisibility(View.VISIBLE);
		} else {
			TextView tvCalStatus  = (TextView) findViewById(R.id.tvCalibrationStatus);
			tvCalStatus.setVisibility(View.GONE);
			// Any other file leaves calibration enabled but switches correction off.
			chart.datactrl.bCalUse = true;
			chart.datactrl.bCalCorrect = false;
		}
		if (chart.datactrl.bDataMath) {
			TextView tvDataMemStatus = (TextView) findViewById(R.id.tvDataMemStatus);
		    tvDataMemStatus.setText(act.getString(R.string.MainActivity_STR_200).toString());
		}
		// The navigation index uses integer division: trace counts 1, 2, 3 and 4 select items 0,
		// 1, 1 and 2.
		getActionBar().setSelectedNavigationItem((chart.trace_count / 2));
		
		RefreshFullScreen();
		RefreshExternalUI();
		ShowTraces();
		SetSelectedTrace(chart.traceSelected);
		ShowMarkers(chart.traceSelected);
		
		RefreshDTFParams();
		
		if (usbhost.isConnected) {
			setDeviceStatus(true);
		}
		
		// The x axis spans point indices from 0 to GetPoints()-1. For example, 501 points give an
		// axis from 0 to 500.
		chart.GetChartView().GetRenderer().setXAxisMin(0);
		chart.GetChartView().GetRenderer().setXAxisMax(GetPoints() - 1);
		chart.GetChartView().ResetXPoints(GetPoints());
		RefreshChartUI();
		threadpauseFlg = true;
		LinearLayout fileview = (LinearLayout) findViewById(R.id.fileName);
		fileview.setVisibility(View.VISIBLE);
		fileview.removeAllViews();
		LinearLayout view = (LinearLayout) LinearLayout.inflate(act,
				R.layout.callback_file_item, null);
		String strPath = name;
		((TextView) view.getChildAt(1)).setText(strPath.replace(sdcardPath,
				"Internal storage"));
		fileview.addView(view);
		((TextView) view.getChildAt(0)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mHandler.sendEmptyMessage(HandlerCmd.REFRESH_FILE_GONE);
					}
				});
	}
	// Initial state load; an archive that cannot be opened is skipped.
	public void LoadDefaultFile(String name) {
		NArchive na = NArchive.createFile(name, true);
		try {
		    // A false return from open() ends the load. An exception from open() is ignored, and
		    // loading goes on with the archive as it is.
		    if (!na.open())	return;
		}
		catch (Exception e) {
		}
		threadpauseFlg = false;
		chart.LoadFile(na);
		chart.LoadTrack(na);
		na.close();
		if (chart.traces[0].style == Trace.TraceStyle.SPECTRUM) {
			bSpectrum = true;
		    if (app.getPid() == 0x12 || app.getPid() == 0x1212 || app.getPid() == 0x7823) {
		    	chart.scanparams.time_step = 0x01;
		    } else {
		    	chart.scanparams.time_step = 0x20;
		    }
		} else {
			bSpectrum = false;
		    if (app.getPid() == 0x12 || app.getPid() == 0x1212 || app.getPid() == 0x7823) {
		    	chart.scanparams.time_step = 0;
		    } else {
		    	chart.scanparams.time_step = 0x10;
		    }
		}
		showMemTrace = false;
		
		if ((name.endsWith(".cst") || name.endsWith(".CST")) && chart.datactrl.bCalCorrect) {
			// Cal file exist. Change the status
			TextView tvCalStatus  = (TextView) findViewById(R.id.tvCalibrationStatus);
			tvCalStatus.setVisibility(View.VISIBLE);
		} else {
			TextView tvCalStatus  = (TextView) findViewById(R.id.tvCalibrationStatus);
			tvCalStatus.setVisibility(View.GONE);
		}
		
		if (chart.datactrl.bDataMath) {
			TextView tvDataMemStatus = (TextView) findViewById(R.id.tvDataMemStatus);
		    tvDataMemStatus.setText(act.getString(R.string.MainActivity_STR_200).toString());
		    tvDataMemStatus.setVisibility(View.VISIBLE);
		}
		
		// A failure to select the navigation item is ignored, so the UI refresh below still runs.
		try {
			mActionBar.setSelectedNavigationItem((chart.trace_count / 2));
		}
		catch (Exception e) {
		}
		RefreshFullScreen();
		RefreshExternalUI();
		ShowTraces();
		SetSelectedTrace(chart.traceSelected);
		ShowMarkers(chart.traceSelected);

		chart.GetChartView().GetRenderer().setXAxisMin(0);
		chart.GetChartView().GetRenderer().setXAxisMax(GetPoints() - 1);
		chart.GetChartView().ResetXPoints(GetPoints());
		RefreshChartUI();
		threadpauseFlg = true;
	}
	
	/**
	 * Loads a default archive in the Air format.
	 * 
	 * @param name
	 *           Maybe the status file or Cal file.
	 * **/
	public void LoadDefaultFile_Air (String name) {
		NArchive na = NArchive.createFile(name, true);
		try {
		    if (!na.open())	return;
		}
		catch (Exception e) {
		}
		threadpauseFlg = false;
		chart.LoadFile_Air(na);
		chart.LoadTrack_Air(na);
		na.close();
		showMemTrace = false;
		
		if ((name.endsWith(".cst") || name.endsWith(".CST")) && chart.datactrl.bCalCorrect) {
			// Cal file exist. Change the status
			TextView tvCalStatus  = (TextView) findViewById(R.id.tvCalibrationStatus);
			tvCalStatus.setVisibility(View.VISIBLE);
		} else {
			TextView tvCalStatus  = (TextView) findViewById(R.id.tvCalibrationStatus);
			tvCalStatus.setVisibility(View.GONE);
		}
		
		if (chart.datactrl.bDataMath) {
			TextView tvDataMemStatus = (TextView) findViewById(R.id.tvDataMemStatus);
		    tvDataMemStatus.setText(act.getString(R.string.MainActivity_STR_200).toString());
		    tvDataMemStatus.setVisibility(View.VISIBLE);
		}
		
		try {
			mActionBar.setSelectedNavigationItem((chart.trace_count / 2));
		}
		catch (Exception e) {
		}
		RefreshFullScreen();
		RefreshExternalUI();
		ShowTraces();
		SetSelectedTrace(chart.traceSelected);
		ShowMarkers(chart.traceSelected);

		chart.GetChartView().GetRenderer().setXAxisMin(0);
		chart.GetChartView().GetRenderer().setXAxisMax(GetPoints() - 1);
		chart.GetChartView().ResetXPoints(GetPoints());
		RefreshChartUI();
		threadpauseFlg = true;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
        LogUtil.d("sitehawk", "save file cvs");
	}
	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.i("sitehawk", "onpause -----");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.i("sitehawk", "onstop -----");
	}
	/**
	 * Save Csv File.
	 * 
	 * @param name
	 *            The file name.
	 */
	public void SaveCsv(String name) {
		NArchive na;
		
		na = NArchive.createFile(name, false);
		na.open();

		Date date = new Date();
		SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss");
		String datatime = datetimeFormat.format(date);
		String model = getResources().getString(R.string.app_name);
		String strEsn = app.getStrEsn();
		// The first CSV line holds the time, the app name and the ESN, separated by commas.
		na.writeStringD(datatime + "," + model + "," + strEsn + "\n");
		// Holding the measData lock for the whole export means other code that synchronizes on the
		// same array cannot change it while rows are being written.
		synchronized (chart.swrFile.measData) {
			XYSeries[] series = mChartView.GetXYChartDataset().getSeries();
			// series[i] is indexed by trace index, so the chart dataset must hold one series per
			// trace, in the same order as chart.traces.
			for (int i = 0; i < chart.trace_count; i++) {
				if (chart.traces[i].style == Trace.TraceStyle.SWR
						|| chart.traces[i].style == Trace.TraceStyle.RETURN_LOSS
						|| chart.traces[i].style == Trace.TraceStyle.CABLE_LOSS) {
					for (int t = 0; t < GetPoints(); t++) {
						// measFreqs is multiplied by 1e6 before writing, so a stored 850.0 is
						// written as 8.5e8.
						na.writeStringD(String.format(Locale.US, "%14e,  %14e%n", chart.swrFile.measFreqs[t] * 1e6,
										series[i].getY(t)));
					}
				} else if (chart.traces[i].style == Trace.TraceStyle.IMPEDANCE) {
					na.writeStringD("! Frequency\t\tS11: Impedance                    \n");
					na.writeStringD("# Hz S \u03a9 \u00b0 50\n");
                    // This lock is already held by the outer block. Java monitors are reentrant,
                    // so taking it again here does not block.
                    synchronized (chart.swrFile.measData) {
                        double[] da = new double[2];
                        for (int t = 0; t < GetPoints(); t++) {
                            // Point t occupies measData[2t] and measData[2t+1]. For example, point
                            // 3 reads indices 6 and 7. The RI export in SaveS1p writes this pair
                            // as Re/Im.
                            da[0] = chart.swrFile.measData[t * 2];
                            da[1] = chart.swrFile.measData[t * 2 + 1];
                            Calcomplex s = new Calcomplex(da[0], da[1]);
                            double real = GetSmithR(s);
                            double imagine = GetSmithX(s);
                            double v = getPhase(real, imagine);
                            na.writeStringD(String.format("%14e\t%14e\t%14e%n",
                                    chart.swrFile.measFreqs[t] * 1e6,
                                    GetSmith(s), v));
                        }
                    }
				} 
			    else if(chart.traces[i].style == Trace.TraceStyle.DTF_SWR || 
			    		chart.traces[i].style == Trace.TraceStyle.DTF_RETURN_LOSS) {
			    	 
				    double dtfStart = chart.dtfparams.unitset[1].start;
				    double dtfStop = chart.dtfparams.unitset[1].stop;
				    // Rows run from dtfStart in equal steps. With start 0, stop 100 and 501
				    // points, the step is 0.2 and the last row is at 100.
				    double dtfStep = (dtfStop - dtfStart) / (GetPoints() - 1);
				    
			    	for (int t = 0; t < GetPoints(); t++) {
						na.writeStringD(String.format(Locale.US, "%14e,  %14e%n", (t * dtfStep + dtfStart),
                                series[i].getY(t)));
					}
			    }
			}
		}

		na.close();
	}

	/**
	 * Save S1P File.
	 * 
	 * @param name
	 *            The file name.
	 */
	public void SaveS1p(String name) {
		NArchive na = NArchive.createFile(name, false);
		na.open();
		String str = getVersionName(mContext);
		String strEsn = app.getStrEsn();
		String strLabel = app.getStrLabel();
		na.writeStringD("! BIRD,  " + strLabel + ", " + strEsn + ", " + str + "\n");
		SimpleDateFormat d = new SimpleDateFormat("yyyy/M/d HH:mm:ss");
		na.writeStringD("! Date: " + d.format(new Date()) + "\n");
		String strLongitude;
		String strLatitude;
		// When chart.gps is set, mLocation must be non-null. Otherwise zero coordinates are
		// written.
		if (chart.gps) {
			strLongitude = "Location:" + String.format("%.7f", mLocation.getLongitude());
			strLatitude = String.format("%.7f", mLocation.getLatitude());
		} else {
			strLongitude = "Location:0.0000000";
			strLatitude = "0.0000000";
		}
		na.writeStringD("! " + strLongitude + "," + strLatitude + "\n");
		if (chart.datactrl.bCalCorrect) {
			na.writeStringD("! " + "Data: Format [Calibration ON]\n");
		} else {
			na.writeStringD("! " + "Data: Format [Calibration OFF]\n");
		}
		// Only these four s1pType values write data rows. Any other value leaves a file containing
		// only the header lines.
		if (chart.swrFile.s1pType == SWRFile.S1pType.S1P_REAL_IMG) {
			na.writeStringD("! Frequency\t\tS11: Re/Im                     \n");
			na.writeStringD("# Hz S RI R 50\n");
			synchronized (chart.swrFile.measData) {
				for (int i = 0; i < GetPoints(); i++) {
					na.writeStringD(String.format("%14e\t%14e\t%14e%n", chart.swrFile.measFreqs[i] * 1e6,
							chart.swrFile.measData[i * 2], chart.swrFile.measData[i * 2 + 1]));
				}
			}
		} else if (chart.swrFile.s1pType == SWRFile.S1pType.S1P_AMPLITUDE_ANGLE) {
			na.writeStringD("! Frequency\t\tS11: Mag/Ang                   \n");
			na.writeStringD("# Hz S MA R 50\n");
			synchronized (chart.swrFile.measData) {
				double[] da = new double[2];
				for (int i = 0; i < GetPoints(); i++) {
					da[0] = chart.swrFile.measData[i * 2];
					da[1] = chart.swrFile.measData[i * 2 + 1];
					na.writeStringD(String.format("%14e\t%14e\t%14e%n", chart.swrFile.measFreqs[i] * 1e6, TGetMagnLinearL(da),
									TGetPhaseDegrees(da)));
				}
			}
		} else if (chart.swrFile.s1pType == SWRFile.S1pType.S1P_DB_ANGLE) {
			na.writeStringD("! Frequency\t\tS11: dB/Ang                    \n");
			na.writeStringD("# Hz S DB R 50\n");
			synchronized (chart.swrFile.measData) {
				double[] da = new double[2];
				for (int i = 0; i < GetPoints(); i++) {
					da[0] = chart.swrFile.measData[i * 2];
					da[1] = chart.swrFile.measData[i * 2 + 1];
					na.writeStringD(String.format("%14e\t%14e\t%14e%n", chart.swrFile.measFreqs[i] * 1e6, 
							TGetMagnRL(da), TGetPhaseDegrees(da)));
				}
			}
		} else if (chart.swrFile.s1pType == SWRFile.S1pType.S1P_IMPEDANCE) {
			na.writeStringD("! Frequency\t\tS11: Impedance                    \n");
			na.writeStringD("# Hz S \u03a9 \u00b0 50\n");
			synchronized (chart.swrFile.measData) {
				double[] da = new double[2];
				for (int i = 0; i < GetPoints(); i++) {
					da[0] = chart.swrFile.measData[i * 2];
					da[1] = chart.swrFile.measData[i * 2 + 1];
					Calcomplex s = new Calcomplex(da[0], da[1]);
					double real = GetSmithR(s);
					double imagine = GetSmithX(s);
					double v = getPhase(real, imagine);
					na.writeStringD(String.format("%14e\t%14e\t%14e%n",
							chart.swrFile.measFreqs[i] * 1e6,
							GetSmith(s), v));
				}
			}
		}
		na.close();
	}

	// With a site name enabled, the dialog is shown and no screenshot is taken here. Otherwise the
	// screenshot is taken immediately.
	public void SavePic(String name, int type) {
		if (chart.siteName) {
			EditSiteNameDialog dlg = new EditSiteNameDialog(mContext, name, type);
			dlg.setHandler(mHandler);
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			    @Override
			    public void onDismiss(DialogInterface arg0) {}				 
		    });
		} else {
			ScreenShots(name, type);
		}
	}
	
	public static Bitmap InvertColors (Bitmap bmp) {
		int       width = bmp.getWidth (); 
		int       height = bmp.getHeight (); 		
		int[]     srcColors = new int[width]; 
		int       r = 0, g = 0, b = 0;  
		int       c = 0;  
		Bitmap    bitmap  = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);         
		// loop through all pixels  
		for(int i = 0; i < height; i++)  
		{  
			// The image is processed one row at a time, so the buffer only ever holds width ints.
			bmp.getPixels (srcColors, 0, width, 0, i, width, 1); 
			for(int j = 0; j < srcColors.length; j++)  
			{          
			    // The whole ARGB int is compared, so only an exact opaque DKGRAY maps to white.
			    // Any other colour falls through to the branch below.
			    if (srcColors[j] == Color.DKGRAY) {
			    	srcColors[j] = Color.argb (0xff, 0xff, 0xff, 0xff); 
			    } else {
				    r = Color.red(srcColors[j]);  
				    g = Color.green(srcColors[j]);  
				    b = Color.blue(srcColors[j]);  
				    // Alpha is ignored here. Any pixel with a non-zero red, green or blue channel
				    // becomes opaque black, and pure black becomes opaque white. For example,
				    // (10,0,0) turns black and (0,0,0) turns white.
				    c = r + g + b;  
				    c &= 0xffffff;
				    if (c > 0) c = Color.argb(0xff, 0x00, 0x00, 0x00);
				    else c = Color.argb(0xff, 0xff, 0xff, 0xff);
				    srcColors[j] = c;  
			    }			    
			}  
			bitmap.setPixels (srcColors, 0, width, 0, i, width, 1); 
		} 
		return bitmap;
	}
				
	private Bitmap expandBitmap (Bitmap bmp) {
		int       height;
		int       width;
		Bitmap    bitmap; 
		if (chart.siteName) { 
			String sitename = chart.getSiteName();
		    width = bmp.getWidth ();
		    height = bmp.getHeight ();	
		    // An 80-pixel band is added below the image for the site name. For example, an 800x480
		    // capture becomes 800x560, with a border from (3,480) to (797,557) and the text
		    // baseline at y=525.
		    bitmap = Bitmap.createBitmap (width, height + 80, Bitmap.Config.ARGB_8888);
			int[]     srcColors = new int[width]; 
		    for(int i = height; i < height + 80; i++) { 
			    for(int j = 0; j < srcColors.length; j++) {         
		    		srcColors[j] = Color.argb (0xff, 0, 0, 0);  
			    }
			    bitmap.setPixels (srcColors, 0, width, 0, i, width, 1);
		    }
		    Rect  r = new Rect ();
		    r.left = 3;

		    r.top = height;
		    r.right = width - 3;
		    r.bottom = height + 77;
			Canvas canvas = new Canvas(bitmap);
			Paint p = new Paint();
			Typeface font = Typeface.create("DroidSans", Typeface.BOLD);
			p.setColor(Color.WHITE);
			p.setTypeface(font);
			p.setTextSize(40);
			canvas.drawBitmap(bmp, 0, 0, p);
		    canvas.drawText(sitename, 15, height + 45, p); 
			// The style switches to STROKE only after the text is drawn, so the text stays filled
			// and the rectangle is drawn as an outline.
			p.setStyle (Paint.Style.STROKE);
			p.setStrokeWidth(3);
			canvas.drawRect(r, p);
		    canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		} else {
			// When no site name is used, the same Bitmap object is returned rather than a new one.
			bitmap = bmp;
		}		
		return bitmap;
	}


	private Bitmap createBitmap(Bitmap src) {
		int w = src.getWidth();
		int h = src.getHeight();
		// Only landscape captures get the time and position overlay; portrait ones are returned
		// unchanged.
		if (w >= h)// for flat picture
		{

			int num = SWRChart.trace_count;
			int top = mView.getTop() + 65;

			Bitmap bmpTemp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmpTemp);
			int length;
			Paint p = new Paint();
			String familyName = "DroidSans";
			Typeface font = Typeface.create(familyName, Typeface.BOLD);
			p.setColor(Color.WHITE);
			p.setTypeface(font);
			p.setTextSize(35);
			canvas.drawBitmap(src, 0, 0, p);

			Date date = new Date();
			SimpleDateFormat datetimeFormat = new SimpleDateFormat(
					"yyyy/MM/dd  HH:mm:ss");
			String datatime = datetimeFormat.format(date);

			length = (int) p.measureText(datatime);
			// Right-aligned with a 20 px margin; the baseline sits 56 px per trace below the view
			// top plus 65, so with 2 traces and a top of 0 it is at 177.
			canvas.drawText(datatime, w - length - 20, num * 56 + top, p);

			// The coordinate line is drawn only when getnBattery() returns 6.
			if (app.getnBattery() == 6) {
				if (mLocation == null) {
					// A Location with no fix reports 0.0 for both latitude and longitude.
					mLocation = new Location("");
				}
				String strLongitude = String.format("Lng:%.7f°",
						mLocation.getLongitude());
				String strLatitude = String.format("Lat:%.7f°",
						mLocation.getLatitude());
				String strgps = strLongitude + "  " + strLatitude;
				length = (int) p.measureText(strgps);

				// Drawn 50 px below the time line.
				canvas.drawText(strgps, w - length - 20, num * 56 + top + 50, p);
			}
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			return bmpTemp;
		} else// for stand picture
		{
			return src;
		}

	}

	public void ScreenShots(String name, int type) {
		View chartView = findViewById(R.id.chart);
		// Switching the cache off and on again discards any stale cache, so the capture shows the
		// chart as currently drawn.
		chartView.setDrawingCacheEnabled(false);
		boolean bCache = true;
		if (!chartView.isDrawingCacheEnabled()) {
			chartView.setDrawingCacheEnabled(true);
			bCache = false;
		}
		chartView.setDrawingCacheQuality(FrameLayout.DRAWING_CACHE_QUALITY_HIGH);
		// A copy is taken because the cache bitmap is released once the cache is switched off
		// below.
		Bitmap bitmap = Bitmap.createBitmap(chartView.getDrawingCache());
		chartView.setDrawingCacheEnabled(bCache);
		bitmap = expandBitmap(bitmap);
		File bitmapFile = new File(name);
		FileOutputStream bitmapWriter = null;
		try {
			bitmapWriter = new FileOutputStream(bitmapFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			// Colors are inverted only when saveInverseImage is false.
			if (!SWRChart.saveInverseImage) {
				bitmap = InvertColors(bitmap);
			}
			if (type == 1) {
				// PNG is lossless, so the quality value 90 applies to JPEG only.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, bitmapWriter);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bitmapWriter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SaveCableList(String name) {
		NArchive na = NArchive.createFile(name, false);
		na.open();
		// This header must stay in the shape LoadCableList expects: one '=' before the count, then
		// the count, then a newline.
		na.writeStringD("/*!!!DO NOT MODIFY!!!!*/\n[CableList] Version=1 CableCount="
				+ DTF.mCableList.size() + "\n");
		if (DTF.mCableList.size() > 0) {
			for (int i = 0; i < DTF.mCableList.size(); ++i) {
				na.writeStringD("CableName" + DTF.mCableList.get(i).getCableindex() + "="
						+ DTF.mCableList.get(i).getName() + "\n");
				
				na.writeStringD("Velocity" + DTF.mCableList.get(i).getCableindex() + "="
						+ DTF.mCableList.get(i).getVelocity() + "\n");
				
				na.writeStringD("CableLoss" + DTF.mCableList.get(i).getCableindex() + "="
						+ DTF.mCableList.get(i).getCableloss() + "\n");
				
				na.writeStringD("Frequency" + DTF.mCableList.get(i).getCableindex() + "="
						+ DTF.mCableList.get(i).getCableFre() + "\n");
			}
		}
		na.close();
	}

	public void LoadCableList(String name) {
		try {
			FileInputStream fin = new FileInputStream(name);
			int len = fin.available();
			byte[] buffer = new byte[len];
			fin.read(buffer);
			String res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
			// The first '=' in the file ends "Version", so after this cut the next '=' is the one
			// after CableCount; the header comment line must contain no '='.
			res = res.substring(res.indexOf('=') + 1);
			int num = Integer.valueOf(res.substring(res.indexOf("=") + 1,
					res.indexOf("\n")));
			res = res.substring(res.indexOf('\n') + 1);
			DTF.mCableList.clear();
			// Records are read by position, four lines each in the order name, velocity, loss,
			// frequency; the digits after each key are ignored and cables are renumbered from 1.
			for (int i = 0; i < num; ++i) {
				CableParameter ca = new CableParameter();
				ca.setCableindex(i + 1);
				// A value runs from the first '=' to the end of its line, so a name may itself
				// contain '='; every line, the last one included, must end in a newline or the
				// substring call throws.
				ca.setName(res.substring(res.indexOf("=") + 1,
						res.indexOf("\n")));
				res = res.substring(res.indexOf('\n') + 1);
				ca.setVelocity(Double.valueOf(res.substring(
						res.indexOf("=") + 1, res.indexOf("\n"))));
				res = res.substring(res.indexOf('\n') + 1);
				ca.setCableloss(Double.valueOf(res.substring(
						res.indexOf("=") + 1, res.indexOf("\n"))));
				res = res.substring(res.indexOf('\n') + 1);
				
				ca.setCableFre(Double.valueOf(res.substring(
						res.indexOf("=") + 1, res.indexOf("\n"))));
				res = res.substring(res.indexOf('\n') + 1);
				DTF.mCableList.add(ca);
			}
			if (CableDlg != null && CableDlg.isShowing()) {
				CableDlg.RefreshListView(CableDlg.getContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void InitCable() {
		File fDir = new File(sdcardPath + "/sitehawk/");
		if (!fDir.exists())
			fDir.mkdirs();
		File file = new File(sdcardPath + "/sitehawk/CableList.ini");
		if (file.exists() && file.length() > 0) {
			LoadCableList(sdcardPath + "/sitehawk/CableList.ini");
		} else {
			InitCableList();
		}

		// Also covers a missing file, an empty file, a count of 0 and a load that failed before
		// its first cable: the built-in table fills the list.
		if (DTF.mCableList.isEmpty()) {
			for (int i = 0; i < DTF.gCableList.length; ++i) {
				CableParameter cablep = new CableParameter();
				cablep.setCableindex(i + 1);
				cablep.setName(DTF.gCableList[i][0]);
				cablep.setVelocity(Double.valueOf(DTF.gCableList[i][1]));
				cablep.setCableloss(Double.valueOf(DTF.gCableList[i][2]));
				cablep.setCableFre(Double.valueOf(DTF.gCableList[i][3]));
				DTF.mCableList.add(cablep);
			}
		}
	}

	public static void InitCableList() {
		LogUtil.d("swrtester", "InitCableList");
		// This writes CableListBak.ini, not CableList.ini, so InitCable still finds no
		// CableList.ini on the next start.
		NArchive na = NArchive.createFile(sdcardPath
				+ "/sitehawk/CableListBak.ini", false);
		na.open();
		na.writeStringD("/*本文件可以手动修改下面的电缆列表，但是在修改时参数列表需要严格按照对应的格式，在等号后面不能有空格*/\n[CableList] Version=1 CableCount="
				+ DTF.gCableList.length + "\n");
		for (int i = 0; i < DTF.gCableList.length; ++i) {
			// Keys here are numbered from 0, while SaveCableList uses the 1-based cable index; the
			// loader ignores the number, so both read back the same.
			na.writeStringD("CableName" + i + "=" + DTF.gCableList[i][0]
					+ "\n");
			
			na.writeStringD("Velocity" + i + "=" + DTF.gCableList[i][1]
					+ "\n");
			
			na.writeStringD("CableLoss" + i + "=" + DTF.gCableList[i][2]
					+ "\n");
			
			na.writeStringD("Frequency" + i + "=" + DTF.gCableList[i][3]
					+ "\n");
		}
		na.close();
	}

	public void writeFiles(String name, String content) {
		try {
			// MODE_PRIVATE replaces any existing file of this name in the app's private storage.
			FileOutputStream fos = openFileOutput(name, Context.MODE_PRIVATE);
			// getBytes() uses the platform default charset, and readFiles decodes with the same
			// default.
			fos.write(content.getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Returns null if the file cannot be opened or read.
	public String readFiles(String filename) {
		String content = null;
		try {
			FileInputStream fis = openFileInput(filename);
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while (true) {
				int len = fis.read(buffer);
				if (len == -1)
					break;
				baos.write(buffer, 0, len);
			}
			content = baos.toString();
			fis.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	public void SaveXML(String filename) {
		File file = new File(filename);
		try {
			FileOutputStream outputStream = new FileOutputStream(file);
			try {
				createXMLFile(outputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	// The caller owns the stream; this method flushes it but does not close it.
	public void createXMLFile(OutputStream os) throws IOException {
		Document document = DocumentHelper.createDocument();

		Element root = DocumentHelper.createElement("SiteHawkFile");
		document.setRootElement(root);
		root.addAttribute("version", "1");

		Element DeviceInfo = root.addElement("DeviceInformation");
		Element model = DeviceInfo.addElement("model");
		// A type with no matching branch leaves the model element empty.
		if (type == 90) {
			model.setText("SK-9000");
		} else if (type == 60) {
			model.setText("SK-6000");
		} else if (type == 45) {
			model.setText("SK-4500");
		} else if (type == 40) {
			model.setText("SK-4000");
		} else if (type == 10) {
			model.setText("SK-1000");
		} else if (type == 6) {
			model.setText("T9510-600");
		} else if (type == 2) {
			model.setText("SK-200");
		}
		Element serialnumber = DeviceInfo.addElement("serialnumber");
		String strEsn=app.getStrEsn();
		serialnumber.setText(strEsn);
		Element appversion = DeviceInfo.addElement("appversion");
		appversion.setText(versionName);

		Element MeasurementConfig = root
				.addElement("MeasurementConfiguration");
		Element dateTime = MeasurementConfig.addElement("DateTime");
		dateTime.setText(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").format(new Date()));
		Element Location = MeasurementConfig.addElement("Location");
		Element locationName = Location.addElement("LocationName");
		locationName.setText("NULL".equals(SWRChart.mSiteName) ? "" : SWRChart.mSiteName);
		Element latitude = Location.addElement("Latitude");
		latitude.setText(String.format("%.7f", mLocation.getLatitude()));
		Element longitude = Location.addElement("Longitude");
		longitude.setText(String.format("%.7f", mLocation.getLongitude()));
		Element calibration = MeasurementConfig.addElement("Calibration");
		if (SWRChart.datactrl.bCalCorrect) {
			calibration.setText("true");
		} else {
			calibration.setText("false");
		}
		Element Frequency = MeasurementConfig.addElement("Frequency");
		Element start = Frequency.addElement("Start");
		start.setText("" + GetStartFreq());
		Element stop = Frequency.addElement("Stop");
		stop.setText("" + GetStopFreq());
		Element ifbw = MeasurementConfig.addElement("IFBW");
		ifbw.setText(ScanParams.IFBW_Type.getStringValue(SWRChart.scanparams.ifbw));
		Element points = MeasurementConfig.addElement("Points");
		points.setText("" + GetPoints());
		Element DTFConfiguration = MeasurementConfig
				.addElement("DTFConfiguration");
		Element Cable = DTFConfiguration.addElement("Cable");
		Element typename = Cable.addElement("Typename");
		typename.setText("" + SWRChart.dtfparams.cablename);
		Element distanceUnit = Cable.addElement("DistanceUnit");
		distanceUnit.setText("METER");
		Element loss = Cable.addElement("Loss");
		loss.setText("" + SWRChart.dtfparams.cable_loss);
		Element velocity = Cable.addElement("Velocity");
		velocity.setText("" + SWRChart.dtfparams.velocity);

		Element Distance = DTFConfiguration.addElement("Distance");
		Element distanceUnit1 = Distance.addElement("DistanceUnit");
		Element startD = Distance.addElement("Start");
		Element stopD = Distance.addElement("Stop");

		switch (SWRChart.dtfparams.unit) {
		case DTF_T:
			distanceUnit1.setText("TIME");
			startD.setText(""
					+ DTF.RoundDouble(SWRChart.dtfparams.unitset[0].start, 2));
			stopD.setText(""
					+ DTF.RoundDouble(SWRChart.dtfparams.unitset[0].stop, 2));
			break;
		case DTF_M:
			distanceUnit1.setText("METER");
			startD.setText(""
					+ DTF.RoundDouble(SWRChart.dtfparams.unitset[1].start, 2));
			stopD.setText(""
					+ DTF.RoundDouble(SWRChart.dtfparams.unitset[1].stop, 2));
			break;
		case DTF_FT:
			distanceUnit1.setText("FOOT");
			startD.setText(""
					+ DTF.RoundDouble(SWRChart.dtfparams.unitset[2].start, 2));
			stopD.setText(""
					+ DTF.RoundDouble(SWRChart.dtfparams.unitset[2].stop, 2));
			break;
		default:
			// An unknown unit falls back to the meter settings in unitset[1].
			distanceUnit1.setText("METER");
			startD.setText(""
					+ DTF.RoundDouble(SWRChart.dtfparams.unitset[1].start, 2));
			stopD.setText(""
					+ DTF.RoundDouble(SWRChart.dtfparams.unitset[1].stop, 2));
			break;
		}

		Element windowType = DTFConfiguration.addElement("WindowType");
		// winparam is expected to be 0, 6 or 12; any other value is saved as NORMAL.
		switch (SWRChart.dtfparams.winparam) {
		case 0: // minimum
			windowType.setText("MININUM");
			break;
		case 6: // normal
			windowType.setText("NORMAL");
			break;
		case 12: // maximum
			windowType.setText("MAXINUM");
			break;
		default:
			windowType.setText("NORMAL");
			break;
		}

		Element DataMath = MeasurementConfig.addElement("DataMath");
		Element state = DataMath.addElement("State");
		if (SWRChart.datactrl.bDataMath) {
			state.setText("true");
			Element function = DataMath.addElement("Function");
			// Any DataMath constant beyond the first four is saved as ADDTRACT.
			switch (SWRChart.datactrl.datamath) {
			case DATA_MEM_ADD:
				function.setText("ADDTRACT");
				break;
			case DATA_MEM_SUB:
				function.setText("SUBTRACT");
				break;
			case DATA_MEM_MUL:
				function.setText("MULTRACT");
				break;
			case DATA_MEM_DIV:
				function.setText("DIVTRACT");
				break;
			default:
				function.setText("ADDTRACT");
				break;
			}

			Element MemoryData = DataMath.addElement("MemoryData");
			// mathDataSaved and measFreqs must hold at least GetPoints() entries, or this loop
			// throws.
			for (int i = 0; i < GetPoints(); i++) {
				Element DataItem = MemoryData.addElement("DataItem");
				Element freq = DataItem.addElement("Freq");
				freq.setText("" + chart.measFreqs[i]);
				Element real = DataItem.addElement("Real");
				real.setText("" + SWRChart.datactrl.mathDataSaved[i][0]);
				Element imag = DataItem.addElement("Imag");
				imag.setText("" + SWRChart.datactrl.mathDataSaved[i][1]);
			}
		} else {
			state.setText("false");
		}

		Element MeasurementData = root.addElement("MeasurementData");
		for (int i = 0; i < SWRChart.trace_count; ++i) {
			Element Trace = MeasurementData.addElement("Trace");
			Trace.addAttribute("id", "" + (i + 1));
			Element traceType = Trace.addElement("TraceType");
			// Any style beyond the first five is saved as S11-RL.
			switch (SWRChart.traces[i].style) {
			case SWR:
				traceType.setText("S11-SWR");
				break;
			case RETURN_LOSS:
				traceType.setText("S11-RL");
				break;
			case CABLE_LOSS:
				traceType.setText("S11-CL");
				break;
			case DTF_SWR:
				traceType.setText("S11-DSWR");
				break;
			case DTF_RETURN_LOSS:
				traceType.setText("S11-DRL");
				break;
			default:
				traceType.setText("S11-RL");
				break;
			}

			Element DisplayConfig = Trace.addElement("DisplayConfiguration");
			Element Scale = DisplayConfig.addElement("Scale");
			Element top = Scale.addElement("top");
			top.setText("" + SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()]);
			Element bottom = Scale.addElement("bottom");
			bottom.setText("" + SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()]);
			Element limit = DisplayConfig.addElement("limit");
			Element limitType = limit.addElement("LimitType");
			limitType.setText(SWRChart.traces[i].limit.bMax ? "MAX" : "MIN");
			Element value = limit.addElement("value");
			value.setText("" + (SWRChart.traces[i].limit.bMax ? SWRChart.traces[i].limit.max : SWRChart.traces[i].limit.min));
			Element failflag = limit.addElement("failflag");
			failflag.setText("" + SWRChart.traces[i].limit.result);

			Element markerlist = DisplayConfig.addElement("markerlist");
			Element delta = markerlist.addElement("delta");
			delta.setText("true");

			for (int j = 0; j < SWRChart.traces[i].markers.GetMarkerCount(); j++) {
				Element markeritem = markerlist.addElement("markeritem");
				markeritem.addAttribute("id", "" + (j + 1));
				Element state1 = markeritem.addElement("state");
				state1.setText("true");
				Element position = markeritem.addElement("position");
				position.setText("" + SWRChart.traces[i].markers.GetMarkerAt(j).freq);
			}

		}

		Element Rawdata = MeasurementData.addElement("Rawdata");
		for (int i = 0; i < GetPoints(); i++) {
			Element DataItem = Rawdata.addElement("DataItem");
			Element freq = DataItem.addElement("Freq");
			freq.setText("" + chart.measFreqs[i]);
			Element real = DataItem.addElement("Real");
			// measData holds interleaved pairs: point i has its real part at 2i and its imaginary
			// part at 2i+1, so point 3 uses indexes 6 and 7.
			real.setText("" + chart.measData[i * 2]);
			Element imag = DataItem.addElement("Imag");
			imag.setText("" + chart.measData[i * 2 + 1]);
		}

		// Indents with two spaces and puts each element on its own line.
		OutputFormat format = new OutputFormat("  ", true);

		XMLWriter xmlWriter = new XMLWriter(os, format);
		xmlWriter.write(document);
		// the writer buffers its output; push it to the stream
		xmlWriter.flush();
	}
	// ShowMoreMenu reads this when building the menu and again on every click, so it must be
	// assigned before the menu opens.
	private static SiteHawkApplication app;

	/* whether the spectrum menu item is shown */
	public static boolean bSpectrum = false;

	/* on item click file action */
	public void ShowFileAction( View v) {
		final QuickAction3D qa = new QuickAction3D(this, 1, false);
		ActionItem3D item;

		// Item positions 0 to 12 are fixed here. The click handler and GetActionListTitleView(1),
		// (2), (9) and (10) rely on this order.
		if ( SWRChart.swrFile.saveType == SWRFile.SaveType.ST_STATUS_AND_CAL)
			item = new ActionItem3D( 0, act.getString(R.string.MainActivity_STR_236).toString(), R.drawable.chooser1, ActionItem3D.ActionItemType.AIT_CHOOSER);
		else
			item = new ActionItem3D( 0, act.getString(R.string.MainActivity_STR_237).toString(), R.drawable.chooser2, ActionItem3D.ActionItemType.AIT_CHOOSER);
		item.setSticky(true);
		qa.addActionItem(item);

		if ( SWRChart.swrFile.saveType == SWRFile.SaveType.ST_STATUS)
			item = new ActionItem3D( 1, act.getString(R.string.MainActivity_STR_238).toString(), R.drawable.save);
		else
			item = new ActionItem3D( 1, act.getString( R.string.MainActivity_STR_238_1).toString(), R.drawable.save);
		item.setSticky(true);
		qa.addActionItem(item);

		if ( SWRChart.swrFile.saveType == SWRFile.SaveType.ST_STATUS)
			item = new ActionItem3D( 2, act.getString(R.string.MainActivity_STR_239).toString(), R.drawable.load);
		else
			item = new ActionItem3D( 2, act.getString(R.string.MainActivity_STR_239_1).toString(), R.drawable.load);
		item.setSticky(true);
		qa.addActionItem(item);

		// The s1pType ordinal indexes the s1p_type array, so the array needs one entry per enum
		// constant, in declaration order.
		item = new ActionItem3D( 3, act.getString(R.string.MainActivity_STR_241).toString() + " " +
									getResources().getStringArray(R.array.s1p_type)[ SWRChart.swrFile.s1pType.ordinal()],
								R.drawable.valueedit, ActionItem3D.ActionItemType.AIT_VALUE);
		item.setSticky(true);
		qa.addActionItem(item);

		item = new ActionItem3D( 4, act.getString(R.string.MainActivity_STR_242).toString(), R.drawable.save);
		item.setSticky(true);
		qa.addActionItem(item);

		item = new ActionItem3D( 5, act.getString(R.string.MainActivity_STR_243).toString(), R.drawable.save);
		item.setSticky(true);
		qa.addActionItem(item);

		item = new ActionItem3D( 6, act.getString(R.string.MainActivity_STR_244).toString(), R.drawable.save);
		item.setSticky(true);
		qa.addActionItem(item);

		item = new ActionItem3D( 7, act.getString(R.string.MainActivity_STR_245).toString(), R.drawable.save);
		item.setSticky(true);
		qa.addActionItem(item);

		item = new ActionItem3D( 8, act.getString(R.string.MainActivity_STR_246).toString(), R.drawable.save);
		item.setSticky(true);
		qa.addActionItem(item);

		if ( SWRChart.saveInverseImage)
			item = new ActionItem3D( 9, act.getString(R.string.SaveInvertImageON).toString(), R.drawable.switchon, ActionItem3D.ActionItemType.AIT_SWITCH);
		else
			item = new ActionItem3D( 9, act.getString(R.string.SaveInvertImageOFF).toString(), R.drawable.switchoff, ActionItem3D.ActionItemType.AIT_SWITCH);
		item.setSticky(true);
		qa.addActionItem(item);

		if ( SWRChart.siteName)
			item = new ActionItem3D( 10, act.getString(R.string.SiteNameON).toString(), R.drawable.switchon, ActionItem3D.ActionItemType.AIT_SWITCH);
		else
			item = new ActionItem3D( 10, act.getString(R.string.SiteNameOFF).toString(), R.drawable.switchoff, ActionItem3D.ActionItemType.AIT_SWITCH);
		item.setSticky(true);
		qa.addActionItem(item);

		item = new ActionItem3D( 11, act.getString(R.string.DeleteUserFile).toString(), R.drawable.delmarker);
		item.setSticky(true);
		qa.addActionItem(item);

		item = new ActionItem3D( 12, act.getString(R.string.MainActivity_STR_247).toString(), R.drawable.save);
		item.setSticky(true);
		qa.addActionItem(item);

		qa.setOnWinShownListener( new QuickAction3D.OnWinShownListener() {
			@Override
			public void onShown(QuickAction3D source) {
				TextView sp = (TextView)source.getRootView().findViewById(R.id.tvSeperator1);
				sp.setVisibility(View.VISIBLE);
				ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)sp.getLayoutParams();
				// The separator spans the popup with 4 px on each side (width minus 8, left margin
				// 4). It sits 15 px below the bottom of item 2, splitting the save/load pair from
				// the export items.
				param.width = source.getRootView().getWidth() - 8;
				param.leftMargin = 4;
				int[] loc = new int[2];
				source.GetActionListTitleView( 2).getLocationInWindow( loc);
				param.topMargin = loc[1] + source.GetActionListTitleView( 2).getHeight() + 15;
			}
		});

		qa.setOnActionItemClickListener( new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				// The dialog stays null for switch toggles, the s1p type submenu and the delete
				// screen, and only a built dialog is shown.
				FileDialog dlg = null;
				switch( pos) {
				// This flips between the two save types and retitles items 1 and 2 (save and load)
				// so their labels match the new format.
				case 0:			// change load and save file format
					if ( SWRChart.swrFile.saveType == SWRFile.SaveType.ST_STATUS) {
						SWRChart.swrFile.saveType = SWRFile.SaveType.ST_STATUS_AND_CAL;
						source.getActionItem(pos).setIcon( R.drawable.chooser1);
						source.getActionItem(pos).GetTvTitle().setText( act.getString( R.string.MainActivity_STR_236).toString());
						source.GetActionListTitleView( 1).setText( act.getString(R.string.MainActivity_STR_238_1).toString());
						source.GetActionListTitleView( 2).setText( act.getString(R.string.MainActivity_STR_239_1).toString());
					} else {
						SWRChart.swrFile.saveType = SWRFile.SaveType.ST_STATUS;
						source.getActionItem(pos).setIcon( R.drawable.chooser2);
						source.getActionItem(pos).GetTvTitle().setText( act.getString( R.string.MainActivity_STR_237).toString());
						source.GetActionListTitleView( 1).setText( act.getString(R.string.MainActivity_STR_238).toString());
						source.GetActionListTitleView( 2).setText( act.getString(R.string.MainActivity_STR_239).toString());
					}
					QuickAction3D.HighLightEditValue( source.getActionItem(pos).GetTvTitle(), true);
					QuickAction3D.HighLightEditValue( source.GetActionListTitleView( 1), true);
					QuickAction3D.HighLightEditValue( source.GetActionListTitleView( 2), true);
					break;

				case 1:
					// The extension follows the current save type: .sta for ST_STATUS, .cst
					// otherwise. The third argument is true here (save item) and false in case 2
					// (load item).
					if ( SWRChart.swrFile.saveType == SWRFile.SaveType.ST_STATUS)
						dlg = new FileDialog( act, ".sta", true);
					else
						dlg = new FileDialog( act, ".cst", true);
					break;

				case 2:
					if ( SWRChart.swrFile.saveType == SWRFile.SaveType.ST_STATUS)
						dlg = new FileDialog( act, ".sta", false);
					else
						dlg = new FileDialog( act, ".cst", false);
					break;

				case 3:				// show s1p type action
					ShowS1pTypeAction( source.getActionItem(pos).GetTvTitle());
					break;

				case 4:
					dlg = new FileDialog( act, ".s1p", true);
					break;

				case 5:
					dlg = new FileDialog( act, ".csv", true);
					break;

				case 6:
					dlg = new FileDialog( act, ".png", true);
					break;

				case 7:
					dlg = new FileDialog( act, ".jpeg", true);
					break;

				case 8:
					dlg = new FileDialog(act, ".XML", true);
					break;

				case 9:				// change invert save image
					if ( SWRChart.saveInverseImage) {
						SWRChart.saveInverseImage = false;
						source.getActionItem(pos).setIcon( R.drawable.switchoff);
						source.getActionItem(pos).setTitle( act.getString( R.string.SaveInvertImageOFF).toString());
						QuickAction3D.HighLightEditValue(source.GetActionListTitleView( 9), true);
					} else {
						SWRChart.saveInverseImage = true;
						source.getActionItem(pos).setIcon( R.drawable.switchon);
						source.getActionItem(pos).setTitle( act.getString( R.string.SaveInvertImageON).toString());
						QuickAction3D.HighLightEditValue(source.GetActionListTitleView( 9), true);
					}
					break;

				case 10:			// change site name
					if ( SWRChart.siteName == true) {
						SWRChart.siteName = false;
						source.getActionItem(pos).setIcon( R.drawable.switchoff);
						source.getActionItem(pos).setTitle( act.getString( R.string.SiteNameOFF).toString());
						QuickAction3D.HighLightEditValue(source.GetActionListTitleView( 10), true);
					} else {
						SWRChart.siteName = true;
						source.getActionItem(pos).setIcon( R.drawable.switchon);
						source.getActionItem(pos).setTitle( act.getString( R.string.SiteNameON).toString());
						QuickAction3D.HighLightEditValue(source.GetActionListTitleView( 10), true);
					}
					break;

				case 11:
					Intent deleteintent = new Intent(MainActivity.this, FileTypeDlg.class);
					startActivity(deleteintent);
					break;

				case 12:
					dlg = new FileDialog( act);
					break;
				}

				if ( dlg != null)
					dlg.show();
			}
		});

		qa.show( v, false);
	}

	/* right more menu item action */
	public void ShowMoreMenu(View v) {
		final QuickAction3D qa = new QuickAction3D(this, 0);
		ActionItem3D item;
		// Each item's id comes from this counter in add order. The click handler therefore
		// switches on position, so any reordering above must be mirrored in both switches below.
		int index = 0;

		/* if it is connect bluetooth, then add location */
		if ( app.isbBluetooth()) {
			item = new ActionItem3D( index++, R.drawable.map);
			item.setSticky(true);
			qa.addActionItem(item);
		}

		// Language 0 selects the icons with Chinese text, and any other value selects the English
		// set. The spectrum menu uses the same test for its labels.
		if ( SWRChart.language == 0) {
			/* insert menu item icon to current view */
			if ( bSpectrum) {
				item = new ActionItem3D( index++, R.drawable.pinpu);
				item.setSticky(true);
				qa.addActionItem(item);
			}

			item = new ActionItem3D( index++, R.drawable.datactrl_zn);
			item.setSticky(true);
			qa.addActionItem(item);

			item = new ActionItem3D( index++, R.drawable.config_zn);
			item.setSticky(true);
			qa.addActionItem(item);

			// Reset and camera are the only items in this menu not marked sticky.
			item = new ActionItem3D( index++, R.drawable.reset_zn);
			qa.addActionItem(item);

			item = new ActionItem3D( index++, R.drawable.save_load_zn);
			item.setSticky(true);
			qa.addActionItem(item);

			item = new ActionItem3D( index++, R.drawable.camera_zn);
			qa.addActionItem(item);

			item = new ActionItem3D( index++, R.drawable.system_zn);
			item.setSticky(true);
			qa.addActionItem(item);
		} else {
			/* insert menu item icon to current view */
			if ( bSpectrum) {
				item = new ActionItem3D( index++, R.drawable.pinpu_eg);
				item.setSticky(true);
				qa.addActionItem(item);
			}

			item = new ActionItem3D( index++, R.drawable.datactrl);
			item.setSticky(true);
			qa.addActionItem(item);

			item = new ActionItem3D( index++, R.drawable.config);
			item.setSticky(true);
			qa.addActionItem(item);

			item = new ActionItem3D( index++, R.drawable.reset);
			qa.addActionItem(item);

			item = new ActionItem3D( index++, R.drawable.save_load);
			item.setSticky(true);
			qa.addActionItem(item);

			item = new ActionItem3D( index++, R.drawable.camera);
			qa.addActionItem(item);

			item = new ActionItem3D( index++, R.drawable.system);
			item.setSticky(true);
			qa.addActionItem(item);
		}

		qa.setOnActionItemClickListener( new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				/* neither location nor spectrum item is shown: positions start at the data item */
				if ( !app.isbBluetooth() && !bSpectrum) {
					switch( pos) {
					default:
						break;
					case 0:
						ShowDataAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
						break;

					case 1:
						ShowScanParamsAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
						break;

					case 2:
						SureReSet();
						break;

					case 3:
						ShowFileAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
						break;

					case 4:
						// The file name is a 14-digit timestamp down to the second, so two
						// captures in the same second get the same path.
						String path = sdcardPath + "/sitehawk/";
						Date date = new Date();
						SimpleDateFormat d = new SimpleDateFormat( "yyyyMMddHHmmss");
						SavePic( path + d.format(date) + ".png", 1);

						// The toast shows a user-facing folder label, not sdcardPath. It reuses
						// the same Date, so the name shown matches the file written.
						String strpath = "Internal storage/sitehawk/";
						Toast.makeText( act, strpath + d.format(date) + ".png", Toast.LENGTH_LONG).show();
						break;

					case 5:
						ShowSystemAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
						break;
					}
				} else {
					/* with both location and spectrum shown, spectrum is position 1 and each later item
					   sits one place further on */
					boolean both = app.isbBluetooth() && bSpectrum;
					if ( both && pos == 1) {
						ShowFreqSpecAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
						return;
					}
					/* get user click position */
					switch( both && pos > 1 ? pos - 1 : pos) {
					default:
						break;
					// Position 0 opens the location action when Bluetooth is connected, and
					// otherwise the spectrum action.
					case 0:

						/* show bluetooth item */
						if ( app.isbBluetooth()) {
							ShowLocationAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
							break;
						}

						/* show spectrum action */
						if ( bSpectrum)
							ShowFreqSpecAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
						break;

					case 1:
						ShowDataAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
						break;

					case 2:
						ShowScanParamsAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
						break;

					case 3:
						SureReSet();
						break;

					case 4:
						ShowFileAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
						break;

					case 5:
						String path = sdcardPath + "/sitehawk/";
						Date date = new Date();
						SimpleDateFormat d = new SimpleDateFormat( "yyyyMMddHHmmss");
						SavePic( path + d.format(date) + ".png", 1);

						String strpath = "Internal storage/sitehawk/";
						Toast.makeText( act, strpath + d.format(date) + ".png", Toast.LENGTH_LONG).show();
						break;

					case 6:
						ShowSystemAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
						break;
					}
				}
			}
		});

		// This keeps a reference to the most recently opened more menu.
		qaback = qa;
		qa.show( v, false);
	}

	/* spectrum menu item action  */
	public void ShowFreqSpecAction( View v) {
		final QuickAction3D qa = new QuickAction3D(this, 1, false);

		// Both label arrays must have the same length and order. Each index is the action id
		// stored in SpectrumValue.
		String[] ZH = { "清除书写", "最大保持值", "最小保持值", "平均值"};
		String[] EG = { "Clear write", "Max hold", "Min hold", "AverageValue"};
		int selectedID = SpectrumValue.getInstance().getID();
		ActionItem3D item = null;

		if ( SWRChart.language == 0) {
			for ( int i = 0; i < ZH.length; i++ ) {
				// This marks the current spectrum mode. If the stored id is outside 0 to 3, no
				// item is marked.
				if ( i == selectedID)
					item = new ActionItem3D( i, ZH[i], R.drawable.itemsel);
				else
					item = new ActionItem3D( i, ZH[i], R.drawable.item);
				qa.addActionItem(item);
			}
		} else {
			for ( int i = 0; i < EG.length; i++ ) {
				if ( i == selectedID)
					item = new ActionItem3D( i, EG[i], R.drawable.itemsel);
				else
					item = new ActionItem3D( i, EG[i], R.drawable.item);
				qa.addActionItem(item);
			}
		}

		qa.setOnActionItemClickListener( new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				// The action id equals the array index, so it maps directly to the spectrum mode.
				SpectrumValue.getInstance().setID( actionId);
			}
		});

		qa.show( v, false);
	}
	// The About dialog shows 100 until a battery update replaces it.
	private static int batteryLevel = 100;

    public void ShowSystemAction(View v) 
    {
		QuickAction3D qa = new QuickAction3D(this,0);         
		
		if(SWRChart.language == 0)     //中文
		{
			ActionItem3D item = new ActionItem3D(0,R.drawable.syssetting_zn);
			qa.addActionItem(item);
			ActionItem3D item3  = new ActionItem3D(1,R.drawable.exit_zn);	 
			qa.addActionItem(item3);		
		}
		else
		{
			ActionItem3D item = new ActionItem3D(0,R.drawable.syssetting);
			qa.addActionItem(item);
			ActionItem3D item3  = new ActionItem3D(1,R.drawable.exit);	 
			qa.addActionItem(item3);				
		}
	 
		
		// This test must stay identical to the one in the click listener below. With it true,
		// there are four items and About sits at position 3. Otherwise there are three and About
		// sits at position 2.
		if( app.getnYear()==4006 &&iFreq[1] == 4500)
		{	
			ActionItem3D item1  = new ActionItem3D(2,R.drawable.update);
			qa.addActionItem(item1);				
			ActionItem3D item2  = new ActionItem3D(3,R.drawable.about);
			qa.addActionItem(item2);	            
		} 
		else
		{
			ActionItem3D item1 = new ActionItem3D(2,R.drawable.about);
			qa.addActionItem(item1);				
		}
			
		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) 
			{
				// Positions are dispatched by the same test used to build the menu. If the two
				// drift apart, a tap on About runs Upgrade, or it falls through to default.
				if( app.getnYear()==4006 && iFreq[1] == 4500)
				{
					switch (pos) 
					{
					case 0: //系统设置		 
						Dialog dialog = new SystemDialog(act);
						dialog.show();
						break;  
					case 1: //退出
						SureExit();
						break;				
				    case 2:// 升级
					     sureUpgrade();
					     break;				
					case 3: // 关于
						showAbout();
						break;						
					default:
						break;
					}
				} 
				else
				{
					switch (pos) 
					{
					case 0: //系统设置												
						Dialog dialog = new SystemDialog(act);
					    dialog.show();					
						break;		
					case 1: //退出
						SureExit();
						break;				
					case 2: // 关于
						showAbout();
						break;						
					default:
						break;
					}
				}
			}
		});		
		
		qa.show(v,false);
	}
	
	    private void showAbout()
	    {
			String strEsn = app.getStrEsn();
			
			View v = LayoutInflater.from(act).inflate(R.layout.about, null);
			
			TextView vVersion = (TextView) v.findViewById(R.id.softVersion);
			
			TextView vName =  (TextView) v.findViewById(R.id.textAppname);
			vName.setText(app.getStrLabel()+"\nCable and Antenna Analyzer");
									
			// When versionName is empty, the version text keeps whatever the layout holds.
			if(!versionName.isEmpty())
			   vVersion.setText(act.getString(R.string.Version)+" "+versionName);
			
			TextView vEsn = (TextView) v.findViewById(R.id.viewEsn);
			vEsn.setText(act.getString(R.string.Esn)+" "+strEsn);
					
			TextView vBatteryLevel = (TextView) v.findViewById(R.id.textBattryLevel);
		    vBatteryLevel.setText(""+batteryLevel);
			
			AlertDialog.Builder alertDlg = new AlertDialog.Builder(act)
		    .setView(v)		
			.setNegativeButton(act.getString(R.string.MainActivity_STR_255).toString(),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();										
						}
					}
			);
			alertDlg.create();
			alertDlg.show();			
	    }
	    
		//蓝牙
	    public void ShowLocationAction(View v) 
	    {
			QuickAction3D qa = new QuickAction3D(this,1,false);	    	
			ActionItem3D item;
			
			 // The state is re-read each time the menu opens, since Bluetooth may have been
			 // switched outside this activity.
			 isBTOpen = mBtAdapter.isEnabled();
			 if(isBTOpen)
			 {
				item = new ActionItem3D(0,act.getString(R.string.BluetoothON).toString(),R.drawable.switchon, ActionItem3D.ActionItemType.AIT_SWITCH);
			 }
			 else
			 {
			   item = new ActionItem3D(0,act.getString(R.string.BluetoothOFF).toString(),R.drawable.switchoff, ActionItem3D.ActionItemType.AIT_SWITCH); 	 
			 }
			item.setSticky(true);  
			qa.addActionItem(item);
			qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
				@Override
				public void onItemClick(QuickAction3D source, int pos, int actionId) 
				{
					switch (pos)
					{
					case 0: //蓝芽开关		
					    isBTOpen = mBtAdapter.isEnabled();
					    if(isBTOpen)
					    {
						 isBTOpen = false;
						 StopBtService();
						 CloseBt();
						 source.getActionItem(pos).setIcon(R.drawable.switchoff);
						 source.getActionItem(pos).setTitle(act.getString(R.string.BluetoothOFF).toString());	
						 QuickAction3D.HighLightEditValue(source.GetActionListTitleView(0),true);						 
					    }
					    else
					    {
						  // isBTOpen follows the requested state instead of being read back,
						  // because enable() has not finished yet when this runs.
						  isBTOpen = true;
						  OpenBt();
						  // start the Bluetooth service a little later
						  Message msg = Message.obtain();
				          msg.what = HandlerCmd.REFRESH_BTSERVICE;
				          mHandler.sendMessageDelayed(msg, 5000);	
				          source.getActionItem(pos).setIcon(R.drawable.switchon);
						  source.getActionItem(pos).setTitle(act.getString(R.string.BluetoothON).toString());	
						  QuickAction3D.HighLightEditValue(source.GetActionListTitleView(0),true);
					    }			    
						break;		
					default:
						break;
					}					
				}

			});
			qa.show(v,false);
	    }
	    private void OpenBt()
	    {
	    	isBTOpen = mBtAdapter.isEnabled();
	    	if (!isBTOpen)
			{
				boolean open = mBtAdapter.enable();
				if (open)
				{
					Toast.makeText(mContext, R.string.bt_opend, Toast.LENGTH_SHORT).show();
			         String name= mBtAdapter.getName();
			         final String skName = "SK-ESN:"+app.getStrEsn();
			         Log.d("sitehawk", "name = "+name+"/ skName = "+skName);
			         try {
			        	 // The rename is skipped when the adapter already carries this name. It runs ten
			        	 // seconds later, once the adapter is on, without holding up the UI thread.
			        	 if (!name.equals(skName)) {
			        		 mHandler.postDelayed(new Runnable() {
			        			 public void run() {
			        				 mBtAdapter.setName(skName);
			        			 }
			        		 }, 10 * 1000);
			        	 }
			         } catch (Exception e) {
			        	 e.printStackTrace();
			         }
			         
					//Ask the user to make the device discoverable
					Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
					// Request code 1 is handled in onActivityResult, which renames the adapter
					// only if the user accepts discoverability.
					startActivityForResult(intent, 1);
				}
				else
				  Toast.makeText(mContext, R.string.bt_opend_fail, Toast.LENGTH_SHORT).show();
			}	    	
	    }
	    @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			switch (requestCode) {
			case 1: //REQUEST_DISCOVERABLE_BT
				if (resultCode == RESULT_OK)
					mBtAdapter.setName("ESN: "+app.getStrEsn());
				break;
			default:
				break;
			}

		}
	    
	    private void CloseBt()
	    {
	    	isBTOpen = mBtAdapter.isEnabled();
	    	if (isBTOpen) 
			{
				boolean close = mBtAdapter.disable();
				if (close)
				{
					Toast.makeText(mContext, R.string.bt_closed, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(mContext, R.string.bt_close_fail, Toast.LENGTH_SHORT).show();					
				}				
			}		
	    }
	    
	    private void StartBtService() 
	    {	
			//open the server thread to create the server socket object		   	
		    if (startServerThread == null) 
		    {
				startServerThread = new serverThread();
				startServerThread.start();
		    }
	    }
	      
	    private void StopBtService() 
	    {
		    //close server socket object
		    shutdownServer();
	    }
	    
	    
	    private void shutdownServer() 
	    {
		    // Teardown runs on a separate thread, so closing the sockets does not hold up the
		    // caller. Each field is nulled after it is stopped, so later null checks treat the
		    // service as stopped.
		    new Thread() 
		    {
				public void run() 
				{
					if (startServerThread != null) 
					{					
						startServerThread.interrupt();
						startServerThread = null;
					}
					if (mreadThread != null) 
					{
						mreadThread.interrupt();
						mreadThread = null;
					}
					try 
					{
						if (socket != null) 
						{
							socket.close();
							socket = null;
						}
						if (mserverSocket != null) 
						{
							mserverSocket.close();
							mserverSocket = null;
						}
					} 
					catch (Exception e) 
					{
					}
				}
			}.start();
		}  
	    
	    
	    @Override
		public boolean onOptionsItemSelected(MenuItem item) 
	    { 		
		   String title = null;
		   boolean handled= true;
		   // Menu entries are matched by their displayed, localized titles. Each branch compares
		   // against the same string resource that labels the item.
		   title = (String) item.getTitle();
		   if (title.equals(act.getString(R.string.MainActivity_STR_256).toString()))
		   {
			  ShowDTFAction(findViewById(R.id.item9)); 
		   }
		   else if(title.equals(act.getString(R.string.MainActivity_STR_257).toString())) 		   
		   {	 
			   ShowMarkerAction(findViewById(R.id.item6));
		   }
		   else if (title.equals(act.getString(R.string.MainActivity_STR_258).toString())) 
		   {	   	
			   // No scale menu is offered while the selected trace is drawn as a Smith chart.
			   if(SWRChart.traces[SWRChart.traceSelected].style != Trace.TraceStyle.SMITH)
				ShowScaleAction(findViewById(R.id.item7));
		   }
		   else if (title.equals(act.getString(R.string.MainActivity_STR_259).toString()))  //校准
		   {
				
				if(bSpectrum)
				{
				 Toast.makeText(act, act.getResources().getString(R.string.SpectrumTip2), Toast.LENGTH_LONG).show();
				}
				else if(SWRChart.calibration.bCalOpenStart ||SWRChart.calibration.bCalShortStart ||
						SWRChart.calibration.bCalLoadStart ||SWRChart.calibration.bCalThruStart )
				{
					Toast.makeText(mContext,getString(R.string.InCali),Toast.LENGTH_SHORT).show();
				}
				else
			       ShowCalibrationAction(findViewById(R.id.item10));			  	   
			}
		   else if(title.equals(act.getString(R.string.MainActivity_STR_260).toString())) 
		   { 
			  
			   ShowMoreMenu(findViewById(R.id.item12));
		   }
		   else if(title.equals(act.getString(R.string.MainActivity_STR_261).toString())) 
		   {  
			
			   ShowLimitAction(findViewById(R.id.item8));		   
		   }	 		   
		   else
		   {
				handled = false; 
		   }		    
		   
		   return handled;
	    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		LogUtil.i("sitehawk", "Activity onResume!!!");
		// usbhost starts as null, so it must be assigned before the first onResume.
		if(usbhost.isConnected)
		{
			 LogUtil.d("sitehawk", "scanPoint = "+GetPoints());
			 setDeviceStatus(true);
			HideConnectingAlert();
		}
		else
		{
			ShowConnectingAlert();
		}
	}
	@Override
	protected void onDestroy() {
		LogUtil.i("mainactivity", "onDestory");
		bDataRefresh = false;
		// These two receivers are unregistered without a check, so they must have been registered.
		// idrReceiver may be null and is guarded.
		unregisterReceiver(batteryReceiver);
		unregisterReceiver(shutReceiver);
		if (idrReceiver != null)
			unregisterReceiver(idrReceiver);
		// a limit alarm still looping stops with the screen
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		usbhost.Destroy();
		setWifiApEnabled(false);
		timer.cancel();
		Exitsys();
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_POWER)   //电源按键 KEYCODE_POWER 26
		{
			LogUtil.d( "sitehawk", "fasdfasdf");
		}				
		return super.onKeyUp(keyCode, event);
	}

	public void ReSet(DTF.UNIT units)
	{
		// The flag stays false while the chart and the static chart settings are replaced. It is
		// set back to true only after every refresh below has run.
		threadpauseFlg = false;
		// A new chart object replaces the old one, and its view is swapped into flchartview
		// further down.
		chart = new SWRChart(act,false);		
		bSpectrum = false;
		SWRChart.dtfparams.unit = units;
		SWRChart.trace_count = 1;	
		SWRChart.traceSelected = 0;		
		SWRChart.datactrl.bCalUse = true;
		int dcolors[]={Color.YELLOW,Color.CYAN,Color.MAGENTA,Color.GREEN};
		int colorArgb[] = new int[]{0xff888800,Color.argb(0xff, 0x00, 0xaa, 0xaa),Color.argb(0xff, 0xaa, 0x00, 0xaa),Color.argb(0xff, 0x00, 0xaa, 0x00)};
		
		// Four trace slots are assumed to exist, one per color.
		for(int i=0;i<4;i++)
		{
			SWRChart.traces[i].color = dcolors[i];			
		}		
		SWRChart.fontSize = 12;		
		SWRChart.lineWidth = 3;
		SWRChart.fullScreen = true;	
		SWRChart.gps = true;
		SWRChart.saveInverseImage = true;
		SWRChart.siteName=false;
		SWRChart.mSiteName="NULL";
		tvCalStatus.setVisibility(View.GONE);
	    ((TextView) findViewById(R.id.tvDataMemStatus)).setVisibility(View.GONE);
		mChartView = chart.GetChartView();
		showMemTrace = false;
		
	    ((FrameLayout) findViewById(R.id.flchartview)).removeAllViews();	
		((FrameLayout) findViewById(R.id.flchartview)).addView(mChartView);
		// With trace_count reset to 1, 1 / 2 gives navigation item 0.
		getActionBar().setSelectedNavigationItem(SWRChart.trace_count / 2);
		((LinearLayout) findViewById(R.id.fileName)).setVisibility(View.GONE);
		mPause.setImageResource(R.drawable.play);    
		
		RefreshFullScreen();
		RefreshExternalUI();
		ShowTraces();
		SetSelectedTrace(SWRChart.traceSelected);
		ShowMarkers(SWRChart.traceSelected);
		RefreshMarkers(SWRChart.traceSelected);
		LogUtil.d("sitehawk", "start = "+GetStartFreq()+"/ stop = "+GetStopFreq());
		RefreshDTFParams();
		if(usbhost.isConnected)
	       setDeviceStatus(true);
		
		threadpauseFlg = true;
		RefreshChartSet();	
		LogUtil.d("swrtester", "reset ok");
	}
	public void SureReSet() 
	{
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.popdialog_reset, null);
		final Dialog resetDlg = new Dialog(this, R.style.DialogNoTitle); 
		// Mode 0 is MODE_PRIVATE. The same "SWRCHART" file is read here and written in the OK
		// handler.
		SharedPreferences sp = getSharedPreferences("SWRCHART", MODE_PRIVATE);
		resetDlg.setContentView(textEntryView);
		
		TextView vTitle = (TextView)textEntryView.findViewById(R.id.dlgtitle);
		vTitle.setText(R.string.MainActivity_STR_240);
		
		TextView vContent = (TextView)textEntryView.findViewById(R.id.dlgContent);			
		String reset = getResources().getString(R.string.MainActivity_STR_240)+" "+app.getStrLabel()+" "+getResources().getString(R.string.App);
		vContent.setText(reset);  
		
		Button btnOK = (Button) textEntryView.findViewById(R.id.btnappok);
		Button btnCancel = (Button) textEntryView.findViewById(R.id.btnappcancel);
		
		int distUnit = sp.getInt("units", 1);  //默认米
		if(distUnit==1)
		    ((RadioButton)resetDlg.findViewById(R.id.radioMeter)).setChecked(true);
		else
			((RadioButton)resetDlg.findViewById(R.id.radioFeet)).setChecked(true);
		
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DTF.UNIT units = DTF.UNIT.DTF_M;
				if (((RadioButton) resetDlg.findViewById(R.id.radioMeter)).isChecked()) {
					units = DTF.UNIT.DTF_M;
				} else if (((RadioButton) resetDlg.findViewById(R.id.radioFeet)).isChecked()) {
					units = DTF.UNIT.DTF_FT;
				}
				
				// The chosen unit is saved as the default only when the box is ticked. ReSet
				// applies it either way.
				if(((CheckBox)resetDlg.findViewById(R.id.cbunit)).isChecked())
				{
					SharedPreferences sp = getSharedPreferences("SWRCHART", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("units", units.ordinal()); 
					editor.commit();	 
				}
				
				ReSet(units);

				resetDlg.dismiss();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetDlg.dismiss();
			}
		});
		
		resetDlg.show();
	}
    public void sureUpgrade()
    {
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.upgrade, null);
		final Dialog exitDialog = new Dialog(this, R.style.DialogNoTitle); 
		exitDialog.setContentView(textEntryView);
		TextView vTitle= (TextView)textEntryView.findViewById(R.id.dlgtitle);
		vTitle.setText(R.string.upgrade);
		
		final EditText etUpgradeCode = (EditText) textEntryView.findViewById(R.id.etUpCode);
		
		Button btnUp = (Button) textEntryView.findViewById(R.id.btnappok);
		btnUp.setText(R.string.Button_Ok);
		
		Button btnExitCancel = (Button) textEntryView.findViewById(R.id.btnappcancel);		
		btnUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is kept in a field rather than passed to getID(). The dialog is not
				// dismissed here.
				code = etUpgradeCode.getText().toString();
				usbhost.getID();				
			}
		});
		
		btnExitCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});

		exitDialog.show();
    }
    
    public void sureRestart()
    {
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.popdialog, null);
		final Dialog restartDialog = new Dialog(this, R.style.DialogNoTitle); 
		restartDialog.setContentView(textEntryView);
		TextView vTitle= (TextView)textEntryView.findViewById(R.id.dlgtitle);
		vTitle.setText(R.string.Restart);
		
		TextView vContent = (TextView)textEntryView.findViewById(R.id.dlgContent);			
		String restart = getResources().getString(R.string.RestartContent)+" "+getResources().getString(R.string.Restart)+" "+app.getStrLabel()+" "+getResources().getString(R.string.App);
		vContent.setText(restart);  
		
		Button btnRestart = (Button) textEntryView.findViewById(R.id.btnappok);
		btnRestart.setText(R.string.Restart);
		
		Button btnRestartCancel = (Button) textEntryView.findViewById(R.id.btnappcancel);
		// With the cancel button hidden, the dialog offers only the restart button.
		btnRestartCancel.setVisibility(View.GONE);
		
		btnRestart.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The steps run in a fixed order: saved defaults are cleared first, then the USB
				// host is released, then the process ends. System.exit makes the static fields
				// such as chart and usbhost start over on the next launch.
				DeleteUtil.delete(sdcardPath+"/sitehawk/", true, "default.");    //清空重启
				usbhost.Destroy();
				Exitsys();
				finish();
				System.exit(0);					
			}
		});		
		
		restartDialog.show();
    }
	 
	 private serverThread startServerThread ;

	// Read once when the class loads. Later changes to the storage path are not seen.
	public final static String sdcardPath = Environment
			.getExternalStorageDirectory().getPath();// 获取sdcard路径
	private QuickAction3D qaback;// 返回对话框
	private int orientation = 0;// 横竖屏
	
	// Static, so it is shared with every thread and instance that reads it.
	public static boolean threadpauseFlg = true;// 线程暂停
	
	public void SureExit() {
		LayoutInflater factory;
		View textEntryView;

		factory = LayoutInflater.from(SiteHawkApplication.getContext());
		textEntryView = factory.inflate(R.layout.popdialog, null);

		final Dialog exitDialog = new Dialog(this, R.style.DialogNoTitle);
		exitDialog.setContentView(textEntryView);

		TextView vTitle = (TextView) textEntryView.findViewById(R.id.dlgtitle);
		vTitle.setText(R.string.Exit);

		TextView vContent = (TextView) textEntryView
				.findViewById(R.id.dlgContent);
		String exit = getResources().getString(R.string.Exit) + " "
				+ app.getStrLabel() + " "
				+ getResources().getString(R.string.App);
		vContent.setText(exit);
		
		Button btnExit = (Button) textEntryView
				.findViewById(R.id.btnappok);
		btnExit.setText(R.string.Exit);

		Button btnExitCancel = (Button) textEntryView
				.findViewById(R.id.btnappcancel);

		// Refresh is stopped before the cable list and default state are written, so the data
		// saved is not changing during the write. Both files are saved before the USB host is
		// destroyed and before System.exit(0) ends the process. Anything not saved by then is
		// lost.
		btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				threadpauseFlg = false;
				bDataRefresh = false;//退出程序时，数据刷新暂停
				SaveCableList(sdcardPath + "/sitehawk/" + "CableList.ini");
				SaveStateFile(sdcardPath + "/sitehawk/"	+ "default" + ".cst", true);
				usbhost.Destroy();
				setWifiApEnabled(false);
				Exitsys();
				MainActivity.this.finish();
				System.exit(0);
				return;
			}
		});

		btnExitCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});

		exitDialog.show();
	}
	
	public void ShowLowPower() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.popdialog, null);
		
		final Dialog lowPowerDlg = new Dialog(this, R.style.DialogNoTitle);
		lowPowerDlg.setContentView(textEntryView);
		TextView vTitle = (TextView) textEntryView.findViewById(R.id.dlgtitle);
        vTitle.setText(R.string.LowPower);

        TextView vContent = (TextView) textEntryView.findViewById(R.id.dlgContent);
        vContent.setText(R.string.LowPowerNotice);

		Button btnOK = (Button) textEntryView
				.findViewById(R.id.btnappok);
		Button btnCancel = (Button) textEntryView
				.findViewById(R.id.btnappcancel);
		btnCancel.setVisibility(View.GONE);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				 lowPowerDlg.dismiss();
				 // the notice is gone: the next low level (5, 3, then the shutdown at 2) is seen
				 showLowPower = false;
				 return;
			}
		});
	
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lowPowerDlg.dismiss();
			}
		});
		lowPowerDlg.show();
	}
	


	// Back never reaches super, so the activity is only closed through the exit dialog. Menu opens
	// the quick menu anchored to the item12 view. Both keys report the event as handled.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SureExit();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			ShowMoreMenu(findViewById(R.id.item12));
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	

	
	///////////////////////////////////////////////
	////////////////// 横竖屏切换 ////////////////////
	///////////////////////////////////////////////
	
	/**
	 * 语言切换
	 * 
	 */
	public void setLanguage(int lang) {
		// 0 selects Simplified Chinese, 2 selects Spanish (US), and any other value selects
		// English.
		Configuration config = new Configuration();// 获取系统配置，比如设置语言，设置时间，设置日期等
		DisplayMetrics dm = getResources().getDisplayMetrics();// 获取系统配置，如像素大小
		// 语言选择按钮
		if (lang == 0) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		}else if (lang == 2) {
			config.locale = new Locale("es", "US");	
		} else {
			config.locale = Locale.ENGLISH;
		}		
		
		// Only this context's resources are updated; Locale.getDefault() is left as it was.
		getBaseContext().getResources().updateConfiguration(config, dm);
		
		// Trace.ports comes from one of two port-name arrays, chosen by whether getTenths()
		// returns 0.
		int regionNum = getTenths();
		if (regionNum == 0) {
			Trace.ports = this.getResources().getStringArray(R.array.measPort_type);
		}
		else {
			Trace.ports = this.getResources().getStringArray(R.array.measPort_type_two);
		}
		
		Trace.titles = this.getResources()
				.getStringArray(R.array.trace_titles);
		((TextView) findViewById(R.id.tvConnecting)).setText(getResources()
				.getString(R.string.MainActivity_STR_8).toString());
		
		ArrayAdapter<CharSequence> localArrayAdapter = ArrayAdapter
				.createFromResource(this, R.array.trace_count,
						R.layout.actionbar_spinner_dropdown_item);
		// The navigation adapter is recreated so the trace-count list shows strings in the new
		// locale.
		this.getActionBar().setListNavigationCallbacks(localArrayAdapter,
				onNavigationListener);
		// Selects index trace_count/2 using integer division. For example, trace_count 3 gives
		// index 1.
		this.getActionBar().setSelectedNavigationItem(
				SWRChart.trace_count / 2);
		
		if (tvCalStatus.getVisibility() == View.VISIBLE && SWRChart.datactrl.bCalCorrect) {
			tvCalStatus.setText(act.getString(R.string.Calcorrect_Status)
					.toString());
		}
		
		TextView tvDataMemStatus = (TextView)findViewById(R.id.tvDataMemStatus);
		if (tvDataMemStatus.getVisibility() == View.VISIBLE && SWRChart.datactrl.bDataMath) {
			tvDataMemStatus.setText(act.getString(R.string.MainActivity_STR_200)
					.toString());
		}
	
		updateLocation();
		
		if (app.getnBattery() == 6) {
			UpdateBatteryInfo();
		}
		///// 图标
		if (SWRChart.language == 0) {
			mMenu.findItem(R.id.item6).setIcon(R.drawable.marker_zn);
			mMenu.findItem(R.id.item7).setIcon(R.drawable.scale_zn);
			mMenu.findItem(R.id.item8).setIcon(R.drawable.chartlimit_zn);
			mMenu.findItem(R.id.item9).setIcon(R.drawable.dtf_zn);
			mMenu.findItem(R.id.item10).setIcon(R.drawable.calibration_zn);
		} else {
			mMenu.findItem(R.id.item6).setIcon(R.drawable.marker);
			mMenu.findItem(R.id.item7).setIcon(R.drawable.scale);
			mMenu.findItem(R.id.item8).setIcon(R.drawable.chartlimit);
			mMenu.findItem(R.id.item9).setIcon(R.drawable.dtf);
			mMenu.findItem(R.id.item10).setIcon(R.drawable.calibration);
		}
		if (qaback != null) {
			qaback.dismiss();
		}

		ShowTraces();//刷新Trace显示信息
		RefreshExternalUI();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.d("sitehawk", "orientation onConfigurationChanged = "
				+ orientation + "/" + newConfig.locale);

		// Acts only when the new orientation differs from the tracked one. A repeat callback for
		// the same orientation therefore does not toggle the flag back.
		if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && orientation == 0)
				|| (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
						&& orientation == 1)) {
			orientation = (1 - orientation);
			// Reapplying the language reloads the resource strings and rebuilds the labels for the
			// new layout.
			setLanguage(SWRChart.language);
	        if(QuickAction3D.showDialogs.size() > 0)
	        {
	            // Open QuickAction3D dialogs are dismissed from the last to the first, and the
	            // list is cleared afterwards. None of them stays open after the switch.
	            for(int i=QuickAction3D.showDialogs.size() -1; i>=0; i--)
	            {
	                QuickAction3D.showDialogs.get(i).dismiss();
	                
	            }
	            QuickAction3D.showDialogs.clear();
	        }
		}
	}

	// Toggles the orientation flag every time it is called, whatever the device reports.
	public void OrientationChange() {
		orientation = (1 - orientation);
		setLanguage(SWRChart.language);
        if(QuickAction3D.showDialogs.size() > 0)
        {
            for(int i=QuickAction3D.showDialogs.size() -1; i>=0; i--)
            {
                QuickAction3D.showDialogs.get(i).dismiss();
                
            }
            QuickAction3D.showDialogs.clear();
        }

	}
	
	public void SureDelUserFile() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.file);
		builder.setTitle("复选框对话框");
		// 选择框里的内容、初始状态以及监听器
		builder.setMultiChoiceItems(R.array.fileType, flags,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which, boolean isChecked) {
						flags[which] = isChecked;

						String result = "您选择了：";
						for (int i = 0; i < flags.length; i++) {
							if (flags[i]) {
								result += items[i] + "、";
							}
						}
					}
				});
		// 每次 setPositiveButton 都会替换前一个按钮
		builder.setPositiveButton(" 全选 ",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
		builder.setPositiveButton(" 删除 ",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
		builder.setPositiveButton(" 取消 ",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public void SureDelUserData() {
		LayoutInflater factory;
		View textEntryView;

		factory = LayoutInflater.from(this);
		textEntryView = factory.inflate(R.layout.popdialog, null);

		final Dialog delUserfileDlg = new Dialog(this, R.style.DialogNoTitle);
		delUserfileDlg.setContentView(textEntryView);

		TextView vTitle = (TextView) textEntryView.findViewById(R.id.dlgtitle);
		vTitle.setText(R.string.DeleteUserFile);

		TextView vContent = (TextView) textEntryView
				.findViewById(R.id.dlgContent);
		vContent.setText(R.string.DelUserFileContent);

		Button btnOK = (Button) textEntryView.findViewById(R.id.btnappok);
		Button btnCancel = (Button) textEntryView
				.findViewById(R.id.btnappcancel);

		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				DeleteUserFile();
				delUserfileDlg.dismiss();
				return;
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delUserfileDlg.dismiss();
			}
		});
		delUserfileDlg.show();
	}

	// 删除 sitehawk 目录下除 .ini 和 flash.dat 以外的文件
	public static void DeleteUserFile()
    {
		String strPath = sdcardPath + "/sitehawk";
		File dir = new File(strPath);
		File[] files = dir.listFiles();
		if (dir.isDirectory()) {
			for (int i = 0; i < files.length; i++) {
				File file = new File(files[i].getPath());
				if(!files[i].getName().contains(".ini") && !files[i].getName().contains("flash.dat"))
					file.delete();
			}
		}
    }
	
	// Formats a value with an SI prefix letter from "a" (1e-18) to "E" (1e18). The sign is taken
	// off first and put back at the end. The prefix ranges are half-open, lower bound included.
	// Precision depends on the range: 6 decimals for "u", "M" and above, 5 decimals for 1..1000
	// with no letter, and 3 decimals elsewhere. For example, 1500 gives "1.500k", 2.5e9 gives
	// "2.500000G" and -0.0025 gives "-2.500m". Output goes through String.format with the default
	// locale, so the decimal separator follows that locale.
	String GetDoubleMagnitude(double dData_in)
	{
		String strMagnitude_out;
		String strDataMagnituded_out = null;
		double dData = dData_in;
		boolean bIsNegative = false;
		if(dData < 0) {
			bIsNegative = true;
			dData = -dData;
		}
		// Exact zero prints as "0" with no decimals. Magnitudes below 1e-18 print as "0.000".
		if(dData == 0)
		{
			strDataMagnituded_out = String.format("%d", (int)dData);
		}
		else if(dData < 1e-18)
		{
			dData = 0;
			strDataMagnituded_out = String.format("%.3f", dData);
		}
		else if(dData >= 1e-18 && dData < 1e-15)
		{
			strMagnitude_out = "a";
			// 1000 raised to the sixth power is 1e18. This brings the range 1e-18..1e-15 up to
			// 1..1000.
			dData = dData * 1000 * 1000 * 1000 * 1000 * 1000 * 1000;
			strDataMagnituded_out = String.format("%.3f", dData);
			strDataMagnituded_out += strMagnitude_out;
		}
		else if(dData >= 1e-15 && dData < 1e-12)
		{
			strMagnitude_out = "f";
			dData = dData * 1000 * 1000 * 1000 * 1000 * 1000 ;
			strDataMagnituded_out = String.format("%.3f", dData);
			strDataMagnituded_out += strMagnitude_out;
		}
		else if(dData >= 1e-12 && dData < 1e-9)
		{
			strMagnitude_out = "p";
			dData = dData * 1000 * 1000 * 1000 * 1000;
			strDataMagnituded_out = String.format("%.3f", dData);
			strDataMagnituded_out += strMagnitude_out;
		}
		else if(dData >= 1e-9 && dData < 1e-6)
		{
			strMagnitude_out = "n";
			dData = dData * 1000 * 1000 * 1000;
			strDataMagnituded_out = String.format("%.3f", dData);
			strDataMagnituded_out += strMagnitude_out;
		}
		else if(dData >= 1e-6 && dData < 1e-3)
		{
			strMagnitude_out = "u";
			dData = dData * 1E06;
			strDataMagnituded_out = String.format("%.6f", dData);
			Log.d("sitehawk", strDataMagnituded_out);
			strDataMagnituded_out += strMagnitude_out;
		}
		else if(dData >= 1e-3 && dData < 1)
		{
			strMagnitude_out = "m";
			dData = dData * 1000;
			strDataMagnituded_out = String.format("%.3f", dData);
			strDataMagnituded_out += strMagnitude_out;
		}
		else if(dData >= 1 && dData < 1000)
		{
			strDataMagnituded_out = String.format("%.5f", dData);
		}
		else if(dData >= 1000 && dData < 1E06)
		{
			strMagnitude_out = "k";
			dData = dData / 1000;
			strDataMagnituded_out = String.format("%.3f", dData);
			strDataMagnituded_out += strMagnitude_out;
		}
		else if(dData >= 1E06 && dData < 1E09)
		{
			strMagnitude_out = "M";
			dData = dData / 1E06;
			strDataMagnituded_out = String.format("%.6f", dData);
			strDataMagnituded_out += strMagnitude_out;
		}
		else if(dData >= 1E09 && dData < 1E12)
		{
			strMagnitude_out = "G";
			dData = dData / 1E09;
			strDataMagnituded_out = String.format("%.6f", dData);
			strDataMagnituded_out += strMagnitude_out;
		}
		else if(dData >= 1E12 && dData < 1E15)
		{
			strMagnitude_out = "T";
			dData = dData / 1E12;
			strDataMagnituded_out = String.format("%.6f", dData);
			strDataMagnituded_out += strMagnitude_out;
		}
		else if(dData >= 1E15 && dData < 1E18)
		{
			strMagnitude_out = "P";
			dData = dData / 1E15;
			strDataMagnituded_out = String.format("%.6f", dData);				
			strDataMagnituded_out += strMagnitude_out;
		}
		else if(dData >= 1E18)
		{
			strMagnitude_out = "E";
			dData = dData / 1E18;
			strDataMagnituded_out = String.format("%.6f", dData);
			strDataMagnituded_out += strMagnitude_out;
		}

		if(bIsNegative == true && strDataMagnituded_out != "0") {
			strDataMagnituded_out = "-" + strDataMagnituded_out;
		}
		
		return strDataMagnituded_out;
	}

	// These are implemented in native code. The native library must be loaded before the first
	// call, or the call throws UnsatisfiedLinkError.
	public static native int Initsys();

	public static native int Exitsys();

	public static native String GetVersion();

	public static native double DllVerInfo();


	public static native double RLtoSWR(double rl);

	public static native int SetParams(double startFreq,
			double stopFreq, double refleValue, double gain, int nPoints,
			int nAverage, int smoothtype, int unittype, int opletype);

	


	public static native double BytesToFloat(byte[] bytes, int offset);

	public static native int ShortToBytes(short value, byte[] bytes, int offset);

	public static native int IntToBytes(int value, byte[] bytes, int offset);

	public static native int DoubleToBytes(double value, byte[] bytes,
			int offset);

	

	public static native int CalcRaw(double[] real, double[] imag,
			int[] length, byte[] bytes, int offset);

	public static native int CalcRawC(double[] values, byte[] bytes,
			int offset, int count, int type);

	public static native int CalcRawRA(double[] real, double[] imag,
			int[] length, byte[] bytes, int offset);


	public static native double TDTFDistance2Time(double dDistance, double dVf);

	public double GetStartFreq() {
		return SWRChart.scanparams.start_freq;
	}

	public double GetStopFreq() {
		return SWRChart.scanparams.stop_freq;
	}

	public int GetPoints() {
		return SWRChart.scanparams.scan_point;
	}

    // Converts a reflection coefficient to impedance, Z = 50*(1+s11)/(1-s11), and returns its
    // magnitude |Z|. For s11 = 1/3 this gives 50*(4/3)/(2/3) = 100 ohms. For s11 = 0 it gives 50.
    public static double GetSmith(Calcomplex s11)
    {
    	Calcomplex CoeBasic = new Calcomplex(1, 0);	//基本常数
		Calcomplex onePlusS11;
		Calcomplex oneMinusS11;
		double real;
		double imag;
		double dSmithCor;	//史密斯圆上坐标点
		if (CoeBasic == s11)
		{
			dSmithCor = 9.999999999E09;
		}
		else
		{
			Calcomplex CoeReflec = new Calcomplex(50, 0); //参考阻抗 50 欧
			onePlusS11 = CoeBasic.add(s11);// 1 + s11;
			oneMinusS11 = CoeBasic.decrease(s11);// 1 - s11;
			Calcomplex z = CoeReflec.multiply(onePlusS11).divide(oneMinusS11);  //50*(1+s11)/(1-s11)

			Calcomplex zCopy = CoeReflec.multiply(onePlusS11).divide(oneMinusS11);
			
			real = z.getRealPart(); 
			imag = zCopy.getImaginaryPart();
			
			dSmithCor = Math.sqrt(Math.pow(real, 2) + Math.pow(imag, 2));
		}
		
		return dSmithCor;
    }
    
    // Resistance, the real part of Z = 50*(1+s11)/(1-s11). For s11 = 0 this is 50 ohms.
    public static double GetSmithR(Calcomplex s11)
    {
    	Calcomplex CoeBasic = new Calcomplex(1, 0);	//基本常数
		Calcomplex onePlusS11;
		double dSmithR = 0;	//史密斯圆上坐标点
		if (CoeBasic == s11)
		{
			dSmithR = 9.999999999E09;
		}
		else
		{
			Calcomplex CoeReflec = new Calcomplex(50, 0); //参考阻抗 50 欧
			onePlusS11 = CoeBasic.add(s11);// 1 + s11;
			Calcomplex oneMinusS11 = CoeBasic.decrease(s11);// 1 - s11;
			Calcomplex z = CoeReflec.multiply(onePlusS11).divide(oneMinusS11);  //50*(1+s11)/(1-s11)

			dSmithR = z.getRealPart();
		}
		
		return dSmithR;
    }
    
    // Reactance, the imaginary part of Z = 50*(1+s11)/(1-s11). For any purely real s11 other than
    // 1 this is 0.
    public static double GetSmithX(Calcomplex s11)
    {
    	Calcomplex CoeBasic = new Calcomplex(1, 0);	//基本常数
		Calcomplex onePlusS11;
		double dSmithX = 0;	//史密斯圆上坐标点的X
		if (CoeBasic == s11)
		{
			dSmithX = 9.999999999E09;
		}
		else
		{
			Calcomplex CoeReflec = new Calcomplex(50, 0); //参考阻抗 50 欧
			onePlusS11 = CoeBasic.add(s11);// 1 + s11;
			Calcomplex oneMinusS11 = CoeBasic.decrease(s11);// 1 - s11;
			Calcomplex z = CoeReflec.multiply(onePlusS11).divide(oneMinusS11);  //50*(1+s11)/(1-s11)

			dSmithX = z.getImaginaryPart();
		}
		
		return dSmithX;
    }
    
    // Conductance, the real part of the admittance Y = (1-s11)/(50*(1+s11)), which is 1/Z. For s11
    // = 0 this is 1/50 = 0.02.
    public static double GetSmithG(Calcomplex s11)
    {
    	Calcomplex CoeBasic = new Calcomplex(1, 0);	//基本常数
		Calcomplex y;
		double dSmithG = 0;	//史密斯圆上坐标点
		if (CoeBasic == s11)
		{
			dSmithG = 9.999999999E09;
		}
		else
		{
			Calcomplex CoeReflec = new Calcomplex(50, 0); //参考阻抗 50 欧
			Calcomplex denominator = CoeReflec.multiply(CoeBasic.add(s11));// 50*(1 + s11);
			Calcomplex oneMinusS11 = CoeBasic.decrease(s11);// 1 - s11;
			y = oneMinusS11.divide(denominator);// (1-s11) / (50*(1+s11))
			
			dSmithG = y.getRealPart();
		}
		
		return dSmithG;
    }
    
    // Susceptance, the imaginary part of Y = (1-s11)/(50*(1+s11)).
    public static double GetSmithB(Calcomplex s11)
    {
    	Calcomplex CoeBasic = new Calcomplex(1, 0);	//基本常数
		Calcomplex y;
		double dSmithB = 0;	//史密斯圆上坐标点
		if (CoeBasic == s11)
		{
			dSmithB = 9.999999999E09;
		}
		else
		{
			Calcomplex CoeReflec = new Calcomplex(50, 0); //参考阻抗 50 欧
			Calcomplex denominator = CoeReflec.multiply(CoeBasic.add(s11));// 50*(1 + s11);
			Calcomplex oneMinusS11 = CoeBasic.decrease(s11);// 1 - s11;
			y = oneMinusS11.divide(denominator);// (1-s11) / (50*(1+s11))
			
			dSmithB = y.getImaginaryPart();
		}
		
		return dSmithB;
    }
    
    // Capacitance from the reactance, C = -1E12/(2*pi*f*X). The sign flip makes a negative
    // (capacitive) X give a positive C. For X = -50 and f = 1E9: -1E12/(2*pi*1E9*-50), about 3.18.
    public static double GetSmithC(Calcomplex s11, double fResFreq)
    {
    	//  C = -1E12/2*pi*f*x
    	double dX = GetSmithX(s11);
    	// A zero frequency or reactance becomes 1e-16 so the division never divides by zero. The
    	// result is then a very large finite number instead of Infinity.
    	if (fResFreq == 0.0)
    		fResFreq = 1e-16;
    	
    	if (dX == 0)
    		dX = 1e-16;
    	
    	double dC = 0;
    	dC = -1E12/(2 * Math.PI * fResFreq * dX);
    	return dC;
    }
    
    // Inductance from the reactance, L = X*1E9/(2*pi*f). For X = 50 and f = 1E9 this is about
    // 7.96. X is not guarded because X = 0 only makes the numerator 0.
    public static double GetSmithL(Calcomplex s11, double fResFreq)
    {
    	//L = x*1E9/2*pi*f
    	double dX = GetSmithX(s11);
    	if (fResFreq == 0.0)
    		fResFreq = 1e-16;
    	
    	double dL = 0;
    	dL = dX*1E9/(2 * Math.PI * fResFreq);
    	
    	return dL;
    }
    
    /*
     * gmagnitude = SWR to RL
     * 参数 double gmagnitude SWR值
     */
    public static double SWRToRL(double gmagnitude)
    {
    	double RL = 0;
    	
    	RL = 20 * Math.log10((gmagnitude - 1) / (1 + gmagnitude));
    	return RL;
    }
    
    /*
     * gmagnitude = CableLoss to RL
     * RL_Cable = 2*CableLoss
     * 参数 double gmagnitude CableLoss值
     */
    public static double CableLossToRL(double gmagnitude)
    {
    	double RL = 0;
    	
    	RL = 2 * gmagnitude;
    	
    	return RL;
    }

	// Drawable resource ids for the battery indicator
	public static class BatteryImage {
		public static int[] charg = { 2130837575, 2130837577, 2130837578,
				2130837579, 2130837580, 2130837581, 2130837576 };
		public static int[] discharg = { 2130837569, 2130837571, 2130837572,
				2130837573, 2130837574, 2130837570 };
	}

	class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = null;
			int uRoc = batteryParam.getRoc();

			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {

				int BatteryV = intent.getIntExtra("voltage", 0);

				batteryLevel = intent.getIntExtra("level", 0);
				
				if (showLowPower == false) {
					if (IsCharging == false) {
						if (uRoc == 10 || uRoc == 5 || uRoc == 3) {
							showLowPower = true;
							msg = Message.obtain();
							msg.what = HandlerCmd.SHOW_LOW_POWER;
							mHandler.sendMessage(msg);
						}

						if (uRoc <= 2) {
							msg = Message.obtain();
							msg.what = HandlerCmd.SHUTDOWN;
							mHandler.sendMessage(msg);
						}
					}
				} else if (uRoc > 10) {
					showLowPower = false;
				}
				app.getnYear();
				if(app.getnYear() == 1404){
					BatteryPercent = getPercentOld(BatteryV);

					for (int i = 3; i > 0; i--) {
						voltage[i] = voltage[i - 1];
					}

					voltage[0] = BatteryV;

					Time t = new Time();
					t.setToNow();

					if (intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN) == BatteryManager.BATTERY_STATUS_CHARGING) {
						IsCharging = true;
					} else {
						if (voltage[3] > 0) {
							if ((voltage[0] - voltage[3] > 3)&& BatteryV >= 3700) {
								IsCharging = true;
							} else if ((voltage[0] - voltage[3] > 4)&& BatteryV < 3700) {
								IsCharging = true;
							} else {
								IsCharging = false;
							}
						} else {
							IsCharging = false;
						}
					}

				}else{
					BatteryPercent = getPercentNew(BatteryV, IsCharging);

					if (BatPercent == 0) {
						BatPercent = BatteryPercent;
					}
				}

			}
		}
	}

	class IntentDataReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				final String 	strFilePath   = bundle.getString("cstFilePath"); 
				final int		nTestType     = bundle.getInt("testType");
				final boolean 	bLimitStyleMax = bundle.getBoolean("isLimitStyleMax");
				
				LogUtil.i("sitehawk", "接收广播cstFilePath="+ strFilePath);
				if(strFilePath != null && !"".equals(strFilePath)) {
					File file = new File(strFilePath);
					try {
						if(!isLoadDefault && file.exists() && file.length() > 0) {
							isLoadDefault = true;
							LoadDefaultFile(strFilePath);
							
						}
					} catch (Exception e){
						
					}
					AnalysisData.getInstance().setTraceType(nTestType);
					AnalysisData.getInstance().setLimitStyleMax(bLimitStyleMax);
					SWRChart.traces[0].style = Trace.TraceStyle.getValue(nTestType);
					
					serviceAddress = strFilePath;
					
					// the running sweep ends before the new one starts, so only one sweeps
					if(threadReadData != null) {
						bDataRefresh = false;
						try {
							threadReadData.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						threadReadData = null;
					}
					
					bDataRefresh = true;
					threadReadData = new sweepThread();
					threadReadData.start();
					
					mChartView.invalidate();
					
					moveTaskToBack(true);
				}
			}
		}
	}

	class IntegerCompare implements Comparator<Integer> {

		@Override
		public int compare(Integer arg0, Integer arg1) {
			return (arg0 > arg1 ? 1 : (arg0 < arg1 ? -1 : 0));
		}
	}
	private BluetoothAdapter mBtAdapter = null;
	
	private class serverThread extends Thread {

		public void run() {
			try {
				LogUtil.d("bt", "start");
				mserverSocket = mBtAdapter.listenUsingRfcommWithServiceRecord("btspp",UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

				Message msg = new Message();
				msg.obj = "请稍候，正在等待客户端的连接...";
				msg.what = 0;
				mHandler.sendMessage(msg);	//客户端连结中
				
				socket = mserverSocket.accept();
				
				Message msg2 = new Message();
				String info = "客户端已经连接上，可以发送信息。";
				msg2.obj = info;
				msg2.what = 0;
				mHandler.sendMessage(msg2);	//客户端已连结
				
				//打开接收线程
				LogUtil.d("bt", "start ok");
				mreadThread = new readThread();
				mreadThread.start();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private int nCal,nPort;
	
	public static native double  TGetMagnRL(double[] sparam);				// RL=-20lg(|S11|)
	public native double  TGetPhaseRadians(double[] sparam);
	public native double  TGetPhaseDegrees(double[] sparam);
	public static native double  TSetSystemZ0(double z0);					// 特性阻抗设置
	public native double  TExPhase2Deg(double fp);					// 角度拓展，避免跳变  -350-->10
	public native double  TGetMagnLinearL(double[] sparam);			// Ls=-10lg(|S21|*|S21|)
	public static native double  TGetMagnSWR(double[] sparam);
	public static native double  TGetCableRL(double fRl);
	public native double  TDeg2Radians(double deg);
	public native double  TRadians2Deg(double rad);
	
	public native int 	 TSetDTFParam(double dBW, double dSF, double dDF, double dDRxOfs, int nPtNum, double dVP);
	public native int 	 TStartTransform(double[] dbRc , int sGateType);
	public static native double  TDTFTime2Distance(double fMi, double fSi2);
	public static native double  TMaxDTFValue(double sf, double ef, int num, double valve);

	public native int  TGetOnePortError(double freq, double[] rawdata, double[] factordata);
	public native int  TGetOnePortCalError(double freq, double[] rawdata, double[] factordata);
	public native int  TOnePortCorrect(double[] rawdata, double[] S11Err, double[] facdata);
	
	public native int TResponseCorrect(double[] rawdata, double[] S21Err, double[] S12Err);

	public native int TGetResponseCalError(double freq, double[] rawdata, double[] factordata);

	public native int TCorrectOnePort(double[] S11Err, double[] SdmErr, double[] St11);

	public native int TCorrectOpen(double[] Sscap, double[] Sdscap, double[] deltaS11);

	public native int ReadRaw(double[] cStartFreq, double[]cStopFreq,int[] nPoint, int i2);

	public native int TPolar2Rec(double[] sparam, double mag, double phase);
	
	public  static native int TGetSmoothData(double[] m_buf, int nSmoothPerc, int nPos, int nCheckedId, double[] dLevel);
	public  static native int TGetSmoothPointNum(double dSmoothPerc, int nPos);
	
	public native double	TSweepAvg(double start, double stop, int points, int number);

	// Arms the calibration sweep of one standard (0 open, 1 short, 2 load, 3 thru) as the
	// calibration menu does; the sweep thread then measures it.
	private void StartCalSweep(int type) {
		nType = type + 1;
		nPort = type / 3;
		bCalFlag = true;
	}

	// Creates the buffers for 30-point packets and 3201-point sweeps, the UI handler, the 500 ms
	// clock task, the listeners and the remote server.
	{
		buf = new double[16 * MAX_POINTS];
		switchBuf = new double[2 * MAX_POINTS];
		freqs = new double[MAX_POINTS];
		points = new int[MAX_POINTS];
		dFreqs = new double[SWRChart.MAX_SCAN_POINTS];
		da = new double[2];
		S11 = new double[3][SWRChart.MAX_SCAN_POINTS];
		S12 = new double[SWRChart.MAX_SCAN_POINTS];
		savecomValue = new ArrayList<Double>();
		compareValue = new ArrayList<Double>();
		voltage = new int[4];
		calSwitch = "";
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: // Bluetooth server status
					Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case HandlerCmd.REFRESH_CHART_UI:
					mChartView.invalidate();
					break;
				case HandlerCmd.REFRESH_MARKER_UI: // sent by the chart once its marker readouts change
					RefreshMarkerValuesUI();
					break;
				case HandlerCmd.REFRESH_SCALE_UI:
					RefreshScaleUI(((QuickAction3D) msg.obj).GetActionListTitleView(1));
					RefreshTraceScaleUI(true);
					break;
				case HandlerCmd.REFRESH_CAL_QA:
				case HandlerCmd.REFRESH_CAL_OPEN:
				case HandlerCmd.REFRESH_CAL_THRU:
					if (msg.obj != null) {
						ShowCalibrationActionStatus((QuickAction3D) msg.obj);
					}
					break;
				case HandlerCmd.REFRESH_BATTERY:
					HideConnectingAlert();
					if (app.getnBattery() == 6) {
						UpdateBatteryInfo();
					}
					UpdateBatteryImg();
					UpdateDate();
					break;
				case HandlerCmd.REFRESH_CONNECT:
					ShowConnectingAlert();
					UpdateDate();
					break;
				case HandlerCmd.REFRESH_FILE_GONE:
					findViewById(R.id.fileName).setVisibility(View.GONE);
					break;
				case HandlerCmd.SHOW_LOW_POWER:
					ShowLowPower();
					break;
				case HandlerCmd.ORIENTATION_CHANGE:
					OrientationChange();
					break;
				case HandlerCmd.SCREEN_SHOTS:
					ScreenShots(msg.getData().getString("filename"), msg.arg1);
					break;
				case HandlerCmd.REFRESH_BTSERVICE:
					StartBtService();
					break;
				case HandlerCmd.REMOTE:
					remoteByBluetooth = msg.arg1 == 1;
					RemoteCmdCalc((String) msg.obj);
					break;
				case HandlerCmd.RESTART:
					sureRestart();
					break;
				case HandlerCmd.SHUTDOWN:
					// the battery broadcast repeats this while the level stays low; one countdown runs
					if (mSHCountDownTimer == null) {
						mSHCountDownTimer = new SHCountDownTimer(10000, 1000);
						mSHCountDownTimer.start();
					}
					break;
				default:
					break;
				}
			}
		};

		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// A lost analyzer is looked for again; the handler then shows the clock, the
				// battery and the connecting notice.
				if (!usbhost.isConnected) {
					usbhost.CheckDeviceList();
				} else if (app.getnBattery() == 6 || app.getnBattery() == 2) {
					// the analyzer's own battery, read as refreshBattery reads pid 0x7823's
					// (which has no clock task and sends it after its sweeps)
					if (usbhost.ReadBatteryInfo(batteryParam) == 0)
						IsCharging = batteryParam.getStates() != 1 && batteryParam.getStates() != 2;
				}
				mHandler.sendEmptyMessage(usbhost.isConnected ? HandlerCmd.REFRESH_BATTERY : HandlerCmd.REFRESH_CONNECT);
			}
		};

		gpsLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				mLocation = location;
				updateLocation();
			}
		};

		// A tap on the position labels shows the last GPS fix.
		OnPositionTextViewClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					mLocation = location;
				}
				updateLocation();
			}
		};

		// Trace legend: a tap selects the trace; its port and style labels open their pickers.
		OnTraceTextViewClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout item = (LinearLayout) v.getParent();
				LinearLayout row = (LinearLayout) item.getParent();
				int i = row.indexOfChild(item) + (row.getId() == R.id.llexternaltraces2 ? 2 : 0);
				SetSelectedTrace(i);
				ShowMarkers(i);
				v.setTag(SWRChart.traces[i]);
				if (item.indexOfChild(v) == 1) {
					ShowPortAction((TextView) v);
				} else if (item.indexOfChild(v) == 2) {
					ShowTraceAction((TextView) v);
				}
			}
		};

		// Marker legend: a tap selects that marker.
		OnMarkerClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout llMarkers = (LinearLayout) findViewById(R.id.lllegendmarkers);
				View row = v;
				while (row.getParent() != llMarkers) {
					row = (View) row.getParent();
				}
				SWRChart.traces[SWRChart.traceSelected].markers.markerSelected = llMarkers.indexOfChild(row);
				ShowMarkers(SWRChart.traceSelected);
				mChartView.invalidate();
			}
		};

		// Frequency strip: slots 0-1 center (start), 2 points, 3 IFBW, 4 span (stop); DTF strip:
		// slots 0-1 start and stop distance. Each opens its editor.
		OnExternalTextViewClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup strip = (ViewGroup) v.getParent();
				int slot = strip.indexOfChild(v);
				boolean dtf = strip == llexternalDTF;
				if (!dtf && slot == 2) {
					ShowScanPointsAction((TextView) v);
				} else if (!dtf && slot == 3) {
					ShowIFBWAction((TextView) v);
				} else if (!dtf || slot < 2) {
					int k = dtf ? slot : (slot < 2 ? 0 : 1);
					int[] codes = dtf ? new int[] { 10, 11 } : (isStart == 1 ? new int[] { 12, 15 } : new int[] { 13, 14 });
					int[] titles = dtf ? new int[] { R.string.MainActivity_STR_105, R.string.MainActivity_STR_107 }
							: (isStart == 1 ? new int[] { R.string.MainActivity_STR_135, R.string.MainActivity_STR_137 }
									: new int[] { R.string.MainActivity_STR_139, R.string.Span });
					TextView tvValue = (TextView) strip.getChildAt(dtf ? slot : 1 + 3 * k);
					inputTitle = act.getString(titles[k]);
					InputObject io = new InputObject(act, dtf ? SWRChart.dtfparams : SWRChart.scanparams, codes[k]);
					io.setHighLight(true);
					tvValue.setTag(io);
					ShowInputDlg(tvValue);
				}
			}
		};

		mServer = new NetServer(mHandler);
	}
}
