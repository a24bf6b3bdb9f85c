package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.sitehawk.archive.NArchive;
import com.calnolor.sitehawk.base.Calcomplex;
import com.calnolor.sitehawk.base.SWRFile;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.base.UsbHost;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.tool.LogUtil;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends Activity {
	
	private static SiteHawkApplication app;

	public Activity act = this;
	private Context mContext = null;
	// The path is read once, when the class is loaded.
	public static final String sdcardPath = Environment.getExternalStorageDirectory().getPath();

	/***The message Handler*/
	public Handler mHandler;
	public static UsbHost usbhost = null;

	/* This variable use to recoder file status */
	public static boolean showMemTrace = false;
	
	private ActionBar mActionBar;
	
	private TextView tvCalStatus;
	public GraphicalView mChartView;
	public static SWRChart chart;
	private Location mLocation;
	double[] da;

	public static boolean threadpauseFlg = true;	
	public static boolean bSpectrum = false;	

	/**
	 * Save State File.
	 * 
	 * @param name
	 *            The file name.
	 */
	public void SaveStateFile(String name, boolean caldata) {
		NArchive na = NArchive.createFile(name, false);
		na.open();
		chart.SaveFile(na, caldata);
		chart.SaveTrack(na);
		na.close();
	}

	/**
	 * Load State File.
	 * 
	 * @param name
	 *            The file name.
	 */
	public void LoadStateFile(String name) {
		NArchive na = NArchive.createFile(name, true);
		na.open();
		// threadpauseFlg is false for the duration of the load and is set back to true at the end
		// of the method.
		threadpauseFlg = false;
		chart.LoadFile(na);
		chart.LoadTrack(na);
		na.close();
		// The first trace's style decides spectrum mode. The time_step value in each branch
		// depends on which product id the application reports.
		if (chart.traces[0].style == Trace.TraceStyle.SPECTRUM) {
			bSpectrum = true;
		    if (app.getPid() == 0x12 || app.getPid() == 0x1212 || app.getPid() == 0x7823) {
		    	chart.scanparams.time_step = 0x01;
		    } else {
		    	chart.scanparams.time_step = 0x20;
		    }
		} else {
			bSpectrum = false;
		    if (app.getPid() == 0x12 || app.getPid() == 0x1212 || app.getPid() == 0x7823) {
		    	chart.scanparams.time_step = 0;
		    } else {
		    	chart.scanparams.time_step = 0x10;
		    }
		}
		// A user-chosen load sets showMemTrace to true, while LoadDefaultFile sets it to false.
		showMemTrace = true;
		// The calibration label appears only for names ending in ".cst" or ".CST" when correction
		// is on. A mixed-case suffix such as ".Cst" does not match.
		if ((name.endsWith(".cst") || name.endsWith(".CST")) && chart.datactrl.bCalCorrect) {
			// Cal file exist. Change the status
			TextView tvCalStatus  = (TextView) findViewById(R.id.tvCalibrationStatus);
			tvCalStatus.setVisibility(View.VISIBLE);
		} else {
			TextView tvCalStatus  = (TextView) findViewById(R.id.tvCalibrationStatus);
			tvCalStatus.setVisibility(View.GONE);
			// Any other file leaves calibration enabled but switches correction off.
			chart.datactrl.bCalUse = true;
			chart.datactrl.bCalCorrect = false;
		}
		if (chart.datactrl.bDataMath) {
			TextView tvDataMemStatus = (TextView) findViewById(R.id.tvDataMemStatus);
		    tvDataMemStatus.setText(act.getString(R.string.MainActivity_STR_200).toString());
		}
		// The navigation index uses integer division: trace counts 1, 2, 3 and 4 select items 0,
		// 1, 1 and 2.
		getActionBar().setSelectedNavigationItem((chart.trace_count / 2));
		
		RefreshFullScreen();
		RefreshExternalUI();
		ShowTraces();
		SetSelectedTrace(chart.traceSelected);
		ShowMarkers(chart.traceSelected);
		
		RefreshDTFParams();
		
		if (usbhost.isConnected) {
			setDeviceStatus(true);
		}
		
		// The x axis spans point indices from 0 to GetPoints()-1. For example, 501 points give an
		// axis from 0 to 500.
		chart.GetCharView().GetRenderer().setXAxisMin(0);
		chart.GetCharView().GetRenderer().setXAxisMax(GetPoints() - 1);
		chart.GetCharView().ResetXPoints(GetPoints());
		RefreshChartUI();
		threadpauseFlg = true;
		LinearLayout fileview = (LinearLayout) findViewById(R.id.fileName);
		fileview.setVisibility(View.VISIBLE);
		fileview.removeAllViews();
		LinearLayout view = (LinearLayout) LinearLayout.inflate(act,
				R.layout.callback_file_item, null);
		String strPath = name;
		((TextView) view.getChildAt(1)).setText(strPath.replace(sdcardPath,
				"Internal storage"));
		fileview.addView(view);
		((TextView) view.getChildAt(0)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mHandler.sendEmptyMessage(12);
					}
				});
	}
	// Initial state load; an archive that cannot be opened is skipped.
	public void LoadDefaultFile(String name) {
		NArchive na = NArchive.createFile(name, true);
		try {
		    // A false return from open() ends the load. An exception from open() is ignored, and
		    // loading goes on with the archive as it is.
		    if (!na.open())	return;
		}
		catch (Exception e) {
		}
		threadpauseFlg = false;
		chart.LoadFile(na);
		chart.LoadTrack(na);
		na.close();
		if (chart.traces[0].style == Trace.TraceStyle.SPECTRUM) {
			bSpectrum = true;
		    if (app.getPid() == 0x12 || app.getPid() == 0x1212 || app.getPid() == 0x7823) {
		    	chart.scanparams.time_step = 0x01;
		    } else {
		    	chart.scanparams.time_step = 0x20;
		    }
		} else {
			bSpectrum = false;
		    if (app.getPid() == 0x12 || app.getPid() == 0x1212 || app.getPid() == 0x7823) {
		    	chart.scanparams.time_step = 0;
		    } else {
		    	chart.scanparams.time_step = 0x10;
		    }
		}
		showMemTrace = false;
		
		if ((name.endsWith(".cst") || name.endsWith(".CST")) && chart.datactrl.bCalCorrect) {
			// Cal file exist. Change the status
			TextView tvCalStatus  = (TextView) findViewById(R.id.tvCalibrationStatus);
			tvCalStatus.setVisibility(View.VISIBLE);
		} else {
			TextView tvCalStatus  = (TextView) findViewById(R.id.tvCalibrationStatus);
			tvCalStatus.setVisibility(View.GONE);
		}
		
		if (chart.datactrl.bDataMath) {
			TextView tvDataMemStatus = (TextView) findViewById(R.id.tvDataMemStatus);
		    tvDataMemStatus.setText(act.getString(R.string.MainActivity_STR_200).toString());
		    tvDataMemStatus.setVisibility(View.VISIBLE);
		}
		
		// A failure to select the navigation item is ignored, so the UI refresh below still runs.
		try {
			mActionBar.setSelectedNavigationItem((chart.trace_count / 2));
		}
		catch (Exception e) {
		}
		RefreshFullScreen();
		RefreshExternalUI();
		ShowTraces();
		SetSelectedTrace(chart.traceSelected);
		ShowMarkers(chart.traceSelected);

		chart.GetCharView().GetRenderer().setXAxisMin(0);
		chart.GetCharView().GetRenderer().setXAxisMax(GetPoints() - 1);
		chart.GetCharView().ResetXPoints(GetPoints());
		RefreshChartUI();
		threadpauseFlg = true;
	}
	
	/**
	 * Loads a default archive in the Air format.
	 * 
	 * @param name
	 *           Maybe the status file or Cal file.
	 * **/
	public void LoadDefaultFile_Air (String name) {
		NArchive na = NArchive.createFile(name, true);
		try {
		    if (!na.open())	return;
		}
		catch (Exception e) {
		}
		threadpauseFlg = false;
		chart.LoadFile_Air(na);
		chart.LoadTrack_Air(na);
		na.close();
		showMemTrace = false;
		
		if ((name.endsWith(".cst") || name.endsWith(".CST")) && chart.datactrl.bCalCorrect) {
			// Cal file exist. Change the status
			TextView tvCalStatus  = (TextView) findViewById(R.id.tvCalibrationStatus);
			tvCalStatus.setVisibility(View.VISIBLE);
		} else {
			TextView tvCalStatus  = (TextView) findViewById(R.id.tvCalibrationStatus);
			tvCalStatus.setVisibility(View.GONE);
		}
		
		if (chart.datactrl.bDataMath) {
			TextView tvDataMemStatus = (TextView) findViewById(R.id.tvDataMemStatus);
		    tvDataMemStatus.setText(act.getString(R.string.MainActivity_STR_200).toString());
		    tvDataMemStatus.setVisibility(View.VISIBLE);
		}
		
		try {
			mActionBar.setSelectedNavigationItem((chart.trace_count / 2));
		}
		catch (Exception e) {
		}
		RefreshFullScreen();
		RefreshExternalUI();
		ShowTraces();
		SetSelectedTrace(chart.traceSelected);
		ShowMarkers(chart.traceSelected);

		chart.GetCharView().GetRenderer().setXAxisMin(0);
		chart.GetCharView().GetRenderer().setXAxisMax(GetPoints() - 1);
		chart.GetCharView().ResetXPoints(GetPoints());
		RefreshChartUI();
		threadpauseFlg = true;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
        LogUtil.d("sitehawk", "save file cvs");
	}
	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.i("sitehawk", "onpause -----");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.i("sitehawk", "onstop -----");
	}
	/**
	 * Save Csv File.
	 * 
	 * @param name
	 *            The file name.
	 */
	public void SaveCsv(String name) {
		NArchive na;
		
		na = NArchive.createFile(name, false);
		na.open();

		Date date = new Date();
		SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss");
		String datatime = datetimeFormat.format(date);
		String model = getResources().getString(R.string.app_name);
		String strEsn = app.getStrEsn();
		// The first CSV line holds the time, the app name and the ESN, separated by commas.
		na.writeStringD(datatime + "," + model + "," + strEsn + "\n");
		// Holding the measData lock for the whole export means other code that synchronizes on the
		// same array cannot change it while rows are being written.
		synchronized (chart.swrFile.measData) {
			XYSeries[] series = mChartView.GetXYChartDataset().getSeries();
			// series[i] is indexed by trace index, so the chart dataset must hold one series per
			// trace, in the same order as chart.traces.
			for (int i = 0; i < chart.trace_count; i++) {
				if (chart.traces[i].style == Trace.TraceStyle.SWR
						|| chart.traces[i].style == Trace.TraceStyle.RETURN_LOSS
						|| chart.traces[i].style == Trace.TraceStyle.CABLE_LOSS) {
					for (int t = 0; t < GetPoints(); t++) {
						// measFreqs is multiplied by 1e6 before writing, so a stored 850.0 is
						// written as 8.5e8.
						na.writeStringD(String.format("%14e,  %14e%n", chart.swrFile.measFreqs[t] * 1e6,
										series[i].getY(t)));
					}
				} else if (chart.traces[i].style == Trace.TraceStyle.IMPEDANCE) {
					na.writeStringD("! Frequency\t\tS11: Impedance                    \n");
					na.writeStringD("# Hz S \u03a9 \u00b0 50\n");
                    // This lock is already held by the outer block. Java monitors are reentrant,
                    // so taking it again here does not block.
                    synchronized (chart.swrFile.measData) {
                        double[] da = new double[2];
                        for (int t = 0; t < GetPoints(); t++) {
                            // Point t occupies measData[2t] and measData[2t+1]. For example, point
                            // 3 reads indices 6 and 7. The RI export in SaveS1p writes this pair
                            // as Re/Im.
                            da[0] = chart.swrFile.measData[t * 2];
                            da[1] = chart.swrFile.measData[t * 2 + 1];
                            Calcomplex s = new Calcomplex(da[0], da[1]);
                            double real = GetSmithR(s);
                            double imagine = GetSmithX(s);
                            double v = getPhase(real, imagine);
                            na.writeStringD(String.format("%14e\t%14e\t%14e%n",
                                    ((chart.swrFile.measFreqs[t] * 1e6 * 0.95) + 100),
                                    GetSmith(s), v));
                        }
                    }
				} 
			    else if(chart.traces[i].style == Trace.TraceStyle.DTF_SWR || 
			    		chart.traces[i].style == Trace.TraceStyle.DTF_RETURN_LOSS) {
			    	 
				    double dtfStart = chart.dtfparams.unitset[1].start;
				    double dtfStop = chart.dtfparams.unitset[1].stop;
				    // Rows run from dtfStart in equal steps. With start 0, stop 100 and 500
				    // points, the step is 0.2 and the last row is at 99.8.
				    double dtfStep = (dtfStop - dtfStart) / GetPoints();
				    
			    	for (int t = 0; t < GetPoints(); t++) {
						na.writeStringD(String.format("%14e,  %14e%n", (t * dtfStep + dtfStart),
                                series[i].getY(t)));
					}
			    }
			}
		}

		na.close();
	}

	/**
	 * Save S1P File.
	 * 
	 * @param name
	 *            The file name.
	 */
	public void SaveS1p(String name) {
		NArchive na = NArchive.createFile(name, false);
		na.open();
		String str = getVersionName(mContext);
		String strEsn = app.getStrEsn();
		String strLabel = app.getStrLabel();
		na.writeStringD("! BIRD,  " + strLabel + ", " + strEsn + ", " + str + "\n");
		SimpleDateFormat d = new SimpleDateFormat("yyyy/M/d HH:mm:ss");
		na.writeStringD("! Date: " + d.format(new Date()) + "\n");
		String strLongitude;
		String strLatitude;
		// When chart.gps is set, mLocation must be non-null. Otherwise zero coordinates are
		// written.
		if (chart.gps) {
			strLongitude = "Location:" + String.format("%.7f", mLocation.getLongitude());
			strLatitude = String.format("%.7f", mLocation.getLatitude());
		} else {
			strLongitude = "Location:0.0000000";
			strLatitude = "0.0000000";
		}
		na.writeStringD("! " + strLongitude + "," + strLatitude + "\n");
		if (chart.datactrl.bCalCorrect) {
			na.writeStringD("! " + "Data: Format [Calibration ON]\n");
		} else {
			na.writeStringD("! " + "Data: Format [Calibration OFF]\n");
		}
		// Only these four s1pType values write data rows. Any other value leaves a file containing
		// only the header lines.
		if (chart.swrFile.s1pType == SWRFile.S1pType.S1P_REAL_IMG) {
			na.writeStringD("! Frequency\t\tS11: Re/Im                     \n");
			na.writeStringD("# Hz S RI R 50\n");
			synchronized (chart.swrFile.measData) {
				for (int i = 0; i < GetPoints(); i++) {
					na.writeStringD(String.format("%14e\t%14e\t%14e%n", chart.swrFile.measFreqs[i] * 1e6,
							chart.swrFile.measData[i * 2], chart.swrFile.measData[i * 2 + 1]));
				}
			}
		} else if (chart.swrFile.s1pType == SWRFile.S1pType.S1P_AMPLITUDE_ANGLE) {
			na.writeStringD("! Frequency\t\tS11: Mag/Ang                   \n");
			na.writeStringD("# Hz S MA R 50\n");
			synchronized (chart.swrFile.measData) {
				double[] da = new double[2];
				for (int i = 0; i < GetPoints(); i++) {
					da[0] = chart.swrFile.measData[i * 2];
					da[1] = chart.swrFile.measData[i * 2 + 1];
					na.writeStringD(String.format("%14e\t%14e\t%14e%n", chart.swrFile.measFreqs[i] * 1e6, TGetMagnLinearL(da),
									TGetPhaseDegrees(da)));
				}
			}
		} else if (chart.swrFile.s1pType == SWRFile.S1pType.S1P_DB_ANGLE) {
			na.writeStringD("! Frequency\t\tS11: dB/Ang                    \n");
			na.writeStringD("# Hz S DB R 50\n");
			synchronized (chart.swrFile.measData) {
				double[] da = new double[2];
				for (int i = 0; i < GetPoints(); i++) {
					da[0] = chart.swrFile.measData[i * 2];
					da[1] = chart.swrFile.measData[i * 2 + 1];
					na.writeStringD(String.format("%14e\t%14e\t%14e%n", chart.swrFile.measFreqs[i] * 1e6, 
							TGetMagnRL(da), TGetPhaseDegrees(da)));
				}
			}
		} else if (chart.swrFile.s1pType == SWRFile.S1pType.S1P_IMPEDANCE) {
			na.writeStringD("! Frequency\t\tS11: Impedance                    \n");
			na.writeStringD("# Hz S \u03a9 \u00b0 50\n");
			synchronized (chart.swrFile.measData) {
				double[] da = new double[2];
				for (int i = 0; i < GetPoints(); i++) {
					da[0] = chart.swrFile.measData[i * 2];
					da[1] = chart.swrFile.measData[i * 2 + 1];
					Calcomplex s = new Calcomplex(da[0], da[1]);
					double real = GetSmithR(s);
					double imagine = GetSmithX(s);
					double v = getPhase(real, imagine);
					na.writeStringD(String.format("%14e\t%14e\t%14e%n",
							((chart.swrFile.measFreqs[i] * 1e6 * 0.95) + 100),
							GetSmith(s), v));
				}
			}
		}
		na.close();
	}

	// With a site name enabled, the dialog is shown and no screenshot is taken here. Otherwise the
	// screenshot is taken immediately.
	public void SavePic(String name, int type) {
		if (chart.siteName) {
			EditSiteNameDialog dlg = new EditSiteNameDialog(mContext, name, type);
			dlg.setHandler(mHandler);
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			    @Override
			    public void onDismiss(DialogInterface arg0) {}				 
		    });
		} else {
			ScreenShots(name, type);
		}
	}
	
	public static Bitmap InvertColors (Bitmap bmp) {
		int       width = bmp.getWidth (); 
		int       height = bmp.getHeight (); 		
		int[]     srcColors = new int[width]; 
		int       r = 0, g = 0, b = 0;  
		int       c = 0;  
		Bitmap    bitmap  = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);         
		// loop through all pixels  
		for(int i = 0; i < height; i++)  
		{  
			// The image is processed one row at a time, so the buffer only ever holds width ints.
			bmp.getPixels (srcColors, 0, width, 0, i, width, 1); 
			for(int j = 0; j < srcColors.length; j++)  
			{          
			    // The whole ARGB int is compared, so only an exact opaque DKGRAY maps to white.
			    // Any other colour falls through to the branch below.
			    if (srcColors[j] == Color.DKGRAY) {
			    	srcColors[j] = Color.argb (0xff, 0xff, 0xff, 0xff); 
			    } else {
				    r = Color.red(srcColors[j]);  
				    g = Color.green(srcColors[j]);  
				    b = Color.blue(srcColors[j]);  
				    // Alpha is ignored here. Any pixel with a non-zero red, green or blue channel
				    // becomes opaque black, and pure black becomes opaque white. For example,
				    // (10,0,0) turns black and (0,0,0) turns white.
				    c = r + g + b;  
				    c &= 0xffffff;
				    if (c > 0) c = Color.argb(0xff, 0x00, 0x00, 0x00);
				    else c = Color.argb(0xff, 0xff, 0xff, 0xff);
				    srcColors[j] = c;  
			    }			    
			}  
			bitmap.setPixels (srcColors, 0, width, 0, i, width, 1); 
		} 
		return bitmap;
	}
				
	private Bitmap expandBitmap (Bitmap bmp) {
		int       height;
		int       width;
		Bitmap    bitmap; 
		if (chart.siteName) { 
			String sitename = chart.getSiteName();
		    width = bmp.getWidth ();
		    height = bmp.getHeight ();	
		    // An 80-pixel band is added below the image for the site name. For example, an 800x480
		    // capture becomes 800x560, with a border from (3,480) to (797,557) and the text
		    // baseline at y=525.
		    bitmap = Bitmap.createBitmap (width, height + 80, Bitmap.Config.ARGB_8888);
			int[]     srcColors = new int[width]; 
		    for(int i = height; i < height + 80; i++) { 
			    for(int j = 0; j < srcColors.length; j++) {         
		    		srcColors[j] = Color.argb (0xff, 0, 0, 0);  
			    }
			    bitmap.setPixels (srcColors, 0, width, 0, i, width, 1);
		    }
		    Rect  r = new Rect ();
		    r.left = 3;

		    r.top = height;
		    r.right = width - 3;
		    r.bottom = height + 77;
			Canvas canvas = new Canvas(bitmap);
			Paint p = new Paint();
			Typeface font = Typeface.create("DroidSans", Typeface.BOLD);
			p.setColor(Color.WHITE);
			p.setTypeface(font);
			p.setTextSize(40);
			canvas.drawBitmap(bmp, 0, 0, p);
		    canvas.drawText(sitename, 15, (float) (height + 45), p); 
			// The style switches to STROKE only after the text is drawn, so the text stays filled
			// and the rectangle is drawn as an outline.
			p.setStyle (Paint.Style.STROKE);
			p.setStrokeWidth(3);
			canvas.drawRect(r, p);
		    canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		} else {
			// When no site name is used, the same Bitmap object is returned rather than a new one.
			bitmap = bmp;
		}		
		return bitmap;
	}
}
