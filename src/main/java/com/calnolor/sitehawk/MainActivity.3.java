package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.sitehawk.archive.NArchive;
import com.calnolor.sitehawk.base.CaliData;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.ScanParams;
import com.calnolor.sitehawk.base.UsbHost;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.net.NetServer;
import com.calnolor.sitehawk.quickaction.QuickAction3D;
import com.calnolor.sitehawk.tool.LogUtil;
import java.io.IOException;
import java.util.List;

import org.achartengine.GraphicalView;

/**
 * The main Activity of the application
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
@SuppressWarnings("deprecation")
public class MainActivity extends Activity {
	// the chart shared by the whole application
	public static SWRChart chart;

	// expanded parameter areas of DTF and frequency scan
	private LinearLayout llexternalDTF;
	private RelativeLayout llexternalFreq;

	public GraphicalView mChartView;

	private TextView tvCalStatus;
	public Activity act = this;
	// the private member variable: the context of this Activity
	private Context mContext = null;

	// the sdcard path of external
	public static final String sdcardPath = Environment
			.getExternalStorageDirectory().getPath();
	// the unique usbhost of the application
	public static UsbHost usbhost = null;

	// version code
	private static int versionCode = 0;

	// version name
	private static String versionName = "";
	
	public static int type = 0;
	// caliData save area
	public static CaliData caliData = null;
	
	// set when trace data has been recalled from a file
	public static boolean showMemTrace = false;
	
	private static boolean bRemoteFlag = false;
	
	private NetServer mServer;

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
						sweepSKT6();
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
		String filenam = sdcardPath + "/sitehawk/" + file;
		NArchive na=NArchive.createFile(filenam,true);
		if(na.open()){
			chart.LoadFile(na);
			chart.LoadTrack(na);
			na.close();
			
			showMemTrace = true;
			// if the *.cst have the scan points and calibration data
			if ((filenam.endsWith(".cst") || filenam.endsWith(".CST")) && SWRChart.datactrl.bCalCorrect) {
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
			chart.GetCharView().GetRenderer().setXAxisMin(0);
			// The X axis spans point indices 0 to points - 1.
			chart.GetCharView().GetRenderer().setXAxisMax(GetPoints() - 1);
			chart.GetCharView().ResetXPoints(GetPoints());
			RefreshChartUI();
		}else{
			flag=false;
		}
		return flag;
	}
	
	// Send failures are only printed, so the caller never learns that a reply was lost.
	private void sendMessageHandle(String msg){
		try {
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

		chart.GetCharView().GetRenderer().setXAxisMin(0);
		chart.GetCharView().GetRenderer().setXAxisMax(GetPoints() - 1);
		chart.GetCharView().ResetXPoints(GetPoints());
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
}
