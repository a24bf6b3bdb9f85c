/*
 * Keeps the analyser's chart state in static fields shared by every instance: scan, DTF and
 * calibration settings, four live and four memory traces, and display preferences. The constructor
 * allocates the per-point buffers, creates the traces, loads preferences and builds the chart
 * view, in that order. Display preferences go to SharedPreferences, while SaveFile/LoadFile and
 * the track methods read and write binary NArchive streams whose field order must match exactly.
 * refreshChart builds an eight-series line chart whose x axis is the scan-point index, each index
 * also mapped to a frequency.
 */
package com.calnolor.sitehawk.chart;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;

import com.calnolor.sitehawk.MainActivity;
import com.calnolor.sitehawk.archive.NArchive;
import com.calnolor.sitehawk.base.Calibration;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.DataControl;
import com.calnolor.sitehawk.base.SWRFile;
import com.calnolor.sitehawk.base.ScanParams;
import com.calnolor.sitehawk.base.Trace;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SWRChart extends SWRAbstractChart {

  /**
   * Each live trace is paired with one memory trace, so the chart always has MAX_TRACES * 2 = 8
   * series.
   */
  public static final int MAX_TRACES = 4;
  public static final int MAX_SCAN_POINTS = 3201;

  public enum MeasureUnit {
    VSWR, ReturnLoss, CableLoss
  }

  /**
   * Static and set only by the constructor, so the static SaveSystemSettings needs an instance to
   * have been built first; several methods cast it to MainActivity.
   */
  static Context m_context;

  public static ScanParams scanparams;
  public static DTF dtfparams;
  public static Calibration calibration;

  public static DataControl datactrl;
  public static int trace_count = 1;
  public static int traceSelected = 0;
  public static boolean calibration_done = false;
  public static int limitColor = Color.RED;
  public static int fontSize = 12;

  public static boolean fullScreen = true;
  public static boolean gps = false;
  public static int devid = 0;
  public static int language = 1;
  public static int lineWidth = 3;

  public static boolean saveInverseImage = false;
  public static boolean siteName = false;
  public static String mSiteName = "NULL";

  // measured data
  public double[] measData = null;

  // data shown in the chart view
  public double[] traceData = null;

  // measured frequencies
  public double[] measFreqs = null;
  public long scanTime = 0;

  public static Trace[] traces;
  public static Trace[] mem_traces;

  public static SWRFile swrFile;

  /**
   * InitTraces must run before LoadSystemSettings, which writes stored colours into the trace
   * objects, and both must finish before refreshChart reads traces and scanparams.
   */
  public SWRChart(Context context, boolean drawFlag) {
    super();

    m_context = context;

    trace_count = 1;
    // Two doubles are kept per scan point, so these buffers are twice MAX_SCAN_POINTS long.
    measData = new double[MAX_SCAN_POINTS * 2];
    traceData = new double[MAX_SCAN_POINTS * 2];
    measFreqs = new double[MAX_SCAN_POINTS];

    scanparams = new ScanParams(context);
    dtfparams = new DTF(context);
    datactrl = new DataControl();
    calibration = new Calibration();
    swrFile = new SWRFile();

    InitTraces();
    LoadSystemSettings();

    chartView = refreshChart();
  }

  public String getSiteName() {
    return mSiteName;
  }

  /**
   * Writes the static field, so the new name is seen by every SWRChart instance.
   */
  public void setSiteName(String mSiteName) {
    SWRChart.mSiteName = mSiteName;

  }

  GraphicalView chartView = null;

  public GraphicalView GetChartView() {
    return chartView;
  }

  /**
   * Live traces get bright colours and memory traces darker shades of the same hues; only the
   * first live trace starts visible.
   */
  void InitTraces() {

    traces = new Trace[MAX_TRACES];
    mem_traces = new Trace[MAX_TRACES];

    int[] dcolors = new int[] { Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GREEN, };

    int[] mem_dcolors = new int[] { Color.argb(255, 0x88, 0x88, 0x00), Color.argb(255, 0x00, 0xAA, 0xAA),
        Color.argb(255, 0xAA, 0x00, 0xAA), Color.argb(255, 0x00, 0xAA, 0x00), };

    for (int i = 0; i < MAX_TRACES; i++) {
      traces[i] = new Trace(m_context, dcolors[i]);
      mem_traces[i] = new Trace(m_context, mem_dcolors[i]);
    }

    traces[0].visible = true;
  }

  /**
   * Memory trace keys use the loop index rather than the memory-array index, e.g. i = 5 stores
   * mem_traces[1] under "mem_trace5_color"; LoadSystemSettings uses the same scheme, so the two
   * must change together.
   */
  public static void SaveSystemSettings() {
    SharedPreferences sp = m_context.getSharedPreferences("SWRCHART", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putInt("fontsize", fontSize);
    editor.putInt("limitcolor", limitColor);
    editor.putBoolean("fullscreen", fullScreen);
    editor.putBoolean("gps", gps);
    editor.putInt("language", language);
    editor.putInt("linewidth", lineWidth);

    for (int i = 0; i < MAX_TRACES * 2; i++) {
      if (i < MAX_TRACES)
        editor.putInt("trace" + i + "_color", traces[i].color);
      else
        editor.putInt("mem_trace" + i + "_color", mem_traces[i - MAX_TRACES].color);

    }

    editor.putInt("trace_selected", traceSelected);
    editor.putBoolean("saveInverseImage", saveInverseImage);
    editor.putBoolean("siteName", siteName);
    editor.putString("site_name", mSiteName);

    // commit writes synchronously, so the preferences are on disk when this returns.
    editor.commit();
  }

  /**
   * Most reads fall back to the field's current value, but the inverse-image flag, site-name flag
   * and site name fall back to fixed defaults.
   */
  void LoadSystemSettings() {
    SharedPreferences sp = m_context.getSharedPreferences("SWRCHART", Context.MODE_PRIVATE);
    fontSize = sp.getInt("fontsize", fontSize);
    limitColor = sp.getInt("limitcolor", limitColor);
    fullScreen = sp.getBoolean("fullscreen", fullScreen);
    gps = sp.getBoolean("gps", gps);
    lineWidth = sp.getInt("linewidth", lineWidth);

    for (int i = 0; i < MAX_TRACES * 2; i++) {
      if (i < MAX_TRACES)
        traces[i].color = sp.getInt("trace" + i + "_color", traces[i].color);
      else
        mem_traces[i - MAX_TRACES].color = sp.getInt("mem_trace" + i + "_color", mem_traces[i - MAX_TRACES].color);
    }

    saveInverseImage = sp.getBoolean("saveInverseImage", false);
    siteName = sp.getBoolean("siteName", false);
    mSiteName = sp.getString("site_name", "NULL");
    // The stored full-screen choice is applied to the activity at once, which requires m_context
    // to be a MainActivity.
    if (fullScreen)
      ((MainActivity) m_context).setFullScreen();
    else
      ((MainActivity) m_context).quitFullScreen();
  }

  public void SaveFile(NArchive na, boolean include_calibration) {
    // Bumping a zero version to 1 means the hundreds digit of the first int is never zero in files
    // written here.
    if (MainActivity.iFileVer == 0)
      MainActivity.iFileVer++;

    // the file version is stored in the hundreds of the font size value
    na.writeInt(fontSize + MainActivity.iFileVer * 100);
    na.writeInt(limitColor);
    na.writeBoolean(fullScreen);
    na.writeBoolean(gps);
    na.writeInt(language);
    na.writeInt(lineWidth);

    // Each settings object writes its own block; LoadFile reads them in this same order.
    scanparams.SaveFile(na);
    dtfparams.SaveFile(na);
    datactrl.SaveFile(na);

    na.writeInt(trace_count);
    na.writeInt(traceSelected);

    // Live and memory traces are interleaved per index, and both loaders read them in that order.
    for (int i = 0; i < MAX_TRACES; i++) {
      traces[i].SaveFile(na);
      mem_traces[i].SaveFile(na);
    }
    // The flag comes first so a reader knows whether a calibration block follows.
    na.writeBoolean(include_calibration);
    if (include_calibration)
      calibration.SaveFile(na);
    SaveSystemSettings();
  }

  /**
   * Copies each measured pair into trackData and writes it, holding the monitor of
   * MainActivity.chart.traceData so it excludes other code that locks that array; the archive is
   * closed afterwards.
   */
  public void SaveTrack(NArchive na) {

    synchronized (MainActivity.chart.traceData) {
      for (int i = 0; i < scanparams.scan_point; i++) {

        swrFile.trackData[i * 2] = swrFile.measData[i * 2];
        swrFile.trackData[i * 2 + 1] = swrFile.measData[i * 2 + 1];

        na.writeDouble(swrFile.trackData[i * 2]);
        na.writeDouble(swrFile.trackData[i * 2 + 1]);

      }
    }
    na.close();
  }

  /**
   * Reads exactly scanparams.scan_point pairs, so the current scan settings must match the point
   * count the file was written with; the first trace_count live and memory traces are then made
   * visible.
   */
  public void LoadTrack(NArchive na) {
    for (int i = 0; i < scanparams.scan_point; i++) {
      swrFile.trackData[i * 2] = na.readDouble();
      swrFile.trackData[i * 2 + 1] = na.readDouble();
    }

    for (int i = 0; i < trace_count; i++) {
      traces[i].visible = true;
      mem_traces[i].visible = true;
    }

    na.close();
  }

  /**
   * Reads the same layout as LoadTrack and makes the same traces visible before closing the
   * archive.
   */
  public void LoadTrack_Air(NArchive na) {
    for (int i = 0; i < scanparams.scan_point; i++) {
      swrFile.trackData[i * 2] = na.readDouble();
      swrFile.trackData[i * 2 + 1] = na.readDouble();
    }

    for (int i = 0; i < trace_count; i++) {
      traces[i].visible = true;
      mem_traces[i].visible = true;
    }

    na.close();
  }

  /**
   * Mirrors SaveFile field for field; it does not close the archive, and the loaded fullScreen
   * value is not applied to the activity here.
   */
  public void LoadFile(NArchive na) {
    fontSize = na.readInt();
    MainActivity.iFileVer = fontSize / 100;
    fontSize = fontSize % 100;

    limitColor = na.readInt();
    fullScreen = na.readBoolean();
    gps = na.readBoolean();
    // the stored language is skipped
    na.readInt();
    lineWidth = na.readInt();

    scanparams.LoadFile(na);
    dtfparams.LoadFile(na);
    datactrl.LoadFile(na);

    trace_count = na.readInt();

    traceSelected = na.readInt();

    for (int i = 0; i < MAX_TRACES; i++) {
      traces[i].LoadFile(na, false);
      mem_traces[i].LoadFile(na, false);
    }

    // The calibration block is present only when SaveFile was told to include it.
    boolean has_calibration = na.readBoolean();

    if (has_calibration)
      calibration.LoadFile(na, false);

  }

  /**
   * Reads the same layout as LoadFile, but the trace count and selection are stored doubled; a
   * stored count of 4 becomes 2 and a stored selection of 3 becomes 1 through integer division.
   */
  public void LoadFile_Air(NArchive na) {
    fontSize = na.readInt();

    MainActivity.iFileVer = fontSize / 100;
    fontSize = fontSize % 100;

    limitColor = na.readInt();
    fullScreen = na.readBoolean();
    gps = na.readBoolean();
    // the stored language is skipped
    na.readInt();
    lineWidth = na.readInt();

    scanparams.LoadFile(na);
    dtfparams.LoadFile(na);
    datactrl.LoadFile(na);

    trace_count = na.readInt();
    trace_count /= 2;

    traceSelected = na.readInt() / 2;

    // k steps 0, 2, 4, 6 while i runs 0 to 3, so four live/memory pairs are read, each with the
    // Air flag set.
    for (int k = 0, i = 0; k < 8; k += 2, i++) {
      traces[i].LoadFile(na, true);
      mem_traces[i].LoadFile(na, true);
    }
    boolean has_calibration = na.readBoolean();

    if (has_calibration)
      calibration.LoadFile(na, true);

  }

  /**
   * Fills all eight slots, live traces first and memory traces after, taking each title from
   * Trace.titles by the trace's style; as a side effect every trace is marked visible.
   */
  int GetChartInfo(String[] titles, int[] colors, PointStyle[] styles) {
    for (int i = 0; i < MAX_TRACES * 2; i++) {

      if (i < MAX_TRACES) {
        traces[i].visible = true;
        titles[i] = Trace.titles[traces[i].style.ordinal()];
        colors[i] = traces[i].color;

      }

      else

      {
        mem_traces[i - MAX_TRACES].visible = true;
        titles[i] = Trace.titles[mem_traces[i - MAX_TRACES].style.ordinal()];
        colors[i] = mem_traces[i - MAX_TRACES].color;
      }

      styles[i] = PointStyle.POINT;
    }
    return trace_count;

  }

  public GraphicalView refreshChart() {
    String[] titles = new String[MAX_TRACES * 2];
    int[] colors = new int[MAX_TRACES * 2];
    PointStyle[] styles = new PointStyle[MAX_TRACES * 2];
    GetChartInfo(titles, colors, styles);

    // Every series starts with x values 0 to scan_point - 1 and y values of zero.
    List<double[]> x = new ArrayList<double[]>();
    List<double[]> values = new ArrayList<double[]>();

    for (int i = 0; i < MAX_TRACES * 2; i++) {
      double[] x_series = new double[scanparams.scan_point];
      for (int j = 0; j < scanparams.scan_point; j++) {
        x_series[j] = j;
      }
      x.add(x_series);
      values.add(new double[scanparams.scan_point]);
    }

    Log.d("colors", colors.toString());
    XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);

    for (int i = 0; i < MAX_TRACES * 2; i++) {
      ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(false);
      if (i < MAX_TRACES) {
        ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setLimit(traces[i].limit);
        ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setMarkers(traces[i].markers);
        ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setScale(traces[i].scale);
        // The axis range is indexed by the selected trace's style rather than this series' own
        // style, so all live series are scaled in the selected trace's unit; traceSelected must be
        // below MAX_TRACES.
        renderer.setYAxisMin(traces[i].scale.min[traces[traceSelected].style.ordinal()], i);
        renderer.setYAxisMax(traces[i].scale.max[traces[traceSelected].style.ordinal()], i);
        renderer.setScale(traces[i].scale.scale[traces[traceSelected].style.ordinal()], i);

      }

      else

      {
        ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setLimit(mem_traces[i - MAX_TRACES].limit);
        ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setMarkers(mem_traces[i - MAX_TRACES].markers);
        ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setScale(mem_traces[i - MAX_TRACES].scale);
        renderer.setYAxisMin(mem_traces[i - MAX_TRACES].scale.min[mem_traces[traceSelected].style.ordinal()], i);
        renderer.setYAxisMax(mem_traces[i - MAX_TRACES].scale.max[mem_traces[traceSelected].style.ordinal()], i);
        renderer.setScale(mem_traces[i - MAX_TRACES].scale.scale[mem_traces[traceSelected].style.ordinal()], i);
      }

      // Every series spans the full scan, from index 0 to the last point.
      renderer.setXAxisMin(0, i);
      renderer.setXAxisMax(scanparams.scan_point - 1, i);
    }
    setChartSettings(renderer, "", "", "", 0.0, scanparams.scan_point - 1, -50,
        50, Color.LTGRAY, Color.LTGRAY);
    // Zoom and pan are allowed only along the y axis; the x axis stays fixed to the scan points.
    renderer.setZoomEnabled(false, true);
    renderer.setPanEnabled(false, true);
    renderer.setSelected(traceSelected);
    renderer.setXLabels(8);
    renderer.setShowGrid(true);
    renderer.setGridColor(Color.GRAY);
    renderer.setXLabelsAlign(Paint.Align.RIGHT);
    renderer.setYLabelsAlign(Paint.Align.LEFT);
    renderer.setAxisTitleTextSize(25);
    DisplayMetrics dm = m_context.getResources().getDisplayMetrics();
    // fontSize is in scaled pixels, e.g. 12 at a scaledDensity of 2.0 gives 24-pixel labels.
    renderer.setLabelsTextSize(fontSize * dm.scaledDensity);
    renderer.setMargins(new int[] { 2, 10, 2, 10 });
    renderer.setZoomButtonsVisible(false);
    renderer.setExternalZoomEnabled(true);
    renderer.setShowLegend(false);
    renderer.setMainHandler(((MainActivity) m_context).mHandler);
    renderer.setScanparams(scanparams);
    renderer.setDtfParams(dtfparams);

    chartView = ChartFactory.getLineChartView(m_context, buildDataset(titles, x, values), renderer);
    // The renderer is given the view only after the view exists, since the view is built from the
    // renderer.
    renderer.setGraphicalView(chartView);

    XYSeries[] series =
        GetChartView().GetXYChartDataset().getSeries();
    // With a start of 100, a stop of 200 and 101 points the step is 1.0, so index k maps to
    // frequency 100 + k; with a single point the double division by zero yields Infinity or NaN
    // rather than an exception.
    double freqStep = (scanparams.stop_freq - scanparams.start_freq);
    freqStep = freqStep / (scanparams.scan_point - 1);

    // Each series gets every index paired with 0.0 and its computed frequency.
    for (int i = 0; i < series.length; i++) {
      for (int k = 0; k < scanparams.scan_point; k++)
        series[i].addShareX(k, 0.0, scanparams.start_freq + k * freqStep);
    }

    return chartView;
  }

  /**
   * These IChart members return null; the chart is reached through GetChartView instead of an
   * intent.
   */
  @Override
  public String getName ( ) { 
  	return null;
  }
  
  
  @Override
  public String getDesc ( ) { 
  	return null;
  }
  
  @Override
  public Intent execute ( Context context ) { 
  	return null;
  }

}
