/*
 * Holds process-wide state: a single UsbHost, the application context, device and setting values
 * behind getters and setters, and a list of registered activities. onCreate records the static
 * instance and context, creates the UsbHost if there is none yet, and installs CrashHandler with
 * the application context. getContext and getInstance return null until onCreate has run.
 * Activities register through addActivity, and exit finishes each of them and then ends the
 * process.
 */
package com.calnolor.sitehawk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.calnolor.sitehawk.base.CaliData;
import com.calnolor.sitehawk.base.UsbHost;
import com.calnolor.sitehawk.tool.CrashHandler;
import com.calnolor.sitehawk.tool.LogUtil;

import java.util.LinkedList;
import java.util.List;

public class SiteHawkApplication extends Application {

	private static Context context;
	private static SiteHawkApplication instance;
	/**
	 * The field is static, so one UsbHost is shared. It is created by onCreate or by getUsbHost,
	 * whichever runs first while it is null.
	 */
	private static UsbHost usbhost = null;
	private int pid;
	private int nCaliNum;
	private int nYear;
	private int nBattery;
	private int nType;
	private int nCalibrate;
	/**
	 * The default is the four-letter text "NULL", not a null reference.
	 */
	private String strEsn = "NULL";
	private int nLabelModel = 0;
	private String strLabel = "";
	/**
	 * The field is public, but getCaliData creates it lazily when it is still null.
	 */
	public CaliData caliData = null;
	private boolean bGps = false;
	private boolean bSmith = false;
	private boolean bPhase = false;
	private boolean bImmunityInterfering = true;
	private boolean bSpectrummode = false;
	private boolean bRerunlossnegative = true;
	private boolean bVolume = false;
	private boolean bBigFont = false;
	private int nIfbw = 2;
	private float slope = 1.0f;
	private float constant = 0.0f;
	private boolean bAvg = false;
	private boolean bDistance = true;
	private boolean bBluetooth = false;

	/**
	 * addActivity only appends, and this class never removes entries, so a finished activity stays
	 * listed until exit.
	 */
	private List<Activity> mList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		LogUtil.i("sitehawkapplication","onCreate");
		super.onCreate();
		instance = this;
		if (usbhost == null) {
			LogUtil.i("sitehawk","USB Create");
			usbhost = new UsbHost(this);
		}
		context = getApplicationContext();
		// Given the application context, so the crash handler does not hold any activity.
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(context);
	}

	public static Context getContext() {
		return context;
	}

	public static SiteHawkApplication getInstance() {
		return instance;
	}

	/**
	 * The null check is not synchronized.
	 */
	public UsbHost getUsbHost() {
		if (usbhost == null) {
			LogUtil.d("sitehawk","USB Create getUsbHost");
			usbhost = new UsbHost(this);
		}
		return usbhost;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getnCaliNum() {
		return nCaliNum;
	}

	public void setnCaliNum(int nCaliNum) {
		this.nCaliNum = nCaliNum;
	}

	public void setnYear(int nYear) {
		this.nYear = nYear;
	}

	public int getnYear() {
		return nYear;
	}

	public void setnBattery(int nBattery) {
		this.nBattery = nBattery;
	}

	public int getnBattery() {
		return nBattery;
	}

	public int getnType() {
		return nType;
	}

	public void setnType(int nType) {
		this.nType = nType;
	}

	public int getnCalibrate() {
		return nCalibrate;
	}

	public void setnCalibrate(int nCalibrate) {
		this.nCalibrate = nCalibrate;
	}

	public String getStrEsn() {
		return strEsn;
	}

	public void setStrEsn(String strEsn) {
		this.strEsn = strEsn;
	}

	/**
	 * Built on the first call with the nCaliNum set at that moment. Calling setnCaliNum later does
	 * not rebuild it.
	 */
	public CaliData getCaliData() {
		if (caliData == null)
			caliData = new CaliData(nCaliNum);
		return caliData;
	}
	
	

	public String getStrLabel() {
		return strLabel;
	}

	public void setStrLabel(String strLabel) {
		this.strLabel = strLabel;
	}

	public int getnLabelModel() {
		return nLabelModel;
	}

	public void setnLabelModel(int nLabelModel) {
		this.nLabelModel = nLabelModel;
	}

	
	public boolean isbGps() {
		return bGps;
	}

	public void setbGps(boolean bGps) {
		this.bGps = bGps;
	}

	public boolean isbSmith() {
		return bSmith;
	}

	public void setbSmith(boolean bSmith) {
		this.bSmith = bSmith;
	}
	
	public boolean isbPhase() {
		return bPhase;
	}

	public void setbPhase(boolean bPhase) {
		this.bPhase = bPhase;
	}

	public boolean isbImmunityInterfering() {
		return bImmunityInterfering;
	}

	public void setbImmunityInterfering(boolean bImmunityInterfering) {
		this.bImmunityInterfering = bImmunityInterfering;
	}

	public boolean isbSpectrummode() {
		return bSpectrummode;
	}

	public void setbSpectrummode(boolean bSpectrummode) {
		this.bSpectrummode = bSpectrummode;
	}

	public boolean isbRerunlossnegative() {
		return bRerunlossnegative;
	}

	public void setbRerunlossnegative(boolean bRerunlossnegative) {
		this.bRerunlossnegative = bRerunlossnegative;
	}

	public boolean isbVolume() {
		return bVolume;
	}

	public void setbVolume(boolean bVolume) {
		this.bVolume = bVolume;
	}

	public boolean isbBigFont() {
		return bBigFont;
	}

	public void setbBigFont(boolean bBigFont) {
		this.bBigFont = bBigFont;
	}

	public int getnIfbw() {
		return nIfbw;
	}

	public void setnIfbw(int nIfbw) {
		this.nIfbw = nIfbw;
	}

	public void setSlope(float slope) {
		this.slope = slope;
	}

	public float getSlope() {
		return slope;
	}

	public void setConstant(float constant) {
		this.constant = constant;
	}

	public float getConstant() {
		return constant;
	}

	public void setbAvg(boolean bAvg) {
		this.bAvg = bAvg;
	}

	public boolean getbAvg() {
		return bAvg;
	}


	public boolean isbDistance() {
		return bDistance;
	}

	public void setbDistance(boolean bDistance) {
		this.bDistance = bDistance;
	}

	public boolean isbBluetooth() {
		return bBluetooth;
	}

	public void setbBluetooth(boolean bBluetooth) {
		this.bBluetooth = bBluetooth;
	}

	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		LogUtil.d("sitehawk", "onLowMemory");
		super.onLowMemory();
		// Requests a garbage collection whenever the system reports low memory.
		System.gc();
	}

	@Override
	public void onTerminate() {
		LogUtil.d("sitehawk", "onTerminate");
		super.onTerminate();
	}

	@Override
	public void onTrimMemory(int level) {
		LogUtil.d("sitehawk", "onTrimMemory");
		super.onTrimMemory(level);
	}

	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	public int getSize() {
		return mList.size();
	}

	/**
	 * Null entries are skipped, and an exception from finish is printed. In every case the finally
	 * block calls System.exit(0), which ends the whole process.
	 */
	public void exit() {
		try {
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}

}
