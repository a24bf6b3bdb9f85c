package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.Markers;
import com.calnolor.sitehawk.base.Trace.TraceStyle;
import com.calnolor.sitehawk.chart.SWRChart;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class MainActivity extends Activity {
	
	public Activity act = this;
	
	private static SiteHawkApplication app;
	
	public static final String[] smith = {"U"};

	public static boolean showMemTrace = false;

	// Rebuilds the marker legend for one trace: one inflated row per marker, with delta rows for
	// every marker except the selected one. The static app field must already be assigned, because
	// slope and constant are read before anything else.
	public void RefreshMarkers(final int trace_index) {
		float slope_tmp = app.getSlope();
		float constant_tmp = app.getConstant();
		
		LinearLayout lllegendmarkers = (LinearLayout) findViewById(R.id.lllegendmarkers);
		// The legend is cleared before the empty check, so a trace with null or zero markers ends
		// with an empty legend rather than stale rows.
		lllegendmarkers.removeAllViews();
		Markers mk = SWRChart.traces[trace_index].markers;
		if (mk == null || mk.GetMarkerCount() <= 0)
			return;

		for (int i = 0; i < mk.GetMarkerCount(); i++) {
			// value_m is used as a row index into SWRChart.datactrl.mathDataSaved, so it must lie
			// within that array for the memory-trace reads below.
			int value_m = getMarkerPosition(mk,i);
			double phase = getImpedancePhase(value_m);
			double phase_mem = getImpedanceMemPhase(value_m);
			String memImpailde = getMemImpedance(value_m);
			getMemSWR(value_m);
			double returnloss_mem = getMemReturnloss(value_m);
			getMemCableloss(returnloss_mem);
			double[] sm = new double[2];
			// The live marker's real and imaginary parts go to getSmithImpedance and getSmithFH.
			// The memory counterpart below uses the saved data at the same index value_m.
			sm[0] = SWRChart.traces[trace_index].markers.GetMarkerAt(i).real;
			sm[1] = SWRChart.traces[trace_index].markers.GetMarkerAt(i).imag;
			String impedance = getSmithImpedance(sm[0], sm[1]);
			String fh = getSmithFH(trace_index,i, sm[0], sm[1]);
			
			double[] sm_mem = new double[2];
			sm_mem[0] = SWRChart.datactrl.mathDataSaved[value_m][0];
			sm_mem[1] = SWRChart.datactrl.mathDataSaved[value_m][1];
			String impedance_mem = getSmithImpedance(sm_mem[0], sm_mem[1]);
			String fh_mem = getSmithFH(trace_index,i, sm_mem[0], sm_mem[1]);
			// Each row is inflated with no parent and attached only by addView at the end of its
			// branch, so any branch that returned early would drop that row.
			LinearLayout ll = (LinearLayout)View.inflate(act, R.layout.marker_item, null);
			TextView tv_zero = (TextView)ll.findViewById(R.id.tv_zero);
			TextView tv_one = (TextView)ll.findViewById(R.id.tv_one);
			TextView tv_two = (TextView)ll.findViewById(R.id.tv_two);
			TextView tv_three = (TextView)ll.findViewById(R.id.tv_three);
			TextView tv_four = (TextView)ll.findViewById(R.id.tv_four);
			TextView tv_five = (TextView)ll.findViewById(R.id.tv_five);
			// Without the memory trace, the two extra columns tv_four and tv_five are hidden and
			// only the live values are shown.
			if(!showMemTrace){
				tv_four.setVisibility(View.GONE);
				tv_five.setVisibility(View.GONE);
				// Only the row whose index equals the trace's deltaMarSelecte shows the delta
				// icon.
				if (i == SWRChart.traces[trace_index].deltaMarSelecte) {
					ImageView iv_image = (ImageView) ll.findViewById(R.id.imageView1);
					iv_image.setVisibility(View.VISIBLE);
				}

				// Non-selected markers are shown relative to the selected marker. The label is
				// 1-based, so i = 2 with markerSelected = 0 reads "3-1".
				if (i != mk.markerSelected) {
					double freq_range = mk.GetMarkerAt(i).freq - mk.GetMarkerAt(mk.markerSelected).freq;
					tv_zero.setText((i + 1) + "-" + (mk.markerSelected + 1));
					if (SWRChart.traces[trace_index].style == TraceStyle.DTF_SWR || SWRChart.traces[trace_index].style == TraceStyle.DTF_RETURN_LOSS) {
						if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T) {
							// Each endpoint is converted to time first and then subtracted, so the
							// shown delta depends on how FreqToTime maps each frequency within the
							// current start and stop range.
							double time = SWRChart.dtfparams.FreqToTime(mk.GetMarkerAt(i).freq, GetStartFreq(), GetStopFreq()) 
									- SWRChart.dtfparams.FreqToTime(mk.GetMarkerAt(mk.markerSelected).freq,GetStartFreq(), GetStopFreq());
							String timestr = GetDoubleStr(time, 4);
							String two = timestr + " ns";
							tv_one.setText(two);
						} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M) {
							double dist = SWRChart.dtfparams.FreqToDistM(mk.GetMarkerAt(i).freq, GetStartFreq(), GetStopFreq())
									- SWRChart.dtfparams.FreqToDistM(mk.GetMarkerAt(mk.markerSelected).freq, GetStartFreq(), GetStopFreq());
							String timestr = GetDoubleStr(dist, 4);
							String two = timestr + " m";
							tv_one.setText(two);
						} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT) {
							double dist = SWRChart.dtfparams.FreqToDistFt(mk.GetMarkerAt(i).freq, GetStartFreq(), GetStopFreq())
									- SWRChart.dtfparams.FreqToDistFt(mk.GetMarkerAt(mk.markerSelected).freq, GetStartFreq(), GetStopFreq());
							String timestr = GetDoubleStr(dist, 4);
							String two = timestr + " ft";
							tv_one.setText(two);
						}
					} else {
						// For non-DTF styles the delta in tv_one is a plain frequency difference.
						// For example, 150 MHz minus 100 MHz shows "50.0000 MHz" if GetDoubleStr
						// pads to four places.
						StringBuilder sb = new StringBuilder();
						sb.append(GetDoubleStr(freq_range, 4));
						sb.append(" MHz");
						tv_one.setText(sb.toString());
					}

					// The unit suffix follows the trace style: none for SWR, Ω for impedance, °
					// for phase and dB otherwise. Phase is the only style whose delta goes to
					// tv_three instead of tv_two.
					if (SWRChart.traces[trace_index].style == TraceStyle.SWR || SWRChart.traces[trace_index].style == TraceStyle.DTF_SWR) {
						String three = GetDoubleStr((SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) - (SWRChart.traces[trace_index].markers.GetMarkerAt(SWRChart.traces[trace_index].markers.markerSelected).value));
						tv_two.setText(three);
					} else if (SWRChart.traces[trace_index].style == TraceStyle.IMPEDANCE) {
						String three = GetDoubleStr((SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) - (SWRChart.traces[trace_index].markers.GetMarkerAt(SWRChart.traces[trace_index].markers.markerSelected).value)) + " Ω";
						tv_two.setText(three);
					} else if (SWRChart.traces[trace_index].style == TraceStyle.PHASE) {
						String three = GetDoubleStr((SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) - (SWRChart.traces[trace_index].markers.GetMarkerAt(SWRChart.traces[trace_index].markers.markerSelected).value)) + " °";
						tv_three.setText(three);
					} else {
						String two = GetDoubleStr((SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) - (SWRChart.traces[trace_index].markers.GetMarkerAt(SWRChart.traces[trace_index].markers.markerSelected).value)) + " dB";
						tv_two.setText(two);
					}

					int colordelta = SWRChart.traces[trace_index].color;
					tv_zero.setTextColor(colordelta);
					tv_zero.setOnClickListener(OnMarkerClickListener);
					tv_one.setTextColor(colordelta);
					tv_one.setOnClickListener(OnMarkerClickListener);
					tv_two.setTextColor(colordelta);
					tv_two.setOnClickListener(OnMarkerClickListener);
					tv_three.setTextColor(colordelta);
					tv_three.setOnClickListener(OnMarkerClickListener);
				} else {
					int color = SWRChart.traces[trace_index].color;
					// This check always holds in this branch, because the else is reached only
					// when i equals markerSelected.
					if (i == SWRChart.traces[trace_index].markers.markerSelected) {
						tv_zero.setBackgroundColor(color);
						tv_zero.setTextColor(Color.rgb(0, 0, 0));
						if (SWRChart.traces[SWRChart.traceSelected].deltaMarker)
							tv_zero.setBackgroundColor(Color.GRAY);
					}
					double freq = mk.GetMarkerAt(i).freq;
					tv_zero.setText("" + (i + 1));
					if (SWRChart.traces[trace_index].style == TraceStyle.DTF_SWR || SWRChart.traces[trace_index].style == TraceStyle.DTF_RETURN_LOSS) {
						if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T) {
							String timestr = GetDoubleStr(SWRChart.dtfparams.FreqToTime(freq, GetStartFreq(), GetStopFreq()), 4);
							String t = timestr + " ns";
							tv_one.setText(t);
						} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M) {
							String dist = GetDoubleStr(SWRChart.dtfparams.FreqToDistM(freq, GetStartFreq(), GetStopFreq()), 4);
							String t = dist + " m";
							tv_one.setText(t);
						} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT) {
							String dist = GetDoubleStr(SWRChart.dtfparams.FreqToDistFt(freq, GetStartFreq(), GetStopFreq()), 4);
							String t = dist + " ft";
							tv_one.setText(t);
						}
					} else {
						if (SWRChart.traces[trace_index].style == TraceStyle.IMPEDANCE) {
							// Only impedance rows show a corrected frequency, using the linear map
							// slope * freq + constant. With slope 1.0 and constant 0.5, a marker
							// at 100 MHz shows 100.5 MHz.
							double freq_matching = slope_tmp * freq + constant_tmp;
							tv_one.setText(GetDoubleStr(freq_matching, 4) + " MHz");
							// The impedance value here is formatted with String.format to two
							// decimals, not with GetDoubleStr.
							String strZ1 = String.format("%.2f", Double.valueOf(mk.GetMarkerAt(i).value));
							tv_two.setText(strZ1 + " Ω");
							// The number of decimals for the phase comes from GetMarkerValueAcc
							// applied to the phase value itself.
							tv_three.setText(GetDoubleStr(phase, GetMarkerValueAcc(phase)) + " °");
						} else if (SWRChart.traces[trace_index].style == TraceStyle.SMITH) {
							tv_one.setText(GetDoubleStr(freq, 4) + " MHz");
							tv_two.setText(impedance + "Ω");
							tv_three.setVisibility(View.VISIBLE);
							tv_three.setText(fh);
						} else if (SWRChart.traces[trace_index].style == TraceStyle.SPECTRUM) {
							tv_one.setText(GetDoubleStr(freq, 4) + " MHz");
							tv_two.setText(GetDoubleStr(mk.GetMarkerAt(i).value) + " dBm");
						} else if (SWRChart.traces[trace_index].style == TraceStyle.PHASE) {
							tv_three.setText(GetDoubleStr(SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) + " °");
						} else
							tv_one.setText(GetDoubleStr(freq, 4) + " MHz");
					}

					if (SWRChart.traces[trace_index].style == TraceStyle.SWR || SWRChart.traces[trace_index].style == TraceStyle.DTF_SWR)
						tv_two.setText(GetDoubleStr(SWRChart.traces[trace_index].markers.GetMarkerAt(i).value));
					else if (SWRChart.traces[trace_index].style == TraceStyle.IMPEDANCE) {
						tv_two.setText(GetDoubleStr(SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) + " Ω");
						String tv_three_str = GetDoubleStr(phase, GetMarkerValueAcc(phase)) + " °";
						tv_three.setText(tv_three_str);
					} else
						tv_two.setText(GetDoubleStr(mk.GetMarkerAt(i).value) + " dB");

					int color1 = SWRChart.traces[trace_index].color;
					tv_zero.setTextColor(color1);
					tv_zero.setOnClickListener(OnMarkerClickListener);
					tv_one.setTextColor(color1);
					tv_one.setOnClickListener(OnMarkerClickListener);
					tv_two.setTextColor(color1);
					tv_two.setOnClickListener(OnMarkerClickListener);
					tv_three.setTextColor(color1);
					tv_three.setOnClickListener(OnMarkerClickListener);
				}
				lllegendmarkers.addView(ll);
			}else{
				// With the memory trace shown, tv_four and tv_five carry the saved-data values
				// next to the live ones in tv_two and tv_three.
				tv_four.setVisibility(View.VISIBLE);
				tv_five.setVisibility(View.VISIBLE);
				if (i != mk.markerSelected) {
					double freq_range = mk.GetMarkerAt(i).freq - mk.GetMarkerAt(mk.markerSelected).freq;
					tv_zero.setText((i + 1) + "-" + (mk.markerSelected + 1));
					// In this branch a DTF delta fills only tv_one. The frequency delta is written
					// only by the final else below, for styles other than SWR, impedance and
					// phase.
					if (SWRChart.traces[trace_index].style == TraceStyle.DTF_SWR || SWRChart.traces[trace_index].style == TraceStyle.DTF_RETURN_LOSS) {
						if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T) {
							double time = SWRChart.dtfparams.FreqToTime(mk.GetMarkerAt(i).freq, GetStartFreq(), GetStopFreq()) - SWRChart.dtfparams.FreqToTime(mk.GetMarkerAt(mk.markerSelected).freq, GetStartFreq(), GetStopFreq());
							String timestr = GetDoubleStr(time, 4);
							String two = timestr + " ns";
							tv_one.setText(two);
						} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M) {
							double dist = SWRChart.dtfparams.FreqToDistM(mk.GetMarkerAt(i).freq, GetStartFreq(), GetStopFreq()) - SWRChart.dtfparams.FreqToDistM(mk.GetMarkerAt(mk.markerSelected).freq, GetStartFreq(), GetStopFreq());
							String timestr = GetDoubleStr(dist, 4);
							String two = timestr + " m";
							tv_one.setText(two);
						} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT) {
							double dist = SWRChart.dtfparams.FreqToDistFt(mk.GetMarkerAt(i).freq, GetStartFreq(), GetStopFreq()) - SWRChart.dtfparams.FreqToDistFt(mk.GetMarkerAt(mk.markerSelected).freq, GetStartFreq(), GetStopFreq());
							String timestr = GetDoubleStr(dist, 4);
							String two = timestr + " ft";
							tv_one.setText(two);
						}
					}
					if (SWRChart.traces[trace_index].style == TraceStyle.SWR || SWRChart.traces[trace_index].style == TraceStyle.DTF_SWR) {
						String three = GetDoubleStr((SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) - (SWRChart.traces[trace_index].markers.GetMarkerAt(SWRChart.traces[trace_index].markers.markerSelected).value));
						tv_two.setText(three);
					} else if (SWRChart.traces[trace_index].style == TraceStyle.IMPEDANCE) {
						String three = GetDoubleStr((SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) - (SWRChart.traces[trace_index].markers.GetMarkerAt(SWRChart.traces[trace_index].markers.markerSelected).value)) + " Ω";
						tv_two.setText(three);
					} else if (SWRChart.traces[trace_index].style == TraceStyle.PHASE) {
						String three = GetDoubleStr((SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) - (SWRChart.traces[trace_index].markers.GetMarkerAt(SWRChart.traces[trace_index].markers.markerSelected).value)) + " °";
						tv_three.setText(three);
					} else {
						// The frequency delta sits inside the dB branch here, so for SWR,
						// impedance and phase rows tv_one keeps whatever the inflated layout
						// holds.
						tv_one.setText(GetDoubleStr(freq_range, 4) + " MHz");
						String two = GetDoubleStr((SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) - (SWRChart.traces[trace_index].markers.GetMarkerAt(SWRChart.traces[trace_index].markers.markerSelected).value)) + " dB";
						tv_two.setText(two);
					}

					int colordelta = SWRChart.traces[trace_index].color;
					tv_zero.setTextColor(colordelta);
					tv_zero.setOnClickListener(OnMarkerClickListener);
					tv_one.setTextColor(colordelta);
					tv_one.setOnClickListener(OnMarkerClickListener);
					tv_two.setTextColor(colordelta);
					tv_two.setOnClickListener(OnMarkerClickListener);
					tv_three.setTextColor(colordelta);
					tv_three.setOnClickListener(OnMarkerClickListener);
					
					// Delta rows give the memory columns the same color and listener as the live
					// columns, but leave their text unset.
					tv_four.setTextColor(colordelta);
					tv_four.setOnClickListener(OnMarkerClickListener);
					tv_five.setTextColor(colordelta);
					tv_five.setOnClickListener(OnMarkerClickListener);
					
				}else {
					int color = SWRChart.traces[trace_index].color;
					if (i == SWRChart.traces[trace_index].markers.markerSelected) {
						tv_zero.setBackgroundColor(color);
						tv_zero.setTextColor(Color.rgb(0, 0, 0));
						if (SWRChart.traces[SWRChart.traceSelected].deltaMarker)
							tv_zero.setBackgroundColor(Color.GRAY);
					}
					double freq = mk.GetMarkerAt(i).freq;
					tv_zero.setText("" + (i + 1));
					if (SWRChart.traces[trace_index].style == TraceStyle.DTF_SWR || SWRChart.traces[trace_index].style == TraceStyle.DTF_RETURN_LOSS) {
						if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T) {
							String timestr = GetDoubleStr(SWRChart.dtfparams.FreqToTime(freq, GetStartFreq(), GetStopFreq()), 4);
							String t = timestr + " ns";
							tv_one.setText(t);
						} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M) {
							String dist = GetDoubleStr(SWRChart.dtfparams.FreqToDistM(freq, GetStartFreq(), GetStopFreq()), 4);
							String t = dist + " m";
							tv_one.setText(t);
						} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT) {
							String dist = GetDoubleStr(SWRChart.dtfparams.FreqToDistFt(freq, GetStartFreq(), GetStopFreq()), 4);
							String t = dist + " ft";
							tv_one.setText(t);
						}
					} else {
						if (SWRChart.traces[trace_index].style == TraceStyle.IMPEDANCE) {
							String strZ1 = String.format("%.2f", Double.valueOf(mk.GetMarkerAt(i).value));
							double freq_matching = slope_tmp * freq + constant_tmp;
							tv_one.setText(GetDoubleStr(freq_matching, 4) + " MHz");
							tv_two.setText(strZ1 + " Ω");
							tv_three.setText(GetDoubleStr(phase, GetMarkerValueAcc(phase)) + " °");
							// memImpailde and phase_mem were computed at value_m before the views
							// were built, so the memory column is tied to the same data index as
							// the live marker.
							tv_four.setText(memImpailde + " Ω");
							tv_five.setText(GetDoubleStr(phase_mem, GetMarkerValueAcc(phase_mem)) + " °");
						} else if (SWRChart.traces[trace_index].style == TraceStyle.SMITH) {
							tv_one.setText(GetDoubleStr(freq, 4) + " MHz");
							tv_two.setText(impedance + "Ω");
							tv_three.setVisibility(View.VISIBLE);
							tv_three.setText(fh);
							
							// The Smith memory column pairs the impedance and the getSmithFH
							// result taken from mathDataSaved at value_m.
							tv_four.setText(impedance_mem + "Ω");
							tv_five.setText(fh_mem);
						} else if (SWRChart.traces[trace_index].style == TraceStyle.SPECTRUM) {
							tv_one.setText(GetDoubleStr(freq, 4) + " MHz");
							tv_two.setText(GetDoubleStr(mk.GetMarkerAt(i).value) + " dBm");
						} else if (SWRChart.traces[trace_index].style == TraceStyle.PHASE) {
							tv_three.setText(GetDoubleStr(SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) + " °");
							tv_five.setText(GetDoubleStr(phase_mem, GetMarkerValueAcc(phase_mem)) + " °");
						} else
							tv_one.setText(GetDoubleStr(freq, 4) + " MHz");
					}
					if (SWRChart.traces[trace_index].style == TraceStyle.SWR || SWRChart.traces[trace_index].style == TraceStyle.DTF_SWR)
						tv_two.setText(GetDoubleStr(SWRChart.traces[trace_index].markers.GetMarkerAt(i).value));
					else if (SWRChart.traces[trace_index].style == TraceStyle.IMPEDANCE) {
						tv_two.setText(GetDoubleStr(SWRChart.traces[trace_index].markers.GetMarkerAt(i).value) + " Ω");
						String tv_three_str = GetDoubleStr(phase, GetMarkerValueAcc(phase)) + " °";
						tv_three.setText(tv_three_str);
						
						// These calls repeat the memory values already set in the impedance branch
						// above, so both code paths leave the same text in tv_four and tv_five.
						tv_four.setText(memImpailde + " Ω");
						tv_five.setText(GetDoubleStr(phase_mem, GetMarkerValueAcc(phase_mem)) + " °");
					} else {
						tv_two.setText(GetDoubleStr(mk.GetMarkerAt(i).value) + " dB");
					}
					int color1 = SWRChart.traces[trace_index].color;
					tv_zero.setTextColor(color1);
					tv_zero.setOnClickListener(OnMarkerClickListener);
					tv_one.setTextColor(color1);
					tv_one.setOnClickListener(OnMarkerClickListener);
					tv_two.setTextColor(color1);
					tv_two.setOnClickListener(OnMarkerClickListener);
					tv_three.setTextColor(color1);
					tv_three.setOnClickListener(OnMarkerClickListener);
					tv_four.setTextColor(color1);
					tv_four.setOnClickListener(OnMarkerClickListener);
					tv_five.setTextColor(color1);
					tv_five.setOnClickListener(OnMarkerClickListener);
				}

				// Here the delta icon is set after the row is filled, whereas the non-memory path
				// sets it before. Either way it is visible only on the deltaMarSelecte row.
				if (i == SWRChart.traces[trace_index].deltaMarSelecte) {
					ImageView iv_image = (ImageView) ll.findViewById(R.id.imageView1);
					iv_image.setVisibility(View.VISIBLE);
				}
				
				lllegendmarkers.addView(ll);
			}
		}
	}

	// Every cell of every marker row shares this one listener, so it cannot tell which row was
	// tapped unless it inspects the view it receives.
	View.OnClickListener OnMarkerClickListener;
}
