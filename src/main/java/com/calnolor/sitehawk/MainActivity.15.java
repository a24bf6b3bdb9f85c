package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.SWRFile;
import com.calnolor.sitehawk.base.ScanParams;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.quickaction.ActionItem3D;
import com.calnolor.sitehawk.quickaction.QuickAction3D;
import com.calnolor.sitehawk.tool.LogUtil;

import org.achartengine.GraphicalView;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends Activity {

	private static SiteHawkApplication app;

	private RelativeLayout llexternalFreq;
	private LinearLayout llexternalDTF;

	public GraphicalView mChartView;

	public Activity act = this;

	// Opens a popup of the allowed scan point counts, marks the current one and applies the choice
	// when an item is picked.
	public void ShowScanPointsAction(final TextView v) {
		// The field shows the framed background and loses its highlight while the popup is open.
		// The item listener always restores both, even if the same value is picked again.
		v.setBackgroundResource(R.drawable.textview_shape);
		QuickAction3D.HighLightEditValue(v, false);

		QuickAction3D qa = null;
		if (v.getParent().getParent().getClass() == ListView.class) {
			qa = new QuickAction3D(act, 1, false);
		} else {
			qa = new QuickAction3D(act, 1, false);
		}

		for (int i = 0; i < ScanParams.ScanPoints.length; i++) {
			ActionItem3D item;
			if (GetPoints() == Integer.valueOf(ScanParams.ScanPoints[i])) {
				item = new ActionItem3D(i, ScanParams.ScanPoints[i],
						R.drawable.itemsel);
			} else {
				item = new ActionItem3D(i, ScanParams.ScanPoints[i],
						R.drawable.item);
			}
			qa.addActionItem(item);
		}
		// set listener for action item click
		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				LogUtil.d("swrtester",
						"got chart.scanparams = " + actionId + "/" + pos);
				if (!v.getText().toString()
						.equals(ScanParams.ScanPoints[pos])) {
					// up_flag is set before scan_point, and the two DTF and scan point refreshes
					// run before the labels change.
					SWRChart.scanparams.up_flag = 1;
					SWRChart.scanparams.scan_point = Integer
							.valueOf(ScanParams.ScanPoints[pos]);
					RefreshScanPoints();
					RefreshDTFParams();
					// Only the first space-separated word is kept as the label, so "Points 201"
					// becomes "Points 401". Text with no space becomes " 401", with a leading
					// space.
					String[] strs = v.getText().toString().split(" ");
					if (strs.length > 1) {
						v.setText(strs[0] + " " + ScanParams.ScanPoints[pos]);
					} else {
						v.setText(" " + ScanParams.ScanPoints[pos]);
					}
					((TextView) llexternalFreq.getChildAt(2)).setText(act
							.getString(R.string.MainActivity_STR_144)
							.toString()
							+ " "
							+ ScanParams.ScanPoints[pos]);
					QuickAction3D.HighLightEditValue(
							((TextView) llexternalFreq.getChildAt(2)), true);
					mChartView.invalidate();
				}
				v.setBackgroundColor(Color.TRANSPARENT);
				QuickAction3D.HighLightEditValue(v, true);
			}
		});
		qa.show(v, true);
	}

	public void ShowIFBWAction(final TextView v) {
		v.setBackgroundResource(R.drawable.textview_shape);
		QuickAction3D.HighLightEditValue(v, false);

		QuickAction3D qa = null;
		if (v.getParent().getParent().getClass() == ListView.class) {
			qa = new QuickAction3D(this, 1, false);
		} else {
			qa = new QuickAction3D(this, 1, false);
		}

		for (int i = 0; i < ScanParams.IFBWs.length; i++) {
			ActionItem3D item;
			if (SWRChart.scanparams.ifbw == ScanParams.IFBW_Type
					.getValue(ScanParams.IFBWs[i])) {
				item = new ActionItem3D(i, ScanParams.IFBWs[i],
						R.drawable.itemsel);
			} else {
				item = new ActionItem3D(i, ScanParams.IFBWs[i],
						R.drawable.item);
			}
			qa.addActionItem(item);
		}
		// set listener for action item click
		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				if (!v.getText().toString()
						.contains(ScanParams.IFBWs[pos])) {
					// The chosen title is the same string as IFBWs[pos]. Its IFBW_Type value is
					// also used as an index into StepPoints, so every value must be a valid index
					// there.
					SWRChart.scanparams.ifbw = ScanParams.IFBW_Type
							.getValue(source.getActionItem(pos).getTitle());
					SWRChart.scanparams.step_point = ScanParams.StepPoints[SWRChart.scanparams.ifbw];
					// A new bandwidth clears the interference flag before the scan parameters are
					// refreshed.
					SWRChart.scanparams.bInterferenceFlag = false;
					RefreshScanParams(false);
					String[] strs = v.getText().toString().split(" ");
					if (strs.length > 1) {
						v.setText(strs[0] + " "
								+ source.getActionItem(pos).getTitle());
					} else {
						v.setText(" " + source.getActionItem(pos).getTitle());
					}
					((TextView) llexternalFreq.getChildAt(3)).setText(act
							.getString(R.string.MainActivity_STR_143)
							.toString()
							+ " "
							+ source.getActionItem(pos).getTitle());
					QuickAction3D.HighLightEditValue(
							((TextView) llexternalFreq.getChildAt(3)), true);
				}
				v.setBackgroundColor(Color.TRANSPARENT);
				QuickAction3D.HighLightEditValue(v, true);
			}
		});
		qa.show(v, true);
	}

	public void ShowDTFUnitAction(final TextView v) {
		v.setBackgroundResource(R.drawable.textview_shape);
		QuickAction3D.HighLightEditValue(v, false);

		QuickAction3D qa = new QuickAction3D(this, 1,
				false);

		// unit index 0 is not offered, so item ids are shifted by one
		for (int i = 1; i < DTF.UnitStrs.length; i++) {
			ActionItem3D item;
			if (DTF.UnitStrs[SWRChart.dtfparams.unit.ordinal()]
					.equals(DTF.UnitStrs[i])) {
				item = new ActionItem3D(i - 1, DTF.UnitStrs[i],
						R.drawable.itemsel);
			} else {
				item = new ActionItem3D(i - 1, DTF.UnitStrs[i],
						R.drawable.item);
			}
			qa.addActionItem(item);
		}
		// set listener for action item click
		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				// pos is shifted back by one to get the unit ordinal, for example pos 0 is unit 1.
				if (SWRChart.dtfparams.unit.ordinal() != pos + 1) {
					SWRChart.dtfparams.unit = DTF.UNIT.getValue(pos + 1);

					// This assumes v sits two levels inside a ListView with start at row 1, stop
					// at row 2 and cable loss at row 5. Any other layout fails on the casts.
					v.setText(act.getString(R.string.MainActivity_STR_104)
							.toString() + " " + DTF.UnitStrs[pos + 1]);
					((TextView)((LinearLayout)((ListView) v.getParent().getParent()).getChildAt(1)).getChildAt(1)).setText(
										act.getString(R.string.MainActivity_STR_105).toString()
									+ " " + DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].start, 2) + " "
									+ DTF.UnitStrs[pos + 1]);
					QuickAction3D.HighLightEditValue(((TextView) ((LinearLayout) ((ListView) v.getParent().getParent()).getChildAt(1)).getChildAt(1)), true);
					((TextView) ((LinearLayout) ((ListView) v.getParent().getParent()).getChildAt(2)).getChildAt(1)).setText(
							act.getString(R.string.MainActivity_STR_107).toString()
									+ " " + DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].stop, 2) + " "
									+ DTF.UnitStrs[pos + 1]);
					QuickAction3D.HighLightEditValue(((TextView) ((LinearLayout) ((ListView) v.getParent().getParent()).getChildAt(2)).getChildAt(1)), true);
					// Units other than metres and feet leave the cable loss row unchanged.
					if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_M) {
						((TextView) ((LinearLayout) ((ListView) v.getParent()
								.getParent()).getChildAt(5)).getChildAt(1))
								.setText(act
										.getString(
												R.string.MainActivity_STR_174)
										.toString()
										+ " "
										+ DTF.RoundDouble(
												SWRChart.dtfparams.cable_loss,
												4) + " dB/m");
						QuickAction3D
								.HighLightEditValue(
										((TextView) ((LinearLayout) ((ListView) v
												.getParent().getParent())
												.getChildAt(5)).getChildAt(1)),
										true);
					} else if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT) {
						((TextView) ((LinearLayout) ((ListView) v.getParent()
								.getParent()).getChildAt(5)).getChildAt(1))
								.setText(act
										.getString(
												R.string.MainActivity_STR_174)
										.toString()
										+ " "
										+ DTF.RoundDouble(
												SWRChart.dtfparams.cable_loss
														/ 3.2808398950131, 4)
										+ " dB/ft");
						QuickAction3D
								.HighLightEditValue(
										((TextView) ((LinearLayout) ((ListView) v
												.getParent().getParent())
												.getChildAt(5)).getChildAt(1)),
										true);
					}

					((TextView) llexternalDTF.getChildAt(0))
							.setText(act.getString(R.string.MainActivity_STR_105).toString() + " " + DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].start, 2)
									+ " " + DTF.UnitStrs[pos + 1]);
					QuickAction3D.HighLightEditValue(
							((TextView) llexternalDTF.getChildAt(0)), true);
					((TextView) llexternalDTF.getChildAt(1)).setText(act
							.getString(R.string.MainActivity_STR_107)
							.toString()
							+ " "
							+ DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit
									.ordinal()].stop, 2)
							+ " "
							+ DTF.UnitStrs[pos + 1]);
					QuickAction3D.HighLightEditValue(
							((TextView) llexternalDTF.getChildAt(1)), true);
					RefreshDTFMaxUI();
					// The marker UI is refreshed and the chart redrawn only while the external DTF
					// panel is visible.
					if (llexternalDTF.getVisibility() == View.VISIBLE) {
						RefreshMarkerSelectedUI();
						mChartView.invalidate();
					}
				}
				v.setBackgroundColor(Color.TRANSPARENT);
				QuickAction3D.HighLightEditValue(v, true);
			}
		});
		qa.show(v, true);
	}

	public void ShowDTFWinParamAction(final TextView v) {
		v.setBackgroundResource(R.drawable.textview_shape);
		QuickAction3D.HighLightEditValue(v, false);

		QuickAction3D qa = new QuickAction3D(this, 1,
				false);

		// Only the first three entries of window_values are offered.
		final String[] wins = MainActivity.this.getResources()
				.getStringArray(R.array.window_values);
		// window parameter values are stored in steps of 6
		for (int i = 0; i < 3; i++) {
			ActionItem3D item;
			// A stored winparam other than 0, 6 or 12 marks no item as selected.
			if (SWRChart.dtfparams.winparam == i * 6) {
				item = new ActionItem3D(i, wins[i], R.drawable.itemsel);
			} else {
				item = new ActionItem3D(i, wins[i], R.drawable.item);
			}
			qa.addActionItem(item);
		}
		// set listener for action item click
		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				if (SWRChart.dtfparams.winparam != pos * 6) {
					// For example, pos 2 stores 12.
					SWRChart.dtfparams.winparam = pos * 6;
					RefreshDTFParams();
					v.setText(act.getString(R.string.MainActivity_STR_113)
							.toString() + " " + wins[pos]);
				}
				v.setBackgroundColor(Color.TRANSPARENT);
				QuickAction3D.HighLightEditValue(v, true);
			}
		});
		qa.show(v, true);
	}

	public void ShowS1pTypeAction(final TextView v) {
		v.setBackgroundResource(R.drawable.textview_shape);
		QuickAction3D.HighLightEditValue(v, false);

		QuickAction3D qa = new QuickAction3D(this, 1,
				false);

		final String[] s1ptypes = this.getResources().getStringArray(
				R.array.s1p_type);
		int length;
		// The last s1p type is offered only when app.isbDistance() is true.
		if (app.isbDistance()) {
			length = s1ptypes.length;
		} else {
			length = s1ptypes.length - 1;
		}
		for (int i = 0; i < length; i++) {
			ActionItem3D item;
			// This relies on the s1p_type array order matching the S1pType ordinals.
			if (SWRChart.swrFile.s1pType.ordinal() == i) {
				item = new ActionItem3D(i, s1ptypes[i], R.drawable.itemsel);
			} else {
				item = new ActionItem3D(i, s1ptypes[i], R.drawable.item);
			}
			qa.addActionItem(item);
		}
		// set listener for action item click
		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				if (SWRChart.swrFile.s1pType.ordinal() != pos) {
					SWRChart.swrFile.s1pType = SWRFile.S1pType.getValue(pos);
					v.setText(act.getString(R.string.MainActivity_STR_114)
							.toString() + " " + s1ptypes[pos]);
				}
				v.setBackgroundColor(Color.TRANSPARENT);
				QuickAction3D.HighLightEditValue(v, true);
			}
		});
		qa.show(v, true);
	}

}
