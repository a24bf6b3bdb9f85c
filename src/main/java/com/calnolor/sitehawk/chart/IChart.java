package com.calnolor.sitehawk.chart;

import android.content.Context;
import android.content.Intent;

/**
 * Defines an XY chart.
 */
public interface IChart {
  /**
   * Plain string constants "name" and "desc"; nothing in this interface reads them or ties them to
   * getName and getDesc.
   */
  public static final String NAME = "name";
  public static final String DESC = "desc";
  
  /**
   * Returns the name of the chart.
   * 
   * @return the chart name.
   */
  public String getName();
  
  /**
   * Returns a short description of the chart.
   * 
   * @return the chart description.
   */
  public String getDesc();

  /**
   * Executes the chart and returns the built intent.
   * @param context the context
   * @return the built intent
   */
  public Intent execute(Context context);
}
