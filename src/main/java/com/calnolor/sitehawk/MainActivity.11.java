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
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.tool.FormatUtil;

/**
 * The suppression covers the whole activity; nothing in ShowMarkers itself uses a Handler or
 * SimpleDateFormat.
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends Activity {

	
	// Static and read without a null check in ShowMarkers, so it must be assigned before any call
	// or getSlope throws.
	private static SiteHawkApplication app;
	// Shared by every instance. False gives the four-column marker row, with tv_four and tv_five
	// hidden. True also fills those two with values from the memory trace.
	public static boolean showMemTrace = false;
	// Used as the inflation context for marker rows.
	public Activity act = this;
	public static final String[] smith= {"U"};
	// Read on every ShowMarkers call and attached to each text column. It must be assigned before
	// the rows are built for taps to reach it.
	View.OnClickListener OnMarkerClickListener;

	// Rebuilds the marker legend for trace TrId, one inflated row per marker. Old rows are removed
	// first, so a trace with no markers leaves the legend empty rather than stale.
	public void ShowMarkers(int TrId) {
		// Slope and constant rescale the frequency column for IMPEDANCE traces only. For example,
		// slope 2 and constant 10 show a 100 MHz marker as 210 MHz.
		float slope = app.getSlope();
		float constant = app.getConstant();
		LinearLayout llMarkers = (LinearLayout) findViewById(R.id.lllegendmarkers);
		// Clearing happens before the early return, so switching to a marker-less trace still
		// empties the list.
		llMarkers.removeAllViews();
		// Read before the null check, but this local is first dereferenced inside the loop, after
		// the check.
		Markers markers = SWRChart.traces[TrId].markers;
		if (SWRChart.traces[TrId].markers == null
				|| SWRChart.traces[TrId].markers.GetMarkerCount() <= 0) {
			return;
		}

		// The count is re-read on every pass, so the marker list must not change while the rows
		// are built.
		for (int i = 0; i < SWRChart.traces[TrId].markers.GetMarkerCount(); i++) {
			// Every value below is computed for every marker whatever the style or memory mode.
			// markerPosition must therefore index both the live data and mathDataSaved.
			int markerPosition = getMarkerPosition(markers,i); 
			double impedancePhase = getImpedancePhase(markerPosition);
			double memPhase = getImpedanceMemPhase(markerPosition);
			String memImpedance = getMemImpedance(markerPosition);
			double swr = getMemSWR(markerPosition);
			double returnloss = getMemReturnloss(markerPosition);
			// Cable loss is derived from the memory return loss, not from the live trace.
			double cableloss = getMemCableloss(returnloss);
			// This local array shadows the static String[] smith of the same name inside the loop.
			double[] smith = new double[2];
			smith[0] = SWRChart.traces[TrId].markers.GetMarkerAt(i).real;
			smith[1] = SWRChart.traces[TrId].markers.GetMarkerAt(i).imag;
			String smithImpedance = getSmithImpedance(smith[0],smith[1]);
			String smithFH = getSmithFH(TrId,i,smith[0],smith[1]);			
			
			double[] memSmith = new double[2];
			// Each mathDataSaved entry holds a real part in [0] and an imaginary part in [1]. It
			// is read even when showMemTrace is false.
			memSmith[0] = SWRChart.datactrl.mathDataSaved[markerPosition][0];
			memSmith[1] = SWRChart.datactrl.mathDataSaved[markerPosition][1];
			String smithMemImpedance = getSmithImpedance(memSmith[0],memSmith[1]);
			String smithMemFH = getSmithFH(TrId,i,memSmith[0],memSmith[1]);			
			
			
			// With a null root, layout_* attributes on the marker_item root are not applied. The
			// row takes llMarkers' default layout params when added.
			LinearLayout markerItemView = (LinearLayout) View.inflate(act,
					R.layout.marker_item, null);
			TextView markerItemView0 = (TextView) markerItemView
					.findViewById(R.id.tv_zero);
			TextView markerItemView1 = (TextView) markerItemView
					.findViewById(R.id.tv_one);
			TextView markerItemView2 = (TextView) markerItemView
					.findViewById(R.id.tv_two);
			TextView markerItemView3 = (TextView) markerItemView
					.findViewById(R.id.tv_three);
			TextView markerItemView4 = (TextView) markerItemView
					.findViewById(R.id.tv_four);
			TextView markerItemView5 = (TextView) markerItemView
					.findViewById(R.id.tv_five);
			
			
			

			// Memory columns are hidden here. Every branch below writes only columns 0 through 3.
			if (!showMemTrace) {

				markerItemView4.setVisibility(View.GONE);
				markerItemView5.setVisibility(View.GONE);
				// In delta mode each non-selected marker shows differences from the selected one,
				// while the selected marker shows absolute values. For example, marker 3 at 900
				// MHz against selected marker 1 at 850 MHz reads "3-1" and 50 MHz.
				if (SWRChart.traces[TrId].deltaMarker) {
					// markerSelected must be a valid marker index whenever deltaMarker is set,
					// because it is dereferenced for every other marker.
					if (i != SWRChart.traces[TrId].markers.markerSelected) {
						// delta values relative to the selected marker
						double freq = SWRChart.traces[TrId].markers
								.GetMarkerAt(i).freq
								- SWRChart.traces[TrId].markers
										.GetMarkerAt(SWRChart.traces[TrId].markers.markerSelected).freq;
						// Labels are 1-based while indexes are 0-based.
						markerItemView0.setText((i + 1) + "-" + (SWRChart.traces[TrId].markers.markerSelected + 1));

						if (SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR
								|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_RETURN_LOSS
								) {
							// DTF traces show the frequency difference as time or distance over
							// the current start/stop span. A unit outside these three leaves
							// column 1 as inflated.
							if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T) {
								markerItemView1.setText(GetDoubleStr(
										SWRChart.dtfparams.FreqToTime(freq,
												GetStartFreq(), GetStopFreq()),
										4)
										+ " ns");
							} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M) {
								markerItemView1.setText(GetDoubleStr(
										SWRChart.dtfparams.FreqToDistM(freq,
												GetStartFreq(), GetStopFreq()),
										4)
										+ " m");
							} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT) {
								markerItemView1
										.setText(GetDoubleStr(
												SWRChart.dtfparams.FreqToDistFt(
														freq, GetStartFreq(),
														GetStopFreq()), 4)
												+ " ft");
							}

						}

						else {
							markerItemView1
									.setText(GetDoubleStr(freq, 4) + " MHz");

						}
						// SWR is a ratio, so no unit suffix is added.
						if (SWRChart.traces[TrId].style == Trace.TraceStyle.SWR
								|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR
								) {
							markerItemView2.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value
											- SWRChart.traces[TrId].markers
													.GetMarkerAt(SWRChart.traces[TrId].markers.markerSelected).value,
									4));
						} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.IMPEDANCE) {
							markerItemView2.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value
											- SWRChart.traces[TrId].markers
													.GetMarkerAt(SWRChart.traces[TrId].markers.markerSelected).value,
									2) + " \u03a9");
						} else {
							markerItemView2.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value
											- SWRChart.traces[TrId].markers
													.GetMarkerAt(SWRChart.traces[TrId].markers.markerSelected).value,
									4) + " dB");
						}

						markerItemView0.setTextColor(SWRChart.traces[TrId].color);
						markerItemView0.setOnClickListener(OnMarkerClickListener);
						markerItemView1.setTextColor(SWRChart.traces[TrId].color);
						markerItemView1.setOnClickListener(OnMarkerClickListener);
						markerItemView2.setTextColor(SWRChart.traces[TrId].color);
						markerItemView2.setOnClickListener(OnMarkerClickListener);
						markerItemView3.setTextColor(SWRChart.traces[TrId].color);
						markerItemView3.setOnClickListener(OnMarkerClickListener);
						
					} else {
						int color = SWRChart.traces[TrId].color;
						if (i == SWRChart.traces[TrId].markers.markerSelected) {
							markerItemView0.setBackgroundColor(color);
							markerItemView0.setTextColor(Color.rgb(0, 0, 0));

							// The gray background follows the delta flag of the globally selected
							// trace, which need not be TrId.
							if (SWRChart.traces[SWRChart.traceSelected].deltaMarker) {
								markerItemView0
										.setBackgroundColor(Color.GRAY);
							}
						}

						double  freq = SWRChart.traces[TrId].markers
								.GetMarkerAt(i).freq;

						markerItemView0.setText("" + (i + 1));

						// In this branch column 1 is written only for DTF styles and in the final
						// else below. SWR, IMPEDANCE, SPECTRUM and PHASE rows keep the inflated
						// text there.
						if (SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR
								|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_RETURN_LOSS
								) {
							if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T)
								markerItemView1.setText(GetDoubleStr(
										SWRChart.dtfparams.FreqToTime(freq,
												GetStartFreq(), GetStopFreq()),
										4)
										+ " ns");
							else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M)
								markerItemView1.setText(GetDoubleStr(
										SWRChart.dtfparams.FreqToDistM(freq,
												GetStartFreq(), GetStopFreq()),
										4)
										+ " m");
							else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT)
								markerItemView1
										.setText(GetDoubleStr(
												SWRChart.dtfparams.FreqToDistFt(
														freq, GetStartFreq(),
														GetStopFreq()), 4)
												+ " ft");
						}

						if (SWRChart.traces[TrId].style == Trace.TraceStyle.SWR
								|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR
								) {
							markerItemView2
									.setText(GetDoubleStr(
											SWRChart.traces[TrId].markers
													.GetMarkerAt(i).value,
											4));
						} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.IMPEDANCE) {
							markerItemView2.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value, 2)
									+ " \u03a9");
							// Phase precision comes from GetMarkerValueAcc, so the digit count
							// varies with the phase value.
							markerItemView3.setText(GetDoubleStr(
									impedancePhase,GetMarkerValueAcc(impedancePhase)) + " \u00B0");
						} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.SPECTRUM) {
							markerItemView2.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value, 3)
									+ " dBm");
						} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.PHASE) {
							markerItemView3.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value, 3)
									+ " \u00B0");
						} else {
							markerItemView1
									.setText(GetDoubleStr(freq, 4) + " MHz");
							markerItemView2.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value, 4)
									+ " dB");
						}
						markerItemView0
								.setTextColor(SWRChart.traces[TrId].color);
						markerItemView0.setOnClickListener(OnMarkerClickListener);
						markerItemView1
								.setTextColor(SWRChart.traces[TrId].color);
						markerItemView1.setOnClickListener(OnMarkerClickListener);
						markerItemView2
								.setTextColor(SWRChart.traces[TrId].color);
						markerItemView2.setOnClickListener(OnMarkerClickListener);
						markerItemView3
								.setTextColor(SWRChart.traces[TrId].color);
						markerItemView3.setOnClickListener(OnMarkerClickListener);
						
					}
					// deltaMarSelecte marks which row gets the image indicator. It is checked only
					// in delta mode.
					if (i == SWRChart.traces[TrId].deltaMarSelecte) {
						ImageView iv_image = (ImageView) markerItemView
								.findViewById(R.id.imageView1);
						iv_image.setVisibility(View.VISIBLE);
					}
					// The row is added only after all of its fields are set.
					llMarkers.addView(markerItemView);
				} else {
					// Non-delta mode always shows absolute values for every marker.
					int color = SWRChart.traces[TrId].color;
					if (i == SWRChart.traces[TrId].markers.markerSelected) {
						markerItemView0.setBackgroundColor(color);
						markerItemView0.setTextColor(Color.rgb(0, 0, 0));

						if (SWRChart.traces[SWRChart.traceSelected].deltaMarker) {
							markerItemView0
									.setBackgroundColor(Color.GRAY);
						}

					}

					double freq = SWRChart.traces[TrId].markers
							.GetMarkerAt(i).freq;

					markerItemView0.setText("" + (i + 1));
					if (SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR
							|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_RETURN_LOSS
							) {
						if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T)
							markerItemView1.setText(GetDoubleStr(
									SWRChart.dtfparams.FreqToTime(freq,
											GetStartFreq(), GetStopFreq()), 4)
									+ " ns");
						else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M)
							markerItemView1.setText(GetDoubleStr(
									SWRChart.dtfparams.FreqToDistM(freq,
											GetStartFreq(), GetStopFreq()), 4)
									+ " m");
						else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT)
							markerItemView1.setText(GetDoubleStr(
									SWRChart.dtfparams.FreqToDistFt(freq,
											GetStartFreq(), GetStopFreq()), 4)
									+ " ft");
					} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.IMPEDANCE) {
						// Only impedance frequencies pass through the slope and constant from the
						// application.
						markerItemView1.setText(GetDoubleStr(slope * freq
								+ constant, 4) + " MHz");
						// String.format uses the default locale, so the decimal separator can
						// differ from GetDoubleStr output.
						String strZ1 = String
								.format("%.2f",
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value);
						markerItemView2.setText(strZ1 + " \u03a9");
						markerItemView3.setText(GetDoubleStr(
								impedancePhase,GetMarkerValueAcc(impedancePhase)) + " \u00B0");
					} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.SMITH) {
						markerItemView1
								.setText(GetDoubleStr(freq, 4) + " MHz");
						// The Smith impedance and its second line come from the marker's real and
						// imaginary parts, not from the marker value.
						markerItemView2.setText(smithImpedance + "\u03a9");
						markerItemView3.setVisibility(View.VISIBLE);
						markerItemView3.setText(smithFH);
					} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.SPECTRUM) {
						markerItemView2.setText(GetDoubleStr(
								SWRChart.traces[TrId].markers
										.GetMarkerAt(i).value)
								+ " dBm");
					} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.PHASE) {
						markerItemView3.setText(GetDoubleStr(
								SWRChart.traces[TrId].markers
										.GetMarkerAt(i).value)
								+ " \u00B0");
					} else {
						// Styles without a dedicated branch hide the phase column.
						markerItemView3.setVisibility(View.GONE);
						markerItemView1
								.setText(FormatUtil.TrimRight0(GetDoubleStr(freq, 4))
										+ " MHz");
					}

					// This chain runs after the one above, so its writes to columns 2 and 3 are
					// what stays on screen. Every style other than SWR, DTF_SWR and IMPEDANCE ends
					// with the marker value in dB in column 2.
					if (SWRChart.traces[TrId].style == Trace.TraceStyle.SWR
							|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR
							) {
						markerItemView2.setText(GetDoubleStr(
								SWRChart.traces[TrId].markers
										.GetMarkerAt(i).value));
					} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.IMPEDANCE) {
						markerItemView2.setText(GetDoubleStr(
								SWRChart.traces[TrId].markers
										.GetMarkerAt(i).value)
								+ " \u03a9");
						markerItemView3.setText(GetDoubleStr(
								impedancePhase,GetMarkerValueAcc(impedancePhase)) + " \u00B0");
					} else {
						markerItemView2.setText(GetDoubleStr(
								SWRChart.traces[TrId].markers
										.GetMarkerAt(i).value)
								+ " dB");
					}
					markerItemView0.setTextColor(SWRChart.traces[TrId].color);
					markerItemView0.setOnClickListener(OnMarkerClickListener);
					markerItemView1.setTextColor(SWRChart.traces[TrId].color);
					markerItemView1.setOnClickListener(OnMarkerClickListener);
					markerItemView2.setTextColor(SWRChart.traces[TrId].color);
					markerItemView2.setOnClickListener(OnMarkerClickListener);
					markerItemView3.setTextColor(SWRChart.traces[TrId].color);
					markerItemView3.setOnClickListener(OnMarkerClickListener);
					llMarkers.addView(markerItemView);
				}
			} else {
					// Memory mode shows the two extra columns and fills them from saved data or
					// mem_traces.
					markerItemView4.setVisibility(View.VISIBLE);
					markerItemView5.setVisibility(View.VISIBLE);
					if (SWRChart.traces[TrId].deltaMarker) {
						if (i != SWRChart.traces[TrId].markers.markerSelected) {
							// delta values relative to the selected marker
							double freq = SWRChart.traces[TrId].markers
									.GetMarkerAt(i).freq
									- SWRChart.traces[TrId].markers
											.GetMarkerAt(SWRChart.traces[TrId].markers.markerSelected).freq;
							markerItemView0
									.setText((i + 1) + "-" + (SWRChart.traces[TrId].markers.markerSelected + 1));
							// DTF unit conversion is the same as in the four-column delta branch.
							if (SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_RETURN_LOSS) {
								if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T) {
									markerItemView1.setText(GetDoubleStr(
											SWRChart.dtfparams.FreqToTime(freq,
													GetStartFreq(),
													GetStopFreq()), 4)
											+ " ns");
								} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M) {
									markerItemView1.setText(GetDoubleStr(
											SWRChart.dtfparams.FreqToDistM(freq,
													GetStartFreq(),
													GetStopFreq()), 4)
											+ " m");
								} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT) {
									markerItemView1.setText(GetDoubleStr(
											SWRChart.dtfparams.FreqToDistFt(
													freq, GetStartFreq(),
													GetStopFreq()), 4)
											+ " ft");
								}

							} else
								markerItemView1
										.setText(GetDoubleStr(freq, 4) + " MHz");
							if (SWRChart.traces[TrId].style == Trace.TraceStyle.SWR|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR ) {
								markerItemView2.setText(GetDoubleStr(
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value
												- SWRChart.traces[TrId].markers
														.GetMarkerAt(SWRChart.traces[TrId].markers.markerSelected).value,
										4));
							} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.IMPEDANCE) {
								markerItemView2.setText(GetDoubleStr(
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value
												- SWRChart.traces[TrId].markers
														.GetMarkerAt(SWRChart.traces[TrId].markers.markerSelected).value,
										2) + " \u03a9");
							} else if(SWRChart.traces[TrId].style == Trace.TraceStyle.SPECTRUM){
								markerItemView2.setText(GetDoubleStr(
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value
												- SWRChart.traces[TrId].markers
														.GetMarkerAt(SWRChart.traces[TrId].markers.markerSelected).value,
										3) + " dBm");
							} else if(SWRChart.traces[TrId].style == Trace.TraceStyle.PHASE){
								// Phase deltas go to column 3, leaving column 2 as inflated.
								markerItemView3.setText(GetDoubleStr(
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value
												- SWRChart.traces[TrId].markers
														.GetMarkerAt(SWRChart.traces[TrId].markers.markerSelected).value,
										3) + " \u00B0");
							} else {
								markerItemView2.setText(GetDoubleStr(
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value
												- SWRChart.traces[TrId].markers
														.GetMarkerAt(SWRChart.traces[TrId].markers.markerSelected).value,
										4) + " dB");
							}

							markerItemView0.setTextColor(SWRChart.traces[TrId].color);
							markerItemView0.setOnClickListener(OnMarkerClickListener);
							markerItemView1.setTextColor(SWRChart.traces[TrId].color);
							markerItemView1.setOnClickListener(OnMarkerClickListener);
							markerItemView2.setTextColor(SWRChart.traces[TrId].color);
							markerItemView2.setOnClickListener(OnMarkerClickListener);
							markerItemView3.setTextColor(SWRChart.traces[TrId].color);
							markerItemView3.setOnClickListener(OnMarkerClickListener);
							markerItemView4.setTextColor(SWRChart.traces[TrId].color);
							markerItemView4.setOnClickListener(OnMarkerClickListener);
							markerItemView5.setTextColor(SWRChart.traces[TrId].color);
							markerItemView5.setOnClickListener(OnMarkerClickListener);
							
						}

						else {
							int color = SWRChart.traces[TrId].color;
							if (i == SWRChart.traces[TrId].markers.markerSelected) {
								markerItemView0.setBackgroundColor(color);
								markerItemView0.setTextColor(Color.rgb(0, 0, 0));

								if (SWRChart.traces[SWRChart.traceSelected].deltaMarker) {
									markerItemView0
											.setBackgroundColor(Color.GRAY);
								}

							}

							double freq = SWRChart.traces[TrId].markers
									.GetMarkerAt(i).freq;

							markerItemView0.setText("" + (i + 1));

							if (SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR
									|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_RETURN_LOSS
									) {
								if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T)
									markerItemView1.setText(GetDoubleStr(
											SWRChart.dtfparams.FreqToTime(freq,
													GetStartFreq(),
													GetStopFreq()), 4)
											+ " ns");
								else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M)
									markerItemView1.setText(GetDoubleStr(
											SWRChart.dtfparams.FreqToDistM(freq,
													GetStartFreq(),
													GetStopFreq()), 4)
											+ " m");
								else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT)
									markerItemView1.setText(GetDoubleStr(
											SWRChart.dtfparams.FreqToDistFt(
													freq, GetStartFreq(),
													GetStopFreq()), 4)
											+ " ft");
							}

							if (SWRChart.traces[TrId].style == Trace.TraceStyle.SWR
									|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR
									) {
								markerItemView2.setText(GetDoubleStr(
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value, 4)
										);
								// The memory SWR comes from the position-based lookup, not from a
								// marker on mem_traces.
								markerItemView4.setText(GetDoubleStr(
										swr, 4));
							} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.IMPEDANCE) {
								markerItemView2.setText(GetDoubleStr(
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value, 2)
										+ " \u03a9");
								markerItemView3.setText(GetDoubleStr(
										impedancePhase,GetMarkerValueAcc(impedancePhase)) + " \u00B0");
								markerItemView4.setText(memImpedance + " \u03a9");
								markerItemView5.setText(GetDoubleStr(
										memPhase,GetMarkerValueAcc(memPhase)) + " \u00B0");
							} else if(SWRChart.traces[TrId].style == Trace.TraceStyle.SPECTRUM){
								markerItemView2.setText(GetDoubleStr(
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value, 3)
										+ " dBm");
								// Indexes mem_traces by the same trace id and marker index. The
								// memory trace must hold at least as many markers as the live
								// trace.
								markerItemView4.setText(GetDoubleStr(
										SWRChart.mem_traces[TrId].markers
										.GetMarkerAt(i).value, 4)
										+ " dBm");
							} else if(SWRChart.traces[TrId].style == Trace.TraceStyle.PHASE){
								markerItemView3.setText(GetDoubleStr(
									    SWRChart.traces[TrId].markers
										.GetMarkerAt(i).value,3) + " \u00B0");
								markerItemView5.setText(GetDoubleStr(
										SWRChart.mem_traces[TrId].markers
										.GetMarkerAt(i).value,3) + " \u00B0");
							} else if(SWRChart.traces[TrId].style == Trace.TraceStyle.CABLE_LOSS){
								markerItemView2.setText(GetDoubleStr(
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value, 4)
										+ " dB");
								markerItemView4.setText(GetDoubleStr(
										cableloss, 4)+ " dB");
							} else {
								markerItemView1
										.setText(GetDoubleStr(freq, 4)
												+ " MHz");
								markerItemView2.setText(GetDoubleStr(
										SWRChart.traces[TrId].markers
												.GetMarkerAt(i).value, 4)
										+ " dB");
								markerItemView4.setText(GetDoubleStr(
										returnloss, 4)+ " dB");
							}
							markerItemView0
									.setTextColor(SWRChart.traces[TrId].color);
							markerItemView0.setOnClickListener(OnMarkerClickListener);
							markerItemView1
									.setTextColor(SWRChart.traces[TrId].color);
							markerItemView1.setOnClickListener(OnMarkerClickListener);
							markerItemView2
									.setTextColor(SWRChart.traces[TrId].color);
							markerItemView2.setOnClickListener(OnMarkerClickListener);
							markerItemView3
									.setTextColor(SWRChart.traces[TrId].color);
							markerItemView3.setOnClickListener(OnMarkerClickListener);
							markerItemView4
									.setTextColor(SWRChart.traces[TrId].color);
							markerItemView4.setOnClickListener(OnMarkerClickListener);
							markerItemView5
									.setTextColor(SWRChart.traces[TrId].color);
							markerItemView5.setOnClickListener(OnMarkerClickListener);
							
						}
						// Delta rows in memory mode carry the same indicator image as in the
						// four-column layout.
						if (i == SWRChart.traces[TrId].deltaMarSelecte) {
							ImageView iv_image = (ImageView) markerItemView
									.findViewById(R.id.imageView1);
							iv_image.setVisibility(View.VISIBLE);
						}
						llMarkers.addView(markerItemView);
					} else {
						// Both memory columns are shown again for the non-delta layout.
						markerItemView4.setVisibility(View.VISIBLE);
						markerItemView5.setVisibility(View.VISIBLE);
						int color = SWRChart.traces[TrId].color;
						if (i == SWRChart.traces[TrId].markers.markerSelected) {
							markerItemView0.setBackgroundColor(color);
							markerItemView0.setTextColor(Color.rgb(0, 0, 0));

							if (SWRChart.traces[SWRChart.traceSelected].deltaMarker) {
								markerItemView0
										.setBackgroundColor(Color.GRAY);
							}

						}
						double freq = SWRChart.traces[TrId].markers
								.GetMarkerAt(i).freq;

						markerItemView0.setText("" + (i + 1));

						if (SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_SWR
								|| SWRChart.traces[TrId].style == Trace.TraceStyle.DTF_RETURN_LOSS
								) {
							if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_T)
								markerItemView1.setText(GetDoubleStr(
										SWRChart.dtfparams.FreqToTime(freq,
												GetStartFreq(), GetStopFreq()),
										4)
										+ " ns");
							else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M)
								markerItemView1.setText(GetDoubleStr(
										SWRChart.dtfparams.FreqToDistM(freq,
												GetStartFreq(), GetStopFreq()),
										4)
										+ " m");
							else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT)
								markerItemView1
										.setText(GetDoubleStr(
												SWRChart.dtfparams.FreqToDistFt(
														freq, GetStartFreq(),
														GetStopFreq()), 4)
												+ " ft");
						} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.IMPEDANCE) {
							// Column 1 is written twice with the same rescaled frequency. The
							// second write is the one displayed.
							markerItemView1.setText(GetDoubleStr(slope * freq
									+ constant, 4) + " MHz");
							String strZ = String
									.format("%.2f",
											SWRChart.traces[TrId].markers
													.GetMarkerAt(i).value);
							markerItemView1.setText(GetDoubleStr(slope * freq
									+ constant, 4) + " MHz");
							markerItemView2.setText(strZ + " \u03a9");
							markerItemView3.setText(GetDoubleStr(
									impedancePhase,GetMarkerValueAcc(impedancePhase)) + " \u00B0");
							markerItemView4.setText(memImpedance + " \u03a9");
							markerItemView5.setText(GetDoubleStr(
									memPhase,GetMarkerValueAcc(memPhase)) + " \u00B0");
						} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.SMITH) {
							markerItemView1
									.setText(GetDoubleStr(freq, 4) + " MHz");
							markerItemView2.setText(smithImpedance + "\u03a9");
							// Column 4 and column 5 carry the saved Smith impedance and its second
							// line, built from mathDataSaved.
							markerItemView4.setText(smithMemImpedance + "\u03a9");
							markerItemView3.setVisibility(View.VISIBLE);
							markerItemView3.setText(smithFH);
							markerItemView5.setText(smithMemFH);
						} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.SPECTRUM){
							markerItemView2.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value)
									+ " dBm");
							markerItemView4.setText(GetDoubleStr(
									SWRChart.mem_traces[TrId].markers
											.GetMarkerAt(i).value)
									+ " dBm");
						} else if (SWRChart.traces[TrId].style == Trace.TraceStyle.PHASE){
							markerItemView3.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
										.GetMarkerAt(i).value,3) + " \u00B0");
							// The memory phase uses the position-based lookup, while the live
							// phase above uses the marker value.
							markerItemView5.setText(GetDoubleStr(
									memPhase,GetMarkerValueAcc(memPhase)) + " \u00B0");
						} else if (SWRChart.traces[TrId].style != Trace.TraceStyle.SWR
								&& SWRChart.traces[TrId].style != Trace.TraceStyle.DTF_SWR) {
							markerItemView3.setVisibility(View.GONE);
							markerItemView1
									.setText(FormatUtil.TrimRight0(GetDoubleStr(freq, 4))
											+ " MHz");								
						} else {
							markerItemView2.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value));
							markerItemView4.setText(GetDoubleStr(
									swr));
						} 

						// Runs after the chain above and always rewrites column 2 with the marker
						// value in dB. For CABLE_LOSS it also fills column 4 with the derived
						// cable loss.
						if (SWRChart.traces[TrId].style == Trace.TraceStyle.CABLE_LOSS) {
							markerItemView2.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value)
									+ " dB");
							markerItemView4.setText(GetDoubleStr(
									cableloss) + " dB");
						} else {
							markerItemView2.setText(GetDoubleStr(
									SWRChart.traces[TrId].markers
											.GetMarkerAt(i).value)
									+ " dB");
						}
						markerItemView0.setTextColor(SWRChart.traces[TrId].color);
						markerItemView0.setOnClickListener(OnMarkerClickListener);
						markerItemView1.setTextColor(SWRChart.traces[TrId].color);
						markerItemView1.setOnClickListener(OnMarkerClickListener);
						markerItemView2.setTextColor(SWRChart.traces[TrId].color);
						markerItemView2.setOnClickListener(OnMarkerClickListener);
						markerItemView3.setTextColor(SWRChart.traces[TrId].color);
						markerItemView3.setOnClickListener(OnMarkerClickListener);
						markerItemView4.setTextColor(SWRChart.traces[TrId].color);
						markerItemView4.setOnClickListener(OnMarkerClickListener);
						markerItemView5.setTextColor(SWRChart.traces[TrId].color);				
						markerItemView5.setOnClickListener(OnMarkerClickListener);	
						
						// A non-delta row gets no indicator image.
						llMarkers.addView(markerItemView);
					}
			}
		}
	}
}
