/*
 * Runs the startup screen: it applies the saved language, starts a looping animation and, on a
 * background thread, loads or creates the settings XML. It then waits for the USB instrument,
 * derives the model, calibration count and frequency range from its ESN, and loads calibration
 * data from a cached file or from the device. UIHandler sequences the end of startup: the
 * background thread posts BACKGROUND_FINISH, showIntro posts FOREGROUND_FINISH after the image
 * sequence, and the first of these opens nextActivity(). Results go into static fields here and in
 * MainActivity, and into the application object, for later screens to read.
 */
package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.sitehawk.archive.NArchive;
import com.calnolor.sitehawk.base.Calcomplex;
import com.calnolor.sitehawk.base.CaliData;
import com.calnolor.sitehawk.base.UsbHost;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.service.FloatWindowService;
import com.calnolor.sitehawk.tool.AnalysisData;
import com.calnolor.sitehawk.tool.LogUtil;
import com.calnolor.sitehawk.tool.ParseXmlService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Subclasses supply the activity opened after startup through nextActivity() and may override
 * runOnMainThread or runOnBackground; runOnBackground must return true for the background finish
 * message to be sent.
 */
public abstract class IntroActivity extends Activity {

	private SiteHawkApplication app;
	
	private HashMap<String, String> mHashMap;

	private static final String TAG = "sitehawk";

	/**
	 * The two finish codes use separate bits (0x01 and 0x10), so UIHandler can OR them into one
	 * flag word and tell which ones have arrived.
	 */
	private static final int BACKGROUND_FINISH = 0x01;

	private static final int FOREGROUND_FINISH = 0x10;

	private static final int INTRO_PLAY = 0x0;

	private static final int SYSTEM_INIT_FAILED = 0x3;

	private static final String FLAG_RESOURCE = "FLAG_RESOURCE";
	public static int testType; //0，定频测量，1，范围测量
	public static String cstFilePath;
	public static boolean isLimitStyleMax;
	public static String calSwitch;//开关
	
	
	/**
	 * Defaults used when the activity starts without extras; onCreate overwrites both whenever any
	 * extras bundle exists.
	 */
	public static double startFreq = 185;
	public static boolean bLimit = false;
	
	public static Intent intentData;
	public static Bundle bundle;
	private Handler mUiHandler;

	private List<IntroImgResource> mResources = new ArrayList<IntroActivity.IntroImgResource>();

	private int mBackgroundColor = Color.WHITE;

	private int mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	private ImageView mIntroImage;

	/**
	 * Static reference to the latest IntroActivity, used by the failure dialog in UIHandler and by
	 * the Toast in ReadCaliDataFromFile.
	 */
	private static Context context;
	
	private UsbHost usbhost = null;

	/**
	 * Six-field ESN shared with other code; runOnBackground replaces it with the device's array
	 * and then reduces fields 1 and 2 in place, so later readers see the reduced values.
	 */
	public static int[] iEsn = new int[6];
	private Intent floatwindIntent = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i("Introactivity", "oncreate");
		app = SiteHawkApplication.getInstance();
		app.addActivity(this);
		//读取保存的语言
		SharedPreferences shared = getSharedPreferences("SWRCHART",Context.MODE_PRIVATE);
		SWRChart.language = shared.getInt("language", 1);
	
		//设置语言
	
		Configuration config = new Configuration();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// A stored language of 0 picks simplified Chinese, 2 picks Spanish (US), and any other
		// value, including the default 1, picks English.
		if(SWRChart.language == 0){				
			config.locale = Locale.SIMPLIFIED_CHINESE;
		}else if(SWRChart.language == 2){					
			config.locale = new Locale("es","US");
		}else{
			config.locale = Locale.ENGLISH;
		}
		getBaseContext().getResources().updateConfiguration(config, dm);
		
		
		context = this;
		Window w = getWindow();
		WindowManager.LayoutParams wl = w.getAttributes();
		wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().addFlags(wl.flags);
		setContentView(R.layout.startactivity);
		mIntroImage = (ImageView) findViewById(R.id.imageViewAnim);
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		mIntroImage.startAnimation(operatingAnim);

