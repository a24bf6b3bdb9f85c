// Stands in for the chart library the app imports (org.achartengine), which Maven Central does not
// serve: only the members the app calls.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;

import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.ScanParams;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;

/**
 * Settings of the whole chart, with one X and Y range and one division size per scale index.
 */
public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
	/**
	 * Ranges and steps start at 0 here. achartengine marks an axis range that was never set as
	 * unset and fits it to the data when drawing.
	 */
	private final double[] mMinX, mMaxX, mMinY, mMaxY, mScale;
	private int mSelected = 0;
	private int mXLabels = 5;
	private boolean mShowGrid = false;
	private int mGridColor = Color.GRAY;
	private int mAxesColor = Color.LTGRAY;
	private int mLabelsColor = Color.LTGRAY;
	private Paint.Align mXLabelsAlign = Paint.Align.CENTER;
	private Paint.Align mYLabelsAlign = Paint.Align.RIGHT;
	private float mLabelsTextSize = 10;
	private int[] mMargins = new int[] { 20, 30, 10, 20 };
	private Handler mMainHandler;
	private ScanParams mScanparams;
	private DTF mDtfParams;

	public XYMultipleSeriesRenderer(int scaleNumber) {
		mMinX = new double[scaleNumber];
		mMaxX = new double[scaleNumber];
		mMinY = new double[scaleNumber];
		mMaxY = new double[scaleNumber];
		mScale = new double[scaleNumber];
	}

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public double getXAxisMin(int scale) {
		return mMinX[scale];
	}

	public double getXAxisMax(int scale) {
		return mMaxX[scale];
	}

	public double getYAxisMin(int scale) {
		return mMinY[scale];
	}

	public double getYAxisMax(int scale) {
		return mMaxY[scale];
	}

	public double getScale(int scale) {
		return mScale[scale];
	}

	/** Every series shares the X axis, so this sets it for every scale. */
	public void setXAxisMin(double min) {
		// achartengine's one-argument setXAxisMin and setXAxisMax set scale 0 only.
		for (int i = 0; i < mMinX.length; i++)
			mMinX[i] = min;
	}

	/** Every series shares the X axis, so this sets it for every scale. */
	public void setXAxisMax(double max) {
		for (int i = 0; i < mMaxX.length; i++)
			mMaxX[i] = max;
	}

	public void setXAxisMin(double min, int scale) {
		mMinX[scale] = min;
	}

	public void setXAxisMax(double max, int scale) {
		mMaxX[scale] = max;
	}

	public void setYAxisMin(double min) {
		setYAxisMin(min, 0);
	}

	public void setYAxisMax(double max) {
		setYAxisMax(max, 0);
	}

	public void setYAxisMin(double min, int scale) {
		mMinY[scale] = min;
	}

	public void setYAxisMax(double max, int scale) {
		mMaxY[scale] = max;
	}

	/** The size of one Y division of a scale. */
	public void setScale(double value, int scale) {
		mScale[scale] = value;
	}

	/** The chart is drawn as it is: no zoom. */
	public void setZoomEnabled(boolean x, boolean y) {
	}

	/** The chart is drawn as it is: no pan. */
	public void setPanEnabled(boolean x, boolean y) {
	}

	/**
	 * Ignored here; in achartengine, true shows zoom buttons on the chart.
	 */
	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setExternalZoomEnabled(boolean enabled) {
	}

	/** No legend is drawn; the app shows its own. */
	public void setShowLegend(boolean show) {
	}

	/** Axis titles are not drawn (the app passes empty ones). */
	public void setAxisTitleTextSize(float size) {
	}

	/** The series whose scale gives the Y labels, and whose limit result is reported. */
	public int getSelected() {
		return mSelected;
	}

	public void setSelected(int selected) {
		mSelected = selected;
	}

	public int getXLabels() {
		return mXLabels;
	}

	public void setXLabels(int xLabels) {
		mXLabels = xLabels;
	}

	public boolean isShowGrid() {
		return mShowGrid;
	}

	public void setShowGrid(boolean showGrid) {
		mShowGrid = showGrid;
	}

	public int getGridColor() {
		return mGridColor;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public Paint.Align getXLabelsAlign() {
		return mXLabelsAlign;
	}

	public void setXLabelsAlign(Paint.Align align) {
		mXLabelsAlign = align;
	}

	public Paint.Align getYLabelsAlign() {
		return mYLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align align) {
		mYLabelsAlign = align;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLabelsTextSize(float size) {
		mLabelsTextSize = size;
	}

	/** Top, left, bottom, right, in pixels. */
	public int[] getMargins() {
		return mMargins;
	}

	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	/** May be null; messages are then not sent. */
	public Handler getMainHandler() {
		return mMainHandler;
	}

	public void setMainHandler(Handler handler) {
		mMainHandler = handler;
	}

	public ScanParams getScanparams() {
		return mScanparams;
	}

	public void setScanparams(ScanParams scanparams) {
		mScanparams = scanparams;
	}

	public DTF getDtfParams() {
		return mDtfParams;
	}

	public void setDtfParams(DTF dtf) {
		mDtfParams = dtf;
	}

	/** The view already holds this renderer, so there is nothing to keep. */
	public void setGraphicalView(GraphicalView view) {
	}
}
