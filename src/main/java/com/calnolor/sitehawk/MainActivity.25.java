package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import com.calnolor.sitehawk.base.Calcomplex;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.base.UsbHost;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.quickaction.QuickAction3D;
import com.calnolor.sitehawk.tool.LogUtil;
import java.io.File;
import java.util.Locale;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends Activity {

	// Read once when the class loads. Later changes to the storage path are not seen.
	public final static String sdcardPath = Environment
			.getExternalStorageDirectory().getPath();// 获取sdcard路径
	private Menu mMenu;
	private QuickAction3D qaback;// 返回对话框
	public Activity act = this;// 当前窗口
	private int orientation = 0;// 横竖屏
								// 1竖0横

	private TextView tvCalStatus;// 显示校准信息

	private static SiteHawkApplication app;
	public static UsbHost usbhost = null;
	
	// Static, so it is shared with every thread and instance that reads it.
	public static boolean threadpauseFlg = true;// 线程暂停
	private boolean bDataRefresh = false;



	ActionBar.OnNavigationListener onNavigationListener;
	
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
		
		final Dialog resetDlg = new Dialog(this, R.style.DialogNoTitle);
		resetDlg.setContentView(textEntryView);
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
				 resetDlg.dismiss();
				 return;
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
		
		if (app.getnBattary() == 6) {
			UpdateBattaryInfo();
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
	
	String[] items;
	boolean[] flags;
	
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
		Calcomplex temp1;
		Calcomplex temp2;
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
			temp1 = CoeBasic.add(s11);// 1 + s11;
			temp2 = CoeBasic.decrease(s11);// 1 - s11;
			Calcomplex temp = CoeReflec.multiply(temp1).divide(temp2);  //50*(1+s11)/(1-s11)

			Calcomplex temp3 = CoeReflec.multiply(temp1).divide(temp2);
			
			real = temp.getRealPart(); 
			imag = temp3.getImaginaryPart();
			
			dSmithCor = Math.sqrt(Math.pow(real, 2) + Math.pow(imag, 2));
		}
		
		return dSmithCor;
    }
    
    // Resistance, the real part of Z = 50*(1+s11)/(1-s11). For s11 = 0 this is 50 ohms.
    public static double GetSmithR(Calcomplex s11)
    {
    	Calcomplex CoeBasic = new Calcomplex(1, 0);	//基本常数
		Calcomplex temp1;
		double dSmithR = 0;	//史密斯圆上坐标点
		if (CoeBasic == s11)
		{
			dSmithR = 9.999999999E09;
		}
		else
		{
			Calcomplex CoeReflec = new Calcomplex(50, 0); //参考阻抗 50 欧
			temp1 = CoeBasic.add(s11);// 1 + s11;
			Calcomplex temp2 = CoeBasic.decrease(s11);// 1 - s11;
			Calcomplex temp = CoeReflec.multiply(temp1).divide(temp2);  //50*(1+s11)/(1-s11)

			dSmithR = temp.getRealPart();
		}
		
		return dSmithR;
    }
    
    // Reactance, the imaginary part of Z = 50*(1+s11)/(1-s11). For any purely real s11 other than
    // 1 this is 0.
    public static double GetSmithX(Calcomplex s11)
    {
    	Calcomplex CoeBasic = new Calcomplex(1, 0);	//基本常数
		Calcomplex temp1;
		double dSmithX = 0;	//史密斯圆上坐标点的X
		if (CoeBasic == s11)
		{
			dSmithX = 9.999999999E09;
		}
		else
		{
			Calcomplex CoeReflec = new Calcomplex(50, 0); //参考阻抗 50 欧
			temp1 = CoeBasic.add(s11);// 1 + s11;
			Calcomplex temp2 = CoeBasic.decrease(s11);// 1 - s11;
			Calcomplex temp = CoeReflec.multiply(temp1).divide(temp2);  //50*(1+s11)/(1-s11)

			dSmithX = temp.getImaginaryPart();
		}
		
		return dSmithX;
    }
    
    // Conductance, the real part of the admittance Y = (1-s11)/(50*(1+s11)), which is 1/Z. For s11
    // = 0 this is 1/50 = 0.02.
    public static double GetSmithG(Calcomplex s11)
    {
    	Calcomplex CoeBasic = new Calcomplex(1, 0);	//基本常数
		Calcomplex temp3;
		double dSmithG = 0;	//史密斯圆上坐标点
		if (CoeBasic == s11)
		{
			dSmithG = 9.999999999E09;
		}
		else
		{
			Calcomplex CoeReflec = new Calcomplex(50, 0); //参考阻抗 50 欧
			Calcomplex temp1 = CoeReflec.multiply(CoeBasic.add(s11));// 50*(1 + s11);
			Calcomplex temp2 = CoeBasic.decrease(s11);// 1 - s11;
			temp3 = temp2.divide(temp1);// (1-s11) / (50*(1+s11))
			
			dSmithG = temp3.getRealPart();
		}
		
		return dSmithG;
    }
    
    // Susceptance, the imaginary part of Y = (1-s11)/(50*(1+s11)).
    public static double GetSmithB(Calcomplex s11)
    {
    	Calcomplex CoeBasic = new Calcomplex(1, 0);	//基本常数
		Calcomplex temp3;
		double dSmithB = 0;	//史密斯圆上坐标点
		if (CoeBasic == s11)
		{
			dSmithB = 9.999999999E09;
		}
		else
		{
			Calcomplex CoeReflec = new Calcomplex(50, 0); //参考阻抗 50 欧
			Calcomplex temp1 = CoeReflec.multiply(CoeBasic.add(s11));// 50*(1 + s11);
			Calcomplex temp2 = CoeBasic.decrease(s11);// 1 - s11;
			temp3 = temp2.divide(temp1);// (1-s11) / (50*(1+s11))
			
			dSmithB = temp3.getImaginaryPart();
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
}
