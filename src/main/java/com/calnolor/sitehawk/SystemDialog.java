/*
 * Shows a settings dialog for the chart and the app. It loads values from the static fields of
 * SWRChart and the application's GPS flag into its widgets. Colors are edited through
 * ColorEditorDialog into a local array. Ok writes every value back, clamps the numbers, saves, and
 * has the owning MainActivity redraw, switch full-screen mode and apply the language. The volume
 * bar is different: it changes the music stream at once, and Cancel does not undo that.
 */
package com.calnolor.sitehawk;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.coloreditor.ColorEditorDialog;

public class SystemDialog extends Dialog implements SeekBar.OnSeekBarChangeListener{
	private Context m_context;
	private Button mBtnCancel , mBtnOk;
 
	// Four trace colors followed by the limit color
	private int[] editedColors = new int [5];
	private LinearLayout llTraceColors;
	private TextView mTvLimitColor;
	private Button mBtnEditLimitColor;
	private SeekBar mBar = null;
	private AudioManager am = null;
	
	/**
	 * Shared by all five edit buttons. The button's tag selects the slot: 0 to 3 for a trace, 4
	 * for the limit color. The chosen color goes into that slot when the color editor reports Ok.
	 */
	View.OnClickListener onEditClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int index = (Integer)v.getTag();
			ColorEditorDialog dialog = new ColorEditorDialog(m_context, editedColors[index], new ColorEditorDialog.OnAmbilWarnaListener() {
				@Override
				public void onOk(ColorEditorDialog dialog, int color) {
					editedColors[index] = color;
					TextView sampleView = (TextView)(((LinearLayout)llTraceColors.getChildAt(index)).getChildAt(1));
					sampleView.setBackgroundColor(color);
				}
				@Override
				public void onCancel(ColorEditorDialog dialog) {
					// Do Nothing
				}
			});
			dialog.show();
		}
	};
	
	public SystemDialog(Context context) {
		super(context);
		m_context = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.system);
		
		// initCtr must run first, because initEvent attaches listeners to mBtnCancel and mBtnOk,
		// which only initCtr assigns.
		initCtr();
		initEvent();
		
		// Each row of llTraceColors holds a label (child 0), a color sample (child 1) and an edit
		// button (child 2); the button's tag is the row's slot in editedColors.
		for(int i = 0; i < 4; i++){
			((TextView)(((LinearLayout)llTraceColors.getChildAt(i)).getChildAt(0))).setText(context.getResources().getString(R.string.MainActivity_STR_63)+(i+1));
			// Edits go to editedColors, so Cancel leaves SWRChart unchanged and only Ok copies the
			// colors back.
			editedColors[i] = SWRChart.traces[i].color;
			((TextView)(((LinearLayout)llTraceColors.getChildAt(i)).getChildAt(1))).setBackgroundColor(SWRChart.traces[i].color);
			
			((Button)(((LinearLayout)llTraceColors.getChildAt(i)).getChildAt(2))).setTag(i);
			((Button)(((LinearLayout)llTraceColors.getChildAt(i)).getChildAt(2))).setOnClickListener(onEditClickListener);

		}
	}
	private void initCtr() {
		llTraceColors = ((LinearLayout)findViewById(R.id.lltracecolors));
		mTvLimitColor = (TextView)findViewById(R.id.tvLimitColor);
		mBtnEditLimitColor = (Button)findViewById(R.id.btnEditLimitColor);
		
		// The limit color takes slot 4, the slot after the four traces, to match the tag set on
		// its edit button.
		mTvLimitColor.setBackgroundColor(SWRChart.limitColor);
		editedColors[4] = SWRChart.limitColor;
		
		mBtnEditLimitColor.setTag(4);
		mBtnEditLimitColor.setOnClickListener(onEditClickListener);
		
		((EditText)findViewById(R.id.etFontSize)).setText(String.valueOf(SWRChart.fontSize));
		((EditText)findViewById(R.id.etLineWidth)).setText(String.valueOf(SWRChart.lineWidth));
		((CheckBox)findViewById(R.id.cbFullScreen)).setChecked(SWRChart.fullScreen);
		((CheckBox)findViewById(R.id.cbgps)).setChecked(SiteHawkApplication.getInstance().isbGps() );
		
		// Language 0 and language 2 check their own buttons. Any other stored value, including one
		// out of range, checks the language 1 button.
		if(SWRChart.language == 0)
			((RadioButton)findViewById(R.id.radioLanguage0)).setChecked(true);
		else if(SWRChart.language == 2){
			((RadioButton)findViewById(R.id.radioLanguage2)).setChecked(true);
		}
		else
			((RadioButton)findViewById(R.id.radioLanguage1)).setChecked(true);
		
		mBtnCancel = (Button)findViewById(R.id.btnSysCancel);
		mBtnOk = (Button)findViewById(R.id.btnSysOk);
		
		// When the app's GPS flag is off, the box stays unchecked and hidden, so Ok stores false
		// into SWRChart.gps.
		if(!SiteHawkApplication.getInstance().isbGps() ){
			 ((CheckBox)findViewById(R.id.cbgps)).setVisibility(View.GONE);
		}
		
		mBar = (SeekBar)findViewById(R.id.volumeSeek);
		mBar.setOnSeekBarChangeListener(this);//设置监听事件
		
		// The bar runs from 0 to the music stream's maximum and starts at its current level. The
		// listener is already set by then, so this initial setProgress also reaches
		// onProgressChanged.
		am = (AudioManager)m_context.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获取系统最大音量
		int cur = am.getStreamVolume(AudioManager.STREAM_MUSIC);//获取当前值
		mBar.setMax(max);//设置SeekBar的最大值
		mBar.setProgress(cur);//设置seekBar当前值
		
	}

	private void initEvent() {
		mBtnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mBtnOk.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only here are the edited colors copied into the chart. Cancel simply dismisses,
				// which discards them.
				for(int i = 0; i < 4; i++){
					SWRChart.traces[i].color = editedColors[i];
				}
				SWRChart.limitColor = editedColors[4];
					    
				// An empty or unreadable field keeps its value.
				try {
					SWRChart.fontSize = Integer.valueOf(((EditText)findViewById(R.id.etFontSize)).getText().toString());
				} catch (NumberFormatException e) {
				}
				try {
					SWRChart.lineWidth = Integer.valueOf(((EditText)findViewById(R.id.etLineWidth)).getText().toString());
				} catch (NumberFormatException e) {
				}
				// Both values are clamped after parsing, and this also covers a value kept after
				// bad input. For example, font size 25 becomes 18, and line width 0 becomes 1.
				if(SWRChart.lineWidth < 1) SWRChart.lineWidth = 1;
				else if(SWRChart.lineWidth > 4) SWRChart.lineWidth = 4;
				
				if(SWRChart.fontSize < 10) SWRChart.fontSize = 10;
				else if(SWRChart.fontSize > 18) SWRChart.fontSize = 18;
				
				// These fields must be set before RefreshChartUI and the full-screen switch below,
				// which are called after them.
				SWRChart.fullScreen = ((CheckBox)findViewById(R.id.cbFullScreen)).isChecked();
				SWRChart.gps = ((CheckBox)findViewById(R.id.cbgps)).isChecked();
				((MainActivity)m_context).RefreshChartUI();
				((MainActivity)m_context).ShowTraces();
				if(SWRChart.fullScreen)
					((MainActivity)m_context).setFullScreen();
				else
					((MainActivity)m_context).quitFullScreen();
				// If no language button is checked, SWRChart.language keeps its old value.
				if(((RadioButton)findViewById(R.id.radioLanguage0)).isChecked()){
					
					SWRChart.language = 0;
				}
				else if(((RadioButton)findViewById(R.id.radioLanguage1)).isChecked()){

					SWRChart.language = 1;
				}
				else if(((RadioButton)findViewById(R.id.radioLanguage2)).isChecked()){

					SWRChart.language = 2;
				}
				// Runs after every SWRChart field above has been assigned, and before the language
				// is applied.
				SWRChart.SaveSystemSettings();

				((MainActivity)m_context).setLanguage(SWRChart.language);
				dismiss();
			}
		});
	}
	/**
	 * Each move sets the music volume right away, playing a sound. The third argument, which marks
	 * a change made by the user, is ignored, so changes made in code also take effect.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
		am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);//设置音量

	}
	/**
	 * Left empty: the volume changes as the bar moves, so nothing needs to happen when dragging
	 * starts or stops.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
