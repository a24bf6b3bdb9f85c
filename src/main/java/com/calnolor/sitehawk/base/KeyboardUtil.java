/*
 * Edits one EditText through an on-screen KeyboardView inside a dialog, then writes the result
 * into a TextView whose tag holds an InputObject. The constructor picks the layout and registers
 * one listener, and every key press goes through onKey. onKey reads the current selection of
 * edNum, then edits the text, moves the cursor, fills the unit field, switches layouts, or commits
 * and dismisses. On commit with a unit field, the value is normalised and converted through
 * MainActivity. Marker entries are first mapped from time or distance to frequency. SetInputValue
 * then runs, followed by the MainActivity refresh calls that match the InputObject's GetOpIov
 * code.
 */
package com.calnolor.sitehawk.base;

import android.content.Context;
import android.content.DialogInterface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.sitehawk.MainActivity;
import com.calnolor.sitehawk.MainActivity.UnitType;
import com.calnolor.sitehawk.R;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.tool.LogUtil;

import java.util.List;

/**
 * Drives an on-screen KeyboardView that edits edNum inside a dialog. With no edUnit it shows the
 * letter keyboards qwertyKeyboard/symbolsKeyboard; otherwise it shows the numeric keyboard unitKeyboard, whose unit keys are
 * relabelled for the UnitType.
 */
public class KeyboardUtil{
	/**
	 * True while symbolsKeyboard is shown instead of qwertyKeyboard; only the mode-change key
	 * toggles it.
	 */
	public boolean isnum = false;
	public boolean isupper = false;
	Context context;
	private EditText edNum, edUnit;
	private TextView editTv;
	/**
	 * Index 0 is a prefix written before the committed value, and index 2 is the suffix added when
	 * a unit is chosen; for dB types index 2 is also the label of the only unit key.
	 */
	private String[] editStrs;
	private DialogInterface dialog;
	/**
	 * Chooses the layout in the constructor and the time/distance-to-frequency conversion when a
	 * marker value is committed.
	 */
	private UnitType unitType;
	private KeyboardView keyboardView;
	private Keyboard qwertyKeyboard, symbolsKeyboard, noUnitKeyboard, unitKeyboard;

	/**
	 * ctx must be a MainActivity and editTv's tag an InputObject, because both are cast when a
	 * value is committed; the layout chosen here decides which key codes can reach onKey.
	 */
	public KeyboardUtil(Context ctx, DialogInterface dlg, EditText editNumber,
			EditText editUnit, KeyboardView kview, TextView tv, String[] strs,
			UnitType ut) {
		context = ctx;
		edNum = editNumber;
		edUnit = editUnit;
		editTv = tv;
		editStrs = strs;
		dialog = dlg;
		unitType = ut;
		keyboardView = kview;
		// unitKeyboard is built only in the branch with edUnit present and a type other than UT_NONE, and
		// unit keys 58000–58004 read from unitKeyboard. UT_NONE gets noUnitKeyboard and no unit field.
		if (edUnit == null) {
			qwertyKeyboard = new Keyboard(ctx, R.xml.qwerty);
			symbolsKeyboard = new Keyboard(ctx, R.xml.symbols);
			keyboardView.setKeyboard(qwertyKeyboard);
		} else {
			if (unitType == UnitType.UT_NONE) {
				noUnitKeyboard = new Keyboard(ctx, R.xml.symbols_nounit);
				edUnit.setVisibility(View.GONE);
				keyboardView.setKeyboard(noUnitKeyboard);
			} else {
				unitKeyboard = new Keyboard(ctx, R.xml.symbols_unit);
				keyboardView.setKeyboard(unitKeyboard);

				// Keys at indexes 4, 9, 14, 19 and 22 are the five unit keys read back by codes
				// 58000–58004. Frequency labels four of them and hides the fifth by giving it zero
				// height.
				if (ut == UnitType.UT_FREQ) {
					unitKeyboard.getKeys().get(4).label = MainActivity.freq_unit[0];
					unitKeyboard.getKeys().get(9).label = MainActivity.freq_unit[1];
					unitKeyboard.getKeys().get(14).label = MainActivity.freq_unit[2];
					unitKeyboard.getKeys().get(19).label = MainActivity.freq_unit[3];
					unitKeyboard.getKeys().get(22).height = 0;
				} else if ((ut == UnitType.UT_DB) || (ut == UnitType.UT_DBM)
						|| (ut == UnitType.UT_DBFT)) {
					// dB types have a single unit, taken from strs[2], so the other four unit keys
					// are hidden.
					unitKeyboard.getKeys().get(4).label = strs[2];
					unitKeyboard.getKeys().get(9).height = 0;
					unitKeyboard.getKeys().get(14).height = 0;
					unitKeyboard.getKeys().get(19).height = 0;
					unitKeyboard.getKeys().get(22).height = 0;
				} else if (ut == UnitType.UT_DTF_NS) {
					unitKeyboard.getKeys().get(4).label = MainActivity.ns_unit[0];
					unitKeyboard.getKeys().get(9).label = MainActivity.ns_unit[1];
					unitKeyboard.getKeys().get(14).label = MainActivity.ns_unit[2];
					unitKeyboard.getKeys().get(19).label = MainActivity.ns_unit[3];
					unitKeyboard.getKeys().get(22).label = MainActivity.ns_unit[4];
				} else if (ut == UnitType.UT_DTF_M) {
					unitKeyboard.getKeys().get(4).label = MainActivity.m_unit[0];
					unitKeyboard.getKeys().get(9).label = MainActivity.m_unit[1];
					unitKeyboard.getKeys().get(14).label = MainActivity.m_unit[2];
					unitKeyboard.getKeys().get(19).height = 0;
					unitKeyboard.getKeys().get(22).height = 0;
				} else if (ut == UnitType.UT_DTF_FT) {
					unitKeyboard.getKeys().get(4).label = MainActivity.ft_unit[0];
					unitKeyboard.getKeys().get(9).label = MainActivity.ft_unit[1];
					unitKeyboard.getKeys().get(14).label = MainActivity.ft_unit[2];
					unitKeyboard.getKeys().get(19).height = 0;
					unitKeyboard.getKeys().get(22).height = 0;
				}
			}
		}

		keyboardView.setEnabled(true); // 设置是否可用
		keyboardView.setPreviewEnabled(true); // 按下的时候是否有提示
		keyboardView.setOnKeyboardActionListener(listener); // 设置监听
		// Selects all existing text, so the first typed key replaces it instead of appending to
		// it.
		edNum.setSelection(0, edNum.getText().length());
	}

