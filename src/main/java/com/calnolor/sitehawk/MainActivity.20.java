package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.calnolor.sitehawk.base.CaliData;
import com.calnolor.sitehawk.base.DataControl;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.base.UsbHost;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.quickaction.ActionItem3D;
import com.calnolor.sitehawk.quickaction.QuickAction3D;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends Activity {
									
	public static UsbHost usbhost = null;
	public static CaliData caliData = null;

	public Activity act = this;

	private ImageView mPause;
	private TextView tvCalStatus;
	
	private boolean bCalFlag;
	private int nType;
	private int nPort;
	
	private double[][] S11;	
	
	// Button Click 
	public void ShowDataAction(View v) {
		ActionItem3D ai;
		final QuickAction3D qa =
			new QuickAction3D(this, 1, false);

		// The first row's label and icon follow the trigger mode, and the click handler swaps them
		// each time it toggles that mode.
		if (SWRChart.datactrl.trigger == DataControl.TriggerType.TT_CONTINUE) {
			ai = new ActionItem3D (0, 
								   act.getString(R.string.MainActivity_STR_195).toString(), 
								   R.drawable.chooser1, 
								   ActionItem3D.ActionItemType.AIT_CHOOSER);
		} else  {
			ai = new ActionItem3D (0, 
								   act.getString(R.string.MainActivity_STR_196).toString(), 
								   R.drawable.chooser2, 
								   ActionItem3D.ActionItemType.AIT_CHOOSER);
		}

		ai.setSticky(true);			
		qa.addActionItem(ai);
		
		// The math switch row shows the current bDataMath state. Each memory row is marked
		// selected only while math is on and that operation is the active one.
		if (SWRChart.datactrl.bDataMath == true) {
			ai = new ActionItem3D (3, 
								   act.getString(R.string.MainActivity_STR_200).toString(), 
								   R.drawable.switchon, 
								   ActionItem3D.ActionItemType.AIT_SWITCH);	
		} else {
			ai = new ActionItem3D(3, 
								  act.getString(R.string.MainActivity_STR_201).toString(), 
								  R.drawable.switchoff, 
								  ActionItem3D.ActionItemType.AIT_SWITCH);
		}			
		ai.setSticky(true);			
		qa.addActionItem(ai);
		
		// Mem +
		if (SWRChart.datactrl.bDataMath == true
			&& SWRChart.datactrl.datamath == DataControl.DataMath.DATA_MEM_ADD) {
			ai = new ActionItem3D (4, 
								   act.getString(R.string.MainActivity_STR_202).toString(), 
								   R.drawable.datamem_sel);
		} else {
			ai = new ActionItem3D (4,
								   act.getString(R.string.MainActivity_STR_202).toString(),
								   R.drawable.datamem);
		}
		
		ai.setSticky(true);			
		qa.addActionItem(ai);	

		// Mem -
		if (SWRChart.datactrl.bDataMath == true
			&& SWRChart.datactrl.datamath == DataControl.DataMath.DATA_MEM_SUB) {
			ai = new ActionItem3D (5, 
								   act.getString(R.string.MainActivity_STR_204).toString(), 
								   R.drawable.datamem_sel);
		} else {
			ai = new ActionItem3D (5, 
								   act.getString(R.string.MainActivity_STR_204).toString(), 
								   R.drawable.datamem);
		}

		ai.setSticky(true);			
		qa.addActionItem(ai);	
		
		// Mem *
		if (SWRChart.datactrl.bDataMath == true
			&& SWRChart.datactrl.datamath == DataControl.DataMath.DATA_MEM_MUL) {
			ai = new ActionItem3D (6, 
								   act.getString(R.string.MainActivity_STR_206).toString(), 
								   R.drawable.datamem_sel);
		} else {
			ai = new ActionItem3D (6, 
								   act.getString(R.string.MainActivity_STR_206).toString(), 
								   R.drawable.datamem);
		}

		ai.setSticky(true);			
		qa.addActionItem(ai);	
		
		// Mem /
		if (SWRChart.datactrl.bDataMath == true
			&& SWRChart.datactrl.datamath == DataControl.DataMath.DATA_MEM_DIV) {
			ai = new ActionItem3D (7, 
								   act.getString(R.string.MainActivity_STR_208).toString(), 
								   R.drawable.datamem_sel);
		} else {
			ai = new ActionItem3D (7,
								   act.getString(R.string.MainActivity_STR_208).toString(), 
								   R.drawable.datamem);
		}

		ai.setSticky(true);			
		qa.addActionItem(ai);	
		
		// Reset
		ai = new ActionItem3D (8, 
							   act.getString(R.string.MainActivity_STR_210).toString(), 
							   R.drawable.datamem_reset);
		ai.setSticky(true);			
		qa.addActionItem(ai);	
		
		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				// This switch uses the list position, not the action id. The items were added with
				// ids 0, 3, 4, 5, 6, 7, 8, which sit at positions 0 to 6, so case 1 is the id-3
				// math switch and case 6 is the id-8 reset. Reordering the addActionItem calls
				// changes what each case acts on.
				switch (pos)
				{
					case 0:
						if (SWRChart.datactrl.trigger == DataControl.TriggerType.TT_CONTINUE) {
							SWRChart.datactrl.trigger = DataControl.TriggerType.TT_HOLD;
							source.getActionItem(pos).setIcon(R.drawable.chooser2);
							source.getActionItem(pos).setTitle(act.getString(R.string.MainActivity_STR_196).toString());
							mPause.setImageResource(R.drawable.pause);
						} else {
							SWRChart.datactrl.trigger = DataControl.TriggerType.TT_CONTINUE;
							source.getActionItem(pos).setIcon(R.drawable.chooser1);
							source.getActionItem(pos).setTitle(act.getString(R.string.MainActivity_STR_195).toString());
							mPause.setImageResource(R.drawable.play);
						}
						break;
						
					case 1:
						// Turning math off also clears the selected operation and resets all four
						// memory icons, so none stays marked as selected.
						if (SWRChart.datactrl.bDataMath == true) {
							SWRChart.datactrl.bDataMath = false;
							source.getActionItem(pos).setIcon(R.drawable.switchoff);
							source.getActionItem(pos).setTitle(act.getString(R.string.MainActivity_STR_201).toString());
							SWRChart.datactrl.datamath = null;
							// Positions 2 to 5 are the four memory-math rows. Each row view is
							// cast to a LinearLayout whose first child is taken as the icon
							// ImageView, so the row layout must keep that shape.
							for (int i = 2; i < 6; i++) 
							{
								LinearLayout ll = (LinearLayout) source.getListItemView(i);
								ImageView iv = (ImageView)ll.getChildAt(0);
								source.getActionItem(i).SetIvIcon(iv);
								source.getActionItem(i).setIcon(R.drawable.datamem);
							}
							
							TextView tvCalStatus = (TextView)findViewById(R.id.tvDataMemStatus);
							tvCalStatus.setVisibility(View.GONE);
						} else {
							SWRChart.datactrl.bDataMath = true;
							SWRChart.datactrl.bNeedSaveMeasData = true;
							source.getActionItem(pos).setIcon(R.drawable.switchon);
							source.getActionItem(pos).setTitle(act.getString(R.string.MainActivity_STR_200).toString());
							TextView tvCalStatus = (TextView)findViewById(R.id.tvDataMemStatus);
							tvCalStatus.setVisibility(View.VISIBLE);
						}
						break;
					
					case 2:
					case 3:
					case 4:
					case 5:	
						// Picking an operation only has an effect while data math is on; otherwise
						// the click is ignored and no icon changes.
						if (SWRChart.datactrl.bDataMath == true) {
							for (int i = 2; i < 6; i++) 
							{
								if (i == pos) {
									source.getActionItem(i).setIcon(R.drawable.datamem_sel);
									// Rows 2 to 5 map to values()[0] to values()[3], so pos 3
									// picks values()[1]. The first four DataMath constants must
									// stay in the row order: add, subtract, multiply, divide.
									SWRChart.datactrl.datamath = DataControl.DataMath.values()[pos-2];
								} else {
									LinearLayout ll = (LinearLayout) source.getListItemView(i);
									ImageView iv = (ImageView)ll.getChildAt(0);
									source.getActionItem(i).SetIvIcon(iv);
									source.getActionItem(i).setIcon(R.drawable.datamem);
								}
							}
						}
						break;
					
					// Reset only sets the same flag that switching math on sets; it does not
					// change the selected operation or any icon.
					case 6: // Reset
						SWRChart.datactrl.bNeedSaveMeasData = true;
						break;
				}
			}
		});
		
		qa.show(v, true);
	}

	// Redraws the standard icons from the done flags only: calok or the standard's own icon. It
	// never shows caldoing. S11 uses rows 0 to 2 and thru uses row 0.
	private void ShowCalibrationActionStatus(QuickAction3D qa) {
		if (SWRChart.traces[SWRChart.traceSelected].measPort == Trace.PortStyle.S11) {
			if (SWRChart.calibration.bCalOpenDone)
				qa.GetActionListIconView(0).setImageResource(R.drawable.calok);
			else {
				qa.GetActionListIconView(0).setImageResource(R.drawable.copen);
			}
			
			if (SWRChart.calibration.bCalShortDone)
				qa.GetActionListIconView(1).setImageResource(R.drawable.calok);
			else {
				qa.GetActionListIconView(1).setImageResource(R.drawable.cshort);
			}
			
			if (SWRChart.calibration.bCalLoadDone)
				qa.GetActionListIconView(2).setImageResource(R.drawable.calok);
			else {
				qa.GetActionListIconView(2).setImageResource(R.drawable.cload);
			}
			
			if (SWRChart.calibration.bCalLoadDone)
				qa.GetActionListIconView(2).setImageResource(R.drawable.calok);
			else {
				qa.GetActionListIconView(2).setImageResource(R.drawable.cload);
			}			
		} else {
			if (SWRChart.calibration.bCalThruDone)
				qa.GetActionListIconView(0).setImageResource(R.drawable.calok);
			else {
				qa.GetActionListIconView(0).setImageResource(R.drawable.cthru);
			}			
		}
	}

	// Button Click 
	public void ShowCalibrationAction(View v) {
		final QuickAction3D qa =
				new QuickAction3D(this, 1, false);
		qa.setActionItemMoreHeight(true);
		ActionItem3D ai;

		//--- Port s11
		if (SWRChart.traces[SWRChart.traceSelected].measPort == Trace.PortStyle.S11) {
			if (SWRChart.calibration.bCalOpenDone) {
				ai = new ActionItem3D (0, 
									   act.getString(R.string.MainActivity_STR_218).toString(), 
									   R.drawable.calok);
			} else {
				if (SWRChart.calibration.bCalOpenStart) {
					ai = new ActionItem3D (0, 
										   act.getString(R.string.MainActivity_STR_218).toString(), 
										   R.drawable.caldoing);
				} else {
					ai = new ActionItem3D (0, 
										   act.getString(R.string.MainActivity_STR_218).toString(), 
										   R.drawable.copen);
				}
			}
			ai.setSticky(true);			
			qa.addActionItem(ai);
	
			if (SWRChart.calibration.bCalShortDone) {
				ai = new ActionItem3D (1, 
									   act.getString(R.string.MainActivity_STR_221).toString(), 
									   R.drawable.calok);
			} else {
				if (SWRChart.calibration.bCalShortStart) {
					ai = new ActionItem3D (1, 
										   act.getString(R.string.MainActivity_STR_221).toString(), 
										   R.drawable.caldoing);
				} else {
					ai = new ActionItem3D (1, 
										   act.getString(R.string.MainActivity_STR_221).toString(), 
										   R.drawable.cshort);				
				}
			}
			ai.setSticky(true);			
			qa.addActionItem(ai);
			
			if (SWRChart.calibration.bCalLoadDone) {
				ai = new ActionItem3D (2, 
						 			   act.getString(R.string.MainActivity_STR_224).toString(), 
						 			   R.drawable.calok);
			} else {
				if (SWRChart.calibration.bCalLoadStart) {
					ai = new ActionItem3D (2, 
										   act.getString(R.string.MainActivity_STR_224).toString(), 
										   R.drawable.caldoing);
				} else {
					ai = new ActionItem3D (2, 
										   act.getString(R.string.MainActivity_STR_224).toString(), 
										   R.drawable.cload);		
				}
			}

			ai.setSticky(true);			
			qa.addActionItem(ai);
			
			if (SWRChart.datactrl.bCalCorrect == true) {
				ai = new ActionItem3D (3, 
									   act.getString(R.string.MainActivity_STR_227).toString(), 
									   R.drawable.switchon, ActionItem3D.ActionItemType.AIT_SWITCH);	
			} else {
				ai = new ActionItem3D (3, 
									   act.getString(R.string.MainActivity_STR_228).toString(), 
									   R.drawable.switchoff, ActionItem3D.ActionItemType.AIT_SWITCH);	
			}
			ai.setSticky(true);			
			qa.addActionItem(ai);
		}
		
		//--- Port s21		
		else {
			if (SWRChart.calibration.bCalThruDone) {
				ai = new ActionItem3D (0, 
									   act.getString(R.string.MainActivity_STR_215).toString(),
									   R.drawable.calok);
			} else {
				if (SWRChart.calibration.bCalThruStart) {
					ai = new ActionItem3D (0, 
										   act.getString(R.string.MainActivity_STR_215).toString(), 
										   R.drawable.caldoing);
				} else {
					ai = new ActionItem3D (0, 
										   act.getString(R.string.MainActivity_STR_215).toString(), 
										   R.drawable.cthru);
				}
			}
			
			ai.setSticky(true);			
			qa.addActionItem(ai);
			
			
			if (SWRChart.datactrl.bCalCorrect == true) {
				ai = new ActionItem3D (1, 
									   act.getString(R.string.MainActivity_STR_227).toString(),
									   R.drawable.switchon, ActionItem3D.ActionItemType.AIT_SWITCH);	
			} else {
				ai = new ActionItem3D (1, 
						   			   act.getString(R.string.MainActivity_STR_228).toString(), 
						   			   R.drawable.switchoff, ActionItem3D.ActionItemType.AIT_SWITCH);	
			}	
			
			ai.setSticky(true);			
			qa.addActionItem(ai);
		}
		
		qa.setOnWinShownListener(new QuickAction3D.OnWinShownListener() {		
			@Override
			public void onShown(QuickAction3D qa) {
				ShowCalibrationActionStatus(qa);
				
				//--- Port s11
				if (SWRChart.traces[SWRChart.traceSelected].measPort==Trace.PortStyle.S11){
					// The else-if chain highlights at most one in-progress row, matching the rule
					// that only one standard runs at a time.
					if (SWRChart.calibration.bCalOpenStart) {
						qa.getActionItem(0).GetTvTitle().setBackgroundResource(R.drawable.textview_shape);
					} else if (SWRChart.calibration.bCalShortStart) {
						qa.getActionItem(1).GetTvTitle().setBackgroundResource(R.drawable.textview_shape);
					} else if (SWRChart.calibration.bCalLoadStart) {
						qa.getActionItem(2).GetTvTitle().setBackgroundResource(R.drawable.textview_shape);
					}
				} 
				//--- Port s21	
				else {
					if (SWRChart.calibration.bCalThruStart) {
						qa.getActionItem(0).GetTvTitle().setBackgroundResource(R.drawable.textview_shape);
					} 
				}
			}
		});
		
		qa.setOnDismissListener(new QuickAction3D.OnDismissListener() {		
			public void onDismiss() {
				// qaCal refers to the open calibration menu only while it is shown; it is set
				// after show and cleared here on dismiss.
				SWRChart.calibration.qaCal = null;
			}
		});
		
		qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {		
			@Override
			public void onItemClick(QuickAction3D qa, int pos, int actionId) {
				//--- Port s11
				if (SWRChart.traces[SWRChart.traceSelected].measPort == Trace.PortStyle.S11) {
					switch (pos)
					{
						case 0: 
						case 1:
						case 2:
							// Starting a new standard while correction is on first turns
							// correction off, reinitialises calibration and refreshes the row
							// icons, before the start check below.
							if (SWRChart.datactrl.bCalCorrect == true) {
								SWRChart.datactrl.bCalCorrect = false;
								SWRChart.calibration.InitCal();
								TextView tvCalStatus = (TextView)findViewById(R.id.tvCalibrationStatus);
								tvCalStatus.setVisibility(View.GONE);
								qa.GetActionListIconView(3).setImageResource(R.drawable.switchoff);
								qa.GetActionListTitleView(3).setText(act.getString(R.string.MainActivity_STR_228).toString());
								QuickAction3D.HighLightEditValue(qa.GetActionListTitleView(3), true);	
								
								ShowCalibrationActionStatus(qa);
							}
							
							// A new standard starts only with the USB host connected and no open,
							// short or load measurement already running, so only one can be in
							// progress at a time. usbhost is static and must be set before this
							// menu is used.
							if (usbhost.isConnected && 
								SWRChart.calibration.bCalOpenStart == false &&
								SWRChart.calibration.bCalShortStart == false &&	
								SWRChart.calibration.bCalLoadStart == false) {
								
								SWRChart.calibration.ClearCalPoints();
								
								if (pos == 0) {
									// nType and nPort record which standard to measure: 1 open, 2
									// short, 3 load on port 0, and 4 thru on port 1. bCalFlag
									// marks that a measurement was requested.
									nType = 1; // open
									nPort = 0;
								} else if (pos == 1) {
									nType = 2; // short
									nPort = 0;
								} else if (pos == 2) {
									nType = 3; // load
									nPort = 0;
								}
								
								qa.getActionItem(pos).setIcon(R.drawable.caldoing);
								qa.getActionItem(pos).GetTvTitle().setBackgroundResource(R.drawable.textview_shape);
								bCalFlag = true;
							}
							break;
							
						case 3:
							// Turning correction off here keeps the measured standards, unlike the
							// standard rows, which call InitCal.
							if (SWRChart.datactrl.bCalCorrect == true) {
								SWRChart.datactrl.bCalCorrect = false;
								TextView tvCalStatus = (TextView)findViewById(R.id.tvCalibrationStatus);
								tvCalStatus.setVisibility(View.GONE);
								
								qa.getActionItem(pos).setIcon(R.drawable.switchoff);
								qa.getActionItem(pos).setTitle(act.getString(R.string.MainActivity_STR_228).toString());
								QuickAction3D.HighLightEditValue(qa.GetActionListTitleView(3), true);	
								
								caliData.GetFlag();
							} else {
								TextView tvCalStatus = (TextView)findViewById(R.id.tvCalibrationStatus);
								// With open, short and load all done, full error data becomes
								// valid and open-only correction is off. With only open done, open
								// correction is used. Otherwise the data from an earlier complete
								// calibration is reused. With none of these, the click returns and
								// correction stays off.
								if (SWRChart.calibration.bCalOpenDone && 
										SWRChart.calibration.bCalShortDone &&
										SWRChart.calibration.bCalLoadDone) {
										SWRChart.calibration.bCalErrDataValid = true;
										SWRChart.calibration.bOpenCorrect = false;
								} else {
									if (SWRChart.calibration.bCalOpenDone) {
										// 用 Open 校正
										SWRChart.calibration.bOpenCorrect = true;
									} else if (SWRChart.calibration.bCalErrDataValid) {
										// 沒有校正，用上次的結果
										SWRChart.calibration.bOpenCorrect = false;
									} else return;
								}
								
								SWRChart.datactrl.bCalCorrect = true;
								tvCalStatus.setVisibility(View.VISIBLE);
								qa.getActionItem(pos).setIcon(R.drawable.switchon);
								qa.getActionItem(pos).setTitle(act.getString(R.string.MainActivity_STR_227).toString());
								QuickAction3D.HighLightEditValue(qa.GetActionListTitleView(3), true);	
								
								// Once correction is on, the done flags and their icons are
								// cleared. The next enable needs fresh measurements or falls back
								// on bCalErrDataValid.
								SWRChart.calibration.bCalOpenDone = false;
								SWRChart.calibration.bCalShortDone = false;
								SWRChart.calibration.bCalLoadDone = false;
								qa.GetActionListIconView(0).setImageResource(R.drawable.copen);
								qa.GetActionListIconView(1).setImageResource(R.drawable.cshort);
								qa.GetActionListIconView(2).setImageResource(R.drawable.cload);
							}
							break;
					}
				}
				//--- Port s21
				else {
					switch (pos)
					{
						case 0:
							if (SWRChart.datactrl.bCalCorrect == true) {
								SWRChart.datactrl.bCalCorrect = false;
								SWRChart.calibration.InitCal();
								TextView tvCalStatus = (TextView)findViewById(R.id.tvCalibrationStatus);
								tvCalStatus.setVisibility(View.GONE);
								qa.GetActionListIconView(1).setImageResource(R.drawable.switchoff);
								qa.GetActionListTitleView(1).setText(act.getString(R.string.MainActivity_STR_228).toString());
								QuickAction3D.HighLightEditValue(qa.GetActionListTitleView(1), true);	
								
								ShowCalibrationActionStatus(qa);
							}
							
							if (usbhost.isConnected && SWRChart.calibration.bCalThruStart == false) {
								SWRChart.calibration.ClearCalPoints();
								if (pos == 0) {
									nType = 4; // thru
									nPort = 1;
								} 
									
								qa.getActionItem(pos).setIcon(R.drawable.caldoing);
								qa.getActionItem(pos).GetTvTitle().setBackgroundResource(R.drawable.textview_shape);
								bCalFlag = true;
							}
							break;
							
						case 1:
							if (SWRChart.datactrl.bCalCorrect == true) {
								SWRChart.datactrl.bCalCorrect = false;
								TextView tvCalStatus = (TextView)findViewById(R.id.tvCalibrationStatus);
								tvCalStatus.setVisibility(View.GONE);
								
								qa.getActionItem(pos).setIcon(R.drawable.switchoff);
								qa.getActionItem(pos).setTitle(act.getString(R.string.MainActivity_STR_228).toString());
								QuickAction3D.HighLightEditValue(qa.GetActionListTitleView(1), true);	
								
								caliData.GetFlag();
							} else {
								TextView tvCalStatus = (TextView)findViewById(R.id.tvCalibrationStatus);
								// Correction turns on if thru was measured or earlier error data
								// is valid; with neither, the click returns and correction stays
								// off.
								if (SWRChart.calibration.bCalThruDone) {
									SWRChart.calibration.bThruCorrect = false;
								} else if (SWRChart.calibration.bCalErrDataValid) {
									SWRChart.calibration.bThruCorrect = false;
								} else return;
								
								SWRChart.datactrl.bCalCorrect = true;
								tvCalStatus.setVisibility(View.VISIBLE);
								qa.getActionItem(pos).setIcon(R.drawable.switchon);
								qa.getActionItem(pos).setTitle(act.getString(R.string.MainActivity_STR_227).toString());
								QuickAction3D.HighLightEditValue(qa.GetActionListTitleView(1), true);	
								
								// Like the S11 path, the thru done flag and its icon are cleared
								// once correction is on.
								SWRChart.calibration.bCalThruDone = false;
								qa.GetActionListIconView(0).setImageResource(R.drawable.cthru);
							}
							break;
					}
				}
			}
		});
		
		qa.show(v, false);
		// This is set after show, so qaCal is null until the popup is up.
		SWRChart.calibration.qaCal = qa;
	}		
}
