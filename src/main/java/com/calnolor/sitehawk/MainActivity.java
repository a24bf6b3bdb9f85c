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

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends Activity {
	public static final String	Tag				= "sitehawk";

	public Activity act = this;

	private BtReceiver mBtReciver;	

	private ActionBar mActionBar;

	private serverThread startServerThread;

	private static String versionName = "";

	public static final String PROTOCOL_SCHEME_L2CAP = "btl2cap";
	public static final String PROTOCOL_SCHEME_RFCOMM = "btspp";
	public static final String PROTOCOL_SCHEME_BT_OBEX = "btgoep";
	public static final String PROTOCOL_SCHEME_TCP_OBEX = "tcpobex";

	public static double MaxFreq;
	public static double MinFreq;

	public static String ModuleVersion;

	private static SiteHawkApplication app;

	public FrameLayout mView;
	public static SWRChart chart;
	public GraphicalView mChartView;
	public String mPkgName;

	private static int versionCode = 0;

	// Resolved once, when the class loads; later changes to external storage are not picked up.
	public static final String sdcardPath = Environment.getExternalStorageDirectory().getPath();
	public static final double PI = Math.PI;
	private int nTime;
	public static UsbHost usbhost = null;

	public static InitCableListTask initCableListTask;

	// Feet per metre, so 10 m converts to about 32.81 ft.
	private static final double feetRate = 3.2808398950131;

	public int testType;

	public static final String[] freq_unit = { "GHz", "MHz", "kHz", "Hz" };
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

	private static int batteryLevel = 100;

	public static int type = 0;

	public static CaliData caliData = null;
	private static final int MAX_POINTS = 30;
	private static final int SCANTIME = 3;
	public static String inputTitle = "";

	private double[] buf;
	private double[] switchBuf;
	private double[] freqs;
	private int[] points;

	public static UpdateManager mUpdateManager = null;

	public static boolean showMemTrace = false;
	public static boolean threadpauseFlg = true;

	public static double[] S11Data =new double[6402];

	public static int iFileVer = 0;

	private static String battary = "";

	public static boolean IsCharging = false;
	private static BatteryParam batteryParam = new BatteryParam();

	public static boolean bSpectrum = false;
	private static final int SmoothNum = 35;
	private static final double stander = 0.8;
	public static double[] dSpecturm = new double[451];
	public static double[] dSpecFreq = new double[451];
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
						msg.what = 18;
						msg.obj = s;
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

	private int BatPercent;
	private int BatteryPercent;

	private TextView tvVol;

	private TextView tvTemp;
	private ImageView imgBattaryV;

	private MediaPlayer mediaPlayer = null;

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
	private TextView battaryLeval, battaryState, battaryState0;

	private LocationManager locationManager;
	private String locationProvider;

	private Location mLocation;

	private TextView tLongitude, tLatitude, tDate, tTime, tLongitude0,
			tLatitude0, tvCalStatus, tvLimitResult;

	private LinearLayout llexternalDTF;
	private RelativeLayout llexternalFreq;

	private String code;

	public boolean isLimitStyleMax;
	private String calSwitch;
	public String[] langes;
	private QuickAction3D qaback;

	private String remoteParams;
	private String markerFreq;
	private double dDTFMax;
	private String DTFParams;
	private String DTFunitset;
	private String tracesStyle, scale;
	private String remoterefreshParamsA,remoterefreshParamsB,remoterefreshParamsC,remoterefreshParamsD,remoterefreshParamsE;

	private int orientation = 0;
	private Context mContext = null;
	private Thread threadReadData = null;
	private Thread remoteReadData = null;
	private boolean bDataRefresh = false;
	private boolean isDeviceOn = false;
	private SHCountDownTimer mSHCountDownTimer = null;
	private int scantime = 0;
	private double dInterference1 = 1.5;
	private double dInterference2 = 10.0;
	private double[][] S11;
	private double[] S12;
	private int badPoint;
	private int isStart;
	private boolean isLoadDefault;
	private double[] dFatFreqs;
	private int[] voltage;
	private int batteryP;
	private int timecount;
	private boolean bChangeFlag;
	private boolean isBTOpen;
	private int nPort;
	private int nCal;
	private boolean bCalFlag;
	private int nType;
	private BluetoothAdapter mBtAdapter;
	private BluetoothServerSocket mserverSocket;
	private BluetoothSocket socket;
	private readThread mreadThread;
	List<Double> savecomVlaue;
	List<Double> compareVlaue;
	private NetConnection mConnect;
	private NetServer mServer;
	boolean isSweep;
	Timer timer;
	TimerTask task;
	public Handler mHandler;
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
	View.OnClickListener OnMarkerClickListener;
	boolean[] flags;
	String[] items;

}
