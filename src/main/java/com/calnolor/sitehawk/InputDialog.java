/*
 * Shows a dialog for editing one parameter shown in a TextView, using an on-screen KeyboardView
 * instead of the system keyboard. The constructor only stores the target view, its current value,
 * its unit and a unit type. onCreate builds the layout, then initView picks and adjusts a keyboard
 * and wires the key listener and the Cancel and Enter buttons. Keys edit eValue in place, and the
 * unit keys copy their label into eUnit. On Enter the text may be unit-converted and is passed to
 * the InputObject stored as the view's tag. MainActivity then refreshes whatever depends on that
 * parameter code, and the result is written back to the view.
 */
package com.calnolor.sitehawk;

import android.app.Dialog;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.sitehawk.base.InputObject;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.quickaction.QuickAction3D;
import com.calnolor.sitehawk.tool.LogUtil;

public class InputDialog extends Dialog {
	private Context context;
	private String title;
	/**
	 * Only indexes 0 and 2 are read. Index 0, when non-null, is put before the displayed result.
	 * Index 2 labels the single unit key for the dB types and is added as the unit suffix.
	 */
	private String[] strs;
	private double paraValue;
	private String paraUnit;
	/**
	 * The tag of this view must be an InputObject, because Enter and the sign key cast it and call
	 * it.
	 */
	private TextView editTv;
	/**
	 * Chooses the keyboard layout and the unit key labels, and for the three distance/time types
	 * it also chooses the conversion done on Enter.
	 */
	private MainActivity.UnitType ut;

