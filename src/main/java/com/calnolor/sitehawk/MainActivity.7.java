package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.sitehawk.archive.NArchive;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.base.Trace.TraceStyle;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.tool.AnalysisData;
import com.calnolor.sitehawk.tool.LogUtil;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalView;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class MainActivity extends Activity {
	
	public GraphicalView mChartView;
	public static SWRChart chart;
	
	public static final String sdcardPath = Environment.getExternalStorageDirectory().getPath();
	private static String battary = "";
	public static boolean IsCharging = false;
	
	private static SiteHawkApplication app = null;
	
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
	
	public void BattarySave(){
		Date date = new Date();						          							    	 
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		// The name has one-second resolution, so two saves within the same second use the same
		// path.
		String file = sdcardPath + "/sitehawk/" + formatter.format(date) + ".txt";
		
		NArchive na = NArchive.createFile(file,false);
	    na.open();
	    na.writeStringD(battary);
        na.close();
	}	
	
	// Piecewise-linear map from a voltage reading to a percentage from 1 to 100, with integer
	// division in each band. Example: 3980 gives (3980-3911)*10/149 = 4, plus 90, so 94.
	public int getPersentOld(int vol){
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
	public int getPersentNew(int vol,boolean flag){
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
		// The limit is converted to the SWR scale for return-loss styles and rounded to 3 decimals
		// half-up before it is compared with the measured extreme.
		if(AnalysisData.getIntance().isLimitStyleMax()){
			Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;
			switch (style) {
			case RETURN_LOSS:
				value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.max);
				BigDecimal RL = new BigDecimal(value);  
				value = RL.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				break;
			case SWR:
				value = SWRChart.traces[SWRChart.traceSelected].limit.max;
				BigDecimal SWR = new BigDecimal(value);  
				value = SWR.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				break;
			case CABLE_LOSS:
				value = TGetCableRL(SWRChart.traces[SWRChart.traceSelected].limit.max);
				BigDecimal CL = new BigDecimal(value);  
				value = CL.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				break;	
			case DTF_SWR:
				value = SWRChart.traces[SWRChart.traceSelected].limit.max;
				BigDecimal DTF_SWR = new BigDecimal(value);  
				value = DTF_SWR.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				break;	
			case DTF_RETURN_LOSS:
				value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.max);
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
			result = (value >= AnalysisData.getIntance().getMaxValue());
		}else{
			Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;
			switch (style) {
			case RETURN_LOSS:
				value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.min);
				BigDecimal RL = new BigDecimal(value);  
				value = RL.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				break;
			case SWR:
				value = SWRChart.traces[SWRChart.traceSelected].limit.min;
				BigDecimal SWR = new BigDecimal(value);  
				value = SWR.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				break;
			case CABLE_LOSS:
				value = TGetCableRL(SWRChart.traces[SWRChart.traceSelected].limit.min);
				BigDecimal CL = new BigDecimal(value);  
				value = CL.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				break;	
			case DTF_SWR:
				value = SWRChart.traces[SWRChart.traceSelected].limit.min;
				BigDecimal DTF_SWR = new BigDecimal(value);  
				value = DTF_SWR.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				break;	
			case DTF_RETURN_LOSS:
				value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.min);
				BigDecimal DTF_RL = new BigDecimal(value);  
				value = DTF_RL.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				break;	
			default:
				break;
			}
			// In min mode the test passes when the limit is at or below the lowest measured value.
			result = (value <= AnalysisData.getIntance().getMinValue());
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
}
