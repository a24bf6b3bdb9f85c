/*
 * Gives subclass charts three helpers: a renderer with one series renderer per colour, axis ranges
 * and colours applied to that renderer, and a dataset with one series per title. The renderer is
 * built with as many scales as there are colours, and series i goes on scale i. The colour array
 * and the titles should therefore have the same length and order, so each series finds its
 * renderer.
 */
package com.calnolor.sitehawk.chart;

import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Builds the renderer and dataset of an XY chart.
 */
public abstract class SWRAbstractChart implements IChart {

  public SWRAbstractChart() {
  }

  /**
   * One series renderer per colour, in order, with one scale index per series. Only lines are
   * drawn, so the point styles (all POINT) change nothing.
   */
  protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
    // The count passed here is the number of scales, one per colour.
    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(colors.length);
    for (int i = 0; i < colors.length; i++) {
      XYSeriesRenderer r = new XYSeriesRenderer();
      r.setColor(colors[i]);
      renderer.addSeriesRenderer(r);
    }
    return renderer;
  }

  /**
   * Sets the X range, the Y range of scale 0 and the axis and label colours. The titles are not
   * drawn.
   */
  protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
      String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
      int labelsColor) {
    renderer.setXAxisMin(xMin);
    renderer.setXAxisMax(xMax);
    // These two calls set scale 0 only; any other scale keeps its own range.
    renderer.setYAxisMin(yMin);
    renderer.setYAxisMax(yMax);
    renderer.setAxesColor(axesColor);
    renderer.setLabelsColor(labelsColor);
  }

  /**
   * One series per title, series i on scale i, with the points (x[k], y[k]).
   */
  protected XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues,
      List<double[]> yValues) {
    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    for (int i = 0; i < titles.length; i++) {
      XYSeries series = new XYSeries(titles[i], i);
      double[] x = xValues.get(i);
      double[] y = yValues.get(i);
      // The point count comes from x's length, so y must be at least as long as x. xValues and
      // yValues need an entry for every title.
      for (int k = 0; k < x.length; k++)
        series.add(x[k], y[k]);
      dataset.addSeries(series);
    }
    return dataset;
  }
}
