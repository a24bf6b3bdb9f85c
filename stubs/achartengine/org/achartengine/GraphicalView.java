// Stands in for the chart library the app imports (org.achartengine), which Maven Central does not
// serve: only the members the app calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;

import com.calnolor.sitehawk.MainActivity;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.Limit;
import com.calnolor.sitehawk.base.Marker;
import com.calnolor.sitehawk.base.Markers;
import com.calnolor.sitehawk.base.Scale;
import com.calnolor.sitehawk.base.ScanParams;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.enumeration.HandlerCmd;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The line chart. Series 0..3 are the live traces of SWRChart, 4..7 their memory traces. Each draw
 * also does the chart's work on the data: auto-scale, marker readouts and the limit result.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mPlot = new RectF();
	// The last result reported, so that a result is reported once and not on every draw.
	private Limit mReported;
	private boolean mReportedPass;

	/**
	 * Takes the dataset and renderer directly and has no touch handling of its own. achartengine's
	 * GraphicalView is built around a chart object, such as the LineChart its factory makes, and
	 * pans or zooms on touch when the renderer allows it.
	 */
	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
	}

	public XYMultipleSeriesRenderer GetRenderer() {
		return mRenderer;
	}

	public XYMultipleSeriesDataset GetXYChartDataset() {
		return mDataset;
	}

	/** Resizes every series to points, with the frequencies of the current scan. */
	public void ResetXPoints(int points) {
		ScanParams sp = mRenderer.getScanparams();
		double step = (sp.stop_freq - sp.start_freq) / (points - 1);
		for (XYSeries s : mDataset.getSeries())
			s.reset(points, sp.start_freq, step);
	}

	private static Trace trace(int i) {
		return i < SWRChart.MAX_TRACES ? SWRChart.traces[i] : SWRChart.mem_traces[i - SWRChart.MAX_TRACES];
	}

	/** Live traces below trace_count, and their memory traces while those are shown. */
	private static boolean isShown(int i) {
		if (i < SWRChart.MAX_TRACES)
			return i < SWRChart.trace_count;
		return MainActivity.showMemTrace && i - SWRChart.MAX_TRACES < SWRChart.trace_count;
	}

	/** The point nearest to a frequency of the scan. */
	private static int indexOf(ScanParams sp, double freq, int count) {
		int k = 0;
		if (sp.stop_freq != sp.start_freq)
			k = (int) Math.round((freq - sp.start_freq) * (sp.scan_point - 1) / (sp.stop_freq - sp.start_freq));
		return Math.max(0, Math.min(count - 1, k));
	}

	/**
	 * No chart title, legend, axis titles or zoom buttons are drawn here; achartengine's chart
	 * view draws these when its renderer enables them.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		XYSeries[] series = mDataset.getSeries();
		int sel = mRenderer.getSelected();
		int[] m = mRenderer.getMargins();
		float ts = mRenderer.getLabelsTextSize();
		mPaint.setTextSize(ts);
		mPlot.set(m[1] + mPaint.measureText("-000.00 "), m[0] + ts / 2, getWidth() - m[3],
				getHeight() - m[2] - ts * 1.5f);

		boolean changed = false;
		for (int i = 0; i < series.length; i++) {
			if (isShown(i) && series[i].getItemCount() > 0)
				changed |= work(series[i], i, i == sel);
		}
		if (trace(sel).style == Trace.TraceStyle.SMITH)
			drawSmithGrid(canvas);
		else
			drawAxes(canvas, sel);
		for (int i = 0; i < series.length; i++) {
			if (isShown(i) && series[i].getItemCount() > 0)
				drawSeries(canvas, series[i], i);
		}
		Handler handler = mRenderer.getMainHandler();
		if (changed && handler != null)
			handler.sendEmptyMessage(HandlerCmd.REFRESH_MARKER_UI);
	}

	/**
	 * Auto-scale, marker readouts and, for the selected series, the limit result. True when a
	 * marker readout changed.
	 */
	private boolean work(XYSeries s, int i, boolean selected) {
		XYSeriesRenderer r = (XYSeriesRenderer) mRenderer.getSeriesRendererAt(i);
		Trace.TraceStyle style = trace(i).style;
		int n = s.getItemCount();
		Scale scale = r.getScale();
		int st = style.ordinal();
		if (scale != null && scale.auto[st]) {
			double lo = s.getY(0), hi = s.getY(0);
			for (int k = 1; k < n; k++) {
				lo = Math.min(lo, s.getY(k));
				hi = Math.max(hi, s.getY(k));
			}
			double pad = hi > lo ? (hi - lo) / 10 : Math.max(Math.abs(hi) / 10, 1);
			scale.min[st] = Math.floor((lo - pad) * 100) / 100;
			scale.max[st] = Math.ceil((hi + pad) * 100) / 100;
			scale.AutoCalcM(st);
			mRenderer.setYAxisMin(scale.min[st], s.getScaleNumber());
			mRenderer.setYAxisMax(scale.max[st], s.getScaleNumber());
			mRenderer.setScale(scale.scale[st], s.getScaleNumber());
			scale.auto[st] = false;
		}

		Limit limit = r.getLimit();
		if (selected && limit != null && limit.visible && limit.result) {
			double line = limitLine(limit, style);
			if (!Double.isNaN(line)) {
				boolean pass = true;
				for (int k = 0; k < n && pass; k++)
					pass = limit.bMax ? s.getY(k) <= line : s.getY(k) >= line;
				if (limit != mReported || pass != mReportedPass)
					limit.setLimitPass(pass);
				mReported = limit;
				mReportedPass = pass;
			}
		}

		boolean changed = false;
		Markers markers = r.getMarkers();
		if (markers == null)
			return false;
		ScanParams sp = mRenderer.getScanparams();
		double[] gamma = i < SWRChart.MAX_TRACES ? SWRChart.swrFile.measData : SWRChart.swrFile.trackData;
		for (int j = 0; j < markers.GetMarkerCount(); j++) {
			Marker mk = markers.GetMarkerAt(j);
			int k = indexOf(sp, mk.freq, n);
			double value;
			if (style == Trace.TraceStyle.SMITH) {
				// y is Re and the second value Im; the app reads value as the frequency in MHz.
				value = mk.freq;
				mk.real = (float) s.getY(k);
				mk.imag = (float) s.getX2(k);
			} else {
				value = s.getY(k);
				mk.real = (float) gamma[2 * k];
				mk.imag = (float) gamma[2 * k + 1];
			}
			changed |= value != mk.value || mk.point != k;
			mk.value = value;
			mk.point = k;
		}
		return changed;
	}

	/** The limit in the trace's unit, as ShowLimitAction shows it; NaN for styles without one. */
	private static double limitLine(Limit limit, Trace.TraceStyle style) {
		double v = limit.bMax ? limit.max : limit.min;
		switch (style) {
		case SWR:
		case DTF_SWR:
			return MainActivity.RLtoSWR(v);
		case RETURN_LOSS:
		case DTF_RETURN_LOSS:
			return v;
		case CABLE_LOSS:
			return MainActivity.TGetCableRL(v);
		default:
			return Double.NaN;
		}
	}

	private float px(double x, int i) {
		double min = mRenderer.getXAxisMin(i), max = mRenderer.getXAxisMax(i);
		return (float) (mPlot.left + (x - min) / (max > min ? max - min : 1) * mPlot.width());
	}

	private float py(double y, int i) {
		double min = mRenderer.getYAxisMin(i), max = mRenderer.getYAxisMax(i);
		return (float) (mPlot.bottom - (y - min) / (max > min ? max - min : 1) * mPlot.height());
	}

	private float radius() {
		return Math.min(mPlot.width(), mPlot.height()) / 2;
	}

	private static String label(double v) {
		return String.valueOf(Math.round(v * 100) / 100.0);
	}

	/** Grid and labels: Y from the selected series' scale, X in MHz or in the DTF unit. */
	private void drawAxes(Canvas canvas, int sel) {
		double min = mRenderer.getYAxisMin(sel), max = mRenderer.getYAxisMax(sel);
		double step = mRenderer.getScale(sel);
		// Y divisions follow the scale's step here, falling back to the trace's divide when the
		// step gives fewer than 1 or more than 50. achartengine instead spaces about getYLabels()
		// rounded labels over the range.
		int div = step > 0 ? (int) Math.round((max - min) / step) : 0;
		if (div < 1 || div > 50)
			div = trace(sel).scale.divide;
		mPaint.setStrokeWidth(1);
		for (int d = 0; d <= div; d++) {
			double y = min + d * (max - min) / div;
			float yy = py(y, sel);
			if (mRenderer.isShowGrid()) {
				mPaint.setColor(mRenderer.getGridColor());
				canvas.drawLine(mPlot.left, yy, mPlot.right, yy, mPaint);
			}
			mPaint.setColor(mRenderer.getLabelsColor());
			mPaint.setTextAlign(mRenderer.getYLabelsAlign());
			float x = mRenderer.getYLabelsAlign() == Paint.Align.LEFT ? mRenderer.getMargins()[1] : mPlot.left - 2;
			canvas.drawText(label(y), x, yy + mPaint.getTextSize() / 3, mPaint);
		}

		// X labels here are scan frequencies, or DTF distances, spread evenly over the plot. In
		// achartengine they are values taken from getXAxisMin and getXAxisMax.
		ScanParams sp = mRenderer.getScanparams();
		double start = sp.start_freq, stop = sp.stop_freq;
		String unit = "";
		Trace.TraceStyle style = trace(sel).style;
		DTF dtf = mRenderer.getDtfParams();
		if (style == Trace.TraceStyle.DTF_SWR || style == Trace.TraceStyle.DTF_RETURN_LOSS) {
			start = dtf.unitset[dtf.unit.ordinal()].start;
			stop = dtf.unitset[dtf.unit.ordinal()].stop;
			unit = DTF.UnitStrs[dtf.unit.ordinal()];
		}
		int labels = Math.max(1, mRenderer.getXLabels());
		mPaint.setTextAlign(mRenderer.getXLabelsAlign());
		for (int k = 0; k <= labels; k++) {
			float xx = mPlot.left + k * mPlot.width() / labels;
			if (mRenderer.isShowGrid()) {
				mPaint.setColor(mRenderer.getGridColor());
				canvas.drawLine(xx, mPlot.top, xx, mPlot.bottom, mPaint);
			}
			mPaint.setColor(mRenderer.getLabelsColor());
			String text = label(start + k * (stop - start) / labels) + (k == labels ? unit : "");
			canvas.drawText(text, xx, mPlot.bottom + mPaint.getTextSize() * 1.2f, mPaint);
		}
		mPaint.setColor(mRenderer.getAxesColor());
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(mPlot, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
	}

	/** The unit circle, the real axis and the circle of resistance 1. */
	private void drawSmithGrid(Canvas canvas) {
		float cx = mPlot.centerX(), cy = mPlot.centerY(), r = radius();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1);
		mPaint.setColor(mRenderer.getGridColor());
		canvas.drawLine(cx - r, cy, cx + r, cy, mPaint);
		canvas.drawCircle(cx + r / 2, cy, r / 2, mPaint);
		mPaint.setColor(mRenderer.getAxesColor());
		canvas.drawCircle(cx, cy, r, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
	}

	/** The line, the limit line and the markers of series i; sets each marker's posX/posY. */
	private void drawSeries(Canvas canvas, XYSeries s, int i) {
		XYSeriesRenderer r = (XYSeriesRenderer) mRenderer.getSeriesRendererAt(i);
		boolean smith = trace(i).style == Trace.TraceStyle.SMITH;
		int sc = s.getScaleNumber();
		float cx = mPlot.centerX(), cy = mPlot.centerY(), rad = radius();
		int n = s.getItemCount();
		Path path = new Path();
		for (int k = 0; k < n; k++) {
			// A Smith point is placed by Re and Im of Γ around the plot centre. In achartengine
			// every line point is placed by the series' X and Y ranges.
			float x = smith ? cx + (float) s.getY(k) * rad : px(s.getX(k), sc);
			float y = smith ? cy - (float) s.getX2(k) * rad : py(s.getY(k), sc);
			if (k == 0)
				path.moveTo(x, y);
			else
				path.lineTo(x, y);
		}
		canvas.save();
		if (!smith)
			canvas.clipRect(mPlot);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(r.getLineWidth());
		mPaint.setColor(r.getColor());
		canvas.drawPath(path, mPaint);

		Limit limit = r.getLimit();
		if (!smith && limit != null && limit.visible) {
			double line = limitLine(limit, trace(i).style);
			if (!Double.isNaN(line)) {
				mPaint.setColor(limit.color);
				mPaint.setStrokeWidth(2);
				canvas.drawLine(mPlot.left, py(line, sc), mPlot.right, py(line, sc), mPaint);
			}
		}
		canvas.restore();

		Markers markers = r.getMarkers();
		mPaint.setStrokeWidth(1);
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int j = 0; markers != null && j < markers.GetMarkerCount(); j++) {
			Marker mk = markers.GetMarkerAt(j);
			int k = (int) mk.point;
			mk.posX = smith ? cx + mk.real * rad : px(s.getX(k), sc);
			mk.posY = smith ? cy - mk.imag * rad : py(s.getY(k), sc);
			Path tri = new Path();
			tri.moveTo(mk.posX, mk.posY);
			tri.lineTo(mk.posX - 8, mk.posY - 14);
			tri.lineTo(mk.posX + 8, mk.posY - 14);
			tri.close();
			boolean on = j == markers.markerSelected;
			mPaint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
			mPaint.setColor(on ? android.graphics.Color.WHITE : r.getColor());
			canvas.drawPath(tri, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawText(String.valueOf(j + 1), mk.posX, mk.posY - 16, mPaint);
		}
		mPaint.setStyle(Paint.Style.FILL);
	}
}