	/**
	 * 各个按键的监听事件
	 */
	private OnKeyboardActionListener listener = new OnKeyboardActionListener() {
		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// start and end are read once, before the key is handled; when end > start a range is
			// selected, and most editing keys replace or delete that range first.
			Editable editable = edNum.getText(); // 获得EditText里面的text
			int start = edNum.getSelectionStart(); // 获得当前光标位置------起始位置和结束位置
			int end = edNum.getSelectionEnd();
			if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				// Cancel closes the dialog without writing anything back.
				dialog.dismiss();
			} else if (primaryCode == Keyboard.KEYCODE_DONE) {
				// Letter-keyboard entry: the InputObject takes the raw text and returns what to
				// display, or null to leave editTv unchanged.
				if (edUnit == null) {
					LogUtil.d("swrtester", "onKey" + edNum.getText().toString());
					String value = ((InputObject) editTv.getTag()).SetInputValue(edNum.getText().toString());
					LogUtil.d("swrtester", "onKey");
					if (value != null){
						editTv.setText(value);
					}
				} else {
					// Empty input commits nothing, but the dialog is still dismissed below.
					if (!edNum.getText().toString().isEmpty()) {
						String edStr = edNum.getText().toString();
						// A leading point gets a zero, so ".5" becomes "0.5".
						if (edStr.startsWith(".")) {
							edStr = "0" + edStr;
						}
						// The constructor hides the unit field only for UT_NONE; for the other
						// types ConvertUnit turns the value typed in the chosen unit into the
						// unit it is kept in.
						if (edUnit.getVisibility() == View.VISIBLE) {
							edStr = ((MainActivity) context).ConvertUnit(
									edNum.getText().toString(), edUnit.getText()
											.toString());
						}
						// Marker positions are stored as frequency over the current scan
						// start/stop. Nanoseconds go straight through TimeToFreq, metres go
						// through DistToTime first, and feet go through FtToMeter and then
						// DistToTime.
						if (((InputObject) editTv.getTag()).GetOpIov() == InputObject.IOV_TRACE_MARKER) {
							if (unitType == UnitType.UT_DTF_NS) {
								edStr = String.valueOf(SWRChart.dtfparams
										.TimeToFreq(Double.valueOf(edStr),
												SWRChart.scanparams.start_freq,
												SWRChart.scanparams.stop_freq));
							} else {
								if (unitType == UnitType.UT_DTF_M) {
									edStr = String
											.valueOf(SWRChart.dtfparams
													.TimeToFreq(
															SWRChart.dtfparams
																	.DistToTime(Double
																			.valueOf(edStr)),
															SWRChart.scanparams.start_freq,
															SWRChart.scanparams.stop_freq));
								} else {
									if (unitType == UnitType.UT_DTF_FT) {
										edStr = String
												.valueOf(SWRChart.dtfparams
														.TimeToFreq(
																SWRChart.dtfparams
																		.DistToTime(SWRChart.dtfparams
																				.FtToMeter(Double
																						.valueOf(edStr))),
																SWRChart.scanparams.start_freq,
																SWRChart.scanparams.stop_freq));
									}
								}
							}
						}
						String value = ((InputObject) editTv.getTag())
								.SetInputValue(edStr);
						// For cable loss in dB/ft, the displayed value becomes the raw typed text,
						// even when SetInputValue returned null.
						if ((((InputObject) editTv.getTag()).GetOpIov() == InputObject.IOV_DTF_CABLELOSS)
								&& (unitType == UnitType.UT_DBFT)) {
							value = edNum.getText().toString();
						}
						if (value != null) {
							// Changing start, stop, center or span redraws the scan settings and x
							// labels. It also clears all four calibration-done flags, so the
							// existing calibration is no longer marked complete.
							if ((((InputObject) editTv.getTag()).GetOpIov() == InputObject.IOV_FREQ_START)
									|| (((InputObject) editTv.getTag())
											.GetOpIov() == InputObject.IOV_FREQ_STOP)
									|| (((InputObject) editTv.getTag())
											.GetOpIov() == InputObject.IOV_FREQ_CENTER)
									|| (((InputObject) editTv.getTag())
											.GetOpIov() == InputObject.IOV_FREQ_SPAN)) {
								((MainActivity) context).RefreshScanParamsUI(editTv);
								((MainActivity) context).RefreshChartXLabels();
								SWRChart.calibration.bCalOpenDone = false;
								SWRChart.calibration.bCalShortDone = false;
								SWRChart.calibration.bCalLoadDone = false;
								SWRChart.calibration.bCalThruDone = false;
							}
							if ((((InputObject) editTv.getTag()).GetOpIov() == InputObject.IOV_TRACE_SCALE_MAX)
									|| (((InputObject) editTv.getTag())
											.GetOpIov() == InputObject.IOV_TRACE_SCALE_MIN)
									|| (((InputObject) editTv.getTag())
											.GetOpIov() == InputObject.IOV_TRACE_SCALE_DIVISIONS)) {
								((MainActivity) context).RefreshTraceScaleUI(true);
								// RefreshScaleUI runs only when MainActivity.refreshScale is set.
								// The flag is cleared afterwards in every case, so it stays false
								// for the next commit unless something sets it again.
								if (MainActivity.refreshScale == true)
									((MainActivity) context).RefreshScaleUI(editTv);
								MainActivity.refreshScale = false;
							}
							if (((InputObject) editTv.getTag()).GetOpIov() == InputObject.IOV_DTF_VELOCITY) {
								((MainActivity) context).RefreshDTFParamsUI(editTv);
							}
							if ((((InputObject) editTv.getTag()).GetOpIov() == InputObject.IOV_DTF_START)
									|| (((InputObject) editTv.getTag())
											.GetOpIov() == InputObject.IOV_DTF_STOP)
									|| (((InputObject) editTv.getTag())
											.GetOpIov() == InputObject.IOV_DTF_EXT_START)
									|| (((InputObject) editTv.getTag())
											.GetOpIov() == InputObject.IOV_DTF_EXT_STOP)) {
								// DTF start and stop also refresh the DTF view; the extended
								// start/stop codes only refresh the selected marker and the x
								// labels.
								if ((((InputObject) editTv.getTag()).GetOpIov() == InputObject.IOV_DTF_START)
										|| (((InputObject) editTv.getTag())
												.GetOpIov() == InputObject.IOV_DTF_STOP)) {
									((MainActivity) context).RefreshDTFUI(editTv);
								}
								((MainActivity) context)
										.RefreshMarkerSelectedUI();
								((MainActivity) context).RefreshChartXLabels();
							}
							if (((InputObject) editTv.getTag()).GetOpIov() == InputObject.IOV_TRACE_LIMIT_VALUE) {
								((MainActivity) context).mChartView.invalidate();
							}

							// Builds the display text. For example, prefix "Start", value "100"
							// and suffix "MHz" give "Start 100 MHz". The suffix is added only when
							// edUnit holds text, and the prefix only when editStrs[0] is non-null.
							String strall = value;
							if (editStrs[0] != null) {
								strall = editStrs[0] + " " + strall;
							}
							if (!edUnit.getText().toString().isEmpty()) {
								strall += " " + editStrs[2];
							}
							// Marker entries are not written as text; instead the marker position
							// UI is refreshed, with a flag telling whether editTv's grandparent
							// view is a ListView.
							if (((InputObject) editTv.getTag()).GetOpIov() == InputObject.IOV_TRACE_MARKER) {
								((MainActivity) context).RefreshSelectedMarkerPositionUI(
										editTv,
										((editTv.getParent().getParent() != null ? editTv
												.getParent().getParent()
												.getClass() : null) == ListView.class));
							} else {
								editTv.setText(strall);
							}
						}
					}
				}
				// Reached for both the letter and numeric paths, including empty numeric input.
				dialog.dismiss();
			} else if (primaryCode == Keyboard.KEYCODE_DELETE
					|| primaryCode == -6) { // 回退
				// KEYCODE_DELETE removes the character before the cursor, and -6 removes the one
				// after it. With "12|34", backspace gives "1|34" and -6 gives "12|4".
				if (primaryCode == Keyboard.KEYCODE_DELETE) {
					if (editable != null && editable.length() > 0) {
						if (end > start) {
							editable.delete(start, end); // 删除选中的内容
						} else {
							if (start > 0) {
								editable.delete(start - 1, start); // 退回一个删除一个字符
							}
						}
					}
				} else {
					if (editable != null && editable.length() > 0) {
						LogUtil.d("swrtester", "start1 = " + start + "/ end = "
								+ end);
						if (end > start) {
							editable.delete(start, end); // 删除选中的内容
						} else {
							// Also requires start > 0, so with the cursor at position 0 the
							// forward delete removes nothing.
							if ((start > 0) && (start < editable.length())) {
								LogUtil.d("swrtester", "start2 = " + start
										+ "/ end = " + end);
								editable.delete(start, start + 1); // 删除光标后的一个字符
							}
						}
					}
				}
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) { // 大小写切换
				// setKeyboard is called again so the view redraws the changed qwertyKeyboard labels.
				changeKey();
				keyboardView.setKeyboard(qwertyKeyboard);
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {// 数字与字母之间的切换
				// Only meaningful with the letter keyboards; symbolsKeyboard exists only when
				// edUnit is null.
				if (isnum) {
					isnum = false;
					keyboardView.setKeyboard(qwertyKeyboard);
				} else {
					isnum = true;
					keyboardView.setKeyboard(symbolsKeyboard);
				}
			} else if (primaryCode == 57419) { // 退后光标
				// With a selection, left collapses it to one before its end: selection 1–4 becomes
				// cursor 3.
				if (end > start) {
					edNum.setSelection(end - 1);
				} else {
					if (start > 0) {
						edNum.setSelection(start - 1);
					}
				}
			} else if (primaryCode == 57421) { // 前进光标
				// With a selection, right puts the cursor one past the end, or at the end if the
				// selection already reaches it. For example, length 5 with selection 0–5 gives
				// cursor 5.
				if (end > start) {
					if (end == edNum.getText().length()) {
						edNum.setSelection(end);
					} else {
						edNum.setSelection(end + 1);
					}
				} else {
					if (start < edNum.length()) {
						edNum.setSelection(start + 1);
					}
				}
			} else if (primaryCode == 58000) { // 单位键 1
				// Unit key 1 has no empty-label check, unlike keys 2–5.
				edUnit.setText(unitKeyboard.getKeys().get(4).label);
			} else if (primaryCode == 58001) { // 单位键 2
				// An empty label means the key carries no unit, so the unit field is left as it
				// was.
				if (!unitKeyboard.getKeys().get(9).label.equals("")) {
					edUnit.setText(unitKeyboard.getKeys().get(9).label);
				}
			} else if (primaryCode == 58002) { // 单位键 3
				if (!unitKeyboard.getKeys().get(14).label.equals("")) {
					edUnit.setText(unitKeyboard.getKeys().get(14).label);
				}
			} else if (primaryCode == 58003) { // 单位键 4
				if (!unitKeyboard.getKeys().get(19).label.equals("")) {
					edUnit.setText(unitKeyboard.getKeys().get(19).label);
				}
			} else if (primaryCode == 58004) { // 单位键 5
				if (!unitKeyboard.getKeys().get(22).label.equals("")) {
					edUnit.setText(unitKeyboard.getKeys().get(22).label);
				}
			} else {
				// Decimal point (code 46) on the numeric layouts. After any selection is cleared,
				// an empty field becomes "0.". Otherwise the point is added only past position 0,
				// when no point exists yet, and not right after a leading minus. For example, "12"
				// with the cursor at 2 gives "12.", while "1.5" stays unchanged.
				if ((edUnit != null) && (primaryCode == 46)) {
					if (end > start) {
						editable.delete(start, end);
						edNum.setSelection(start);
					}
					if (editable.toString().isEmpty()) {
						editable.insert(0, "0.");
					}
					if ((start <= 0)
							|| (editable.toString().indexOf('.') >= 0)
							|| ((start == 1) && (editable.charAt(0) == '-'))) { // 不添加
					} else { // 其他情况正常添加
						editable.insert(start,
								Character.toString((char) primaryCode));
					}
				} else {
					// Sign toggle. On "-12" the leading '-' is removed, but if all of "-12" is
					// selected it becomes a lone "-". Text without '-', or empty text, gets one
					// prefixed, except for the DTF velocity entry.
					if (primaryCode == 58200) { // 正负号切换
						if (!editable.toString().isEmpty()) {
							if (editable.charAt(0) == '-') {
								if (editable.toString().length() == end - start) {
									editable.delete(0, editable.length());
									editable.insert(0, "-");
								} else {
									editable.delete(0, 1);
								}
							} else {
								if (((InputObject) editTv.getTag()).GetOpIov() != InputObject.IOV_DTF_VELOCITY)
									editable.insert(0, "-");
							}
						} else {
							if (((InputObject) editTv.getTag()).GetOpIov() != InputObject.IOV_DTF_VELOCITY)
								editable.insert(0, "-");
						}
					} else if (primaryCode != 57000) {
						// Any other code except 57000 is inserted as the character with that code,
						// replacing a selection; for example, 55 inserts "7".
						if (end > start) {
							editable.delete(start, end); // 删除选中的内容
							edNum.setSelection(start);
						}
						editable.insert(start,
								Character.toString((char) primaryCode));
					}
				}
			}
		}

