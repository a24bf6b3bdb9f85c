package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.tool.FormatUtil;
import java.util.Locale;

import org.achartengine.GraphicalView;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends Activity {	
	/** This activity. */
	public Activity act = this;
		
	/** Frequency string unit. */
	public static final String[] freq_unit = { "GHz", "MHz", "kHz", "Hz" };

	public enum UnitType
	{
		UT_NONE,
		UT_FREQ,
		UT_DB,
		UT_DTF_NS,
		UT_DTF_M,
		UT_DTF_FT,
		UT_DBM,
		UT_DBFT,
		UT_POWER,
		UT_PHASE,
		UT_IMPEDANCE,
		UT_SMITH
	}

    /** Spectrum value for averge calculation. */	
	public static double[] dSpecturm = new double[451];
	
    /** Spectrum frequency for averge calculation. */	
	public static double[] dSpecFreq = new double[451];

	/** Alarm sound player. */
	private MediaPlayer mediaPlayer = null;

	/** Scan times count */
	private int scantime = 0;
	
	/** interference factor */
	private double dInterference2 = 10;
	
	/** recent scan results used to detect interference */
	private double[][] S11;
	
	/** real result data */
	private double[] S12;
	
	/** bad point count */
	private int badPoint;
	
	/** Chart view. */
	public GraphicalView mChartView;
	
	/** chart of SWR. */
	public static SWRChart chart;
	
	/** DTF external view. */
    private LinearLayout llexternalDTF;
	
	/** 	
	 *  calculate spectrum value
	 *  
	 *  @param[in] freq frequency
	 *  @return spectrum value
	 */ 
	public double CalcSpectrumValue(double freq)
	{
		double pVert,pErr;
		double dTan1;
		int[]	dPos= new int[2];
		dPos[0] = 0;
		dPos[1] = 0;
		// A frequency strictly inside the first interval leaves both indices at 0, so it returns
		// dSpecturm[0].
		if( freq > dSpecFreq[0] && freq < dSpecFreq[1] )
		{
		}
		else
		{
			FormatUtil.BinarySearch(dSpecFreq, freq, 451, dPos);
			// Clamp to the last index, since the arrays hold 451 points.
			if( dPos[1] > 450 )
				dPos[1] = 450;
		}
		int i = dPos[0], j = dPos[1];
		for( int k = 0; k <= 450; k++ )
		{
		}
		if( j > 450 ) j = 450;
		pVert = dSpecturm[i];
		// Equal values, including i == j, return directly, so the frequency difference is never
		// used as a divisor.
		if( pVert ==  dSpecturm[j] )
			pErr = pVert;
		else
		{
			// This is linear interpolation between points i and j. With f = 100 and 110, values
			// -20 and -10, and freq 105, the slope is 1 and the result is 1*(-5) - 10 = -15.
			dTan1 = (dSpecturm[j] - dSpecturm[i])/(dSpecFreq[j] - dSpecFreq[i]);
			pErr = dTan1 * (freq - dSpecFreq[j]) + dSpecturm[j];
		}
		return pErr;
	}
	
	/**
	 * The function to detect the interference and correct it.
	 *
	 * @param nbuf The data result
	 */
	public void Interference(double[] nbuf, int scan_point)
	{
		double dAvg = 0, sum = 0;
		double dVariance = 0, dSquare = 0;
		double dAvg2 = 0;
		
		int p, k, t;
		badPoint = 0;
		if(scantime == 2)
		{
			for(t = 0; t < scan_point; t++)
			{				
				// Rows 1 and 2 move down to rows 0 and 1, and row 2 is left as it was.
				for(k = 0; k < 2; k++)
					S11[k][t] = S11[k + 1][t];
				S12[t] = S11[2][t];
				sum = 0;
				for(p = 0; p < 3; p++)
				{
					sum += S11[p][t];						
				}
				dAvg = sum / 3;
			
				dSquare = 0;
				for(p = 0; p < 3; p++)
				{
					dSquare += square((S11[p][t] - dAvg));
				}
				// This is the sample standard deviation over the three scans, dividing by n-1 = 2.
				// For -10, -12 and -14 the mean is -12, the squares sum to 8, and the result is
				// sqrt(4) = 2, which is above the 0.8 limit.
				dVariance = Math.sqrt(dSquare / 2);
				
				if(S11[2][t] > 1 && t > 0)
				{
					// Values at or below -25 are never replaced.
					if(!(S12[t] <= -25))
					{
						S12[t] = S12[t - 1];					
						// Point t holds its two values at nbuf[2t] and nbuf[2t+1]. A bad point
						// copies both values from point t-1. The t > 0 test keeps t-1 in range.
						nbuf[t * 2] = nbuf[(t - 1) * 2];
						nbuf[t * 2 + 1] = nbuf[(t - 1) * 2 + 1];	
						badPoint++;
					}
				}
				else if(dVariance > 0.8 && t > 0 && S11[2][t] > -15)
				{
					if(!(S12[t] <= -25))
					{
						S12[t] = S12[t - 1];
						nbuf[t * 2] = nbuf[(t - 1) * 2];
						nbuf[t * 2 + 1] = nbuf[(t - 1) * 2 + 1];	
						badPoint++;
					}
				}
			}
			// This pass starts at 3 so that t-3 is valid. It compares each point with the mean of
			// the three already corrected points before it, so one replacement can carry forward.
			for(t = 3; t < scan_point; t++)
			{
				dAvg2 = 0;
				dAvg2 = (double)(S12[t - 1] + S12[t - 2] + S12[t - 3]) / 3;
				
				if(Math.abs(dAvg2 - S12[t]) > dInterference2)
				{	
					if(!(S12[t] <= -25))
					{
						S12[t] = S12[t - 1];	
										
						nbuf[t * 2] = nbuf[(t - 1) * 2];
						nbuf[t * 2 + 1] = nbuf[(t - 1) * 2 + 1];
						badPoint++;
					}
				}
			}
		}
		else
		{
			// This branch is taken when scantime is not 2. badPoint stays 0, so the fallback below
			// never runs.
			for(t = 0; t < scan_point; t++)
			{	
				S12[t] = S11[scantime][t];
			}
		}
		// The percentage uses integer division, so it is rounded down. With 451 points, 72 bad
		// points gives 15 and is kept, while 73 gives 16 and restores the raw scan. A point can be
		// counted in both passes. A scan_point of 0 throws ArithmeticException.
		if((100 * badPoint / scan_point) > 15)
		{
    		// When there are too many bad points, every correction is dropped. nbuf is reloaded
    		// from chart.measData and S12 from the raw row.
    		for(t = 0; t < scan_point; t++)
			{				
				S12[t] = S11[scantime][t];
				nbuf[t * 2] = chart.measData[t * 2];
				nbuf[t * 2 + 1] = chart.measData[t * 2 + 1];
			}
    		return;
		}
		else 
			return;
	}
	/**
	 * The function to detect the interference and correct it.
	 *
	 * @param nbuf The data result
	 */
	public void DTFInterference(double[] nbuf, int scan_point)
	{
		double dAvg = 0, sum = 0;
		double dVariance = 0, dSquare = 0;
		double dAvg2 = 0;
		
		int p, k, t;
		badPoint = 0;
		if(scantime == 2)
		{
			for(t = 0; t < scan_point; t++)
			{				
				for(k = 0; k < 2; k++)
					S11[k][t] = S11[k + 1][t];
				S12[t] = S11[2][t];
				sum = 0;
				for(p = 0; p < 3; p++)
				{
					sum += S11[p][t];						
				}
				dAvg = sum / 3;
			
				dSquare = 0;
				for(p = 0; p < 3; p++)
				{
					dSquare += square((S11[p][t] - dAvg));
				}
				dVariance = Math.sqrt(dSquare / 2);
				
				// Unlike Interference, no -25 floor is kept here, and the variance test applies
				// above -35.
				if(S11[2][t] > 1 && t > 0)
				{					
					badPoint++;
					S12[t] = S12[t - 1];
					nbuf[t * 2] = nbuf[(t - 1) * 2];
					nbuf[t * 2 + 1] = nbuf[(t - 1) * 2 + 1];						
				}
				else if(dVariance > 0.8 && t > 0 && S11[2][t] > -35)
				{					
					badPoint++;
					S12[t] = S12[t - 1];
					nbuf[t * 2] = nbuf[(t - 1) * 2];
					nbuf[t * 2 + 1] = nbuf[(t - 1) * 2 + 1];						
				}
			}
			for(t = 3; t < scan_point; t++)
			{
				dAvg2 = 0;
				dAvg2 = (double)(S12[t - 1] + S12[t - 2] + S12[t - 3]) / 3;
				
				if(Math.abs(dAvg2 - S12[t]) > dInterference2)
				{
					badPoint++;
					S12[t] = S12[t - 1];
					nbuf[t * 2] = nbuf[(t - 1) * 2];
					nbuf[t * 2 + 1] = nbuf[(t - 1) * 2 + 1];
				}
			}
		}
		// This is rounded-down integer division with a 20% limit. S12 is not restored here.
		if((100 * badPoint / scan_point) > 20)
		{
    		for(t = 0; t < scan_point * 2; t++)
			{				
				nbuf[t] = chart.measData[t];
			}
    		return;
		}
		else 
			return;
	}
	
	/**
	 * Set limit status and show message to user if failed.
	 * 
	 * @param bPass limit pass flag.
	 */
	public void SetLimitPass(boolean bPass)
	{
		if(bPass == true)
		{
			((TextView)findViewById(R.id.tvLimitResult)).setTextColor(Color.GREEN);
			((TextView)findViewById(R.id.tvLimitResult)).setText(act.getString(R.string.MainActivity_STR_10).toString());
			if(mediaPlayer!= null)
			{
				if(mediaPlayer.isPlaying())
					mediaPlayer.stop();
		    	mediaPlayer.release();
		    	// Clearing the reference lets the next failure create a new player.
		    	mediaPlayer = null;
			}
		}
		else 
		{
			((TextView)findViewById(R.id.tvLimitResult)).setTextColor(Color.RED);
			((TextView)findViewById(R.id.tvLimitResult)).setText(act.getString(R.string.MainActivity_STR_11).toString());
		
        	// A player is created only when none exists, so repeated failures do not stack
        	// players. It loops until a pass releases it.
        	if(SWRChart.traces[SWRChart.traceSelected].limit.sound == true && mediaPlayer == null)
        	{
        		mediaPlayer = MediaPlayer.create(this, R.raw.alarm1);
        		mediaPlayer.setLooping(true);
        		mediaPlayer.start();
            }
		}
	}

    /**
     * Set selected trace and refresh chart view.
     */
	public void SetSelectedTrace(int i)
	{
		// An index at or above trace_count is ignored.
		if (i < SWRChart.trace_count)
		{
			SWRChart.traceSelected = i;
			mChartView.GetRenderer().setSelected(i);
			if (SWRChart.traces[SWRChart.traceSelected].style == Trace.TraceStyle.DTF_SWR ||
					SWRChart.traces[SWRChart.traceSelected].style == Trace.TraceStyle.DTF_RETURN_LOSS)
			{
	            llexternalDTF.setVisibility(View.VISIBLE);
			}
			else
			{
	            llexternalDTF.setVisibility(View.GONE);
			}
			
			LinearLayout lltraces = (LinearLayout)findViewById(R.id.llexternaltraces);
			LinearLayout lltraces2 = (LinearLayout)findViewById(R.id.llexternaltraces2); 
			for (int j = 0; j < SWRChart.trace_count; j++)
			{
				int color = SWRChart.traces[j].color;
				
				// in landscape, traces after the second are in the second row
				if (j > 1  && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					if(j == i)
					{
						((TextView)((LinearLayout)lltraces2.getChildAt(j - 2)).getChildAt(0)).setBackgroundColor(color);
						((TextView)((LinearLayout)lltraces2.getChildAt(j - 2)).getChildAt(0)).setTextColor(Color.rgb(0, 0, 0));
					}
					else
					{
						((TextView)((LinearLayout)lltraces2.getChildAt(j - 2)).getChildAt(0)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)((LinearLayout)lltraces2.getChildAt(j - 2)).getChildAt(0)).setTextColor(color);
					}
				}
				else 
				{
					if (j == i)
					{
						((TextView)((LinearLayout)lltraces.getChildAt(j)).getChildAt(0)).setBackgroundColor(color);
						((TextView)((LinearLayout)lltraces.getChildAt(j)).getChildAt(0)).setTextColor(Color.rgb(0, 0, 0));
					}
					else
					{
						((TextView)((LinearLayout)lltraces.getChildAt(j)).getChildAt(0)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)((LinearLayout)lltraces.getChildAt(j)).getChildAt(0)).setTextColor(color);
					}
				}
			}
			if(SWRChart.traces[SWRChart.traceSelected].limit.visible && SWRChart.traces[SWRChart.traceSelected].limit.result == true)
				((TextView)findViewById(R.id.tvLimitResult)).setVisibility(View.VISIBLE);
			else
				((TextView)findViewById(R.id.tvLimitResult)).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Start other apps.
	 * 
	 * @param appPackageName The package name of apps in the Android.
	 */
	public void startApp(String appPackageName)
	{
		try
		{
			// The launch intent is null when the package has no launcher activity. The exception
			// that follows is swallowed.
			Intent intent = getPackageManager().getLaunchIntentForPackage(appPackageName);
			startActivity(intent);
		}
		catch (Exception e)
		{
		}
	}

	public static String GetDoubleStr(double db)
	{
		// Locale.US keeps '.' as the decimal separator, for example 1.5 gives "1.5000".
		return String.format(Locale.US, "%.4f", db);
	}
	public static String getDoubleStr(double db)
	{	
		return String.format(Locale.US, "%.4f", db);
	}

	public static String GetDoubleStr(double db, int accuracy)
	{
		return String.format(Locale.US, "%." + accuracy + "f", db);
	}
	
	public static String GetDoubleStr(double db, int length, int accuracy)
	{
		// The width pads with spaces on the left, for example (3.14159, 8, 2) gives "    3.14".
		return String.format(Locale.US, "%" + length + "." + accuracy + "f", db);
	}
	
	/**
	 * Get input string unit.
	 * 
	 * @param str String to get unit.
	 * @return input string unit.
	 */
	public String GetStrUnit(String str)
	{
		String unit = null;
		if(str.endsWith(" dB"))
			unit = "dB";
		else if (str.endsWith("Hz"))
		{
			int i;
			// GHz, MHz and kHz are tested before Hz, because every one of them also ends with
			// "Hz".
			for(i = 0; i < freq_unit.length; i++)
			{
				if(str.endsWith(freq_unit[i]))
				{
					unit = freq_unit[i];
					break;
				}
			}
		}
		else if(str.endsWith(" dB/m"))
		{
			unit = "dB/m";
		}
		else if (str.endsWith(" dB/ft"))
		{
			unit = "dB/ft";
		}
		else if (str.endsWith(" ns"))
		{
			unit = "ns";
		}
		else if (str.endsWith(" m"))
		{
			unit = "m";
		}
		else if (str.endsWith(" ft"))
		{
			unit = "ft";
		}
		else if (str.endsWith(" dBm"))
		{
			unit = "dBm";
		}
		else if (str.endsWith(" °"))
		{
			unit = "°";
		}
		else if (str.endsWith(" Ω"))
		{
			unit = "Ω";
		}
		
		// This is null when no known unit matches.
		return unit;
	}
	
	/**
	 * Get unit type.
	 * 
	 * @param str Unit string.
	 * @return unit type.
	 */
	public UnitType GetUnitType(String str)
	{
		UnitType ut = UnitType.UT_NONE;
		if (str == null)
			ut = UnitType.UT_NONE;
		else if (str.contains("Hz"))
			ut = UnitType.UT_FREQ;
		else if (str.equals("dB"))
			ut = UnitType.UT_DB;
		else if (str.equals("dB/m"))
			ut = UnitType.UT_DBM;
		else if (str.equals("dB/ft"))
			ut = UnitType.UT_DBFT;
		else if (str.equals("ns"))
			ut = UnitType.UT_DTF_NS;
		else if (str.equals("m"))
			ut = UnitType.UT_DTF_M;
		else if (str.equals("ft"))
			ut = UnitType.UT_DTF_FT;
		else if (str.equals("dBm"))
			ut = UnitType.UT_POWER;
		else if (str.equals("°"))
			ut = UnitType.UT_PHASE;
		else if (str.equals("Ω"))
			ut = UnitType.UT_IMPEDANCE;
		else if (str.equals("U"))
			ut = UnitType.UT_SMITH;
		return ut;
	}
	/**
	 * Convert input string to double value.
	 * 
	 * @param r input string.
	 * @param str input string unit.
	 * @return string value
	 */
	public String ConvertUnit(String r, String str)
	{
		double rvalue = 0;
		try
		{
			double cvalue = Double.valueOf(r);
			// Frequency converts to MHz, length to m, and time to ns. mi and in convert to ft, and
			// dB/ft converts to dB/m. For example 2.5 GHz gives "2500.0000". Unknown units pass
			// through unchanged.
			if(str.equals("GHz"))	
				rvalue = cvalue * 1000;
			else if(str.equals("kHz"))	
				rvalue = cvalue / 1000;
			else if(str.equals("Hz"))	
				rvalue = cvalue / 1000 / 1000;
			else if(str.equals("cm"))
				rvalue = cvalue / 100;
			else if(str.equals("mm"))
				rvalue = cvalue / 10 / 100;
			else if(str.equals("s"))
				rvalue = cvalue * 1000 * 1000 * 1000;
			else if(str.equals("ms"))
				rvalue = cvalue * 1000 * 1000;
			else if(str.equals("μs"))
				rvalue = cvalue * 1000;
			else if(str.equals("ps"))
				rvalue = cvalue / 1000;
			else if(str.equals("mi"))
				rvalue = cvalue * 5280;
			else if(str.equals("in"))
				rvalue = cvalue / 12;
			else if(str.equals("dB/ft"))
				rvalue = cvalue / 0.3048;
			else
				rvalue = cvalue;
			rvalue = DTF.RoundDouble(rvalue, 4);
			
		}
		catch (Exception e)
		{
		}
			
		// A value that cannot be parsed, or a null unit, gives "0.0000".
		return getDoubleStr(rvalue);
	}
	/**
	 * Get value string and unit from input string.
	 * 
	 * @param str input string.
	 * @param strings the value and unit strings.
	 * @return unit type.
	 */
	public UnitType GetInputStrings(String str, String[] strings)
	{
		// strings must hold at least 3 entries: prefix, value and unit. Tokens after the third are
		// dropped. For example "Start 1.5 GHz" gives Start, 1.5 and GHz.
		String[] strs = str.split(" ");
		String strunit = GetStrUnit(str);
		UnitType ut = GetUnitType(strunit);
		if(strs.length == 1)
		{
			strings[0] = null;
			strings[1] = str;
			strings[2] = null;
		}
		else if (strs.length == 2)
		{
			if (ut != UnitType.UT_NONE)
			{
				strings[0] = null;
				strings[1] = strs[0];
				strings[2] = strs[1];
			}
			else
			{
				// Two tokens with no known unit are read as a prefix followed by a value.
				strings[0] = strs[0];
				strings[1] = strs[1];
				strings[2] = null;
			}
		}
		else 
		{
			strings[0] = strs[0];
			strings[1] = strs[1];
			strings[2] = strs[2];
		}
		return ut;
	}
}
