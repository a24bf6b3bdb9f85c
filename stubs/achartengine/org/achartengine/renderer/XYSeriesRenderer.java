// Stands in for the chart library the app imports (org.achartengine), which Maven Central does not
// serve: only the members the app calls.
package org.achartengine.renderer;

import com.calnolor.sitehawk.base.Limit;
import com.calnolor.sitehawk.base.Markers;
import com.calnolor.sitehawk.base.Scale;

/**
 * Draws one series: its colour and line width, and the trace's limit, markers and scale.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private float mLineWidth = 1;
	private Limit mLimit;
	private Markers mMarkers;
	private Scale mScale;

	/** Only lines are drawn, so there are no points to fill. */
	public void setFillPoints(boolean fill) {
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
	}

	public Limit getLimit() {
		return mLimit;
	}

	public void setLimit(Limit limit) {
		mLimit = limit;
	}

	public Markers getMarkers() {
		return mMarkers;
	}

	public void setMarkers(Markers markers) {
		mMarkers = markers;
	}

	public Scale getScale() {
		return mScale;
	}

	public void setScale(Scale scale) {
		mScale = scale;
	}
}
