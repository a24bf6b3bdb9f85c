package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.base.UsbHost;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.quickaction.ActionItem3D;
import com.calnolor.sitehawk.quickaction.QuickAction3D;
import com.calnolor.sitehawk.tool.DeleteUtil;
import com.calnolor.sitehawk.tool.LogUtil;
import java.util.Timer;

import org.achartengine.GraphicalView;

/**
 * mHandler and the receivers are inner classes holding this activity, so the handler-leak lint
 * warning is suppressed.
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends Activity 
{
	public Activity act = this;	
	private Context mContext = null;
	public static SWRChart chart;
	// This path is read once, when the class is loaded.
	public static final String sdcardPath = Environment.getExternalStorageDirectory().getPath();
	public static UsbHost usbhost = null;	
	private static SiteHawkApplication app;
	private static String versionName = "";
	// The About dialog shows 100 until a battery update replaces it.
	private static int batteryLevel = 100;
	public static boolean  showMemTrace = false;
	public static boolean threadpauseFlg = true;	
	public static boolean bSpectrum = false;
	public static double[] iFreq = new double[2];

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
				          msg.what = 17;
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
	    private boolean isBTOpen;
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
			         String skName = "SK-ESN:"+app.getStrEsn();
			         Log.d("sitehawk", "name = "+name+"/ skName = "+skName);
			         try {
			        	 // The rename is skipped when the adapter already carries this name.
			        	 if (!name.equals(skName)) {
			        		 Thread.sleep(10 * 1000);
			        		 mBtAdapter.setName(skName);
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
	
	    
	    
	public GraphicalView mChartView;
	
	private boolean bDataRefresh = false;
	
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
		usbhost.Destroy();
		setWifiApEnabled(false);
		timer.cancel();
		Exitsys();
		super.onDestroy();
	}
	
	public Handler mHandler;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		if(keyCode == 26)   //电源按键 KEYCODE_POWER 26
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
		mChartView = chart.GetCharView();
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
		SharedPreferences sp = getSharedPreferences("SWRCHART", 0);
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
					SharedPreferences sp = getSharedPreferences("SWRCHART", 0);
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
	
	private ImageView mPause;
	private String code;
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
		final Dialog exitDialog = new Dialog(this, R.style.DialogNoTitle); 
		exitDialog.setContentView(textEntryView);
		TextView vTitle= (TextView)textEntryView.findViewById(R.id.dlgtitle);
		vTitle.setText(R.string.Restart);
		
		TextView vContent = (TextView)textEntryView.findViewById(R.id.dlgContent);			
		String exit = getResources().getString(R.string.RestartContent)+" "+getResources().getString(R.string.Restart)+" "+app.getStrLabel()+" "+getResources().getString(R.string.App);
		vContent.setText(exit);  
		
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
		
		exitDialog.show();
    }

	private TextView tvCalStatus;

	 private BluetoothAdapter mBtAdapter;
	 
	 private serverThread startServerThread ;
	 private readThread mreadThread;
	 private BluetoothServerSocket mserverSocket;
	 private BluetoothSocket socket;
	 private BatteryReceiver batteryReceiver;
	 private IntentDataReceiver idrReceiver;
	 private ShutDownReceiver shutReceiver;

	 Timer timer;

}
