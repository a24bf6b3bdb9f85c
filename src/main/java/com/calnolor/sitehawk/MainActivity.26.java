package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.enumeration.BatteryParam;
import com.calnolor.sitehawk.tool.AnalysisData;
import com.calnolor.sitehawk.tool.LogUtil;
import java.io.File;
import java.io.InputStream;
import java.util.Comparator;
import java.util.UUID;

import org.achartengine.GraphicalView;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends Activity
{
	public  static final String  sdcardPath = Environment.getExternalStorageDirectory().getPath();
	
	public static boolean showLowPower = false;
	private static int batteryLevel = 100;
	public static boolean IsCharging = false;
	private static BatteryParam batteryParam = new BatteryParam();
	
	private static SiteHawkApplication app;

	public static class BatteryImage {
		public static int[] charg = { R.drawable.tab_ic_0_charg,
				R.drawable.tab_ic_10_charg, R.drawable.tab_ic_20_charg,
				R.drawable.tab_ic_40_charg, R.drawable.tab_ic_60_charg,
				R.drawable.tab_ic_80_charg, R.drawable.tab_ic_100_charg };

		public static int[] discharg = { R.drawable.tab_ic_0_discharg,
				R.drawable.tab_ic_20_discharg, R.drawable.tab_ic_40_discharg,
				R.drawable.tab_ic_60_discharg, R.drawable.tab_ic_80_discharg,
				R.drawable.tab_ic_100_discharg };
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
							msg.what = 13;
							mHandler.sendMessage(msg);
						}

						if (uRoc <= 2) {
							msg = Message.obtain();
							msg.what = 23;
							mHandler.sendMessage(msg);
						}
					}
				} else if (uRoc > 10) {
					showLowPower = false;
				}
				app.getnYear();
				if(app.getnYear() == 1404){
					BatteryPercent = getPersentOld(BatteryV);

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
					BatteryPercent = getPersentNew(BatteryV, IsCharging);

					if (BatPercent == 0) {
						BatPercent = BatteryPercent;
					}
				}

			}
		}
	}

	class BtReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				switch (blueState) {
				case BluetoothAdapter.STATE_ON:
					StartBtService();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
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
					AnalysisData.getIntance().setTraceType(nTestType);
					AnalysisData.getIntance().setLimitStyleMax(bLimitStyleMax);
					SWRChart.traces[0].style = Trace.TraceStyle.getValue(nTestType);
					
					serviceAddress = strFilePath;
					
					if(threadReadData != null) {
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

	class IntergerCompare implements Comparator<Integer> {

		@Override
		public int compare(Integer arg0, Integer arg1) {
			return (arg0 > arg1 ? 1 : (arg0 < arg1 ? -1 : 0));
		}
	}

	public class SHCountDownTimer extends CountDownTimer {

		private ProgressDialog pgd;

		public SHCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			pgd = ProgressDialog.show(MainActivity.this, ""
					+ getResources().getString(R.string.ElecLow),
					"Shut down in " + millisUntilFinished / 1000 + " seconds...");
		}

		@Override
		public void onFinish() {
			pgd.dismiss();
			Intent intent = new Intent();
			intent.setAction("com.calnolor.shutdown");
			sendBroadcast(intent);

			mSHCountDownTimer.cancel();
		}
	}
	
	class ShutDownReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			SaveCableList(sdcardPath + "/sitehawk/" + "CableList.ini");
			SaveStateFile(MainActivity.sdcardPath + "/sitehawk/default.cst", true);
		}
	}

	private BluetoothServerSocket mserverSocket;
	private BluetoothAdapter mBtAdapter = null;

	public Handler mHandler;

	private BluetoothSocket socket;
	private readThread mreadThread;
	
	private Thread threadReadData = null;

	private boolean bDataRefresh = false;
	private SHCountDownTimer mSHCountDownTimer = null;

	private boolean isLoadDefault;

	private String serviceAddress;

	public GraphicalView mChartView;
	
	public String cstFilePath;
	public int testType;
	public boolean isLimitStyleMax;
	
	public enum UnitType {
		UT_NONE, UT_FREQ, UT_DB, UT_DTF_NS, UT_DTF_M, UT_DTF_FT, UT_DBM, UT_DBFT, UT_POWER, UT_PHASE, UT_IMPEDANCE, UT_SMITH,
	};

	private double[] buf;
	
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

	private class readThread extends Thread {

		public void run() {
			LogUtil.d("bt", "read thread");
			byte[] buffer = new byte[1024*10];
			int bytes;
			InputStream mmInStream = null;

			try {
				mmInStream = socket.getInputStream();
			} catch (Exception e1) {

			}

			while (true) {
				try {
					// Read from the InputStream
					if ((bytes = mmInStream.read(buffer)) > 0) {
						byte[] buf_data = new byte[bytes];
						for (int i = 0; i < bytes; i++) {
							buf_data[i] = buffer[i];
						}
						String s = new String(buf_data);
						LogUtil.d("sitehawk", s);
						
						Message msg = Message.obtain();
						msg.what = 18;
						msg.obj = s;
						mHandler.sendMessage(msg);
					}
					
				} catch (Exception e) {
					try {
						mmInStream.close();
					} catch (Exception e2) {

					}

					break;
				}
			}

		}
	};

	private class sweepThread extends Thread {

		@Override
		public void run() {
			while (bDataRefresh) {
				switch (nCal) {
				case 0:
					sweepSKT6();
					break;
				case 1:
					sweepSKT6Cal((short) nPort);
					nCal = 0;
					break;
				default:
					break;
				}
			}
		}
	}

	private int[] voltage;
	private int nCal,nPort;
	private int BatteryPercent;
	private int BatPercent;
	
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
	public static native double  TDTFTime2Distancee(double fMi, double fSi2);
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
}