	/**
	 * Views are looked up only in onCreate, so none of the view fields is set before the dialog is
	 * first shown.
	 */
	public InputDialog(Context context, String title, String[] strs,
			double value, String unit, TextView v, MainActivity.UnitType unitType) {
		super(context);
		this.context = context;
		this.title = title;
		this.strs = strs;
		this.paraValue = value;
		this.paraUnit = unit;
		this.editTv = v;
		this.ut = unitType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_dialog);
		// A touch outside the dialog does not close it.
		setCanceledOnTouchOutside(false);
		initView();
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.title);
		eValue = (EditText) findViewById(R.id.value);
		eUnit = (EditText) findViewById(R.id.size);
		keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
		
		tvTitle.setText(title);
		// String.valueOf of a double always gives a decimal form, so a value of 5 shows as "5.0".
		eValue.setText(String.valueOf(paraValue));
		eValue.setCursorVisible(true);
		eValue.setTextIsSelectable(true);
		
		eUnit.setText(paraUnit);
		if (eUnit == null)
		{
			keyboardQwerty = new Keyboard(context, R.xml.qwerty);
			keyboardView.setKeyboard(keyboardQwerty);			
		}
		else if (ut == MainActivity.UnitType.UT_NONE) {						
			keyboardNoUnit = new Keyboard(context, R.xml.symbols_nounit);
			eUnit.setVisibility(View.GONE);
			keyboardView.setKeyboard(keyboardNoUnit);
		} else {
			keyboardUnit = new Keyboard(context, R.xml.symbols_unit); 
			keyboardView.setKeyboard(keyboardUnit);
			
			// unit keys sit at indices 4, 9, 14 and 19; unused ones are hidden
			if (ut == MainActivity.UnitType.UT_FREQ) {
				keyboardUnit.getKeys().get(4).label = MainActivity.freq_unit[0]; 
				keyboardUnit.getKeys().get(9).label = MainActivity.freq_unit[1];
				keyboardUnit.getKeys().get(14).label = MainActivity.freq_unit[2]; 
				keyboardUnit.getKeys().get(19).label = MainActivity.freq_unit[3]; 
			} else if (ut == MainActivity.UnitType.UT_DB || ut == MainActivity.UnitType.UT_DBM || ut == MainActivity.UnitType.UT_DBFT) {
				// dB types keep a single unit key labelled with strs[2]. Setting a key's height to
				// 0 hides it without changing the indices that onKey reads.
				keyboardUnit.getKeys().get(4).label = strs[2]; 
				keyboardUnit.getKeys().get(9).height = 0; // hide
				keyboardUnit.getKeys().get(14).height = 0; // hide
				keyboardUnit.getKeys().get(19).height = 0; // hide
			} else if (ut == MainActivity.UnitType.UT_DTF_NS) {
				keyboardUnit.getKeys().get(4).label = MainActivity.ns_unit[0]; 
				keyboardUnit.getKeys().get(9).label = MainActivity.ns_unit[1]; 
				keyboardUnit.getKeys().get(14).label = MainActivity.ns_unit[2]; 
				keyboardUnit.getKeys().get(19).label = MainActivity.ns_unit[3]; 
			} else if (ut == MainActivity.UnitType.UT_DTF_M) {
				keyboardUnit.getKeys().get(4).label = MainActivity.m_unit[0];
				keyboardUnit.getKeys().get(9).label = MainActivity.m_unit[1];
				keyboardUnit.getKeys().get(14).label = MainActivity.m_unit[2]; 
				keyboardUnit.getKeys().get(19).height = 0; // hide
			} else if (ut == MainActivity.UnitType.UT_DTF_FT) {
				keyboardUnit.getKeys().get(4).label = MainActivity.ft_unit[0]; 
				keyboardUnit.getKeys().get(9).label = MainActivity.ft_unit[1]; 
				keyboardUnit.getKeys().get(14).label = MainActivity.ft_unit[2];
				keyboardUnit.getKeys().get(19).height = 0; // hide
			} else if (ut == MainActivity.UnitType.UT_POWER) {
				keyboardUnit.getKeys().get(4).label = MainActivity.power[0]; 
				keyboardUnit.getKeys().get(9).height = 0; // hide
				keyboardUnit.getKeys().get(14).height = 0; // hide
				keyboardUnit.getKeys().get(19).height = 0; // hide
			} else if (ut == MainActivity.UnitType.UT_PHASE) {
				keyboardUnit.getKeys().get(4).label = MainActivity.phase[0]; 
				keyboardUnit.getKeys().get(9).height = 0; // hide
				keyboardUnit.getKeys().get(14).height = 0; // hide
				keyboardUnit.getKeys().get(19).height = 0; // hide
			}			
		}
		// listener is a field initializer, so it already exists when initView runs.
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(true);
		keyboardView.setOnKeyboardActionListener(listener);
	
		// Selecting all the text lets the first key press replace the old value, because each
		// branch of onKey deletes the selection first.
		eValue.setSelection(0, eValue.getText().length()); 

		Button cancel = (Button) findViewById(R.id.buttonCancel);
		Button enter = (Button) findViewById(R.id.buttonEnter);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String edStr;
				String value;
				int opiov;
				
				// Empty or whitespace-only input closes the dialog and leaves the view unchanged.
				if (eValue.getText().toString().trim().equals("")) {
					dismiss();
					return;
				}
				if (eUnit == null) {
					LogUtil.d("swrtester", "onKey" + eValue.getText().toString());
					edStr = ((InputObject)editTv.getTag()).SetInputValue(eValue.getText().toString());
					LogUtil.d("swrtester", "onKey");
					
					if (edStr != null)
					{
						editTv.setText(edStr);
					}
					dismiss();
					return;
				}
				if (eValue.getText().toString().isEmpty()) {
					dismiss();
					return;
				}
				
				value = eValue.getText().toString();
				// The InputObject's code decides which conversions and which MainActivity
				// refreshes run below.
				opiov = ((InputObject)editTv.getTag()).GetOpIov();
				// Only a visible unit field sends the text and the unit to ConvertUnit.
				if (eUnit.getVisibility()== View.VISIBLE) {
					value = ((MainActivity) context).ConvertUnit(eValue.getText().toString(), eUnit.getText().toString());
				}
				
				// For code 5 the distance/time types are turned into a frequency over the current
				// scan's start and stop. Nanoseconds go straight to TimeToFreq, metres pass
				// through DistToTime first, and feet go through FtToMeter and then DistToTime.
				// Double.valueOf throws NumberFormatException on text it cannot parse.
				if (opiov == 5) {
					if (ut == MainActivity.UnitType.UT_DTF_NS) {  //ns
						value = String.valueOf(SWRChart.dtfparams.TimeToFreq(Double.valueOf(value),SWRChart.scanparams.start_freq,SWRChart.scanparams.stop_freq));
					}
					else if (ut == MainActivity.UnitType.UT_DTF_M) {
						value = String.valueOf(SWRChart.dtfparams.TimeToFreq(SWRChart.dtfparams.DistToTime(Double.valueOf(value)),SWRChart.scanparams.start_freq,SWRChart.scanparams.stop_freq));
					}
					else if (ut == MainActivity.UnitType.UT_DTF_FT) {
						value = String.valueOf(SWRChart.dtfparams.TimeToFreq(SWRChart.dtfparams.DistToTime(SWRChart.dtfparams.FtToMeter(Double.valueOf(value))),SWRChart.scanparams.start_freq,SWRChart.scanparams.stop_freq));
					}
					
				}
					
				// A null result skips every refresh and the display update, and the dialog just
				// closes.
				edStr = ((InputObject)editTv.getTag()).SetInputValue(value);
				// For code 17 with UT_DBFT the typed text is displayed in place of what
				// SetInputValue returned.
				if (opiov == 17 &&  ut == MainActivity.UnitType.UT_DBFT) {
						edStr = eValue.getText().toString();
				}
				
				if (edStr != null) {
					// Codes 12 to 15 refresh the scan parameters and chart X labels, and mark the
					// open, short, load and thru calibrations as not done.
					if (opiov == 12 || opiov == 15
							|| opiov == 13|| opiov == 14) {
						((MainActivity)context).RefreshScanParamsUI(editTv);
						((MainActivity)context).RefreshChartXLabels();
						
						SWRChart.calibration.bCalOpenDone = false;
						SWRChart.calibration.bCalShortDone = false;
						SWRChart.calibration.bCalLoadDone = false;
						SWRChart.calibration.bCalThruDone = false;
					}
					else if (opiov == 1
							|| opiov == 2
							|| opiov == 3) { 
						((MainActivity)context).RefreshTraceScaleUI(true);
	
						
						// refreshScale is a static flag set elsewhere. It is cleared after each
						// use, so one setting triggers at most one scale refresh.
						if (MainActivity.refreshScale) {
							((MainActivity)context).RefreshScaleUI(editTv);
						}		
						MainActivity.refreshScale = false;
					}
					
					else if (opiov == 16 || opiov == 17) {
						((MainActivity)context).RefreshDTFParamsUI(editTv);
					}
					else if (opiov == 10 
							|| opiov == 11
							|| opiov == 30
							|| opiov == 31) {
						// Codes 10 and 11 also refresh the DTF view. All four codes refresh the
						// marker selection and the X labels.
						if (opiov == 10 
							|| opiov == 11 ) {
						((MainActivity)context).RefreshDTFUI(editTv);
						}
						((MainActivity)context).RefreshMarkerSelectedUI();
						((MainActivity)context).RefreshChartXLabels();
					}
	
					else if (opiov == 6) {
						((MainActivity)context).mChartView.invalidate(); 
					}
					
					
					// The display text becomes label, value, unit. For example, strs[0]="Start",
					// edStr="1.5" and a filled unit field give "Start 1.5 " followed by strs[2].
					// The suffix is taken from strs[2], not from the unit key picked in eUnit.
					if (strs[0] != null)
						edStr = strs[0] + " " + edStr;   // label 
					
					if (!eUnit.getText().toString().isEmpty()) {
						edStr += " " + strs[2];  // unit
					}
	
	
					if (opiov == 5) {
						boolean bReset;
						
						// bReset is true only when the view's grandparent is exactly ListView.
						// Because getClass() is compared with ==, subclasses of ListView do not
						// match.
						bReset = (editTv.getParent().getParent() != null && (editTv.getParent().getParent().getClass() == ListView.class));
						
						((MainActivity)context).RefreshSelectedMarkerPositionUI(editTv, bReset);  // update position UI
					}	
					else {
						editTv.setText(edStr);
						QuickAction3D.HighLightEditValue(editTv, true);
					}
					
				}
				dismiss();
			}
		});
	}
	/**
	 * These are assigned in initView, and keyboardUnit only in the unit branch. Unit key codes
	 * read keyboardUnit, so those keys exist only on the unit layout.
	 */
	private EditText eUnit;
	private EditText eValue;
	private Keyboard keyboardNoUnit;
	private Keyboard keyboardUnit;
	private Keyboard keyboardQwerty;
	private KeyboardView keyboardView;

	/**
	 * Only onKey acts, and it edits eValue's Editable directly at the current selection.
	 */
	KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void swipeUp() {

		}

		@Override
		public void swipeRight() {

		}

		@Override
		public void swipeLeft() {

		}

		@Override
		public void swipeDown() {

		}

		@Override
		public void onText(CharSequence arg0) {

		}

		@Override
		public void onRelease(int arg0) {

		}

		@Override
		public void onPress(int arg0) {

		}

		@Override
		public void onKey(int primaryCode, int[] arg1) {
			Editable editable = eValue.getText();
			// When start equals end there is no selection, only a caret at that position.
			int start = eValue.getSelectionStart();
			int end = eValue.getSelectionEnd();

			switch (primaryCode) {
			// Delete removes the selection, or else the one character before the caret. At
			// position 0 it does nothing.
			case Keyboard.KEYCODE_DELETE:
				if (editable != null && editable.length() > 0) {
					if (start != end) {
						editable.delete(start, end);						
					} else {
						if (start > 0) { 
							editable.delete(start - 1, start);							
						}
					}
				}
				break;
			case 57419: // left arrow
				// The arrows drop any selection. Left moves to start-1 and right to end+1, and
				// both are clamped to the text bounds.
				if (start > 0) {
					eValue.setSelection(start - 1);
				} else {
					eValue.setSelection(0);
				}
				break;
			case 57421: // right arrow
				if (end < eValue.length()) {
					eValue.setSelection(end + 1);
				} else {
					eValue.setSelection(end);
				}
				break;
			case -6: // forward delete

				if (editable != null && editable.length() > 0) {
					if (start != end) {
						editable.delete(start, end);
					} else {
						if (start < editable.length()) { 
							editable.delete(start, start + 1);
						}
					}
				}

				break;
			// Codes 58000 to 58003 copy the label of the unit key at index 4, 9, 14 or 19 into
			// eUnit. Key 4 is always copied, while the other three are copied only when their
			// label is not empty.
			case 58000:
				eUnit.setText(keyboardUnit.getKeys().get(4).label);							
				break;
			case 58001:
				if (!keyboardUnit.getKeys().get(9).label.equals("")) {
					eUnit.setText(keyboardUnit.getKeys().get(9).label);							
				}
				break;
			case 58002:
				if (!keyboardUnit.getKeys().get(14).label.equals("")) {
					eUnit.setText(keyboardUnit.getKeys().get(14).label);							
				}
				break;
			case 58003:
				if (!keyboardUnit.getKeys().get(19).label.equals("")) {
					eUnit.setText(keyboardUnit.getKeys().get(19).label);							
				}
				break;
			// Toggles the sign. When the text starts with '-' and is fully selected, it is
			// replaced by "-". Otherwise the leading '-' is removed, so "-12" becomes "12". Text
			// without a leading '-' gets one in front, so "12" becomes "-12", except for code 16,
			// where no minus is added.
			case 58200:
				if (!editable.toString().isEmpty() && editable.charAt(0) == '-') {
					if (editable.toString().length() == (end - start) ) {
						editable.delete(0, editable.length());
						editable.insert(0, "-");
					} else 	editable.delete(0, 1);
				} else {
					if (((InputObject)editTv.getTag()).GetOpIov() != 16)
						editable.insert(0, "-");	
				}
				break;
			// A '.' is inserted at the caret only when the text has none yet. When a range is
			// selected, that range is then deleted and a '.' is inserted at its start.
			case 46: // . 
				if (!editable.toString().contains(".")) 
					editable.insert(start, Character.toString((char) primaryCode));
				if (start != end) 
				{
					editable.delete(start, end);
					editable.insert(start, Character.toString((char) primaryCode));
				}
				break;
			// Any other key code is inserted as its character at the caret, replacing any
			// selection first.
			default:
				if (start != end) editable.delete(start, end);
					editable.insert(start, Character.toString((char) primaryCode));
				break;
			}
		}

	};
	
}
