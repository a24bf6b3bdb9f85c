package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.InputObject;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.quickaction.ActionItem3D;
import com.calnolor.sitehawk.quickaction.QuickAction3D;
import com.calnolor.sitehawk.tool.FormatUtil;
import com.calnolor.sitehawk.tool.LogUtil;

import org.achartengine.GraphicalView;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends Activity{
	
	//common Activity for Dialog
	public Activity act = this;
	
	//Input dialog Title
	public static String inputTitle = "";
	
	public GraphicalView mChartView;
	
	//////////////QuickAction UI //////////////////////////////////
	
	public void ShowMarkerAction(View vv)
	{
		// marker Action
		final QuickAction3D markerAction = new QuickAction3D(this, 1, false);
		
		// add list item
		ActionItem3D item0 = new ActionItem3D(0,act.getString(R.string.MainActivity_STR_115), R.drawable.addmarker);
		item0.setSticky(true);
		markerAction.addActionItem(item0);
		ActionItem3D item1 = new ActionItem3D(1,act.getString(R.string.MainActivity_STR_116), R.drawable.delmarker);
		item1.setSticky(true);
		markerAction.addActionItem(item1);
		ActionItem3D item2;
		if(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected()==null)
		{
			item2 = new ActionItem3D(2,act.getString(R.string.MainActivity_STR_125), R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
		}
		else
		{
			String MarkerName = null;
			// DTF traces label the marker by time or distance, converted from its frequency over
			// the current start/stop span.
			if(SWRChart.traces[SWRChart.traceSelected].style==Trace.TraceStyle.DTF_SWR||SWRChart.traces[SWRChart.traceSelected].style==Trace.TraceStyle.DTF_RETURN_LOSS)
			{
				if(SWRChart.dtfparams.unit==DTF.UNIT.DTF_T)
				{
					MarkerName = act.getString(R.string.MainActivity_STR_81).toString() + " " + GetDoubleStr(SWRChart.dtfparams.FreqToTime(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq()),4) + " ns";
				}
				else if(SWRChart.dtfparams.unit==DTF.UNIT.DTF_M)
				{
					MarkerName = act.getString(R.string.MainActivity_STR_81).toString() + " " + GetDoubleStr(SWRChart.dtfparams.FreqToDistM(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq()),4) + " m";
				}
				else if(SWRChart.dtfparams.unit==DTF.UNIT.DTF_FT)
				{
					MarkerName = act.getString(R.string.MainActivity_STR_81).toString() + " " + GetDoubleStr(SWRChart.dtfparams.FreqToDistFt(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq()),4) + " ft";
				}
			}
			else
			{
				MarkerName = act.getString(R.string.MainActivity_STR_123).toString() + " " + GetDoubleStr(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,4) + " MHz";
			}
			MarkerName = FormatUtil.TrimRight0(MarkerName);
			item2 = new ActionItem3D(2,MarkerName, R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
		}
		item2.setSticky(true);
		markerAction.addActionItem(item2);
		
		ActionItem3D item3;
		if(SWRChart.traces[SWRChart.traceSelected].style==Trace.TraceStyle.DTF_RETURN_LOSS||SWRChart.traces[SWRChart.traceSelected].style==Trace.TraceStyle.DTF_SWR)
		{
			if(SWRChart.dtfparams.unit==DTF.UNIT.DTF_FT)
			{
				// step holds one value per unit: [0] MHz, [1] m, [2] ft; the index must match the
				// unit label.
				item3 = new ActionItem3D(3,act.getString(R.string.MainActivity_STR_126).toString() + " " + GetDoubleStr(SWRChart.traces[SWRChart.traceSelected].markers.step[2],2) + " ft", R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
			}
			else
			{
				item3 = new ActionItem3D(3,act.getString(R.string.MainActivity_STR_126).toString() + " " + GetDoubleStr(SWRChart.traces[SWRChart.traceSelected].markers.step[1],2) + " m", R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
			}
		}
		else
		{
			// The MHz step is concatenated raw, without the two-decimal formatting used for the
			// distance steps.
			item3 = new ActionItem3D(3,act.getString(R.string.MainActivity_STR_126).toString() + " " + SWRChart.traces[SWRChart.traceSelected].markers.step[0] + " MHz", R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
		}
		item3.setSticky(true);
		markerAction.addActionItem(item3);
		
		ActionItem3D item4 = new ActionItem3D(4,act.getString(R.string.MainActivity_STR_127), R.drawable.movemarkerleft);
		item4.setSticky(true);
		markerAction.addActionItem(item4);
		ActionItem3D item5 = new ActionItem3D(5,act.getString(R.string.MainActivity_STR_128), R.drawable.movemarkerright);
		item5.setSticky(true);
		markerAction.addActionItem(item5);
		ActionItem3D item6 = new ActionItem3D(6,act.getString(R.string.MainActivity_STR_129), R.drawable.searchmax);
		item6.setSticky(true);
		markerAction.addActionItem(item6);
		ActionItem3D item7 = new ActionItem3D(7,act.getString(R.string.MainActivity_STR_130), R.drawable.searchmin);
		item7.setSticky(true);
		markerAction.addActionItem(item7);
		
		ActionItem3D item8;
		if(SWRChart.traces[SWRChart.traceSelected].deltaMarker)
		{
			item8 = new ActionItem3D(8,act.getString(R.string.DeltaMarkerON).toString(), R.drawable.switchon,ActionItem3D.ActionItemType.AIT_SWITCH);
		}
		else
		{
			item8 = new ActionItem3D(8,act.getString(R.string.DeltaMarkerOFF).toString(), R.drawable.switchoff,ActionItem3D.ActionItemType.AIT_SWITCH);
		}
		item8.setSticky(true);
		markerAction.addActionItem(item8);
		
		ActionItem3D item9;
		// The pair is shown only when delta is on, at least two markers exist and the reference
		// differs from the selection; both indexes are shown 1-based.
		if(SWRChart.traces[SWRChart.traceSelected].deltaMarker && SWRChart.traces[SWRChart.traceSelected].deltaMarSelecte!=SWRChart.traces[SWRChart.traceSelected].markers.markerSelected && SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerCount()>=2)
		{
			item9 = new ActionItem3D(9,act.getString(R.string.MoveDelta) + " " + (SWRChart.traces[SWRChart.traceSelected].deltaMarSelecte+1)+ " - " + (SWRChart.traces[SWRChart.traceSelected].markers.markerSelected+1) , R.drawable.movedelta,ActionItem3D.ActionItemType.AIT_VALUE);
		}
		else
		{
			item9 = new ActionItem3D(9,act.getString(R.string.MoveDelta) + " " + act.getString(R.string.None), R.drawable.movedelta,ActionItem3D.ActionItemType.AIT_VALUE);
		}
		item9.setSticky(true);
		markerAction.addActionItem(item9);
		
		ActionItem3D item10 = new ActionItem3D(10,act.getString(R.string.PeakMarker), R.drawable.searchmax);
		item10.setSticky(true);
		markerAction.addActionItem(item10);

		// set listnener for action item clicks
		markerAction.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				// Dispatches on list position, not actionId, and getActionItem(9) and
				// GetActionListTitleView(2)/(8)/(9) also look rows up by position, so the items
				// must stay added in id order 0..10; inserting or reordering one shifts every
				// case.
				switch (pos) 
				{
				case 0: 
					// At most 6 markers. A new one goes to the middle of the span, e.g. start 100,
					// stop 300 gives 200.
					if(SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerCount()<6)
					{
						SWRChart.traces[SWRChart.traceSelected].markers.AddMarker((GetStopFreq()+GetStartFreq())/2);
						// The delta reference is set to the new selected marker, so Move Delta
						// reads None until it is cycled.
						SWRChart.traces[SWRChart.traceSelected].deltaMarSelecte = SWRChart.traces[SWRChart.traceSelected].markers.markerSelected;
						mChartView.invalidate();
						ShowMarkers(SWRChart.traceSelected);
					}
					break;
				case 1: //Delete marker
					try
					{
						// This break leaves the switch, skipping the redraw below, but the
						// position 2 refresh after the switch still runs.
						if(SWRChart.traces[SWRChart.traceSelected].markers.markerSelected==-1)
						{
							break;
						}
						SWRChart.traces[SWRChart.traceSelected].markers.RemoveMarker();
						// The reference follows the selection only while more than one marker is
						// left.
						if(SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerCount()>1)
						{
							SWRChart.traces[SWRChart.traceSelected].deltaMarSelecte = SWRChart.traces[SWRChart.traceSelected].markers.markerSelected;
						}
						if(!source.getActionItem(9).getTitle().equals(act.getString(R.string.MoveDelta) + " " + act.getString(R.string.None)))
						{
							source.getActionItem(9).setTitle(act.getString(R.string.MoveDelta) + " " + act.getString(R.string.None));
							QuickAction3D.HighLightEditValue(source.GetActionListTitleView(9),true);
						}
						// Delta mode needs two markers; it is switched off and its row updated
						// once fewer remain.
						if(SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerCount()<2 && SWRChart.traces[SWRChart.traceSelected].deltaMarker)
						{
							SWRChart.traces[SWRChart.traceSelected].deltaMarker = false;
							source.GetActionListIconView(8).setImageResource(R.drawable.switchoff);
							source.GetActionListTitleView(8).setText(act.getString(R.string.DeltaMarkerOFF).toString());
							QuickAction3D.HighLightEditValue(source.GetActionListTitleView(8),true);
						}
					}
					catch(Exception e)
					{
						LogUtil.e("sitehawk", e+"");
					}
							
					mChartView.invalidate();
					ShowMarkers(SWRChart.traceSelected);
					break;
				case 2://Marker Value.
					if(SWRChart.traces[SWRChart.traceSelected].markers.markerSelected!=-1)
					{
						// inputTitle is set before each ShowInputDlg call, and the InputObject
						// travels to it on the view's tag.
						inputTitle = act.getString(R.string.MarkerValue);
						InputObject inobj = new InputObject(act, SWRChart.traces[SWRChart.traceSelected].markers.GetSelected(),5);
						
						TextView tvMarkerValue = source.getActionItem(pos).GetTvTitle();
						inobj.setHighLight(true);
						tvMarkerValue.setTag(inobj);
						ShowInputDlg(tvMarkerValue);
					}
					break;
				case 3://Marker Step
					
					inputTitle = act.getString(R.string.MarkerStep);
					InputObject inobj = new InputObject(act, SWRChart.traces[SWRChart.traceSelected].markers,8);
					
					TextView tvMarkerStep = source.getActionItem(pos).GetTvTitle();
					inobj.setHighLight(true);
					tvMarkerStep.setTag(inobj);
					ShowInputDlg(tvMarkerStep);
				
					break;
				case 4:  //Left
					if(SWRChart.traces[SWRChart.traceSelected].markers.markerSelected!=-1)
					{
						// A marker already at the start frequency is left alone and nothing is
						// redrawn.
						if(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq!=GetStartFreq())
						{
							if(SWRChart.traces[SWRChart.traceSelected].style==Trace.TraceStyle.DTF_RETURN_LOSS||SWRChart.traces[SWRChart.traceSelected].style==Trace.TraceStyle.DTF_SWR)
							{
								if(SWRChart.dtfparams.unit==DTF.UNIT.DTF_FT)
								{
									// Distance modes convert the frequency to a distance, apply
									// the step there and convert back, so the step is in m or ft.
									// A step that would pass the range start snaps the marker to
									// the start frequency.
									if(SWRChart.dtfparams.FreqToDistM(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq())-SWRChart.traces[SWRChart.traceSelected].markers.step[2]>=SWRChart.dtfparams.unitset[DTF.UNIT.DTF_FT.ordinal()].start)
									{
										SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = SWRChart.dtfparams.DistFtToFreq(SWRChart.dtfparams.FreqToDistFt(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq())-SWRChart.traces[SWRChart.traceSelected].markers.step[2],GetStartFreq(),GetStopFreq());
									}
									else
									{
										SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = GetStartFreq();
									}
								}
								else
								{
									if(SWRChart.dtfparams.FreqToDistM(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq())-SWRChart.traces[SWRChart.traceSelected].markers.step[1]>=SWRChart.dtfparams.unitset[DTF.UNIT.DTF_M.ordinal()].start)
									{
										SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = SWRChart.dtfparams.DistMToFreq(SWRChart.dtfparams.FreqToDistM(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq())-SWRChart.traces[SWRChart.traceSelected].markers.step[1],GetStartFreq(),GetStopFreq());
									}
									else
									{
										SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = GetStartFreq();
									}
								}
							}
							else
							{
								// Frequency mode clamps at the start: freq 100.5, step 1, start
								// 100 moves the marker to 100, not 99.5.
								if(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq-SWRChart.traces[SWRChart.traceSelected].markers.step[0]>=GetStartFreq())
								{
									SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq-=SWRChart.traces[SWRChart.traceSelected].markers.step[0];
								}
								else
								{
									SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = GetStartFreq();
								}
							}
							mChartView.invalidate();
							ShowMarkers(SWRChart.traceSelected);
						}
					}			
					break;
				case 5:  //Right
					if(SWRChart.traces[SWRChart.traceSelected].markers.markerSelected!=-1)
					{
						if(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq!=GetStopFreq())
						{
							if(SWRChart.traces[SWRChart.traceSelected].style==Trace.TraceStyle.DTF_RETURN_LOSS||SWRChart.traces[SWRChart.traceSelected].style==Trace.TraceStyle.DTF_SWR)
							{
								if(SWRChart.dtfparams.unit==DTF.UNIT.DTF_FT)
								{
									if(SWRChart.dtfparams.FreqToDistM(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq())+SWRChart.traces[SWRChart.traceSelected].markers.step[2]<=SWRChart.dtfparams.unitset[DTF.UNIT.DTF_FT.ordinal()].stop)
									{
										SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = SWRChart.dtfparams.DistFtToFreq(SWRChart.dtfparams.FreqToDistFt(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq())+SWRChart.traces[SWRChart.traceSelected].markers.step[2],GetStartFreq(),GetStopFreq());
									}
									else
									{
										SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = GetStopFreq();
									}
								}
								else
								{
									if(SWRChart.dtfparams.FreqToDistM(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq())+SWRChart.traces[SWRChart.traceSelected].markers.step[1]<=SWRChart.dtfparams.unitset[DTF.UNIT.DTF_M.ordinal()].stop)
									{
										SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = SWRChart.dtfparams.DistMToFreq(SWRChart.dtfparams.FreqToDistM(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq,GetStartFreq(),GetStopFreq())+SWRChart.traces[SWRChart.traceSelected].markers.step[1],GetStartFreq(),GetStopFreq());
									}
									else
									{
										SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = GetStopFreq();
									}
								}
							}
							else
							{
								// Same clamp at the top: freq 299.5, step 1, stop 300 gives 300.
								if(SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq+SWRChart.traces[SWRChart.traceSelected].markers.step[0]<=GetStopFreq())
								{
									SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq+=SWRChart.traces[SWRChart.traceSelected].markers.step[0];
								}
								else
								{
									SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = GetStopFreq();
								} 
							}
							mChartView.invalidate();
							ShowMarkers(SWRChart.traceSelected);
						}		
					}	
					break;
					
				case 6:   //Search Max
					if(SWRChart.traces[SWRChart.traceSelected].markers.markerSelected!=-1)
					{
						// The series index is taken to equal traceSelected; the returned value is
						// stored as the marker frequency.
						SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = mChartView.GetXYChartDataset().getSeries()[SWRChart.traceSelected].getMaxYExternal(GetPoints());   
						mChartView.invalidate();
						ShowMarkers(SWRChart.traceSelected);
					}
					break;			
									
				case 7:	//Search Min
					if(SWRChart.traces[SWRChart.traceSelected].markers.markerSelected!=-1)
					{
						SWRChart.traces[SWRChart.traceSelected].markers.GetSelected().freq = mChartView.GetXYChartDataset().getSeries()[SWRChart.traceSelected].getMinYExternal(GetPoints());
						mChartView.invalidate();
						ShowMarkers(SWRChart.traceSelected);
					}
					break;
				case 8: //OnOffDeltaMarker
					// With one marker or none the switch stays as it is, but the marker display is
					// still refreshed.
					if (SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerCount()>1)
					{
						if (!SWRChart.traces[SWRChart.traceSelected].deltaMarker)
						{
							SWRChart.traces[SWRChart.traceSelected].deltaMarker = true;
							source.getActionItem(pos).setIcon(R.drawable.switchon);
							source.getActionItem(pos).setTitle(act.getString(R.string.DeltaMarkerON).toString());
							QuickAction3D.HighLightEditValue(source.GetActionListTitleView(pos),true);
						}
						else
						{
							SWRChart.traces[SWRChart.traceSelected].deltaMarker = false;
							source.getActionItem(pos).setIcon(R.drawable.switchoff);
							source.getActionItem(pos).setTitle(act.getString(R.string.DeltaMarkerOFF).toString());
							QuickAction3D.HighLightEditValue(source.GetActionListTitleView(pos),true);
							// Switching off resets the reference to the selected marker, so the
							// pair row goes back to None.
							SWRChart.traces[SWRChart.traceSelected].deltaMarSelecte = SWRChart.traces[SWRChart.traceSelected].markers.markerSelected;
							if(!source.getActionItem(9).getTitle().equals(act.getString(R.string.MoveDelta) + " " + act.getString(R.string.None)))
							{
								source.GetActionListTitleView(9).setText(act.getString(R.string.MoveDelta) + " " + act.getString(R.string.None));
								QuickAction3D.HighLightEditValue(source.GetActionListTitleView(9),true);
							}
						}
					}	
					ShowMarkers(SWRChart.traceSelected);
					break;
				case 9: //Change Delta Markers
					if (SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerCount()>1 && SWRChart.traces[SWRChart.traceSelected].deltaMarker)
					{
						// Cycles the reference through every marker: with 3 markers, 0 to 1 to 2
						// and back to 0. It may land on the selected marker, which then shows
						// None.
						SWRChart.traces[SWRChart.traceSelected].deltaMarSelecte++;
						if(SWRChart.traces[SWRChart.traceSelected].deltaMarSelecte>SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerCount()-1)
							SWRChart.traces[SWRChart.traceSelected].deltaMarSelecte=0;
					}
					ShowMarkers(SWRChart.traceSelected);
					if(SWRChart.traces[SWRChart.traceSelected].deltaMarSelecte==SWRChart.traces[SWRChart.traceSelected].markers.markerSelected || SWRChart.traces[SWRChart.traceSelected].markers.GetMarkerCount()<2)
					{
						source.getActionItem(pos).setTitle(act.getString(R.string.MoveDelta) + " " + act.getString(R.string.None));
					}
					else
					{
						source.getActionItem(pos).setTitle(act.getString(R.string.MoveDelta) + " "+ (SWRChart.traces[SWRChart.traceSelected].deltaMarSelecte+1) + " - " + (SWRChart.traces[SWRChart.traceSelected].markers.markerSelected+1));
					}
					
					break;
					
				case 10:
					
					ShowPeak(source.getActionItem(pos).GetTvTitle());
					break;
				}
				
				// Every action except the value and step dialogs refreshes the marker value row
				// (position 2), since most of them move, add or remove markers.
				if(pos!=2 && pos!=3)
				{
					RefreshSelectedMarkerPositionUI(source.GetActionListTitleView(2),true);
				}
			}
		});
		// Anchored to the view that was tapped.
		markerAction.show(vv,false);

		}
}
