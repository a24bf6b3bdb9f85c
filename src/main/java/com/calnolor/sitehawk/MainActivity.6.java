package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.calnolor.sitehawk.base.Calcomplex;
import com.calnolor.sitehawk.base.CaliData;
import com.calnolor.sitehawk.base.DataControl;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.base.UsbHost;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.enumeration.BatteryParam;
import java.util.Date;

import org.achartengine.GraphicalView;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends Activity {
	public Activity act = this;

	private static SiteHawkApplication app;
	public static UsbHost usbhost = null;
	public static int type = 0;

	public static double MinFreq;
	public static double MaxFreq;
	public static double[] iFreq = new double[2];
	public static CaliData caliData = null;

	public FrameLayout mView;
	public GraphicalView mChartView;
	public static SWRChart chart;

	private TextView tDate;
	private TextView tTime;
	private TextView mTitle;
	private ImageView mPause;
	private ImageView imgBattaryV;
	private TextView tLongitude;
	private TextView tLatitude;
	private TextView tLongitude0;
	private TextView tLatitude0;

	private LinearLayout llexternalDTF;
	private RelativeLayout llexternalFreq;

	private TextView tvTemp;
	private TextView tvVol;
	private TextView tvCalStatus;
	private TextView tvLimitResult;
	private TextView battaryState;
	private TextView battaryLeval;

	private TextView battaryState0;

	private BatteryReceiver batteryReceiver;
	private ShutDownReceiver shutReceiver;
	private BtReceiver mBtReciver;

	private LocationManager locationManager;
	private Location mLocation;
	LocationListener gpsLocationListener;

	View.OnClickListener OnExternalTextViewClick;
	View.OnClickListener OnPositionTextViewClick;

	public static boolean threadpauseFlg = true;
	private int orientation = 0;
	private Context mContext = null;
	private ActionBar mActionBar;

	private double buf[];
	private int points[];
	private double[] freqs;
	private double[] dFreqs;
	private double[] dFatFreqs;
	private static BatteryParam batteryParam = new BatteryParam();
	private double[] switchBuf;

	public static boolean bSpectrum = false;

	private String calSwitch;
	private double[][] S11;

	@SuppressLint("HandlerLeak")
	public Handler mHandler;

	// Only Bluetooth on/off state changes are listened for.
	private IntentFilter makeFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return filter;
	}

	class BtReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				int blueState = intent
						.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				switch (blueState) {
				// The Bluetooth service is started only when the adapter reaches STATE_ON. Other
				// states are ignored.
				case BluetoothAdapter.STATE_ON:
					StartBtService();
					break;
				}
				break;
			}
		}
	}

	class ShutDownReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Saves the cable list and current state to the SD card before the device powers off.
			SaveCableList(sdcardPath + "/sitehawk/CableList.ini");
			SaveStateFile(sdcardPath + "/sitehawk/default.cst", true);
		}
	}

	ActionBar.OnNavigationListener onNavigationListener;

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
					msg.what = 5;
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
					msg.what = 6;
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
					msg.what = 24;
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

		imgBattaryV = (ImageView) findViewById(R.id.battaryImage);
		battaryState = (TextView) findViewById(R.id.battaryState);
		battaryLeval = (TextView) findViewById(R.id.battaryLeval);
		battaryState0 = (TextView) findViewById(R.id.battaryState0);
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
			mBtReciver = new BtReceiver();
			mContext.registerReceiver(mBtReciver, makeFilter());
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

}
