package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.Markers;
import com.calnolor.sitehawk.base.Scale;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.quickaction.QuickAction3D;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class MainActivity
	extends Activity {

	public static final String[] smith = {"U"};
	// Memory-trace columns in the marker list appear only while this is true and data math is
	// active.
	public static boolean showMemTrace = false;

	// Kept so string resources can be read through the activity reference.
	public Activity act = this;

	/** Refreshes the position text (frequency, time or distance) of the selected marker */
	public void RefreshSelectedMarkerPositionUI(TextView tv, boolean isMenu)
	{
		String preStr = "";
		// With no selected marker, the placeholder string is shown instead of a position.
		if(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected() == null)
		{
			tv.setText(act.getString(R.string.MainActivity_STR_87).toString()); 
		}
		else
		{
			double freq = SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq;
			// DTF traces convert the marker frequency to time or distance across the current
			// start/stop span. A unit other than the three handled here leaves the text unchanged.
			if(SWRChart.traces[SWRChart.traceSelected].style == Trace.TraceStyle.DTF_SWR 
				|| SWRChart.traces[SWRChart.traceSelected].style == Trace.TraceStyle.DTF_RETURN_LOSS)
			{
				if (isMenu)
				{
					preStr = act.getString(R.string.MainActivity_STR_81).toString()+" ";
				}
				if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T)
				{
					tv.setText(preStr+MainActivity.GetDoubleStr(SWRChart.dtfparams.FreqToTime(freq, GetStartFreq(), GetStopFreq()), 4) + " ns");
				}
				else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M)
				{
					tv.setText(preStr+MainActivity.GetDoubleStr(SWRChart.dtfparams.FreqToDistM(freq, GetStartFreq(), GetStopFreq()), 4) + " m");
				}
				else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT)
				{
					tv.setText(preStr+MainActivity.GetDoubleStr(SWRChart.dtfparams.FreqToDistFt(freq, GetStartFreq(), GetStopFreq()), 4) + " ft");
				}
			}
			else
			{
				if (isMenu)
				{
					preStr = act.getString(R.string.MainActivity_STR_123).toString()+" ";
				}
				tv.setText(preStr + MainActivity.GetDoubleStr(freq, 4) + " MHz");
			}
		}

		// Only the menu variant gets the label prefix and the edit highlight.
		if (isMenu)
		{
			QuickAction3D.HighLightEditValue(tv, true);
		}
	}

	/** Refreshes the position text (frequency, time or distance) of the marker at the given index */
	public void RefreshSelectedMarkerPositionUI(TextView tv, int markerIndex)
	{
		int traceSelected = SWRChart.traceSelected;
		Markers markers = SWRChart.traces[traceSelected].markers;

		// An out-of-range index leaves the text as it was. Unlike the other overload, no prefix or
		// highlight is added.
		if (markerIndex >= 0 && markerIndex < markers.GetMarkerCount())
		{
			double freq = markers.GetMarkerAt(markerIndex).freq;
			if (SWRChart.traces[SWRChart.traceSelected].style == Trace.TraceStyle.DTF_SWR
				|| SWRChart.traces[SWRChart.traceSelected].style == Trace.TraceStyle.DTF_RETURN_LOSS)
			{
				if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T)
				{
					tv.setText(MainActivity.GetDoubleStr(SWRChart.dtfparams.FreqToTime(freq, GetStartFreq(), GetStopFreq()), 4) + " ns");
				}
				else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M)
				{
					tv.setText(MainActivity.GetDoubleStr(SWRChart.dtfparams.FreqToDistM(freq, GetStartFreq(), GetStopFreq()), 4) + " m");
				}
				else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT)
				{
					tv.setText(MainActivity.GetDoubleStr(SWRChart.dtfparams.FreqToDistFt(freq, GetStartFreq(), GetStopFreq()), 4) + " ft");
				}
			}
			else
			{
				tv.setText(MainActivity.GetDoubleStr(freq, 4) + " MHz");
			}
		}
	}

	/*
	 * 根据marker的值取出小数位数的精度
	 */
	public int GetMarkerValueAcc(double value) {

		// Thresholds: |value| >= 1 gives 2 digits, 0.01 to just under 1 gives 3, below 0.01 gives
		// 4. For example, -0.5 gives 3. NaN fails every comparison and keeps the default 4.
		double val = Math.abs(value);
		int digits = 4;
		if (val < 1 && val >= 1e-2) {
			digits = 3;
		} else if (val < 1e-2) {
			digits = 4;
		} else if (val >= 1)
		{
			digits = 2;
		}
		return digits;
	}

	// Uses the same digit thresholds as GetMarkerValueAcc, so a rounded value matches the
	// precision that is shown. Keep both in step.
	public double RoundMarkerValue(double value) {
		int digits = 4;
		double val = Math.abs(value);
		if (val < 1 && val >= 1e-2) {
			digits = 3;
		} else if (val < 1e-2) {
			digits = 4;
		} else if (val >= 1)
		{
			digits = 2;
		}
		return Scale.RoundDouble(value, digits);
	}

	public void RefreshMarkerSelectedUI()
	{
		int traceSelected = SWRChart.traceSelected;
		Markers markers = SWRChart.traces[traceSelected].markers;
		double real, imag, stdreal, stdimag;
		double valueM1;

		if (markers != null && markers.GetMarkerCount() > 0)
		{
			LinearLayout llMarkers;

			//Show marker list
				llMarkers = (LinearLayout) findViewById(R.id.lllegendmarkers);

				for (int i = 0; i < markers.GetMarkerCount(); i++)
				{
					// Child i of lllegendmarkers is expected to be the row for marker i. If the
					// layout has fewer rows than markers, getChildAt returns null and the
					// findViewById calls below fail.
					final LinearLayout llMarker = (LinearLayout) llMarkers.getChildAt(i);

					final TextView markerItemView0 = (TextView) llMarker.findViewById(R.id.tv_zero);//MarkerNum
					final TextView markerItemView1 = (TextView) llMarker.findViewById(R.id.tv_one);//Frequency
					final TextView markerItemView2 = (TextView) llMarker.findViewById(R.id.tv_two);//values
					final TextView markerItemView3 = (TextView) llMarker.findViewById(R.id.tv_three);//phase
					final TextView markerItemView4 = (TextView) llMarker.findViewById(R.id.tv_four);//mem value
					final TextView markerItemView5 = (TextView) llMarker.findViewById(R.id.tv_five);//mem phase
					int markerPosition = getMarkerPosition(markers, i);
					double phase = getImpedancePhase(markerPosition);
					double memPhase = getImpedanceMemPhase(markerPosition);
					String impedance = getMemImpedance(markerPosition);
					double swr = getMemSWR(markerPosition);
					double returnloss = getMemReturnloss(markerPosition);
					// Cable loss is derived from the memory return loss at the same position, not
					// from the live trace.
					double cableloss = getMemCableloss(returnloss);

					stdreal = SWRChart.traces[traceSelected].markers.GetMarkerAt(i).real;
					stdimag = SWRChart.traces[traceSelected].markers.GetMarkerAt(i).imag;
					String smithImpedance = getSmithImpedance(stdreal, stdimag);
					String smithFH = getSmithFH(traceSelected, i, stdreal, stdimag);

					// Memory data is indexed by the marker's position; column 0 holds the real
					// part and column 1 the imaginary part.
					real = SWRChart.datactrl.mathDataSaved[markerPosition][0];
					imag = SWRChart.datactrl.mathDataSaved[markerPosition][1];
					String memSmithImpedance = getSmithImpedance(real, imag);
					String memSmithFH = getSmithFH(traceSelected,i,real,imag);

					// The selected marker's number is drawn inverted, with the trace colour as
					// background and black text.
					if (i != markers.markerSelected)
					{
						markerItemView0.setBackgroundColor(Color.TRANSPARENT);
						markerItemView0.setTextColor(SWRChart.traces[traceSelected].color);
					}
					else
					{
						markerItemView0.setBackgroundColor(SWRChart.traces[traceSelected].color);
						markerItemView0.setTextColor(Color.rgb(0, 0, 0));
					}
					RefreshSelectedMarkerPositionUI(markerItemView1, i);

					// In delta mode every unselected marker shows its offset from the selected
					// one. For example, 1.50 against a selected 1.20 shows 0.30. The selected
					// marker itself always shows its absolute value.
					if (SWRChart.traces[SWRChart.traceSelected].deltaMarker && i != SWRChart.traces[SWRChart.traceSelected].markers.markerSelected)
					{
						valueM1 = markers.GetMarkerAt(i).value - markers.GetMarkerAt(markers.markerSelected).value;
					}
					else
					{
						valueM1 = markers.GetMarkerAt(i).value;
					}

					if (SWRChart.traces[traceSelected].style == Trace.TraceStyle.SWR
						|| SWRChart.traces[traceSelected].style == Trace.TraceStyle.DTF_SWR)
					{
						markerItemView3.setVisibility(View.GONE);
						markerItemView2.setText(MainActivity.GetDoubleStr(valueM1, 4));
						markerItemView2.setVisibility(View.VISIBLE);

						markerItemView4.setVisibility(View.GONE);
						markerItemView5.setVisibility(View.GONE);
						// Memory columns 4 and 5 are filled only when data math is on and
						// showMemTrace is set. Otherwise they stay hidden from the reset just
						// above.
						if (SWRChart.datactrl.bDataMath)
						{
							if (showMemTrace)
							{
								markerItemView5.setVisibility(View.GONE);
								markerItemView4.setText(MainActivity.GetDoubleStr(swr, 4));
								markerItemView4.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							markerItemView4.setVisibility(View.GONE);
							markerItemView5.setVisibility(View.GONE);
						}
					}
					else if (SWRChart.traces[traceSelected].style == Trace.TraceStyle.IMPEDANCE)
					{
						// The impedance text uses the marker's own value, so delta mode does not
						// change it.
						String str = String.format("%.2f", markers.GetMarkerAt(i).value);
						markerItemView2.setText(str + " Ω");
						markerItemView3.setVisibility(View.VISIBLE);
						markerItemView3.setText(MainActivity.GetDoubleStr(phase , 4) + " °");
						markerItemView4.setVisibility(View.GONE);
						markerItemView5.setVisibility(View.GONE);
						if (SWRChart.datactrl.bDataMath)
						{
							if (showMemTrace)
							{
								markerItemView4.setVisibility(View.VISIBLE);
								markerItemView5.setVisibility(View.VISIBLE);
								markerItemView4.setText(impedance + " Ω");
								markerItemView5.setText(MainActivity.GetDoubleStr(memPhase,4) + " °");
							}
						}
						else
						{
							markerItemView4.setVisibility(View.GONE);
							markerItemView5.setVisibility(View.GONE);
						}
					}
					else if (SWRChart.traces[traceSelected].style == Trace.TraceStyle.SMITH)
					{
						markerItemView2.setText(smithImpedance + " Ω");
						markerItemView3.setVisibility(View.VISIBLE); //show the FH
						markerItemView3.setText(smithFH);
						markerItemView4.setVisibility(View.GONE);
						markerItemView5.setVisibility(View.GONE);
						if (SWRChart.datactrl.bDataMath)
						{
							if (showMemTrace)
							{
								markerItemView4.setVisibility(View.VISIBLE);
								markerItemView4.setText(memSmithImpedance + "Ω");
								markerItemView5.setVisibility(View.VISIBLE);
								markerItemView5.setText(memSmithFH);
							}
						}
						else
						{
							markerItemView4.setVisibility(View.GONE);
							markerItemView5.setVisibility(View.GONE);
						}

					}
					else if (SWRChart.traces[traceSelected].style == Trace.TraceStyle.SPECTRUM)
					{
						markerItemView3.setVisibility(View.GONE);
						markerItemView2.setText(MainActivity.GetDoubleStr(valueM1, 3) + " dBm");
						markerItemView2.setVisibility(View.VISIBLE);

						markerItemView4.setVisibility(View.GONE);
						markerItemView5.setVisibility(View.GONE);
						if (SWRChart.datactrl.bDataMath)
						{
							if (showMemTrace)
							{
								markerItemView5.setVisibility(View.GONE);
								markerItemView4.setText(MainActivity.GetDoubleStr(cableloss, 3) + " dBm");
								markerItemView4.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							markerItemView4.setVisibility(View.GONE);
							markerItemView5.setVisibility(View.GONE);
						}
					}
					else if (SWRChart.traces[traceSelected].style == Trace.TraceStyle.PHASE)
					{
						markerItemView3.setText(MainActivity.GetDoubleStr(valueM1,GetMarkerValueAcc(valueM1)) + " °");
						markerItemView3.setVisibility(View.VISIBLE);

						markerItemView2.setVisibility(View.GONE);
						markerItemView4.setVisibility(View.GONE);
						markerItemView5.setVisibility(View.GONE);
						if (SWRChart.datactrl.bDataMath)
						{
							if (showMemTrace)
							{
								markerItemView5.setText(MainActivity.GetDoubleStr(memPhase,GetMarkerValueAcc(memPhase)) + " °");
							}
						}
					}
					else if (SWRChart.traces[traceSelected].style == Trace.TraceStyle.CABLE_LOSS)
					{
						markerItemView3.setVisibility(View.GONE);
						markerItemView2.setText(MainActivity.GetDoubleStr(valueM1, 4) + " dB");
						markerItemView2.setVisibility(View.VISIBLE);

						markerItemView4.setVisibility(View.GONE);
						markerItemView5.setVisibility(View.GONE);
						if (SWRChart.datactrl.bDataMath)
						{
							if (showMemTrace)
							{
								markerItemView5.setVisibility(View.GONE);
								markerItemView4.setText(MainActivity.GetDoubleStr(cableloss, 4) + " dB");
								markerItemView4.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							markerItemView4.setVisibility(View.GONE);
							markerItemView5.setVisibility(View.GONE);
						}

					}
					else
					{
						markerItemView3.setVisibility(View.GONE);
						markerItemView2.setText(MainActivity.GetDoubleStr(valueM1, 4) + " dB");
						markerItemView2.setVisibility(View.VISIBLE);

						markerItemView4.setVisibility(View.GONE);
						markerItemView5.setVisibility(View.GONE);
						if (SWRChart.datactrl.bDataMath)
						{
							if (showMemTrace)
							{
								markerItemView5.setVisibility(View.GONE);
								markerItemView4.setText(MainActivity.GetDoubleStr(returnloss, 4) + " dB");
								markerItemView4.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							markerItemView4.setVisibility(View.GONE);
							markerItemView5.setVisibility(View.GONE);
						}
					}
				}
		}

		// With delta markers on, the trace's markers are redrawn after the list, even when the
		// trace has no markers.
		if (SWRChart.traces[SWRChart.traceSelected].deltaMarker)
		{
			RefreshMarkers(SWRChart.traceSelected);
		}
	}
}
