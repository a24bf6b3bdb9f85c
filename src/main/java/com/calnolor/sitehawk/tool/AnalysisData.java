/*
 * Process-wide holder for analysis settings: intent flags, maximum and minimum values, trace type
 * and limit style. There is a single eagerly created instance reached through getInstance. Fields
 * are plain, with no synchronization, and read as zero or false until set.
 */
package com.calnolor.sitehawk.tool;

public class AnalysisData {

    private static final AnalysisData ad = new AnalysisData();
    int intentFlags;
    double maxValue;
    double minValue;
    int TraceType;

    public boolean isLimitStyleMax() {
        return isLimitStyleMax;
    }

    public void setLimitStyleMax(boolean isLimitStyleMax) {
        this.isLimitStyleMax = isLimitStyleMax;
    }

    boolean isLimitStyleMax;

    /**
     * Private, so getInstance is the only way to reach the object.
     */
    private AnalysisData() {
    }

    public static AnalysisData getInstance() {
        return ad;
    }

    public int getIntentFlags() {
        return intentFlags;
    }

    public void setIntentFlags(int intentFlags) {
        this.intentFlags = intentFlags;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public void setTraceType(int type) {
        this.TraceType = type;
    }

    public int getTraceType() {
        return TraceType;
    }

}
