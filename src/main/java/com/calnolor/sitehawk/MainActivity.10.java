package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.calnolor.sitehawk.base.Calcomplex;
import com.calnolor.sitehawk.base.Markers;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.tool.LogUtil;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends Activity {
	public static SWRChart chart;
	private static SiteHawkApplication app;
	public Activity act = this;
	
	private TextView tLongitude;
	private TextView tLatitude;
	private TextView battaryState;
	private TextView tLongitude0;
	private TextView tLatitude0;
	private TextView battaryState0;
	private int orientation = 0;
    
    double da[];
    View.OnClickListener OnTraceTextViewClick;
   
	/**
	 * Show trace list.
	 */
	public void ShowTraces() {
		LinearLayout lltraces = (LinearLayout) findViewById(R.id.llexternaltraces);
		LinearLayout lltraces2 = (LinearLayout) findViewById(R.id.llexternaltraces2);
		// orientation 1: traces in rows (second row from the third trace on); 0: traces in one column
		if (orientation == 1) {
			battaryState.setVisibility(View.GONE);
			battaryState0.setVisibility(View.VISIBLE);
			if(app.isbGps()) {
				tLongitude0.setVisibility(View.VISIBLE);
				tLatitude0.setVisibility(View.VISIBLE);
			}
			tLongitude.setVisibility(View.GONE);
			tLatitude.setVisibility(View.GONE);
			lltraces.removeAllViews();
			lltraces.setOrientation(LinearLayout.HORIZONTAL);
			// lltraces2 is cleared only when it is used; otherwise it is just hidden.
			if(SWRChart.trace_count > 2) {
				lltraces2.setVisibility(View.VISIBLE);
				lltraces2.removeAllViews();
			}
			else {
				lltraces2.setVisibility(View.GONE);
			}
			for (int i = 0; i < SWRChart.trace_count; i++) {
				LinearLayout tv = (LinearLayout)View.inflate(act, R.layout.trace_item, null);
				((TextView) tv.getChildAt(0)).setText(new StringBuilder(String.valueOf(act.getString(R.string.MainActivity_STR_63).toString())).append(i + 1).toString());
				((TextView) tv.getChildAt(1)).setText(SWRChart.traces[i].GetPortTitle());
				((TextView) tv.getChildAt(2)).setText(SWRChart.traces[i].GetTraceTitle());
				// Each scale array is indexed by the style ordinal, so a trace keeps a separate
				// range per display style. SMITH shows a fixed label and the scale factor instead
				// of a max/min pair.
				if (SWRChart.traces[i].style == Trace.TraceStyle.SWR || SWRChart.traces[i].style == Trace.TraceStyle.DTF_SWR) {
					((TextView) tv.getChildAt(3)).setText(GetDoubleStr(SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()],2));
					((TextView) tv.getChildAt(5)).setText(GetDoubleStr(SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()],2));
				} else if (SWRChart.traces[i].style == Trace.TraceStyle.SPECTRUM) {
					((TextView) tv.getChildAt(3)).setText(GetDoubleStr(SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()],2)+ " dBm");
					((TextView) tv.getChildAt(5)).setText(GetDoubleStr(SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()],2)+ " dBm");
				} else if (SWRChart.traces[i].style == Trace.TraceStyle.IMPEDANCE) {
					((TextView) tv.getChildAt(3)).setText(GetDoubleStr(SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()],2)	+ " \u03a9");
					((TextView) tv.getChildAt(5)).setText(GetDoubleStr(SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()],2)	+ " \u03a9");
				} else if (SWRChart.traces[i].style == Trace.TraceStyle.SMITH){
					((TextView) tv.getChildAt(3)).setText(R.string.MainActivity_STR_258);
					((TextView) tv.getChildAt(5)).setText(" "+GetDoubleStr(SWRChart.traces[i].scale.scale[SWRChart.traces[i].style.ordinal()],2) + " U");
				} else if (SWRChart.traces[i].style == Trace.TraceStyle.PHASE) {
					((TextView) tv.getChildAt(3)).setText(GetDoubleStr(SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()], 2)+" \u00b0");
					((TextView) tv.getChildAt(5)).setText(GetDoubleStr(SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()], 2)+" \u00b0");
				} else {
					((TextView) tv.getChildAt(3)).setText(GetDoubleStr(SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()],2)	+ " dB");
					((TextView) tv.getChildAt(5)).setText(GetDoubleStr(SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()],2)	+ " dB");
				}
				// Every child of trace_item is cast to TextView, so the layout must contain only
				// TextViews; child 4 keeps its layout text.
				for (int j = 0; j < tv.getChildCount(); j++) {
					((TextView) tv.getChildAt(j)).setTextColor(SWRChart.traces[i].color);
					((TextView) tv.getChildAt(j)).setOnClickListener(OnTraceTextViewClick);
				}
				// Only the first two traces fit in the top row; every later trace goes to
				// lltraces2, which is shown only when there are more than two traces.
				if (i > 1) {
					lltraces2.addView(tv);
				} else {
					lltraces.addView(tv);
				}
			}
		} else if (orientation == 0) {
			
			battaryState.setVisibility(View.VISIBLE);
			battaryState0.setVisibility(View.GONE);
			tLongitude0.setVisibility(View.GONE);
			tLatitude0.setVisibility(View.GONE);
			if(app.isbGps()){
				tLongitude.setVisibility(View.VISIBLE);
				tLatitude.setVisibility(View.VISIBLE);
			}
			else{
				tLongitude.setVisibility(View.GONE);
				tLatitude.setVisibility(View.GONE);
			}
			LogUtil.d("orient", "now the screen orient is portrait");
			lltraces2.setVisibility(View.GONE);
			lltraces.removeAllViews();
			lltraces.setOrientation(LinearLayout.VERTICAL);
			for (int i = 0; i < SWRChart.trace_count; i++) {
				LinearLayout tv = (LinearLayout)View.inflate(act, R.layout.trace_item, null);
				((TextView) tv.getChildAt(0)).setText(new StringBuilder(String.valueOf(act.getString(R.string.MainActivity_STR_63).toString())).append(i + 1).toString());
				((TextView) tv.getChildAt(1)).setText(SWRChart.traces[i].GetPortTitle());
				((TextView) tv.getChildAt(2)).setText(SWRChart.traces[i].GetTraceTitle());
				if (SWRChart.traces[i].style == Trace.TraceStyle.SWR || SWRChart.traces[i].style == Trace.TraceStyle.DTF_SWR) {
					((TextView) tv.getChildAt(3)).setText(GetDoubleStr(SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()],2));
					((TextView) tv.getChildAt(5)).setText(GetDoubleStr(SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()],2));
				} else if (SWRChart.traces[i].style == Trace.TraceStyle.SPECTRUM) {
					((TextView) tv.getChildAt(3)).setText(GetDoubleStr(SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()],2)+ " dBm");
					((TextView) tv.getChildAt(5)).setText(GetDoubleStr(SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()],2)+ " dBm");
				} else if (SWRChart.traces[i].style == Trace.TraceStyle.IMPEDANCE) {
					((TextView) tv.getChildAt(3)).setText(GetDoubleStr(SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()],2)	+ " \u03a9");
					((TextView) tv.getChildAt(5)).setText(GetDoubleStr(SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()],2)	+ " \u03a9");
				} else if (SWRChart.traces[i].style == Trace.TraceStyle.SMITH){
					((TextView) tv.getChildAt(3)).setText(R.string.MainActivity_STR_258);
					((TextView) tv.getChildAt(5)).setText(" "+GetDoubleStr(SWRChart.traces[i].scale.scale[SWRChart.traces[i].style.ordinal()],2) + " U");
				} else if (SWRChart.traces[i].style == Trace.TraceStyle.PHASE) {
					((TextView) tv.getChildAt(3)).setText(GetDoubleStr(SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()], 2)+" \u00b0");
					((TextView) tv.getChildAt(5)).setText(GetDoubleStr(SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()], 2)+" \u00b0");
				} else {
					((TextView) tv.getChildAt(3)).setText(GetDoubleStr(SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()],2)	+ " dB");
					((TextView) tv.getChildAt(5)).setText(GetDoubleStr(SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()],2)	+ " dB");
				}
				for (int j = 0; j < tv.getChildCount(); j++) {
					((TextView) tv.getChildAt(j)).setTextColor(SWRChart.traces[i].color);
					((TextView) tv.getChildAt(j)).setOnClickListener(OnTraceTextViewClick);
				}
				lltraces.addView(tv);
			}
		}
		// The item views were just recreated, so the selection highlight has to be applied again.
		SetSelectedTrace(SWRChart.traceSelected);
	}

	/**
	 * Update the scale labels of one trace in the trace list.
	 */
	public void ShowTraces(int i_) {
		LinearLayout lltraces = (LinearLayout) findViewById(R.id.llexternaltraces);
		LinearLayout lltraces2 = (LinearLayout) findViewById(R.id.llexternaltraces2);
		LinearLayout tv = null;
		int i = i_;
		// Trace indexes 0 and 1 keep their position; from 2 on, i is the offset within the second
		// row (trace 3 becomes child 1).
		if(i>1) {
			i = i - 2;
		}

		if(i_>=2){
			// The row must match the one ShowTraces() put the trace in: traces 2 and up sit in
			// lltraces2 at offset i_ - 2 in landscape, but in lltraces at i_ in portrait.
			if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				tv = (LinearLayout) lltraces2.getChildAt(i);
			}
			else {
				tv = (LinearLayout) lltraces.getChildAt(i_);
			}
		}
		else {
			tv = (LinearLayout) lltraces.getChildAt(i);
		}
		
			// Labels are chosen with the same style rules as ShowTraces(), so both need changing
			// together.
			if (SWRChart.traces[i_].style == Trace.TraceStyle.SWR
					|| SWRChart.traces[i_].style == Trace.TraceStyle.DTF_SWR) {
				((TextView) tv.getChildAt(3))
						.setText(GetDoubleStr(SWRChart.traces[i_].scale.max[SWRChart.traces[i_].style
								.ordinal()], 2));
				((TextView) tv.getChildAt(5))
						.setText(GetDoubleStr(SWRChart.traces[i_].scale.min[SWRChart.traces[i_].style
								.ordinal()], 2));
			} else if (SWRChart.traces[i_].style == Trace.TraceStyle.SPECTRUM) {
				((TextView) tv.getChildAt(3))
						.setText(GetDoubleStr(SWRChart.traces[i_].scale.max[SWRChart.traces[i_].style
								.ordinal()], 2) + " dBm");
				((TextView) tv.getChildAt(5))
						.setText(GetDoubleStr(SWRChart.traces[i_].scale.min[SWRChart.traces[i_].style
								.ordinal()], 2) + " dBm");
			} else if (SWRChart.traces[i_].style == Trace.TraceStyle.IMPEDANCE) {
				((TextView) tv.getChildAt(3))
						.setText(GetDoubleStr(SWRChart.traces[i_].scale.max[SWRChart.traces[i_].style
								.ordinal()], 2) + " \u03a9");
				((TextView) tv.getChildAt(5))
						.setText(GetDoubleStr(SWRChart.traces[i_].scale.min[SWRChart.traces[i_].style
								.ordinal()], 2) + " \u03a9");
			} else if (SWRChart.traces[i_].style == Trace.TraceStyle.SMITH) {
				((TextView) tv.getChildAt(3))
						.setText(R.string.MainActivity_STR_258);
				((TextView) tv.getChildAt(5))
						.setText(" "
								+ GetDoubleStr(SWRChart.traces[i_].scale.scale[SWRChart.traces[i_].style
										.ordinal()], 2) + " U");
			} else if (SWRChart.traces[i_].style == Trace.TraceStyle.PHASE) {
				((TextView) tv.getChildAt(3)).setText(GetDoubleStr(
						SWRChart.traces[i_].scale.max[SWRChart.traces[i_].style.ordinal()], 2)
						+ " \u00b0");
				((TextView) tv.getChildAt(5)).setText(GetDoubleStr(
						SWRChart.traces[i_].scale.min[SWRChart.traces[i_].style.ordinal()], 2)
						+ " \u00b0");
			} else {
				((TextView) tv.getChildAt(3))
						.setText(GetDoubleStr(SWRChart.traces[i_].scale.max[SWRChart.traces[i_].style
								.ordinal()], 2) + " dB");
				((TextView) tv.getChildAt(5))
						.setText(GetDoubleStr(SWRChart.traces[i_].scale.min[SWRChart.traces[i_].style
								.ordinal()], 2) + " dB");
			}
		}
	
	int getMarkerPosition(Markers marker,int markeridx){
		double markerfreq;
		markerfreq = marker.GetMarkerAt(markeridx).freq;
		double start_freq = SWRChart.scanparams.start_freq;
		double stop_freq = SWRChart.scanparams.stop_freq;
		int scan_point = SWRChart.scanparams.scan_point;
		// Needs scan_point >= 2; with one point the step becomes infinite or NaN, and the result
		// is 1.
		double freq_step = (stop_freq - start_freq)/(scan_point-1);
		// Maps a marker frequency to a point number. For example, start 100, stop 200 and 101
		// points give a step of 1, and a marker at 150.5 gives (int)50.5 + 1 = 51. The cast
		// truncates toward zero.
		int markerPosition = (int)((markerfreq - start_freq) / freq_step) + 1;
		return markerPosition;
	}
	
	// Four-quadrant angle of a + jb in degrees, range (-180, 180]. For example, a = -1 and b = 1
	// gives -45 + 180 = 135. The negative real axis gives 180 and the origin gives 0.
	double getPhase(double a,double b){
		double temp;
		if(a > 0){
			temp = (Math.atan(b/a))*180/Math.PI;
			return temp;
		}
		else if(a < 0){
			if(b > 0){
				temp = (Math.atan(b/a)+Math.PI)*180/Math.PI;
				return temp;
			}
			else if(b < 0){
				temp = (Math.atan(b/a)-Math.PI)*180/Math.PI;
				return temp;
			}
			else{
				return 180;
			}
		}
		else{
			if(b > 0){
				return 90;
			}
			else if(b < 0){
				return -90;
			}
			else{
				return 0;
			}
		}
		
	}
	
	double getImpedancePhase(int markerPosition){
		double measData_input[] = new double[2];
		measData_input[0] = chart.measData[2*markerPosition];
		measData_input[1] = chart.measData[2*markerPosition+1];
		int index = 0;
		// The complex value is taken from da[0] and da[1].
		Calcomplex c_smith = new Calcomplex(da[index++],
				da[index++]);
		double Rs = GetSmithR(c_smith);
		double Xs = GetSmithX(c_smith);
		return getPhase(Rs, Xs);
	}
	
	String getMemImpedance(int markerPosition){
		double data[] = new double[2];
		// Each mathDataSaved row holds the real part in column 0 and the imaginary part in column
		// 1 of the saved point at the marker.
		data[0] = SWRChart.datactrl.mathDataSaved[markerPosition][0];
		data[1] = SWRChart.datactrl.mathDataSaved[markerPosition][1];
		int index = 0;
		Calcomplex c_smith = new Calcomplex(data[index++],
				data[index++]);
		double impedance = GetSmith(c_smith);
		// String.format uses the default locale, so the decimal separator may be a comma.
		String memImpedance = String.format("%.2f", impedance);
		return memImpedance;
	}
	
	double getImpedanceMemPhase(int markerPosition){
		double data[] = new double[2];
		data[0] = SWRChart.datactrl.mathDataSaved[markerPosition][0];
		data[1] = SWRChart.datactrl.mathDataSaved[markerPosition][1];
		int index = 0;
		Calcomplex c_smith = new Calcomplex(data[index++],
				data[index++]);
		double Rs = GetSmithR(c_smith);
		double Xs = GetSmithX(c_smith);
		double memPhase = getPhase(Rs, Xs);
		return memPhase;
	}
	
	double getMemSWR(int markerPosition){
		double data[] = new double[2];
		data[0] = SWRChart.datactrl.mathDataSaved[markerPosition][0];
		data[1] = SWRChart.datactrl.mathDataSaved[markerPosition][1];
		double memSWR = TGetMagnSWR(data);
		return memSWR;
	}
	
	double getMemReturnloss(int markerPosition){
		double data[] = new double[2];
		data[0] = SWRChart.datactrl.mathDataSaved[markerPosition][0];
		data[1] = SWRChart.datactrl.mathDataSaved[markerPosition][1];
		double memRL = TGetMagnRL(data);
		return memRL;
	}
	
	double getMemCableloss(double returnloss){
		return TGetCableRL(returnloss);
	}

	/*
	 * Smith chart value at a marker
	 * return value is the resistive part of the impedance
	 */
	String getSmithImpedance(double smithR, double smithX) {
		Calcomplex c_smith = new Calcomplex(smithR, smithX);
		double Rs = GetSmithR(c_smith);
		return GetDoubleMagnitude(Rs);
	}
	
	/*
	 * Smith chart value at a marker
	 * return value is the reactance and the equivalent inductance or capacitance
	 */
	String getSmithFH(int TraceID, int markerPos, double smithR, double smithX){
		double data_x, data_Re, data_Im;
		String strZu, strDataMag, sUnit1;
		
		data_Re = smithR;
		data_Im = smithX;
		Calcomplex cData_Z = new Calcomplex(data_Re,data_Im);
		data_x = GetSmithX(cData_Z);
		
		// The marker value is scaled by 1e6, so 100 becomes 1e8 Hz.
		double dFreq = SWRChart.traces[TraceID].markers.GetMarkerAt(markerPos).value * 1e6;
		double dData;
		// Zero or positive reactance is shown as inductance, L = X / (2*pi*f). For example, X = 50
		// ohm at 1e8 Hz gives about 7.96e-8 H. X = 0 gives 0 H.
		if(data_x >= 0){
			dData = data_x/(2*Math.PI*dFreq);
			sUnit1 = "H";
		}
		else{
			// Negative reactance is shown as capacitance, C = -1 / (2*pi*f*X). For example, X =
			// -50 ohm at 1e8 Hz gives about 3.18e-11 F.
			dData = -1/(2*Math.PI*dFreq*data_x);
			sUnit1 = "F";
		}
		strZu = GetDoubleMagnitude(data_x);
		strDataMag = GetDoubleMagnitude(dData);
		// The result is the reactance in ohms followed by the equivalent L or C, for example "50Ω
		// 79.6nH", depending on GetDoubleMagnitude.
		return ""+strZu+"\u03a9"+" "+strDataMag+sUnit1;
	}

}
