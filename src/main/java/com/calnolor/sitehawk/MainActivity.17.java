package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.InputObject;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.quickaction.ActionItem3D;
import com.calnolor.sitehawk.quickaction.QuickAction3D;
import com.calnolor.sitehawk.tool.FormatUtil;

import org.achartengine.GraphicalView;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends Activity {
	// Gives the anonymous listeners below a direct reference to this activity.
	public Activity act = MainActivity.this;
	public GraphicalView mChartView;

	private String scale;
	public static SWRChart chart;

	private RelativeLayout llexternalFreq;

	private int isStart;

	public Handler mHandler;
	public static boolean refreshScale = false;

	// Static, so the dialog opened next can read the label chosen by the last menu item.
	public static String inputTitle = "";

	public void ShowPeak(View view) {
		final QuickAction3D qa = new QuickAction3D(this,
				1, false);

		qa.setActionItemMoreHeight(true);

		ActionItem3D na0 = new ActionItem3D(0, act
				.getString(R.string.PeakMarker3).toString(),
				R.drawable.searchmax);
		na0.setSticky(true);
		qa.addActionItem(na0);

		ActionItem3D na1 = new ActionItem3D(1, act
				.getString(R.string.PeakMarker6).toString(),
				R.drawable.searchmax);
		na1.setSticky(true);
		qa.addActionItem(na1);

		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, final int pos,
					int actionId) {
				int start, stop;
				double m1f, m2f;
				switch (pos) {
				case 0:

					// The peak search uses three markers. Markers 0 and 1 bound the range, and
					// marker 2 receives the result, so fewer than three markers only shows a
					// warning.
					if (SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerCount() < 3) {
						Toast.makeText(
								act,
								act.getResources().getString(
										R.string.PeakMarkerWarning1),
								Toast.LENGTH_LONG).show();
					} else {
						m1f = SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerAt(0).freq;
						m2f = SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerAt(1).freq;
						int startf = (int) GetStartFreq();
						int stopf = (int) GetStopFreq();
						// 注意：数组索引从0开始
						if (m1f > m2f) {
							// Maps a marker frequency to a sample index by linear interpolation
							// over the sweep: index = (f - start) * (points - 1) / (stop - start),
							// truncated by the int cast. For example, start 100 MHz, stop 200 MHz,
							// 201 points and f = 150 MHz give index 100. The lower of the two
							// marker frequencies always becomes start, so start <= stop.
							start = (int) ((m2f - GetStartFreq()) * (GetPoints() - 1) / (GetStopFreq() - GetStartFreq()));
							stop = (int) ((m1f - GetStartFreq()) * (GetPoints() - 1) / (GetStopFreq() - GetStartFreq()));
						} else {
							start = (int) ((m1f - GetStartFreq()) * (GetPoints() - 1) / (GetStopFreq() - GetStartFreq()));
							stop = (int) ((m2f - GetStartFreq()) * (GetPoints() - 1) / (GetStopFreq() - GetStartFreq()));
						}
						// The value that the selected trace's series returns for indexes
						// start..stop becomes marker 2's frequency. The redraw and the marker list
						// refresh then pick it up.
						SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerAt(2).freq=mChartView.GetXYChartDataset().getSeries()[SWRChart.traceSelected].getMaxYExternal(start, stop);
						mChartView.invalidate();
						ShowMarkers(SWRChart.traceSelected);
					}
					break;
				case 1:
					// Same search with the second group of markers: markers 3 and 4 bound the
					// range and marker 5 receives the result, so six markers are needed.
					if (SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerCount() < 6) {
						Toast.makeText(
								act,
								act.getResources().getString(
										R.string.PeakMarkerWarning2),
								Toast.LENGTH_LONG).show();
					} else {
						m1f = SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerAt(3).freq;
						m2f = SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerAt(4).freq;
						int startf = (int) (GetStartFreq() );
						int stopf = (int) (GetStopFreq() );
						// 注意：数组索引从0开始
						if (m1f > m2f) {
							start = (int) ((m2f - GetStartFreq()) * (GetPoints() - 1) / (GetStopFreq() - GetStartFreq()));
							stop = (int) ((m1f - GetStartFreq()) * (GetPoints() - 1) / (GetStopFreq() - GetStartFreq()));
						} else {
							start = (int) ((m1f - GetStartFreq()) * (GetPoints() - 1) / (GetStopFreq() - GetStartFreq()));
							stop = (int) ((m2f - GetStartFreq()) * (GetPoints() - 1) / (GetStopFreq() - GetStartFreq()));
						}
						SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerAt(5).freq =mChartView.GetXYChartDataset().getSeries()[SWRChart.traceSelected].getMaxYExternal(start, stop);
						mChartView.invalidate();
						ShowMarkers(SWRChart.traceSelected);
					}
					break;
				default:
					break;
				}
			}
		});

		qa.show(view, false);
	}

	public void ShowScaleAction(View anchor) {// Y Axis

		final QuickAction3D qa = new QuickAction3D(this,
				1, false);

		ActionItem3D na0 = new ActionItem3D(0, act
				.getString(R.string.MainActivity_STR_131).toString(),
				R.drawable.auto);
		na0.setSticky(true);
		qa.addActionItem(na0);

		// Scale limits are kept per display style, indexed by the style's ordinal, and rounded to
		// two decimals for the label.
		ActionItem3D na1 = new ActionItem3D(1, act
				.getString(R.string.MainActivity_STR_133).toString() + " "
				+ DTF.RoundDouble(SWRChart.traces[SWRChart.traceSelected].scale.max[SWRChart.traces[SWRChart.traceSelected].style.ordinal()], 2),
				R.drawable.valueedit, ActionItem3D.ActionItemType.AIT_VALUE);

		na1.setSticky(true);
		qa.addActionItem(na1);

		ActionItem3D na2 = new ActionItem3D(2, act
				.getString(R.string.MainActivity_STR_134).toString() + " "
				+ DTF.RoundDouble(SWRChart.traces[SWRChart.traceSelected].scale.min[SWRChart.traces[SWRChart.traceSelected].style.ordinal()], 2),
				R.drawable.valueedit, ActionItem3D.ActionItemType.AIT_VALUE);
		na2.setSticky(true);

		qa.addActionItem(na2);
		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				InputObject io = null;

				switch (pos) {
				case 0:// auto
					int index = SWRChart.traces[SWRChart.traceSelected].style.ordinal();
					SWRChart.traces[SWRChart.traceSelected].scale.auto[index] = true;

					mChartView.invalidate();
					// wait until the chart has finished auto scaling, then notify the handler
					new Thread(new Runnable() {
						public void run() {
							// Both traceSelected and the style ordinal are read again on every
							// pass.
							while (SWRChart.traces[SWRChart.traceSelected].scale.auto[SWRChart.traces[SWRChart.traceSelected].style.ordinal()]) {
								try {
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							Message menuMessage = Message.obtain();
							menuMessage.what = 3;
							menuMessage.obj = qa;
							mHandler.sendMessage(menuMessage);
						}
					}).start();

					// Set right after the poller starts, without waiting for auto scaling to
					// finish.
					refreshScale = true;
					break;
				case 1:
					inputTitle = act.getString(R.string.MainActivity_STR_133);
					refreshScale = true;

					// Code 1 edits the maximum and code 2 the minimum of the trace's scale for its
					// current style.
					io = new InputObject(act, SWRChart.traces[SWRChart.traceSelected], 1);
					break;
				case 2:
					inputTitle = act.getString(R.string.MainActivity_STR_134);
					refreshScale = true;

					io = new InputObject(act, SWRChart.traces[SWRChart.traceSelected], 2);

					break;
				}

				// io is set only for value items. It travels to ShowInputDlg as the TextView's
				// tag, so the tag must be set before the call.
				if (io != null) {
					TextView tvValue = source
							.getActionItem(pos).GetTvTitle();
					io.setHighLight(true);
					tvValue.setTag(io);

					ShowInputDlg(tvValue);
				}
			}
		});

		qa.show(anchor, false);

	}

	

	public void ShowScanParamsAction(View anchor) {

		final QuickAction3D qa = new QuickAction3D(this,
				1, false);

		ActionItem3D na0 = new ActionItem3D(0, act
				.getString(R.string.MainActivity_STR_135).toString()
				+ " "
				+ FormatUtil.TrimRight0(GetDoubleStr(GetStartFreq(), 4)) + " "
				+ "MHz", R.drawable.valueedit,
				ActionItem3D.ActionItemType.AIT_VALUE);
		na0.setSticky(true);
		qa.addActionItem(na0);

		ActionItem3D na1 = new ActionItem3D(1, act
				.getString(R.string.MainActivity_STR_137).toString()
				+ " "
				+ FormatUtil.TrimRight0(GetDoubleStr(GetStopFreq(), 4)) + " "
				+ "MHz", R.drawable.valueedit,
				ActionItem3D.ActionItemType.AIT_VALUE);
		na1.setSticky(true);
		qa.addActionItem(na1);

		ActionItem3D na2 = new ActionItem3D(2, act
				.getString(R.string.MainActivity_STR_139).toString()
				+ " "
				+ FormatUtil.TrimRight0(GetDoubleStr((GetStartFreq() + GetStopFreq()) / 2.0,
						4)) + " " + "MHz", R.drawable.valueedit,
				ActionItem3D.ActionItemType.AIT_VALUE);
		na2.setSticky(true);
		qa.addActionItem(na2);
		
		ActionItem3D na3 = new ActionItem3D(3, 
				 act
				.getString(R.string.Span).toString()
				+ " "
				+ FormatUtil.TrimRight0(GetDoubleStr(GetStopFreq()-GetStartFreq(), 4)) + " "
				+ "MHz", R.drawable.valueedit,
				ActionItem3D.ActionItemType.AIT_VALUE);
		na3.setSticky(true);
		qa.addActionItem(na3);
		
		ActionItem3D na4= new ActionItem3D(4, act
				.getString(R.string.MainActivity_STR_144).toString()
				+ " "
				+ GetPoints(), R.drawable.valueedit,
				ActionItem3D.ActionItemType.AIT_VALUE);
		na4.setSticky(true);
		qa.addActionItem(na4);
		
		
		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				InputObject io = null;

				switch (pos) {
				case 0:
					inputTitle = act
							.getString(R.string.MainActivity_STR_135);
					// The numeric code picks the scan parameter the dialog edits: 12 start, 15
					// stop, 13 center, 14 span. inputTitle is set first so the dialog shows the
					// matching label.
					io = new InputObject(act,SWRChart.scanparams, 12);
					break;
				case 1:
					inputTitle = act
							.getString(R.string.MainActivity_STR_137);
					io = new InputObject(act,SWRChart.scanparams, 15);
					break;
				case 2:
					inputTitle = act
							.getString(R.string.MainActivity_STR_139);
					io = new InputObject(act,SWRChart.scanparams, 13);

					break;
				case 3:
					inputTitle = act.getString(R.string.Span);
					io = new InputObject(act,SWRChart.scanparams, 14);

					break;
				case 4:
					// The point count opens its own popup instead of a value dialog, so io stays
					// null and no dialog is shown.
					ShowScanPointsAction(source
							.getActionItem(pos).GetTvTitle());
					break;
				}

				if (io != null) {
					TextView tvValue = source
							.getActionItem(pos).GetTvTitle();
					io.setHighLight(true);
					tvValue.setTag(io);

					ShowInputDlg(tvValue);
				}
			}
		});

		qa.show(anchor, false);

	}

	public void RefreshScanParamsUI(TextView tvParams) {
		// Acts only when the view sits two levels below a ListView, that is, inside a popup row.
		// Rows 0 to 3 must stay in the order ShowScanParamsAction adds them (start, stop, center,
		// span). Child 1 of each row is the title text.
		if (tvParams != null && tvParams.getParent().getParent().getClass() == ListView.class) {
			ListView lv = (ListView) tvParams.getParent().getParent();

			((TextView) ((LinearLayout) lv.getChildAt(0)).getChildAt(1))
					.setText( act
							.getString(R.string.MainActivity_STR_135).toString()
					+ " "
					+ FormatUtil.TrimRight0(GetDoubleStr(GetStartFreq(), 4))
					+ " "
					+ "MHz");
			
			QuickAction3D.HighLightEditValue(
					(TextView) ((LinearLayout) lv.getChildAt(0))
							.getChildAt(1), true);
			((TextView) ((LinearLayout) lv.getChildAt(1)).getChildAt(1))
					.setText( act
							.getString(R.string.MainActivity_STR_137).toString()
					+ " "
					+ FormatUtil.TrimRight0(GetDoubleStr(GetStopFreq(), 4))
					+ " "
					+ "MHz");
			QuickAction3D.HighLightEditValue(
					(TextView) ((LinearLayout) lv.getChildAt(1))
							.getChildAt(1), true);

			((TextView) ((LinearLayout) lv.getChildAt(2)).getChildAt(1))
					.setText( act
							.getString(R.string.MainActivity_STR_139).toString()
					+ " "
					+ FormatUtil.TrimRight0(GetDoubleStr(SWRChart.scanparams.center, 4)) + " "
					+ "MHz");
			QuickAction3D.HighLightEditValue(
					(TextView) ((LinearLayout) lv.getChildAt(2))
							.getChildAt(1), true);
			
			((TextView) ((LinearLayout) lv.getChildAt(3)).getChildAt(1))
			.setText(  act.getString(R.string.Span).toString()
					+ " "
					+ FormatUtil.TrimRight0(GetDoubleStr(SWRChart.scanparams.span, 4)) + " "
					+ "MHz");
			QuickAction3D.HighLightEditValue(
					(TextView) ((LinearLayout) lv.getChildAt(3))
							.getChildAt(1), true);
		}
		// Runs even when no popup row was given, so the external frequency strip is always brought
		// up to date.
		RefreshExternalUI();

	}
	
	public void RefreshDTFParamsUI(TextView tvParams) {
		// Rows 1, 2 and 6 of the DTF popup are rewritten. dtfparams.unit's ordinal indexes both
		// unitset and DTF.UnitStrs, so each needs an entry per unit.
		if (tvParams != null && tvParams.getParent().getParent().getClass() == ListView.class) {
			ListView lv = (ListView) tvParams.getParent().getParent();

			((TextView) ((LinearLayout) lv.getChildAt(1)).getChildAt(1))
					.setText( act
							.getString(R.string.MainActivity_STR_105).toString()
					+ " "
					+ DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].start, 2)
					+ " "
					+ DTF.UnitStrs[SWRChart.dtfparams.unit.ordinal()]);
			
			QuickAction3D.HighLightEditValue(
					(TextView) ((LinearLayout) lv.getChildAt(1))
							.getChildAt(1), true);
			((TextView) ((LinearLayout) lv.getChildAt(2)).getChildAt(1))
					.setText( act
							.getString(R.string.MainActivity_STR_107).toString()
					+ " "
					+ DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].stop, 2)
					+ " "
					+ DTF.UnitStrs[SWRChart.dtfparams.unit.ordinal()]);
			
			QuickAction3D.HighLightEditValue(
					(TextView) ((LinearLayout) lv.getChildAt(2))
							.getChildAt(1), true);
			
			((TextView) ((LinearLayout) lv.getChildAt(6)).getChildAt(1))
			.setText( act.getString(R.string.MainActivity_STR_175).toString()+" " + SWRChart.dtfparams.GetCableName()
							);
			QuickAction3D.HighLightEditValue(
					(TextView) ((LinearLayout) lv.getChildAt(6))
							.getChildAt(1), true);
			
		}
		
	}
	
	
	public void RefreshExternalUI() {
		// Slots 1 and 4 show start/stop when isStart is 1, and center/span otherwise. Slot 2
		// always shows the point count. llexternalFreq must therefore have at least five TextView
		// children in this order.
		if (isStart == 1) {
			((TextView) llexternalFreq.getChildAt(0)).setText(act
					.getString(R.string.MainActivity_STR_105).toString());
			((TextView) llexternalFreq.getChildAt(1)).setText(" "
					+ FormatUtil.TrimRight0(GetDoubleStr(GetStartFreq(), 4)) + " "
					+ "MHz");
			QuickAction3D.HighLightEditValue(
					(TextView) llexternalFreq.getChildAt(1), true);
			((TextView) llexternalFreq.getChildAt(3)).setText(act
					.getString(R.string.MainActivity_STR_107).toString());
			((TextView) llexternalFreq.getChildAt(4)).setText(" "
					+ FormatUtil.TrimRight0(GetDoubleStr(GetStopFreq(), 4)) + " "
					+ "MHz");
			QuickAction3D.HighLightEditValue(
					(TextView) llexternalFreq.getChildAt(4), true);
		} else {
			((TextView) llexternalFreq.getChildAt(0)).setText(act.getString(R.string.Center).toString());
			((TextView) llexternalFreq.getChildAt(1)).setText(" "
					+ FormatUtil.TrimRight0(GetDoubleStr(SWRChart.scanparams.center, 4)) + " "
					+ "MHz");
			QuickAction3D.HighLightEditValue(
					(TextView) llexternalFreq.getChildAt(1), true);
			((TextView) llexternalFreq.getChildAt(3)).setText(act.getString(R.string.Span).toString());
			((TextView) llexternalFreq.getChildAt(4)).setText(" "
					+ FormatUtil.TrimRight0(GetDoubleStr(SWRChart.scanparams.span, 4)) + " "
					+ "MHz");
			QuickAction3D.HighLightEditValue(
					(TextView) llexternalFreq.getChildAt(4), true);
			
		}
		((TextView) llexternalFreq.getChildAt(2)).setText(act
				.getString(R.string.MainActivity_STR_144).toString() + " "
				+ GetPoints());
		QuickAction3D.HighLightEditValue(
				(TextView) llexternalFreq.getChildAt(2), true);
		this.RefreshDTFUI(null);

	}
	
	public void RefreshTraceScaleUI(boolean isReShow) {

		 // Axis min, max and scale are applied to the renderer for the selected trace index. The
		 // invalidate after them makes the next draw use the new values.
		 chart.GetCharView().GetRenderer()
		 .setYAxisMin(SWRChart.traces[SWRChart.traceSelected].scale.min[SWRChart.traces[SWRChart.traceSelected].style.ordinal()], SWRChart.traceSelected);
		 chart.GetCharView().GetRenderer().setYAxisMax(SWRChart.traces[SWRChart.traceSelected].scale.max[SWRChart.traces[SWRChart.traceSelected].style.ordinal()], SWRChart.traceSelected);
		 chart.GetCharView().GetRenderer().setScale(SWRChart.traces[SWRChart.traceSelected].scale.scale[SWRChart.traces[SWRChart.traceSelected].style.ordinal()], SWRChart.traceSelected);

		mChartView.invalidate();
		if (isReShow)
			ShowTraces(SWRChart.traceSelected);
	}

}