		intentData = this.getIntent();
		bundle = intentData.getExtras();
		// The launching intent and its extras are kept in static fields so UIHandler can forward
		// the same bundle to the next activity.
		AnalysisData.getInstance().setIntentFlags(intentData.getFlags());
		//如果从其他app跳转到主界面
		if(bundle != null){
			cstFilePath = bundle.getString("cstFilePath");
			testType = bundle.getInt("testType");
			isLimitStyleMax = bundle.getBoolean("isLimitStyleMax");
			
			// A non-empty cstFilePath marks a launch from another app. Unless the intent flags
			// equal 11, the extras are rebroadcast, a start broadcast is sent, the floating-window
			// service starts, and this window turns fully transparent and moves to the back.
			if(cstFilePath != null && !"".equals(cstFilePath)){
				if(intentData.getFlags() != 11){
					//发送全局广播
					Intent intent = new Intent();
					intent.setAction("com.calnolor.sitehawk.reciever_data");
					intent.putExtras(bundle);
					sendBroadcast(intent);
					LogUtil.i(TAG, "发送广播cstFilePath=" + cstFilePath);
					
					Intent intentStart = new Intent();
			        intentStart.setAction("com.calnolor.sitehawk.Start_SK");
					intentStart.putExtra("StartSK", "StartSK");
					sendBroadcast(intentStart);
					
					
					floatwindIntent = new Intent(this, FloatWindowService.class);
					startService(floatwindIntent);
					
					wl.alpha = 0.0f;  
					w.setAttributes(wl);  
					moveTaskToBack(true); 
				}
			}
			//测曲线加载数据
			startFreq = bundle.getDouble("StartFreq");
			// Bundle.getDouble and getBoolean return 0.0 and false for missing keys, so an extras
			// bundle without StartFreq replaces the default 185 with 0.0.
			bLimit = bundle.getBoolean("LimitFlag");
		}
		
