/*
 * Shows an AlertDialog with three bars for hue, saturation and value, plus an old-colour swatch
 * and a new-colour swatch. The constructor sets the bars from the starting colour. After that, any
 * bar change rebuilds color from all three bars and repaints the new swatch. OK hands the current
 * color to listener.onOk, while Cancel and a back-press both go to onCancel.
 */
package com.calnolor.sitehawk.coloreditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.calnolor.sitehawk.R;

/**
 * Picks a colour by hue, saturation and value (one SeekBar each). The old colour is shown beside
 * the new one; OK hands the new colour to the listener, keeping the old colour's alpha.
 */
public class ColorEditorDialog implements SeekBar.OnSeekBarChangeListener {
	public interface OnAmbilWarnaListener {
		void onOk(ColorEditorDialog dialog, int color);

		void onCancel(ColorEditorDialog dialog);
	}

	private final AlertDialog dialog;
	private final OnAmbilWarnaListener listener;
	private final SeekBar sbHue, sbSat, sbVal;
	private final View viewNew;
	private final int alpha;
	private int color;

	public ColorEditorDialog(Context context, int color, OnAmbilWarnaListener listener) {
		this.color = color;
		this.listener = listener;
		// The alpha is kept apart because HSV carries none; it is put back on every rebuilt
		// colour.
		alpha = Color.alpha(color);

		View view = LayoutInflater.from(context).inflate(R.layout.ambilwarna_dialog, null);
		sbHue = (SeekBar) view.findViewById(R.id.ambilwarna_viewHue);
		sbSat = (SeekBar) view.findViewById(R.id.ambilwarna_viewSat);
		sbVal = (SeekBar) view.findViewById(R.id.ambilwarna_viewVal);
		viewNew = view.findViewById(R.id.ambilwarna_warnaBaru);
		view.findViewById(R.id.ambilwarna_warnaLama).setBackgroundColor(color);
		viewNew.setBackgroundColor(color);

		// The bars are set before the listener is attached, so OK with no bar moved returns the
		// colour unchanged.
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		sbHue.setProgress(Math.round(hsv[0]));
		// Saturation and value run from 0 to 1 in HSV and are stored on the bars as whole
		// percents, so pure red (hue 0, saturation 1, value 1) sets the bars to 0, 100 and 100.
		sbSat.setProgress(Math.round(hsv[1] * 100));
		sbVal.setProgress(Math.round(hsv[2] * 100));
		sbHue.setOnSeekBarChangeListener(this);
		sbSat.setOnSeekBarChangeListener(this);
		sbVal.setOnSeekBarChangeListener(this);

		dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.EditColor)
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// The field is reached through ColorEditorDialog.this because the
						// constructor's parameter color hides it. The plain name would hand back
						// the starting colour rather than the edited one.
						ColorEditorDialog.this.listener.onOk(ColorEditorDialog.this, ColorEditorDialog.this.color);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						ColorEditorDialog.this.listener.onCancel(ColorEditorDialog.this);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						ColorEditorDialog.this.listener.onCancel(ColorEditorDialog.this);
					}
				})
				.create();
	}

	public void show() {
		dialog.show();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Reads all three bars, not only the one that moved, and turns the percents back into 0 to
		// 1.
		color = Color.HSVToColor(alpha, new float[] { sbHue.getProgress(),
				sbSat.getProgress() / 100f, sbVal.getProgress() / 100f });
		viewNew.setBackgroundColor(color);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
