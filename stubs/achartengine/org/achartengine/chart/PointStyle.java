// Stands in for the chart library the app imports (org.achartengine), which Maven Central does not
// serve: only the members the app calls.
package org.achartengine.chart;

/**
 * Point style of a series. The app passes only POINT, and the line is all that is drawn.
 */
public enum PointStyle {
	/**
	 * achartengine also has X, CIRCLE, TRIANGLE, SQUARE and DIAMOND.
	 */
	POINT
}