		// The order matters: mUiHandler is still null while runOnMainThread runs, and it must
		// exist before startOnBackground, because the background thread posts BACKGROUND_FINISH to
		// it.
		init();
		runOnMainThread();
		mUiHandler = new UIHandler(this);
		startOnBackground();
	}

	private void init() {
	}

	/**
	 * Builds a comparison key from six ESN fields with minimum widths 1,1,2,3,2,4. For example,
	 * {2019,1,5,45,3,12} gives "2019105045030012". Widths are only minimums, so a wider value is
	 * written in full.
	 */
	@SuppressLint("DefaultLocale")
	private String esnToString(int[] esn){
		return String.format("%d%01d%02d%03d%02d%04d", esn[0], esn[1],esn[2],esn[3],esn[4],esn[5]);
	}
	/**
	 * 函数作用：显示进度界面
	 */
	protected void showIntro() {

		// Each image message is delayed by the sum of the play times before it. With times 1000
		// and 1500, the images show at 0 and 1000 ms and FOREGROUND_FINISH follows at 2500 ms. An
		// empty list posts the finish at once.
		int delayTime = 0;

		for (IntroImgResource resource : mResources) {

			Message msg = Message.obtain();
			msg.what = INTRO_PLAY;
			Bundle data = new Bundle();
			data.putSerializable(FLAG_RESOURCE, resource);
			msg.setData(data);
			mUiHandler.sendMessageDelayed(msg, delayTime);
			delayTime += resource.playerTime;
		}

		mUiHandler.sendEmptyMessageDelayed(FOREGROUND_FINISH, delayTime);
	}

	/**
	 * 函数作用：开始后台线程
	 */
	private void startOnBackground() {

		// Startup work runs off the main thread because runOnBackground blocks until the USB
		// device connects and then reads calibration data. A false result sends no message, which
		// leaves navigation to FOREGROUND_FINISH.
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (runOnBackground()) {
					mUiHandler.sendEmptyMessage(BACKGROUND_FINISH);
				}
			}
		}).start();
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.mBackgroundColor = backgroundColor;
	}

	public int getmOrientation() {
		return mOrientation;
	}

	public void setmOrientation(int mOrientation) {
		this.mOrientation = mOrientation;
	}

	protected abstract void setIntroResources(List<IntroImgResource> resources);

	protected abstract Class<?> nextActivity();


	/**
	 * 函数作用：在主线程中需要完成的操作
	 */
	protected void runOnMainThread() {
		// do nothing
	}

	/** sdcard's path */
	private static final String sdcardPath = Environment.getExternalStorageDirectory().getPath();
	
	/**
	 * 函数作用：在后台需要完成的操作
	 *
	 * @return true-事件正常加载结束，false-事件异常，需要退出程序
	 */
	@SuppressLint("DefaultLocale")
	protected boolean runOnBackground() {
        
		// Setting.xml lives under the external-storage sitehawk folder. The folder is created
		// first so that the FileOutputStream below can create the file.
		File destDir = new File(sdcardPath + "/sitehawk");
		
        if (!destDir.exists()) { // 判断文件夹是否存在
           destDir.mkdirs(); // 如果不存在则新建一个文件夹
        }
        
        File file = new File(sdcardPath + "/sitehawk/Setting.xml");
        // On first run, defaults are written to the file but not parsed back. The application
        // object keeps its own initial values for this session.
        if (!file.exists()) {
        	try {
        		FileOutputStream outputStream = new FileOutputStream(file);
        		try {
					this.createSettingFile(outputStream);
				} catch (IOException e) {
					e.printStackTrace();
				}
        	} catch (FileNotFoundException e) {
        	    e.printStackTrace();
    		}
        } else {
        	
        	InputStream inStream = null;
			try {
				inStream = new FileInputStream(sdcardPath + "/sitehawk/Setting.xml");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			
			
			
			ParseXmlService service = new ParseXmlService();
			try {
				mHashMap = service.parseXml(inStream);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each key is applied only if present, so a file missing some keys leaves those
			// application values unchanged.
			if (mHashMap != null) {
				if (mHashMap.containsKey("Slope")) {
					float slope = Float.valueOf(mHashMap.get("Slope"));
					app.setSlope(slope);
				}
				
				if (mHashMap.containsKey("Constant")) {
					float constant = Float.valueOf(mHashMap.get("Constant"));
					app.setConstant(constant);
				}
				
				if (mHashMap.containsKey("Avg")) {
					// Boolean.valueOf returns true only for the text "true" in any letter case;
					// any other text, including an empty value, reads as false.
					boolean Avg = Boolean.valueOf(mHashMap.get("Avg"));
					app.setbAvg(Avg);
				}
				
				if (mHashMap.containsKey("Gps")) {
					boolean bgps = Boolean.valueOf(mHashMap.get("Gps"));
					app.setbGps(bgps);
				}

				if (mHashMap.containsKey("Smith")) {
					boolean smith = Boolean.valueOf(mHashMap.get("Smith"));
					app.setbSmith(smith);
				}
				
				if (mHashMap.containsKey("Phase")) {
					boolean phase = Boolean.valueOf(mHashMap.get("Phase"));
					app.setbPhase(phase);
				}
				
				if (mHashMap.containsKey("ImmunityInterfering")) {
					boolean immunityInterfering = Boolean.valueOf(mHashMap.get("ImmunityInterfering"));
					app.setbImmunityInterfering(immunityInterfering);
				}
				
				if (mHashMap.containsKey("Spectrummode")) {
					boolean spectrummode = Boolean.valueOf(mHashMap.get("Spectrummode"));
					app.setbSpectrummode(spectrummode);
				}
				
				if (mHashMap.containsKey("Rerunlossnegative")) {
					boolean rerunlossnegative = Boolean.valueOf(mHashMap.get("Rerunlossnegative"));
					app.setbRerunlossnegative(rerunlossnegative);
				}
				
				if (mHashMap.containsKey("Ifbw")) {
					int ifbw = Integer.valueOf(mHashMap.get("Ifbw"));
					app.setnIfbw(ifbw);
				}
				
				if (mHashMap.containsKey("Volume")) {
					boolean volume = Boolean.valueOf(mHashMap.get("Volume"));
					app.setbVolume(volume);
				}
				
				if (mHashMap.containsKey("BigFont")) {
					boolean bigfont = Boolean.valueOf(mHashMap.get("BigFont"));
					app.setbBigFont(bigfont);
				}
				if (mHashMap.containsKey("Distance")) {
					boolean bDistance = Boolean.valueOf(mHashMap.get("Distance"));
					app.setbDistance(bDistance);
				}
				// a unit with a Bluetooth module names it here; nothing else sets the flag
				if (mHashMap.containsKey("Bluetooth"))
					app.setbBluetooth(Boolean.valueOf(mHashMap.get("Bluetooth")));
			}
			// After loading, the file is rewritten from the application's current values. This
			// normalises formatting and adds any missing elements with the values now in effect.
			try {
				FileOutputStream outputStream = new FileOutputStream(file);
				try {
					this.saveSettingFile(app, outputStream);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
        }
			
		
		
		if(usbhost == null){
			usbhost = app.getUsbHost();
		}

		// Polls CheckDeviceList until usbhost reports a connection. Nothing else lets this thread
		// continue, so startup waits here indefinitely without a device.
		while (this.usbhost.isConnected == false) {// 停留判断是否有USB
			this.usbhost.CheckDeviceList();

		}
		// Posts to the main-thread handler declared at the end of the class, which updates the
		// status text once the device is found.
		handler.sendEmptyMessage(0);
		iEsn = usbhost.GetEsn();
		this.usbhost.delayWriteEsn(iEsn);
		// For these three product ids, the model comes from the tens digit of ESN field 1 combined
		// with the device's maximum frequency in iFreq[1]. Both must match for a specific label,
		// type and calibration count to be chosen.
		if((app.getPid() == 18) || (app.getPid() == 4626) || (app.getPid() == 30755))
	   	{
	    	MainActivity.iFreq = usbhost.getFREQ();
	    	// Field 1 packs the type in its tens digit. For example, 23 gives nType 2, and later
	    	// code keeps only the units digit 3.
	    	int nType = iEsn[1] / 10;
	    	app.setnCaliNum(11999); 
	    	app.setnType(nType);
	    	if(nType == 0 && MainActivity.iFreq[1] == 9000)
	    	{
	    		app.setStrLabel("SK-9000");
	    		MainActivity.type = 90;
	    		app.setnCaliNum(17999); 
	    	}
	    	else if(nType == 1 && MainActivity.iFreq[1] == 6000)
	    	{
	    		app.setStrLabel("SK-6000");
	    		MainActivity.type = 60;
	    		app.setnCaliNum(11999);
	    	}
	    	else if(nType == 2 && MainActivity.iFreq[1] == 4500)
	    	{
	    		app.setStrLabel("SK-4500");
	    		MainActivity.type = 45;
	    		app.setnCaliNum(8999);
	    	}
	    	else if(nType == 6 && MainActivity.iFreq[1] == 1000)
	    	{
	    		app.setStrLabel("SK-1000");
	    		MainActivity.type = 10;
	    		app.setnCaliNum(2089); 
	    	}
	    	else if(nType == 7 && MainActivity.iFreq[1] == 600)
	    	{
	    		app.setStrLabel("T9510-600");
	    		MainActivity.type = 6;
                app.setnCaliNum(1199); 
	    	}
	    	else
	    	{
	    		// When nothing matches, the fallback label and type 45 are set, but the
	    		// calibration count remains the 11999 set before the chain.
	    		app.setStrLabel("SK-4500");
	    		MainActivity.type = 45;
	    	}
	   	}
		else
		{
			// For other product ids, the type is ESN field 3 when that is 2 or 40 and 45
			// otherwise. The matching arm then sets the calibration count, label and the iFreq
			// range in MainActivity.
			if(iEsn[3] == 2 || iEsn[3] == 40)
			{
				MainActivity.type = iEsn[3];
			}
			else
			{
				MainActivity.type = 45;
			}
			Log.d(TAG, "type = " + MainActivity.type);
            if(MainActivity.type == 90)
            {
            	app.setnCaliNum(17999); 
            	app.setStrLabel("SK-9000");
            	MainActivity.iFreq[1] = 6000;
            	MainActivity.iFreq[0] = 20;
            }
            else if(MainActivity.type == 60)
            {
            	app.setnCaliNum(11961); 
            	app.setStrLabel("SK-6000");
            	MainActivity.iFreq[1] = 6000;
            	MainActivity.iFreq[0] = 20;
            }
            else if(MainActivity.type == 45)
            {
            	app.setnCaliNum(8999); 
            	app.setStrLabel("SK-4500");
            	MainActivity.iFreq[1] = 4500;
            	MainActivity.iFreq[0] = 1;
            }
            else if(MainActivity.type == 40)
            {
            	app.setnCaliNum(7831); 
            	app.setStrLabel("SK-4000");
            	MainActivity.iFreq[1] = 4000;
            	MainActivity.iFreq[0] = 85;
            }
            else if(MainActivity.type == 6)
            {
            	app.setStrLabel("T9510-600");
            	MainActivity.type = 6;
                app.setnCaliNum(1199); 
            }
            else if(MainActivity.type == 2)
            {
            	app.setnCaliNum(3995);
            	app.setStrLabel("SK-200");
            	MainActivity.iFreq[1] = 200;
            	MainActivity.iFreq[0] = 0.3;
            }
		}
		app.setnYear(iEsn[0]);
		// Year, battery and calibrate values are stored from the ESN. Fields 1 and 2 are cut to
		// their units digit, except that field 2 is kept whole for product id 4883.
		iEsn[1] = iEsn[1] % 10;
		if(app.getPid() != 4883)
		{
			iEsn[2] = iEsn[2] %10;//第三位只取第一位,4883不做处理
		}
		app.setnBattery(iEsn[2]);
		app.setnCalibrate(iEsn[4]);
		String strEsn = null;
		// Field 4 is left out of the displayed ESN. For {2020,3,7,45,x,12}, the first format gives
		// "20203700450012". The second pads field 2 to two digits and field 3 to three.
		if(((iEsn[3] == 60) || (iEsn[3] == 45)) || (iEsn[0] > 4000))
		{
			strEsn = String.format("%d%01d%01d%04d%04d", iEsn[0], iEsn[1],iEsn[2],iEsn[3],iEsn[5]);
		}
		else
		{
			strEsn = String.format("%d%01d%02d%03d%04d", iEsn[0], iEsn[1],iEsn[2],iEsn[3],iEsn[5]);
		}
		app.setStrEsn(strEsn);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The calibration count chosen above sets how many points are read into the application's
		// CaliData.
		this.ReadCalibrationData(app.getnCaliNum(), app.getCaliData());
		// A calibrate value from 90 to 99 also loads spectrum calibration from the device. The 451
		// spectrum frequencies become 1 at index 0, then 10, 20 … 4500.
		if(app.getnCalibrate() / 10 == 9)
		{
			this.usbhost.ReadSpecCaliData(MainActivity.dSpectrum);
			for(int i1=0;i1<451;i1++)
			{
				if(i1==0)
				{
					MainActivity.dSpecFreq[i1] = 1;
				}
				else
				{
					MainActivity.dSpecFreq[i1] = i1 * 10;
				}
			}
		}
		return true;

	}

	//设置文件默认写入
	public void createSettingFile(OutputStream os) throws IOException {
		// Writes the default Setting document with one element per key that runOnBackground reads.
		// No Bluetooth element is written, so that flag starts absent, which reads as false.
		Document document = DocumentHelper.createDocument();
		Element settingNode = DocumentHelper.createElement("Setting");
		document.setRootElement(settingNode);
		settingNode.addAttribute("version", "1");
		
		Element SlopeNode = settingNode.addElement("Slope");
		SlopeNode.setText("1.0");
		
		Element ConstantNode = settingNode.addElement("Constant");
		ConstantNode.setText("0.0");
		
		Element AvgNode = settingNode.addElement("Avg");
		AvgNode.setText("false");
		
		Element gpsNode = settingNode.addElement("Gps");
		gpsNode.setText("true");
		
		Element SmithNode = settingNode.addElement("Smith");
		SmithNode.setText("false");
		
		Element PhaseNode = settingNode.addElement("Phase");
		PhaseNode.setText("false");
		
		Element ImmunityInterferingNode = settingNode.addElement("ImmunityInterfering");
		ImmunityInterferingNode.setText("true");
		
		Element SpectrummodeNode = settingNode.addElement("Spectrummode");
		SpectrummodeNode.setText("false");
		
		Element RerunlossnegativeNode = settingNode.addElement("Rerunlossnegative");
		RerunlossnegativeNode.setText("true");
		
		Element IfbwNode = settingNode.addElement("Ifbw");
		IfbwNode.setText("2");
		
		Element VolumeNode = settingNode.addElement("Volume");
		VolumeNode.setText("false");
		
		Element BigFontNode = settingNode.addElement("BigFont");
		BigFontNode.setText("false");
		
		Element DistanceNode = settingNode.addElement("Distance");
		DistanceNode.setText("true");
		
		OutputFormat format = new OutputFormat("  ", true);
		XMLWriter xmlWriter = new XMLWriter(os, format);
		xmlWriter.write(document);
		
		
	}
	
	//设置文件保存
	public void saveSettingFile(SiteHawkApplication app, OutputStream os) throws IOException {
		Document document = DocumentHelper.createDocument();
		Element settingNode = DocumentHelper.createElement("Setting");
		document.setRootElement(settingNode);
		settingNode.addAttribute("version", "1");
		
		Element SlopeNode = settingNode.addElement("Slope");
		// Locale.US keeps a period as the decimal separator, so Float.valueOf can read the value
		// back. For example, 1.0 is written as "1.000000".
		SlopeNode.setText(String.format(Locale.US, "%f", app.getSlope()));
		
		Element ConstantNode = settingNode.addElement("Constant");
		ConstantNode.setText(String.format(Locale.US, "%f", app.getConstant()));
		
		Element AvgNode = settingNode.addElement("Avg");
		if (app.getbAvg())
			AvgNode.setText("true");
		else
			AvgNode.setText("false");
		
		Element gpsNode = settingNode.addElement("Gps");
		if (app.isbGps())
			gpsNode.setText("true");
		else
			gpsNode.setText("false");
		
		Element SmithNode = settingNode.addElement("Smith");
		if (app.isbSmith())
			SmithNode.setText("true");
		else
			SmithNode.setText("false");
		
		Element PhaseNode = settingNode.addElement("Phase");
		if (app.isbPhase())
			PhaseNode.setText("true");
		else
			PhaseNode.setText("false");
		
		Element ImmunityInterferingNode = settingNode.addElement("ImmunityInterfering");
		if (app.isbImmunityInterfering())
			ImmunityInterferingNode.setText("true");
		else
			ImmunityInterferingNode.setText("false");
		
		Element SpectrummodeNode = settingNode.addElement("Spectrummode");
		if (app.isbSpectrummode())
			SpectrummodeNode.setText("true");
		else
			SpectrummodeNode.setText("false");
		
		Element RerunlossnegativeNode = settingNode.addElement("Rerunlossnegative");
		if (app.isbRerunlossnegative())
			RerunlossnegativeNode.setText("true");
		else
			RerunlossnegativeNode.setText("false");
		
		Element IfbwNode = settingNode.addElement("Ifbw");
		IfbwNode.setText(String.format("%d", app.getnIfbw()));
		
		Element VolumeNode = settingNode.addElement("Volume");
		if (app.isbVolume())
			VolumeNode.setText("true");
		else
			VolumeNode.setText("false");
		
		Element BigFontNode = settingNode.addElement("BigFont");
		if (app.isbBigFont())
			BigFontNode.setText("true");
		else
			BigFontNode.setText("false");
		
		settingNode.addElement("Distance").setText(String.valueOf(app.isbDistance()));
		// Bluetooth is written only when true. A false flag is stored as a missing element, which
		// the loader then leaves untouched.
		if (app.isbBluetooth())
			settingNode.addElement("Bluetooth").setText("true");
		
		OutputFormat format = new OutputFormat("  ", true);
		XMLWriter xmlWriter = new XMLWriter(os, format);
		xmlWriter.write(document);
		
		
	}

	// 取年份字段的十位数
	public int getTenths() {
		// Takes the tens digit of the stored year. For 2019: thousandth 2, percentile 0, tenths
		// 19/10 = 1.
		SiteHawkApplication app = SiteHawkApplication.getInstance();
		int iEsn0 = app.getnYear();
		int thousandth = iEsn0 / 1000;
		int percentile = (iEsn0 - thousandth * 1000) / 100;
		int tenths = (iEsn0 - thousandth * 1000 - percentile * 100) / 10;
		return tenths;
	}
	
	/**
	 * Loads calibration into caliData from flash.dat when that file's ESN matches the device.
	 * Otherwise it reads from the device through usbhost and rewrites the file. It uses the static
	 * iEsn, not a parameter, and returns 0 once data is loaded and -1 otherwise, including when
	 * storage is not mounted.
	 */
	public int ReadCalibrationData(int caliNum, CaliData caliData)
	{
		
		boolean NeedReadFlag = false;
		int iReadFlag = -1;
		int iCaliIndex, iInstrumentY,dataRoad=3;
		
		Calcomplex cal;
		String path = sdcardPath + "/sitehawk/flash.dat";
		int[] esn=new int[6];

		// A tens digit of 1 in the year selects four error terms per calibration point instead of
		// three. The same count is used to read and to write the file, so the file layout depends
		// on it.
		int oneport_or_twoports = getTenths();
		//读校准文件
		if(oneport_or_twoports == 1)
		{
			dataRoad =4;
		}
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(path);
			// File layout: six ints of ESN, then for each point, in index order, dataRoad pairs of
			// doubles (real, imaginary). The handle opened with true is used only for reads, and
			// the one opened with false only for writes.
			if(file.exists() && file.length() > 0 )
			{

				NArchive na = NArchive.createFile(path, true);
				na.open();
				if(iEsn[4] >= 0)
				{
					LogUtil.d(TAG, "flash exist calibration data!");
					for(iInstrumentY = 0; iInstrumentY < 6; iInstrumentY++)
					{
						esn[iInstrumentY] = na.readInt();
					}
					String hardEsn = esnToString(iEsn);
					String localEsn = esnToString(esn);
					// The ESN key from esnToString is compared first, so data cached for another
					// instrument is never loaded.
					if(hardEsn.equals(localEsn))
					{
						for (iCaliIndex = 0; iCaliIndex < caliNum; iCaliIndex++) {
							for (iInstrumentY = 0; iInstrumentY < dataRoad; iInstrumentY++) {
								double real = na.readDouble();
								double imag = na.readDouble();
								caliData.SetErr(iCaliIndex, iInstrumentY,new Calcomplex(real,imag));
							}
						}
						
						iReadFlag = 0;
						caliData.SetFlag(true);
					}
					else
					{
						LogUtil.d(TAG, "flash data are diffirent of sdcard data!");
						NeedReadFlag = true;
					}
				}
				na.close();
			}
			else
			{
				LogUtil.d(TAG, "sdcard do not exist calibration data!");
				NeedReadFlag = true;
				
			}
			// Only this path reads from the device, then stores the ESN and every term so the next
			// start can load from the file.
			if(NeedReadFlag)
			{
				LogUtil.d(TAG, "need read calibration data from flash");
				this.usbhost.ReadCaliData(caliNum, caliData);
				NArchive na = NArchive.createFile(path, false);
				na.open();
				// With a negative ESN field 4 nothing is stored or marked loaded, and the method
				// returns -1 even though device data was read into caliData.
				if(iEsn[4] >= 0)
				{
					for(iInstrumentY = 0; iInstrumentY < 6; iInstrumentY++)
					{
						na.writeInt(iEsn[iInstrumentY]);
					}
					for (iCaliIndex = 0; iCaliIndex < caliNum; iCaliIndex++) {
						for (iInstrumentY = 0; iInstrumentY < dataRoad; iInstrumentY++) {
							cal = caliData.GetErr(iCaliIndex, iInstrumentY);
							na.writeDouble(cal.getRealPart());
							na.writeDouble(cal.getImaginaryPart());
						}
					}
					iReadFlag = 0;
					caliData.SetFlag(true);
				}
				na.close();
			}
		}
		return iReadFlag;
	}
	
	/**
	 * Reads a different file, flashCali.dat, whose layout puts the data first (three complex terms
	 * per point) and the six ESN ints last. The ESN it reads is not compared with the device.
	 */
	public int ReadCaliDataFromFile(int caliNum, CaliData caliData)
	{
		int iReadFlag = -1;
		int iCaliIndex, iInstrumentY;
		String path = sdcardPath + "/sitehawk/flashCali.dat";
		int[] esn=new int[6];
		//读校准文件
		
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(path);
			if(file.exists() && file.length() > 0 )
			{

				NArchive na = NArchive.createFile(path, true);
				na.open();
				if(iEsn[4] >= 0)
				{
					for (iCaliIndex = 0; iCaliIndex < caliNum; iCaliIndex++) {
						for (iInstrumentY = 0; iInstrumentY < 3; iInstrumentY++) {
							double real = na.readDouble();
							double imag = na.readDouble();
							caliData.SetErr(iCaliIndex, iInstrumentY,new Calcomplex(real,imag));
						}
					}
					
					for(iInstrumentY = 0; iInstrumentY < 6; iInstrumentY++)
					{
						esn[iInstrumentY] = na.readInt();
					}
					iReadFlag = 0;
					caliData.SetFlag(true);
				}
			}
			else
			{
					// Looper.prepare lets the Toast be shown from a thread without a looper.
					// Looper.loop then keeps the thread in that message loop, so the method
					// returns -1 only after the loop quits.
					Looper.prepare(); 
		            Toast.makeText(context,"校准数据丢失，请重新校准！", Toast.LENGTH_LONG).show(); 
		            Looper.loop(); 
			}
		}
			
		return iReadFlag;
	}
	/**
	 * Static handler class holding the activity weakly, so pending delayed intro messages do not
	 * keep it reachable after it is gone.
	 */
	protected static class UIHandler extends Handler {

		protected WeakReference<IntroActivity> activity;
		private int finishedFlags = 0;

		public UIHandler(IntroActivity activity) {
			this.activity = new WeakReference<IntroActivity>(activity);
		}

		
		@Override
		public void handleMessage(Message msg) {
			// Shows the resource's image. Messages arrive in the order showIntro scheduled them.
			if (msg.what == INTRO_PLAY) {
				IntroImgResource resource = (IntroImgResource) msg.getData()
						.getSerializable(FLAG_RESOURCE);
				// 设置渐显动画
				AlphaAnimation animation = new AlphaAnimation(
						resource.startAlpha, 1.0f);
				animation.setDuration(resource.playerTime);
				activity.get().mIntroImage.setImageResource(resource.mResId);
			} 
			

			 else if (msg.what == SYSTEM_INIT_FAILED) {
				// Continue opens nextActivity() anyway, while exit finishes the activity and ends
				// the process with System.exit(0).
				new AlertDialog.Builder(context)
						.setMessage("系统初始化失败，请检查设备是否正常连接。").setTitle("Connect Failed")
						.setIcon(R.drawable.ic_launcher)
						.setPositiveButton("继续", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								activity.get().startActivity(
										new Intent(activity.get(), activity
												.get().nextActivity()));
								activity.get().finish();
							}}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									activity.get().finish();
									System.exit(0);
								}}).show();
			}  
			 else if (msg.what == BACKGROUND_FINISH
					|| msg.what == FOREGROUND_FINISH) {

				// Navigation happens once. The first finish message makes the flags 0x01 or 0x10
				// and the branch runs, while the second makes them 0x11, which matches neither.
				finishedFlags |= msg.what;
				if (finishedFlags == BACKGROUND_FINISH || finishedFlags == FOREGROUND_FINISH) {
					
					//自动测试
					if(cstFilePath != null && !"".equals(cstFilePath)){
						// An external launch forwards the original extras unchanged to the next
						// activity.
						Intent intent = new Intent(activity.get(),
								activity.get().nextActivity());
						intent.putExtras(bundle);
						activity.get().startActivity(intent);
						activity.get().finish();
					}else{
						// A normal launch passes only StartFreq and LimitFlag, carrying the values
						// read in onCreate or the static defaults.
						Intent intent = new Intent(activity.get(),
								activity.get().nextActivity());
						
						Bundle b = new Bundle();    
						b.putDouble("StartFreq", startFreq);
						b.putBoolean("LimitFlag", bLimit);
						intent.putExtras(b);  
						
						activity.get().startActivity(intent);
						activity.get().finish();
					}
					
				}
			}
		}
		/**
		 * Returns the parameter types of the method named mName among cls's declared,
		 * non-inherited methods. With overloads, the last one in the array wins, and it returns
		 * null when there is no match.
		 */
		@SuppressWarnings("rawtypes")
		public Class[] getParamTypes(Class cls, String mName) {
			Class[] cs = null;
			Method[] mtd = cls.getDeclaredMethods();
			for (int i = 0; i < mtd.length; i++) {
				if (mtd[i].getName().equals(mName)) {
					cs = mtd[i].getParameterTypes();
				}
			}
			return cs;
		}
	}

	/**
	 * One step of the intro sequence: the image resource id, its play time in milliseconds (used
	 * as the delay offset in showIntro and as the fade duration), and the starting alpha of the
	 * fade.
	 */
	protected class IntroImgResource implements Serializable {

		private static final long serialVersionUID = -2257252088641281804L;

		private int mResId;

		private int playerTime;

		private float startAlpha;

		public IntroImgResource(int mResId, int playerTime, float startAlpha) {
			super();
			this.mResId = mResId;
			this.playerTime = playerTime;
			this.startAlpha = startAlpha;
		}

		public int getmResId() {
			return mResId;
		}

		public void setmResId(int mResId) {
			this.mResId = mResId;
		}

		public int getPlayerTime() {
			return playerTime;
		}

		public void setPlayerTime(int playerTime) {
			this.playerTime = playerTime;
		}

		public float getStartAlpha() {
			return startAlpha;
		}

		public void setStartAlpha(float startAlpha) {
			this.startAlpha = startAlpha;
		}
	}


	/**
	 * Replaces the status text once the USB device is found. It must run on the main thread, which
	 * is why the background thread reaches it through handler.
	 */
	public void UpdateInitInfo() {
		TextView tv = (TextView) this.findViewById(R.id.tvInitialInfo);
		tv.setText(R.string.MainActivity_STR_9);
	}
	/**
	 * Created during field initialisation, so it is bound to the thread that constructs the
	 * activity, the main thread, and its handleMessage runs there whatever the message code.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UpdateInitInfo();
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The floating-window service is stopped only if onCreate started it for an external
		// launch. Clearing the intent makes a repeated call do nothing.
		if(floatwindIntent != null){
			stopService(floatwindIntent);
			floatwindIntent = null;
			Log.e("intro", "onDestroy");
		}
	}
}
