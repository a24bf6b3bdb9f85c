package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import com.calnolor.sitehawk.base.InputObject;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.quickaction.ActionItem3D;
import com.calnolor.sitehawk.quickaction.QuickAction3D;
import java.math.BigDecimal;

import org.achartengine.GraphicalView;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends Activity
{
	public static String inputTitle = ""; // 记录输入框标题

	public Activity act = this;

	public GraphicalView mChartView;

	private TextView tvLimitResult; // 限制测量值

	private MediaPlayer mediaPlayer = null;

	// 显示 限制线 按钮
	public void ShowLimitAction(View v)
	{
		// Builds the limit-line popup for the trace at SWRChart.traceSelected. Every entry reads
		// and writes that trace's limit directly, so edits take effect at once and there is no
		// cancel step. The limit's max and min are kept in the units that the RETURN_LOSS views
		// show unchanged. SWR and CABLE_LOSS views convert them for display and convert back after
		// a change.
		ActionItem3D chkLine, chkMaxMin, OpenLimit, Height, move, show;

		final QuickAction3D lsDlg = new QuickAction3D(act, 1, false);

		// 显示限制线
		if (SWRChart.traces[SWRChart.traceSelected].limit.visible)
			lsDlg.addActionItem(chkLine = new ActionItem3D(0, act.getString(R.string.MainActivity_STR_176), R.drawable.switchon, ActionItem3D.ActionItemType.AIT_SWITCH));
		else
			lsDlg.addActionItem(chkLine = new ActionItem3D(0, act.getString(R.string.MainActivity_STR_177), R.drawable.switchoff, ActionItem3D.ActionItemType.AIT_SWITCH));
		chkLine.setSticky(true);

		// 最大值/最小值
		if (SWRChart.traces[SWRChart.traceSelected].limit.bMax)
			lsDlg.addActionItem(chkMaxMin = new ActionItem3D(1, act.getString(R.string.MainActivity_STR_178), R.drawable.chooser1, ActionItem3D.ActionItemType.AIT_CHOOSER));
		else
			lsDlg.addActionItem(chkMaxMin = new ActionItem3D(1, act.getString(R.string.MainActivity_STR_179), R.drawable.chooser2, ActionItem3D.ActionItemType.AIT_CHOOSER));
		chkMaxMin.setSticky(true);

		// 限制线值
		if (SWRChart.traces[SWRChart.traceSelected].limit.bMax)
		{
			double Value = 0;
			Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;

			switch (style)
			{
				case SWR:
				case DTF_SWR:
					Value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.max);
					BigDecimal b1 = new BigDecimal(Value);
					// The value is rounded to 3 decimals half-up, for example 1.23456 gives 1.235.
					// BigDecimal(double) uses the exact binary value, so a decimal tie ending in 5
					// can round either way.
					Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
					break;
				case RETURN_LOSS:
				case DTF_RETURN_LOSS:
					Value = SWRChart.traces[SWRChart.traceSelected].limit.max;
					b1 = new BigDecimal(Value);
					Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
					break;
				case CABLE_LOSS:
					Value = TGetCableRL(SWRChart.traces[SWRChart.traceSelected].limit.max);
					b1 = new BigDecimal(Value);
					Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
					break;
				default:
					break;
			}

			// The double is concatenated as is, so trailing zeros drop (1.500 shows as "1.5"). A
			// style not listed leaves Value at 0.
			lsDlg.addActionItem(OpenLimit = new ActionItem3D(2, act.getString(R.string.MainActivity_STR_180).toString() + " " + Value, R.drawable.valueedit, ActionItem3D.ActionItemType.AIT_VALUE));
		}
		else
		{
			double Value = 0;
			Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;

			switch (style)
			{
				case SWR:
				case DTF_SWR:
					Value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.min);
					BigDecimal b1 = new BigDecimal(Value);
					Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
					break;
				case RETURN_LOSS:
				case DTF_RETURN_LOSS:
					Value = SWRChart.traces[SWRChart.traceSelected].limit.min;
					b1 = new BigDecimal(Value);
					Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
					break;
				case CABLE_LOSS:
					Value = TGetCableRL(SWRChart.traces[SWRChart.traceSelected].limit.min);
					b1 = new BigDecimal(Value);
					Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
					break;
				default:
					break;
			}

			lsDlg.addActionItem(OpenLimit = new ActionItem3D(2, act.getString(R.string.MainActivity_STR_180).toString() + " " + Value, R.drawable.valueedit, ActionItem3D.ActionItemType.AIT_VALUE));
		}
		OpenLimit.setSticky(true);

		// 设置限制线 步长
		lsDlg.addActionItem(Height = new ActionItem3D(3, act.getString(R.string.MainActivity_STR_126).toString() + " " + SWRChart.traces[SWRChart.traceSelected].limit.step, R.drawable.valueedit,
				ActionItem3D.ActionItemType.AIT_VALUE));
		Height.setSticky(true);

		// 向上移动
		lsDlg.addActionItem(move = new ActionItem3D(4, act.getString(R.string.MainActivity_STR_183), R.drawable.moveup));
		move.setSticky(true);

		// 向下移动
		lsDlg.addActionItem(move = new ActionItem3D(5, act.getString(R.string.MainActivity_STR_184), R.drawable.movedown));
		move.setSticky(true);

		// 结果开关
		if (SWRChart.traces[SWRChart.traceSelected].limit.result)
			lsDlg.addActionItem(show = new ActionItem3D(6, act.getString(R.string.MainActivity_STR_185), R.drawable.switchon, ActionItem3D.ActionItemType.AIT_SWITCH));
		else
			lsDlg.addActionItem(show = new ActionItem3D(6, act.getString(R.string.MainActivity_STR_186), R.drawable.switchoff, ActionItem3D.ActionItemType.AIT_SWITCH));
		show.setSticky(true);

		// 声音开关
		if (SWRChart.traces[SWRChart.traceSelected].limit.sound)
			lsDlg.addActionItem(show = new ActionItem3D(7, act.getString(R.string.MainActivity_STR_187), R.drawable.sound, ActionItem3D.ActionItemType.AIT_SWITCH));
		else
			lsDlg.addActionItem(show = new ActionItem3D(7, act.getString(R.string.MainActivity_STR_188), R.drawable.soundno, ActionItem3D.ActionItemType.AIT_SWITCH));
		show.setSticky(true);

		lsDlg.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener()
		{

			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId)
			{
				// The pos values 0 to 7 must match the order the items were added above. Inserting
				// or reordering an addActionItem call shifts every case here, and also the fixed
				// index 2 used to refresh the value title.
				switch (pos)
				{
					case 0:
						if (SWRChart.traces[SWRChart.traceSelected].limit.visible)
						{
							source.getActionItem(pos).setIcon(R.drawable.switchoff);
							source.getActionItem(pos).GetTvTitle().setText(act.getString(R.string.MainActivity_STR_177).toString());

							// The result text is shown only while both visible and result are
							// true. This branch and case 6 keep that rule from either side.
							SWRChart.traces[SWRChart.traceSelected].limit.visible = false;
							((TextView) findViewById(R.id.tvLimitResult)).setVisibility(View.GONE);
						}
						else
						{
							source.getActionItem(pos).setIcon(R.drawable.switchon);
							source.getActionItem(pos).GetTvTitle().setText(act.getString(R.string.MainActivity_STR_176).toString());

							// Turning the line back on restores the result text only if result is
							// also on.
							SWRChart.traces[SWRChart.traceSelected].limit.visible = true;
							if (SWRChart.traces[SWRChart.traceSelected].limit.result)
								((TextView) findViewById(R.id.tvLimitResult)).setVisibility(TextView.VISIBLE);
						}
						// Each change redraws the chart so the limit line and result match the new
						// state.
						mChartView.invalidate();
						break;

					case 1:
						if (SWRChart.traces[SWRChart.traceSelected].limit.bMax)
						{
							source.getActionItem(pos).setIcon(R.drawable.chooser2);
							source.getActionItem(pos).GetTvTitle().setText(act.getString(R.string.MainActivity_STR_179).toString());

							// Flipping bMax switches which bound entry 2 edits, so its title is
							// recomputed from min here, and from max in the other branch.
							SWRChart.traces[SWRChart.traceSelected].limit.bMax = false;

							double Value = 0;
							double dMin = SWRChart.traces[SWRChart.traceSelected].limit.min;
							Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;

							switch (style)
							{
								case SWR:
								case DTF_SWR:
									Value = RLtoSWR(dMin);
									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									break;
								case RETURN_LOSS:
								case DTF_RETURN_LOSS:
									Value = dMin;
									b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									break;
								case CABLE_LOSS:
									Value = TGetCableRL(dMin);
									b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									break;
								default:
									break;
							}
							source.GetActionListTitleView(2).setText(act.getString(R.string.MainActivity_STR_180).toString() + " " + Value);
							QuickAction3D.HighLightEditValue(source.GetActionListTitleView(2), true);
						}
						else
						{
							source.getActionItem(pos).setIcon(R.drawable.chooser1);
							source.getActionItem(pos).GetTvTitle().setText(act.getString(R.string.MainActivity_STR_178).toString());

							SWRChart.traces[SWRChart.traceSelected].limit.bMax = true;

							double Value = 0;
							double dMax = SWRChart.traces[SWRChart.traceSelected].limit.max;
							Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;

							switch (style)
							{
								case SWR:
								case DTF_SWR:
									Value = RLtoSWR(dMax);
									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									break;
								case RETURN_LOSS:
								case DTF_RETURN_LOSS:
									Value = dMax;
									b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									break;
								case CABLE_LOSS:
									Value = TGetCableRL(dMax);
									b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									break;
								default:
									break;
							}
							source.GetActionListTitleView(2).setText(act.getString(R.string.MainActivity_STR_180).toString() + " " + Value);
							QuickAction3D.HighLightEditValue(source.GetActionListTitleView(2), true);
						}

						mChartView.invalidate();
						break;

					case 2:
						// inputTitle is a static field shared across the activity. It is set
						// before the dialog opens so the prompt names the value being edited.
						MainActivity.inputTitle = act.getString(R.string.LimitValue);

						InputObject item = new InputObject(act, SWRChart.traces[SWRChart.traceSelected], 6);

						TextView tvValue = source.getActionItem(pos).GetTvTitle();
						item.setHighLight(true);
						// The InputObject travels on the title view's tag, so ShowInputDlg gets
						// both the target trace and the view to update.
						tvValue.setTag(item);

						ShowInputDlg(tvValue);
						break;

					case 3:
						MainActivity.inputTitle = act.getString(R.string.LimitStep);
						item = new InputObject(act, SWRChart.traces[SWRChart.traceSelected], 7);

						tvValue = source.getActionItem(pos).GetTvTitle();

						item.setHighLight(true);
						tvValue.setTag(item);

						ShowInputDlg(tvValue);
						break;

					case 4:
						if (SWRChart.traces[SWRChart.traceSelected].limit.bMax)
						{
							Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;
							switch (style)
							{
								case SWR:
								case DTF_SWR:
								{
									double Value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.max);
									// The step is applied in the units the user sees, here SWR,
									// and the result is converted back before storing. So step
									// means an SWR increment in SWR views and a stored-unit
									// increment in return-loss views.
									Value = SWRToRL(Value + SWRChart.traces[SWRChart.traceSelected].limit.step);

									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									// Rounding happens on the stored value, not the SWR, so
									// re-deriving SWR for display may differ in the last digit
									// from the old SWR plus the step.
									SWRChart.traces[SWRChart.traceSelected].limit.max = Value;
								}
					            break;
								case RETURN_LOSS:
								case DTF_RETURN_LOSS:
								{
									double Value = SWRChart.traces[SWRChart.traceSelected].limit.max;
									// In return-loss views the step is added to the stored value
									// directly, with no conversion.
									Value += SWRChart.traces[SWRChart.traceSelected].limit.step;

									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									SWRChart.traces[SWRChart.traceSelected].limit.max = Value;
								}
								break;
								case CABLE_LOSS:
								{
									double Value = TGetCableRL(SWRChart.traces[SWRChart.traceSelected].limit.max);
									// In cable-loss views the stored value is converted to cable
									// loss, stepped, and converted back, like the SWR path.
									Value = CableLossToRL(Value + SWRChart.traces[SWRChart.traceSelected].limit.step);

									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									SWRChart.traces[SWRChart.traceSelected].limit.max = Value;
								}
								break;
								default:
								break;
							}

							mChartView.invalidate();
						}
						else
						{
							Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;
							switch (style)
							{
								case SWR:
								case DTF_SWR:
								{
									double Value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.min);
									Value = SWRToRL(Value + SWRChart.traces[SWRChart.traceSelected].limit.step);

									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									SWRChart.traces[SWRChart.traceSelected].limit.min = Value;
								}
								break;
								case RETURN_LOSS:
								case DTF_RETURN_LOSS:
								{
									double Value = SWRChart.traces[SWRChart.traceSelected].limit.min;
									Value += SWRChart.traces[SWRChart.traceSelected].limit.step;

									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									SWRChart.traces[SWRChart.traceSelected].limit.min = Value;
								}
								break;
								case CABLE_LOSS:
								{
									double Value = TGetCableRL(SWRChart.traces[SWRChart.traceSelected].limit.min);
									Value = CableLossToRL(Value + SWRChart.traces[SWRChart.traceSelected].limit.step);

									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									SWRChart.traces[SWRChart.traceSelected].limit.min = Value;
								}
								break;
								default:
								break;
							}

							mChartView.invalidate();
						}
						break;

					case 5:
						if (SWRChart.traces[SWRChart.traceSelected].limit.bMax)
						{
							Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;
							switch (style)
							{
								case SWR:
								case DTF_SWR:
								{
									double Value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.max);
									Value -= SWRChart.traces[SWRChart.traceSelected].limit.step;
									// SWR cannot go down to 1 or below
									if (!(Value <= 1))
									{
										Value = SWRToRL(Value);

										BigDecimal b1 = new BigDecimal(Value);
										Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
										SWRChart.traces[SWRChart.traceSelected].limit.max = Value;
									}
								}
								break;
								case RETURN_LOSS:
								case DTF_RETURN_LOSS:
								{
									double Value = SWRChart.traces[SWRChart.traceSelected].limit.max;
									Value -= SWRChart.traces[SWRChart.traceSelected].limit.step;

									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									SWRChart.traces[SWRChart.traceSelected].limit.max = Value;
								}
								break;
								case CABLE_LOSS:
								{
									double Value = TGetCableRL(SWRChart.traces[SWRChart.traceSelected].limit.max);
									Value = CableLossToRL(Value - SWRChart.traces[SWRChart.traceSelected].limit.step);

									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									SWRChart.traces[SWRChart.traceSelected].limit.max = Value;
								}
								break;
								default:
								break;
							}

							mChartView.invalidate();
						}
						else
						{
							Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;
							switch (style)
							{
								case SWR:
								case DTF_SWR:
								{
									double Value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.min);
									Value -= SWRChart.traces[SWRChart.traceSelected].limit.step;
									// SWR cannot go down to 1 or below
									if (!(Value <= 1))
									{
										Value = SWRToRL(Value);

										BigDecimal b1 = new BigDecimal(Value);
										Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
										SWRChart.traces[SWRChart.traceSelected].limit.min = Value;
									}
								}
								break;
								case RETURN_LOSS:
								case DTF_RETURN_LOSS:
								{
									double Value = SWRChart.traces[SWRChart.traceSelected].limit.min;
									Value -= SWRChart.traces[SWRChart.traceSelected].limit.step;

									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									SWRChart.traces[SWRChart.traceSelected].limit.min = Value;
								}
								break;
								case CABLE_LOSS:
								{
									double Value = TGetCableRL(SWRChart.traces[SWRChart.traceSelected].limit.min);
									Value = CableLossToRL(Value - SWRChart.traces[SWRChart.traceSelected].limit.step);

									BigDecimal b1 = new BigDecimal(Value);
									Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
									SWRChart.traces[SWRChart.traceSelected].limit.min = Value;
								}
								break;
								default:
								break;
							}

							mChartView.invalidate();
						}
						break;

					case 6:
						if (SWRChart.traces[SWRChart.traceSelected].limit.result)
						{
							source.getActionItem(pos).setIcon(R.drawable.switchoff);
							source.getActionItem(pos).GetTvTitle().setText(act.getString(R.string.MainActivity_STR_186).toString());

							SWRChart.traces[SWRChart.traceSelected].limit.result = false;
							((TextView) findViewById(R.id.tvLimitResult)).setVisibility(View.GONE);
						}
						else
						{
							source.getActionItem(pos).setIcon(R.drawable.switchon);
							source.getActionItem(pos).GetTvTitle().setText(act.getString(R.string.MainActivity_STR_185).toString());

							// This mirrors case 0: the result text appears only if the line itself
							// is visible.
							SWRChart.traces[SWRChart.traceSelected].limit.result = true;
							if (SWRChart.traces[SWRChart.traceSelected].limit.visible)
								((TextView) findViewById(R.id.tvLimitResult)).setVisibility(TextView.VISIBLE);
						}

						mChartView.invalidate();
						break;

					case 7:
						if (SWRChart.traces[SWRChart.traceSelected].limit.sound)
						{
							source.getActionItem(pos).setIcon(R.drawable.soundno);
							source.getActionItem(pos).GetTvTitle().setText(act.getString(R.string.MainActivity_STR_188).toString());

							SWRChart.traces[SWRChart.traceSelected].limit.sound = false;

							// When sound is switched off, any player is stopped and released, and
							// the field is cleared. This keeps the null check from reaching a
							// released player.
							if (mediaPlayer != null)
							{
								if (mediaPlayer.isPlaying())
									mediaPlayer.stop();

								mediaPlayer.release();
								mediaPlayer = null;
							}
						}
						else
						{
							source.getActionItem(pos).setIcon(R.drawable.sound);
							source.getActionItem(pos).GetTvTitle().setText(act.getString(R.string.MainActivity_STR_187).toString());
							SWRChart.traces[SWRChart.traceSelected].limit.sound = true;
						}
						mChartView.invalidate();
						break;

					default:
						break;
				}

				// After a move up or down, entry 2's title is rebuilt from the stored bound. This
				// way it shows the value actually kept, including a rejected SWR step.
				if ((pos == 4) || (pos == 5))
				{
					if (SWRChart.traces[SWRChart.traceSelected].limit.bMax)
					{
						double Value = 0;
						Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;

						switch (style)
						{
							case SWR:
							case DTF_SWR:
								Value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.max);
								BigDecimal b1 = new BigDecimal(Value);
								Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
								break;
							case RETURN_LOSS:
							case DTF_RETURN_LOSS:
								Value = SWRChart.traces[SWRChart.traceSelected].limit.max;
								b1 = new BigDecimal(Value);
								Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
								break;
							case CABLE_LOSS:
								Value = TGetCableRL(SWRChart.traces[SWRChart.traceSelected].limit.max);
								b1 = new BigDecimal(Value);
								Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
								break;
							default:
								break;
						}
						source.GetActionListTitleView(2).setText(act.getString(R.string.MainActivity_STR_180).toString() + " " + Value);
					}
					else
					{
						double Value = 0;
						Trace.TraceStyle style = SWRChart.traces[SWRChart.traceSelected].style;

						switch (style)
						{
							case SWR:
							case DTF_SWR:
								Value = RLtoSWR(SWRChart.traces[SWRChart.traceSelected].limit.min);
								BigDecimal b1 = new BigDecimal(Value);
								Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
								break;
							case RETURN_LOSS:
							case DTF_RETURN_LOSS:
								Value = SWRChart.traces[SWRChart.traceSelected].limit.min;
								b1 = new BigDecimal(Value);
								Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
								break;
							case CABLE_LOSS:
								Value = TGetCableRL(SWRChart.traces[SWRChart.traceSelected].limit.min);
								b1 = new BigDecimal(Value);
								Value = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
								break;
							default:
								break;
						}
						source.GetActionListTitleView(2).setText(act.getString(R.string.MainActivity_STR_180).toString() + " " + Value);
					}

					QuickAction3D.HighLightEditValue(source.GetActionListTitleView(2), true);
				}
			}
		});

		// The popup is anchored to the view that was tapped.
		lsDlg.show(v, false);

		return;
	}
}
