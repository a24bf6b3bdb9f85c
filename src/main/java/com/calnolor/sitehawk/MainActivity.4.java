package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.calnolor.sitehawk.base.Calcomplex;
import com.calnolor.sitehawk.base.CaliData;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.base.UsbHost;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.tool.AnalysisData;
import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.GraphicalView;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends Activity {

	public static final String sdcardPath = Environment
			.getExternalStorageDirectory().getPath();
	public static UsbHost usbhost = null;
	private static SiteHawkApplication app;

	private String serviceAddress;
	public String cstFilePath;
	public int testType;
	public boolean isLimitStyleMax;
	private String calSwitch;
	public String mPkgName;
	public FrameLayout mView;
	private Context mContext = null;
	public static CaliData caliData = null;

	private Thread threadReadData = null;

	public Resources mResource;

	private IntentDataReceiver idrReceiver;
	private boolean bDataRefresh = false;
	private boolean isLoadDefault;
	private double[] dFatFreqs;
	private double[] dFreqs;
	private int orientation = 0;

	Timer timer;
	TimerTask task;

	public static SWRChart chart;
	public GraphicalView mChartView;

	public static InitCableListTask initCableListTask;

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
				&& AnalysisData.getIntance().getIntentFlags() != 11) {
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
		mChartView = chart.GetCharView();
		mView.addView(mChartView);

		this.initData();
		this.initEvent();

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
					.getIntance().getTraceType());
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

			AnalysisData.getIntance().setTraceType(testType);
			AnalysisData.getIntance().setLimitStyleMax(isLimitStyleMax);

			if (cstFilePath != null && !"".equals(cstFilePath)) {

				if (AnalysisData.getIntance().getIntentFlags() != 11) {

					moveTaskToBack(true);
				}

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
						}
					}
				}
			}

		}

		// If there are no extras, the value from an earlier intent is returned.
		return cstFilePath;
	}

	public int getTenths() {
		int iEsn0 = app.getnYear();
		// This takes the tens digit of the value. For example, 2014 gives thousandth 2, percentile
		// 0 and tenths 1.
		int thousandth = iEsn0 / 1000;
		int percentile = (iEsn0 - thousandth * 1000) / 100;
		int tenths = (iEsn0 - thousandth * 1000 - percentile * 100) / 10;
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
			middle = (int) ((left + right) / 2);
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
					// This is the slope per unit of frequency between the two bracketing points.
					// With frequencies 100 and 200, real parts 0.2 and 0.4, and freq 150, the
					// result is 0.3.
					rPos = (double) (err1.getRealPart() - err.getRealPart())
							/ (double) (dFatFreqs[nPos[1]] - dFatFreqs[nPos[0]]);
					Facda[i * 2] = (double) (freq - dFatFreqs[nPos[0]]) * rPos
							+ err.getRealPart();
					iPos = (double) (err1.getImaginaryPart() - err
							.getImaginaryPart())
							/ (double) (dFatFreqs[nPos[1]] - dFatFreqs[nPos[0]]);
					Facda[i * 2 + 1] = (double) (freq - dFatFreqs[nPos[0]])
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
				rPos = (double) (err1.getRealPart() - err.getRealPart())
						/ (double) (dFatFreqs[nPos[1]] - dFatFreqs[nPos[0]]);
				ThruData[0] = (double) (freq - dFatFreqs[nPos[0]]) * rPos
						+ err.getRealPart();
				iPos = (double) (err1.getImaginaryPart() - err
						.getImaginaryPart())
						/ (double) (dFatFreqs[nPos[1]] - dFatFreqs[nPos[0]]);
				ThruData[1] = (double) (freq - dFatFreqs[nPos[0]]) * iPos
						+ err.getImaginaryPart();
			}
			TResponseCorrect(dMeas, corda, ThruData);
		}
		// The corrected value overwrites the caller's array, and that same array is returned.
		dMeas[0] = corda[0];
		dMeas[1] = corda[1];
		return dMeas;
	}

	public class InitCableListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			InitCable();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

}