		@Override
		public void onText(CharSequence text) {
		}

		// 向左滑动
		@Override
		public void swipeLeft() {
		}

		// 向右滑动
		@Override
		public void swipeRight() {
		}

		// 向下滑动
		@Override
		public void swipeDown() {
		}

		// 向上滑动
		@Override
		public void swipeUp() {
		}
	};

	/**
	 * 大小写切换
	 */
	private void changeKey() {
		// The case toggle only changes qwertyKeyboard; isupper records its current case.
		List<Keyboard.Key> keylist = qwertyKeyboard.getKeys();
		// 大小写切换
		if (isupper) {// 大写切换小写
			isupper = false;
			for (Keyboard.Key key : keylist) {
				if (key.label != null && isword(key.label.toString())) {
					key.label = key.label.toString().toLowerCase();
					// 32 is the ASCII gap between cases, so 'a' (97) becomes 'A' (65) and each key
					// sends the case it shows.
					key.codes[0] = key.codes[0] + 32;
				}
			}
		} else {// 小写切换大写
			isupper = true;
			for (Keyboard.Key key : keylist) {
				if (key.label != null && isword(key.label.toString())) {
					key.label = key.label.toString().toUpperCase();
					key.codes[0] = key.codes[0] - 32;
				}
			}
		}
	}

	/**
	 * 显示键盘
	 */
	public void showKeyboard() {
		// showKeyboard and hideKeyboard only change visibility when needed; hiding uses INVISIBLE,
		// so the view keeps its layout space.
		int visibility = keyboardView.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		int visibility = keyboardView.getVisibility();
		if (visibility == View.VISIBLE) {
			keyboardView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 判断是否是字母
	 */
	private boolean isword(String str) {
		// True when the lowercased label occurs inside this alphabet string, so each single letter
		// a–z qualifies and digits or symbols do not.
		String wordstr = "abcdefghijklmnopqrstuvwxyz";
		if (wordstr.indexOf(str.toLowerCase()) > -1) {
			return true;
		}
		return false;
	}
}
