/*
 * Applies one edited input value to the model object it was built for and returns the text to show
 * for it. The constructor stores a target object, an action code from the IOV_ constants and a
 * Context, and SetInputValue switches on that code to cast the target, parse the string, clamp or
 * convert it, and write it back. Many cases also read the shared static state in SWRChart and DTF,
 * and then ask MainActivity to redraw scales, markers, scan or distance values. The result is null
 * when nothing was written or the input could not be parsed. Set opIndex before calling
 * SetInputValue for the cases that index an array or list.
 */
package com.calnolor.sitehawk.base;

import android.content.Context;
import android.widget.TextView;

import com.calnolor.sitehawk.MainActivity;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.tool.FormatUtil;
import com.calnolor.sitehawk.tool.LogUtil;

import java.math.BigDecimal;

public class InputObject {
    /**
     * Cast to MainActivity by every case that refreshes the screen, so it must be that activity
     * whenever such a code is used.
     */
    private Context context;
    /**
     * Target of the edit; its runtime type must match opIov (TextView, Trace, Marker, Markers,
     * DataControl, DTF, ScanParams or CalibrationComponent), or the cast in SetInputValue throws
     * ClassCastException.
     */
    private Object opObj;
    /**
     * Action code chosen at construction; it alone selects the case in SetInputValue and cannot be
     * changed afterwards.
     */
    private int opIov;
    /**
     * Position used by IOV_CALCOMP_DATA in the component's data array and by the IOV_CABLE_ codes
     * in DTF.mCableList; it stays 0 unless SetOpIndex is called.
     */
    private int opIndex = 0;
    /**
     * Only stored and returned by this class; nothing here reads it when applying a value.
     */
    private boolean bHighLight = false;
    /**
     * Action codes passed to the constructor; the values are only compared against each other in
     * the switch and carry no other meaning here.
     */
    public static final int IOV_TRACE_SCALE_MAX = 0x01;
    public static final int IOV_TRACE_SCALE_MIN = 0x02;
    public static final int IOV_TRACE_SCALE_DIVISIONS = 0x03;
    public static final int IOV_TRACE_SCALE_SCALE = 0x1a;

    public static final int IOV_TRACE_MARKER = 0x05;
    public static final int IOV_TRACE_MARKER_STEP = 0x08;

    public static final int IOV_TRACE_LIMIT_VALUE = 0x06;
    public static final int IOV_TRACE_LIMIT_STEP = 0x07;

    public static final int IOV_DATACTRL_AVGFACTOR = 0x09;

    public static final int IOV_DTF_START = 0x0a;
    public static final int IOV_DTF_STOP = 0x0b;
    public static final int IOV_DTF_VELOCITY = 0x10;
    public static final int IOV_DTF_CABLELOSS = 0x11;
    /**
     * The EXT start and stop codes go through the same case labels as IOV_DTF_START and
     * IOV_DTF_STOP.
     */
    public static final int IOV_DTF_EXT_START = 0x1e;
    public static final int IOV_DTF_EXT_STOP = 0x1f;
    public static final int IOV_FREQ_START = 0x0c;
    public static final int IOV_FREQ_STOP = 0x0f;
    public static final int IOV_FREQ_CENTER = 0x0d;
    public static final int IOV_FREQ_SPAN = 0x0e;
    public static final int IOV_CALCOMP_NAME = 0x12;
    public static final int IOV_CALCOMP_DATA = 0x13;

    public static final int IOV_CABLE_NAME = 0x14;
    public static final int IOV_CABLE_VELOCITY = 0x15;
    public static final int IOV_CABLE_LOSS = 0x16;
    public static final int IOV_CABLE_FRE = 0x17;
    public static final int IOV_CABLE_INDEX = 0x18;

    public static final int IOV_SITE_NAME = 0x19;

    /**
     * Holds the cable entry last read from DTF.mCableList by an IOV_CABLE_ case; it is the same
     * object that is written back with set at opIndex.
     */
    public CableParameter cablePar;

    /**
     * Nothing is checked here; a mismatch between obj and action only surfaces when SetInputValue
     * casts.
     */
    public InputObject(Context ctx, Object obj, int action) {
        opObj = obj;
        opIov = action;
        context = ctx;
    }

    public void SetOpIndex(int index) {
        opIndex = index;
    }

    public int GetOpIndex() {
        return opIndex;
    }

    public void setHighLight(boolean flag) {
        bHighLight = flag;
    }

    public boolean getHighLight() {
        return bHighLight;
    }

    public int GetOpIov() {
        return opIov;
    }

    /**
     * Parses value according to opIov and writes it into opObj when it differs from the stored
     * value. Returns the string to display (often the clamped or rounded value, not the raw
     * input), or null when the value was unchanged, rejected or not a number. Most cases swallow
     * NumberFormatException, so bad text simply yields null and leaves the model as it was.
     */
    public String SetInputValue(String value) {
        String newstr = null;

        switch (opIov) {
            // Text compare against the TextView contents; setText runs only when they differ, so
            // re-entering the same name returns null.
            case IOV_SITE_NAME:
                try {
                    if (!((TextView)opObj).getText().equals(value)) {
                        ((TextView)opObj).setText(value);
                        newstr = value;
                    }
                } catch (NumberFormatException e) {
                }
                break;

            // Scale per division, kept per trace style in an array indexed by style.ordinal(), so
            // each style of a trace has its own scale.
            case IOV_TRACE_SCALE_SCALE:
                try {
                    double new_scale = Scale.RoundDouble(Double.valueOf(value), 2);

                    // Clamped to 0.001..1000 after rounding; for example "2500" is stored as
                    // 1000.0 and "1000.0" is returned.
                    if (new_scale > 1000.0) {
                        new_scale = 1000.0;
                    } else if (new_scale < 0.001) {
                        new_scale = 0.001;
                    }
                    // Compared after clamping, so entering an out-of-range number that clamps to
                    // the current value changes nothing and returns null.
                    if (((Trace) opObj).scale.scale[((Trace) opObj).style.ordinal()] != new_scale) {
                        ((Trace) opObj).scale.scale[((Trace) opObj).style.ordinal()] = new_scale;
                        newstr = "" + new_scale;
                        ((MainActivity) context).RefreshScaleValue();
                        ((MainActivity) context).ShowTraces();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;

            // Upper scale bound, clamped to -9999.9..10000 and stored per style like the scale.
            case IOV_TRACE_SCALE_MAX:
                try {
                    double max_value = Scale.RoundDouble(Double.valueOf(value), 2);

                    if (max_value > 10000.0) {
                        max_value = 10000.0;
                    } else if (max_value < -9999.9) {
                        max_value = -9999.9;
                    }
                    if (((Trace) opObj).scale.max[((Trace) opObj).style.ordinal()] != max_value) {
                        // Keeps max at least 0.1 above min by moving min down; for example with
                        // min 5.0, entering 5.05 sets min to 4.95.
                        if (max_value - ((Trace) opObj).scale.min[((Trace) opObj).style.ordinal()] < 0.1) {
                            ((Trace) opObj).scale.min[((Trace) opObj).style.ordinal()] = max_value - 0.1;
                        }
                        ((Trace) opObj).scale.max[((Trace) opObj).style.ordinal()] = max_value;
                        newstr = "" + max_value;
                        ((MainActivity) context).RefreshScaleValue();
                        ((MainActivity) context).ShowTraces();
                    }
                } catch (NumberFormatException e) {
                }
                break;

            // Lower scale bound; the loop body ends in break on both paths, so the style of
            // SWRChart.traces[0] alone picks the rule, and with trace_count 0 nothing is written.
            case IOV_TRACE_SCALE_MIN:
                for (int i = 0; i < SWRChart.trace_count; i++) {
                    // Impedance rule: a negative value moves the loop on to the next trace instead
                    // of being written, and zero is replaced by 0.01.
                    if (SWRChart.traces[i].style == Trace.TraceStyle.IMPEDANCE) {
                        try {
                            double min_value = Scale.RoundDouble(Double.valueOf(value), 2);

                            if (min_value < 0.0) {
                                continue;
                            } else if (min_value == 0.0) {
                                min_value = 0.01;
                            }
                            if (((Trace) opObj).scale.min[((Trace) opObj).style.ordinal()] != min_value) {
                                // Keeps max at least 0.1 above the new min by raising max; with
                                // max 3.0, entering 2.95 sets max to 3.05.
                                if (((Trace) opObj).scale.max[((Trace) opObj).style.ordinal()] - min_value < 0.1) {
                                    ((Trace) opObj).scale.max[((Trace) opObj).style.ordinal()] = min_value + 0.1;
                                }
                                ((Trace) opObj).scale.min[((Trace) opObj).style.ordinal()] = min_value;
                                newstr = "" + min_value;
                                ((MainActivity) context).RefreshScaleValue();
                                ((MainActivity) context).ShowTraces();
                            }
                        } catch (NumberFormatException e) {
                        }
                        break;
                    }
                    // General rule: clamp to -10000..9999.9, and zero still becomes 0.01 before
                    // the same min/max spacing check.
                    try {
                        double min_value = Scale.RoundDouble(Double.valueOf(value), 2);

                        if (min_value < -10000.0) {
                            min_value = -10000.0;
                        }
                        if (min_value > 9999.9) {
                            min_value = 9999.9;
                        }
                        if (min_value == 0.0) {
                            min_value = 0.01;
                        }
                        if (((Trace) opObj).scale.min[((Trace) opObj).style.ordinal()] != min_value) {
                            if (((Trace) opObj).scale.max[((Trace) opObj).style.ordinal()] - min_value < 0.1) {
                                ((Trace) opObj).scale.max[((Trace) opObj).style.ordinal()] = min_value + 0.1;
                            }
                            ((Trace) opObj).scale.min[((Trace) opObj).style.ordinal()] = min_value;
                            newstr = "" + min_value;
                            ((MainActivity) context).RefreshScaleValue();
                            ((MainActivity) context).ShowTraces();
                        }
                    } catch (NumberFormatException e) {
                    }
                    break;
                }
                break;

            // Number of divisions, parsed as an integer; a decimal such as "12.5" fails to parse
            // and returns null.
            case IOV_TRACE_SCALE_DIVISIONS:
                try {
                    // Compared with the raw input before clamping to 10..50, so "5" is stored and
                    // returned as "10", and entering "5" again rewrites 10.
                    if (((Trace) opObj).scale.divide != Integer.valueOf(value)) {
                        ((Trace) opObj).scale.divide = Integer.valueOf(value);
                        if (((Trace) opObj).scale.divide < 10) {
                            ((Trace) opObj).scale.divide = 10;
                        }
                        if (((Trace) opObj).scale.divide > 50) {
                            ((Trace) opObj).scale.divide = 50;
                        }
                        newstr = "" + ((Trace) opObj).scale.divide;
                    }
                } catch (NumberFormatException e) {
                }
                break;

            // Marker frequency; the raw input is compared, then the rounded value is stored and
            // held within the sweep range from SWRChart.scanparams.
            case IOV_TRACE_MARKER:
                try {
                    if (((Marker) opObj).freq != Double.valueOf(value)) {
                        ((Marker) opObj).freq = Scale.RoundDouble(Double.valueOf(value), 4);
                        // Range clamp: with a sweep of 100..200, entering 250 stores 200, and the
                        // returned string is the clamped value.
                        if (((Marker) opObj).freq < SWRChart.scanparams.start_freq) {
                            ((Marker) opObj).freq = SWRChart.scanparams.start_freq;
                        }
                        if (((Marker) opObj).freq > SWRChart.scanparams.stop_freq) {
                            ((Marker) opObj).freq = SWRChart.scanparams.stop_freq;
                        }
                        // The chart view is invalidated so the marker moves, and the marker list
                        // for the selected trace is rebuilt.
                        newstr = String.valueOf(((Marker) opObj).freq);
                        ((MainActivity) context).mChartView.invalidate();
                        ((MainActivity) context).ShowMarkers(SWRChart.traceSelected);
                    }
                } catch (NumberFormatException e) {
                }
                break;

            // Limit line value; bMax selects whether limit.max or limit.min is written, and the
            // unit shown to the user follows the style of the selected trace in SWRChart, not
            // opObj.
            case IOV_TRACE_LIMIT_VALUE:
                try {
                    if (((Trace) opObj).limit.bMax) {
                        // The limit is always stored in return-loss form; each style converts the
                        // entered value into it and returns the entered value in its own unit.
                        switch (SWRChart.traces[SWRChart.traceSelected].style) {
                            case SWR:
                            case DTF_SWR:
                                // The stored limit is turned back into SWR for the compare, so a
                                // difference under 0.001 counts as unchanged and returns null.
                                if (MainActivity.RLtoSWR(((Trace) opObj).limit.max) - Double.valueOf(value) > 0.001 ||
                                        Double.valueOf(value) - MainActivity.RLtoSWR(((Trace) opObj).limit.max) > 0.001) {
                                    double swr = Double.valueOf(value);
                                    // An SWR of 1.0 or below is rejected; this break leaves the
                                    // style switch with newstr still null.
                                    if (swr <= 1.0)
                                        break;
                                    ((Trace) opObj).limit.max = MainActivity.SWRToRL(swr);
                                    // BigDecimal setScale(3, ROUND_HALF_UP) rounds the converted
                                    // return loss to three decimals before it is stored.
                                    BigDecimal bd = new BigDecimal(((Trace) opObj).limit.max);
                                    ((Trace) opObj).limit.max = bd.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                                    newstr = MainActivity.GetDoubleStr(swr, 3);
                                    break;
                                }
                                break;

                            case RETURN_LOSS:
                            case DTF_RETURN_LOSS:
                                if (((Trace) opObj).limit.max - Double.valueOf(value) > 0.001 ||
                                        Double.valueOf(value) - ((Trace) opObj).limit.max > 0.001) {
                                    ((Trace) opObj).limit.max = Double.valueOf(value);
                                    BigDecimal bd = new BigDecimal(((Trace) opObj).limit.max);
                                    ((Trace) opObj).limit.max = bd.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                                    newstr = MainActivity.GetDoubleStr(((Trace) opObj).limit.max, 3);
                                    break;
                                }
                                break;

                            // Cable-loss style converts the stored limit with TGetCableRL for
                            // comparison and the entered loss with CableLossToRL for storage; the
                            // entered loss, formatted to three decimals, is returned.
                            case CABLE_LOSS:
                                if (MainActivity.TGetCableRL(((Trace) opObj).limit.max) - Double.valueOf(value) > 0.001 ||
                                        Double.valueOf(value) - MainActivity.TGetCableRL(((Trace) opObj).limit.max) > 0.001) {
                                    double rl = Double.valueOf(value);
                                    ((Trace) opObj).limit.max = MainActivity.CableLossToRL(rl);
                                    BigDecimal bd = new BigDecimal(((Trace) opObj).limit.max);
                                    ((Trace) opObj).limit.max = bd.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                                    newstr = MainActivity.GetDoubleStr(rl, 3);
                                    break;
                                }
                                break;
                        }
                    } else {
                        // Minimum limit: the same per-style conversions and three-decimal rounding
                        // as above, written to limit.min.
                        switch (SWRChart.traces[SWRChart.traceSelected].style) {
                            case SWR:
                            case DTF_SWR:
                                if (MainActivity.RLtoSWR(((Trace) opObj).limit.min) - Double.valueOf(value) < 0.001 ||
                                        Double.valueOf(value) - MainActivity.RLtoSWR(((Trace) opObj).limit.min) < 0.001) {
                                    double swr = Double.valueOf(value);
                                    if (swr <= 1.0)
                                        break;
                                    ((Trace) opObj).limit.min = MainActivity.SWRToRL(swr);
                                    BigDecimal bd = new BigDecimal(((Trace) opObj).limit.min);
                                    ((Trace) opObj).limit.min = bd.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                                    newstr = MainActivity.GetDoubleStr(swr, 3);
                                    break;
                                }
                                break;

                            case RETURN_LOSS:
                            case DTF_RETURN_LOSS:
                                if (((Trace) opObj).limit.min - Double.valueOf(value) < 0.001 ||
                                        Double.valueOf(value) - ((Trace) opObj).limit.min < 0.001) {
                                    ((Trace) opObj).limit.min = Double.valueOf(value);
                                    BigDecimal bd = new BigDecimal(((Trace) opObj).limit.min);
                                    ((Trace) opObj).limit.min = bd.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                                    newstr = MainActivity.GetDoubleStr(((Trace) opObj).limit.min, 3);
                                    break;
                                }
                                break;

                            case CABLE_LOSS:
                                if (MainActivity.TGetCableRL(((Trace) opObj).limit.min) - Double.valueOf(value) < 0.001 ||
                                        Double.valueOf(value) - MainActivity.TGetCableRL(((Trace) opObj).limit.min) < 0.001) {
                                    double rl = Double.valueOf(value);
                                    ((Trace) opObj).limit.min = MainActivity.CableLossToRL(rl);
                                    BigDecimal bd = new BigDecimal(((Trace) opObj).limit.min);
                                    ((Trace) opObj).limit.min = bd.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                                    newstr = MainActivity.GetDoubleStr(rl, 3);
                                    break;
                                }
                                break;
                        }
                    }
                } catch (NumberFormatException e) {
                }
                break;

            // Limit step is stored unclamped and the input text is returned as typed, not
            // reformatted.
            case IOV_TRACE_LIMIT_STEP:
                try {
                    if (((Trace) opObj).limit.step != Double.valueOf(value)) {
                        ((Trace) opObj).limit.step = Double.valueOf(value);
                        newstr = value;
                    }
                } catch (NumberFormatException e) {
                }
                break;

            // Marker step. The selected trace's markers get traceStyle 0 for non-distance styles,
            // 1 for distance styles in a non-feet unit and 2 for distance styles in feet; this is
            // set before the value is parsed, so it changes even when the input is rejected.
            case IOV_TRACE_MARKER_STEP:
                try {
                    if ((SWRChart.traces[SWRChart.traceSelected].style == Trace.TraceStyle.DTF_RETURN_LOSS) ||
                            (SWRChart.traces[SWRChart.traceSelected].style == Trace.TraceStyle.DTF_SWR)) {
                        if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT) {
                            SWRChart.traces[SWRChart.traceSelected].markers.traceStyle = 2;
                        } else {
                            SWRChart.traces[SWRChart.traceSelected].markers.traceStyle = 1;
                        }
                    } else {
                        SWRChart.traces[SWRChart.traceSelected].markers.traceStyle = 0;
                    }

                    // The step slot is chosen by opObj's own traceStyle, so a step belongs to one
                    // of the three unit groups.
                    if (((Markers) opObj).step[((Markers) opObj).traceStyle] != Double.valueOf(value)) {
                        ((Markers) opObj).step[((Markers) opObj).traceStyle] = Scale.RoundDouble(Double.valueOf(value), 2);
                        newstr = String.valueOf(((Markers) opObj).step[((Markers) opObj).traceStyle]);
                    }
                } catch (NumberFormatException e) {
                }
                break;

            // Averaging factor, clamped to 1..999 after the raw compare; "0" is stored and
            // returned as 1.0.
            case IOV_DATACTRL_AVGFACTOR:
                try {
                    if (((DataControl) opObj).avg_factor != Double.valueOf(value)) {
                        ((DataControl) opObj).avg_factor = Double.valueOf(value);
                        if (((DataControl) opObj).avg_factor < 1) {
                            ((DataControl) opObj).avg_factor = 1;
                        }
                        if (((DataControl) opObj).avg_factor > 999) {
                            ((DataControl) opObj).avg_factor = 999;
                        }
                        newstr = String.valueOf(((DataControl) opObj).avg_factor);
                    }
                } catch (NumberFormatException e) {
                }
                break;

            // Start distance in the currently selected unit. It is clamped to at most the current
            // stop and then to at least 0, so a stop below 0 still gives a start of 0.
            case IOV_DTF_EXT_START:
            case IOV_DTF_START:
                try {
                    double dtf_start = Double.valueOf(value);
                    if (dtf_start > ((DTF) opObj).unitset[((DTF) opObj).unit.ordinal()].stop) {
                        dtf_start = ((DTF) opObj).unitset[((DTF) opObj).unit.ordinal()].stop;
                    }
                    if (dtf_start < 0) {
                        dtf_start = 0;
                    }
                    // On change the other two unit slots are recomputed from the new start: time
                    // to meters then meters to feet, meters to both directly, or feet to meters
                    // then meters to time; meters are derived first because the third unit is
                    // computed from them.
                    if (((DTF) opObj).unitset[((DTF) opObj).unit.ordinal()].start != dtf_start) {
                        ((DTF) opObj).unitset[((DTF) opObj).unit.ordinal()].start = dtf_start;
                        if (((DTF) opObj).unit == DTF.UNIT.DTF_T) {
                            ((DTF) opObj).unitset[DTF.UNIT.DTF_M.ordinal()].start = ((DTF) opObj).TimeToDist(dtf_start);
                            ((DTF) opObj).unitset[DTF.UNIT.DTF_FT.ordinal()].start = ((DTF) opObj).MeterToFt(((DTF) opObj).unitset[DTF.UNIT.DTF_M.ordinal()].start);
                        } else if (((DTF) opObj).unit == DTF.UNIT.DTF_M) {
                            ((DTF) opObj).unitset[DTF.UNIT.DTF_T.ordinal()].start = ((DTF) opObj).DistToTime(dtf_start);
                            ((DTF) opObj).unitset[DTF.UNIT.DTF_FT.ordinal()].start = ((DTF) opObj).MeterToFt(dtf_start);
                        } else {
                            ((DTF) opObj).unitset[DTF.UNIT.DTF_M.ordinal()].start = ((DTF) opObj).FtToMeter(dtf_start);
                            ((DTF) opObj).unitset[DTF.UNIT.DTF_T.ordinal()].start = ((DTF) opObj).DistToTime(((DTF) opObj).unitset[DTF.UNIT.DTF_M.ordinal()].start);
                        }
                        ((MainActivity) context).RefreshDTFParams();
                        ((MainActivity) context).RefreshMarkersPosition(true);
                    }
                    // Returned even when nothing changed, so any number that parses gives a
                    // non-null result here, such as "12.35" for an entry of 12.345 if that is what
                    // RoundDouble gives.
                    newstr = String.valueOf(DTF.RoundDouble(dtf_start, 2));
                } catch (NumberFormatException e) {
                }
                break;

            // Stop distance, held at no less than the current start and no more than the sweep's
            // maximum distance, converted into the current unit before comparing.
            case IOV_DTF_EXT_STOP:
            case IOV_DTF_STOP:
                try {
                    double dtf_stop = Double.valueOf(value);
                    if (dtf_stop < ((DTF) opObj).unitset[((DTF) opObj).unit.ordinal()].start) {
                        dtf_stop = ((DTF) opObj).unitset[((DTF) opObj).unit.ordinal()].start;
                    }
                    // GetMaxDist works in meters; it is converted to time or feet so the cap
                    // matches the unit being edited. The cap is applied after the start check, so
                    // it wins when start exceeds it.
                    double max_dist = ((DTF) opObj).GetMaxDist(SWRChart.scanparams);
                    double max_distc;
                    if (((DTF) opObj).unit == DTF.UNIT.DTF_T) {
                        max_distc = ((DTF) opObj).DistToTime(max_dist);
                        if (dtf_stop > max_distc) {
                            dtf_stop = max_distc;
                        }
                    } else if (((DTF) opObj).unit == DTF.UNIT.DTF_M) {
                        if (dtf_stop > max_dist) {
                            dtf_stop = max_dist;
                        }
                    } else {
                        max_distc = ((DTF) opObj).MeterToFt(max_dist);
                        if (dtf_stop > max_distc) {
                            dtf_stop = max_distc;
                        }
                    }
                    // On change the other unit slots are rederived in the same order as for start,
                    // then distance values and marker positions are refreshed.
                    if (((DTF) opObj).unitset[((DTF) opObj).unit.ordinal()].stop != dtf_stop) {
                        LogUtil.d("swrtester", "00//" + ((DTF) opObj).unitset[((DTF) opObj).unit.ordinal()].stop + "/" + dtf_stop);
                        ((DTF) opObj).unitset[((DTF) opObj).unit.ordinal()].stop = dtf_stop;
                        if (((DTF) opObj).unit == DTF.UNIT.DTF_T) {
                            ((DTF) opObj).unitset[DTF.UNIT.DTF_M.ordinal()].stop = ((DTF) opObj).TimeToDist(dtf_stop);
                            ((DTF) opObj).unitset[DTF.UNIT.DTF_FT.ordinal()].stop = ((DTF) opObj).MeterToFt(((DTF) opObj).unitset[DTF.UNIT.DTF_M.ordinal()].stop);
                        } else if (((DTF) opObj).unit == DTF.UNIT.DTF_M) {
                            ((DTF) opObj).unitset[DTF.UNIT.DTF_T.ordinal()].stop = ((DTF) opObj).DistToTime(dtf_stop);
                            ((DTF) opObj).unitset[DTF.UNIT.DTF_FT.ordinal()].stop = ((DTF) opObj).MeterToFt(dtf_stop);
                        } else {
                            ((DTF) opObj).unitset[DTF.UNIT.DTF_M.ordinal()].stop = ((DTF) opObj).FtToMeter(dtf_stop);
                            ((DTF) opObj).unitset[DTF.UNIT.DTF_T.ordinal()].stop = ((DTF) opObj).DistToTime(((DTF) opObj).unitset[DTF.UNIT.DTF_M.ordinal()].stop);
                        }
                        ((MainActivity) context).RefreshDTFParams();
                        ((MainActivity) context).RefreshMarkersPosition(true);
                    }
                    newstr = String.valueOf(DTF.RoundDouble(dtf_stop, 2));
                } catch (NumberFormatException e) {
                }
                break;

            // Frequency edits go through ScanParams.AutoCalc with a mode number (0 start, 1 stop,
            // 2 center, 3 span); its returned value, stripped of trailing zeros, is what is shown.
            case IOV_FREQ_START:
                try {
                    if (((ScanParams) opObj).start_freq != Double.valueOf(value)) {
                        // After the sweep changes, markers and distance settings are refreshed
                        // too, since the distance cap here is computed from SWRChart.scanparams.
                        newstr = FormatUtil.TrimRight0(String.valueOf(((ScanParams) opObj).AutoCalc(0, Double.valueOf(value))));
                        ((MainActivity) context).RefreshScanParams(true);
                        ((MainActivity) context).RefreshMarkersPosition(true);
                        ((MainActivity) context).RefreshDTFParams();
                    }
                } catch (NumberFormatException e) {
                }
                break;

            case IOV_FREQ_CENTER:
                try {
                    if (((ScanParams) opObj).center != Double.valueOf(value)) {
                        newstr = FormatUtil.TrimRight0(String.valueOf(((ScanParams) opObj).AutoCalc(2, Double.valueOf(value))));
                        ((MainActivity) context).RefreshScanParams(true);
                        ((MainActivity) context).RefreshMarkersPosition(true);
                        ((MainActivity) context).RefreshDTFParams();
                    }
                } catch (NumberFormatException e) {
                }
                break;

            case IOV_FREQ_SPAN:
                try {
                    if (((ScanParams) opObj).span != Double.valueOf(value)) {
                        newstr = FormatUtil.TrimRight0(String.valueOf(((ScanParams) opObj).AutoCalc(3, Double.valueOf(value))));
                        ((MainActivity) context).RefreshScanParams(true);
                        ((MainActivity) context).RefreshMarkersPosition(true);
                        ((MainActivity) context).RefreshDTFParams();
                    }
                } catch (NumberFormatException e) {
                }
                break;

            case IOV_FREQ_STOP:
                try {
                    if (((ScanParams) opObj).stop_freq != Double.valueOf(value)) {
                        newstr = FormatUtil.TrimRight0(String.valueOf(((ScanParams) opObj).AutoCalc(1, Double.valueOf(value))));
                        ((MainActivity) context).RefreshScanParams(true);
                        ((MainActivity) context).RefreshMarkersPosition(true);
                        ((MainActivity) context).RefreshDTFParams();
                    }
                } catch (NumberFormatException e) {
                }
                break;

            // Velocity factor; an empty string is skipped outright instead of reaching
            // Double.valueOf.
            case IOV_DTF_VELOCITY:
                try {
                    LogUtil.d("swrtester", ((DTF) opObj).velocity + "/" + value);
                    if (!value.isEmpty()) {
                        if (((DTF) opObj).velocity != Double.valueOf(value)) {
                            double old_velocity = ((DTF) opObj).velocity;
                            ((DTF) opObj).velocity = Double.valueOf(value);
                            // Clamped to 0.001..1, which also keeps the old velocity used below
                            // from being zero when it was last set through this path.
                            if (((DTF) opObj).velocity > 1) {
                                ((DTF) opObj).velocity = 1;
                            }
                            if (((DTF) opObj).velocity < 0.001) {
                                ((DTF) opObj).velocity = 0.001;
                            }
                            newstr = String.valueOf(((DTF) opObj).velocity);
                            double max_dist = ((DTF) opObj).GetMaxDist(SWRChart.scanparams);
                            double new_stop;
                            // Distances in meters scale with velocity: stop 100 m at old 0.66 and
                            // new 0.8 becomes 100 / 0.66 * 0.8, about 121.2 m, capped at the
                            // maximum distance; start is scaled the same way but not capped.
                            if (((((DTF) opObj).unitset[DTF.UNIT.DTF_M.ordinal()].stop / old_velocity) * ((DTF) opObj).velocity) > max_dist) {
                                new_stop = max_dist;
                            } else {
                                new_stop = (((DTF) opObj).unitset[DTF.UNIT.DTF_M.ordinal()].stop / old_velocity) * ((DTF) opObj).velocity;
                            }
                            // All three unit slots are rewritten from the scaled meter values:
                            // time through DistToTime and feet by dividing by 0.3048 meters per
                            // foot.
                            double new_start = (((DTF) opObj).unitset[DTF.UNIT.DTF_M.ordinal()].start / old_velocity) * ((DTF) opObj).velocity;
                            ((DTF) opObj).unitset[DTF.UNIT.DTF_T.ordinal()].start = ((DTF) opObj).DistToTime(new_start);
                            ((DTF) opObj).unitset[DTF.UNIT.DTF_M.ordinal()].start = new_start;
                            ((DTF) opObj).unitset[DTF.UNIT.DTF_FT.ordinal()].start = new_start / 0.3048;
                            ((DTF) opObj).unitset[DTF.UNIT.DTF_T.ordinal()].stop = ((DTF) opObj).DistToTime(new_stop);
                            ((DTF) opObj).unitset[DTF.UNIT.DTF_M.ordinal()].stop = new_stop;
                            ((DTF) opObj).unitset[DTF.UNIT.DTF_FT.ordinal()].stop = new_stop / 0.3048;

                            ((DTF) opObj).cablename = "Custom";
                            ((MainActivity) context).RefreshDTFUI(null);
                            ((MainActivity) context).RefreshMarkersPosition(true);
                        }
                    }
                } catch (NumberFormatException e) {
                }
                break;

            // Cable loss clamped to 0..1000 after the raw compare, then the distance view is
            // refreshed.
            case IOV_DTF_CABLELOSS:
                try {
                    if (((DTF) opObj).cable_loss != Double.valueOf(value)) {
                        ((DTF) opObj).cable_loss = Double.valueOf(value);
                        if (((DTF) opObj).cable_loss < 0) {
                            ((DTF) opObj).cable_loss = 0;
                        }
                        if (((DTF) opObj).cable_loss > 1000) {
                            ((DTF) opObj).cable_loss = 1000;
                        }
                        newstr = String.valueOf(((DTF) opObj).cable_loss);
                        ((DTF) opObj).cablename = "Custom";
                        ((MainActivity) context).RefreshDTFUI(null);
                    }
                } catch (NumberFormatException e) {
                }
                break;

            case IOV_CALCOMP_NAME:
                try {
                    if (!((CalibrationComponent) opObj).name.equals(value)) {
                        ((CalibrationComponent) opObj).name = value;
                        newstr = value;
                    }
                } catch (NumberFormatException e) {
                }
                break;

            // Writes the component's data entry at opIndex; an index outside the array throws, and
            // this case does not catch that.
            case IOV_CALCOMP_DATA:
                try {
                    if (((CalibrationComponent) opObj).data[opIndex] != Double.valueOf(value)) {
                        ((CalibrationComponent) opObj).data[opIndex] = Double.valueOf(value);
                        newstr = value;
                    }
                } catch (NumberFormatException e) {
                }
                break;

            // Edits the name of the cable entry at opIndex in DTF.mCableList and writes the same
            // object back at that index.
            case IOV_CABLE_NAME:
                try {
                    LogUtil.d("swrtester", opIndex + DTF.mCableList.get(opIndex).getName() + "/" + value);
                    cablePar = DTF.mCableList.get(opIndex);
                    if (!cablePar.getName().equals(value)) {
                        cablePar.setName(value);
                        DTF.mCableList.set(opIndex, cablePar);
                        newstr = value;
                    }
                } catch (NumberFormatException e) {
                }
                break;

            // Velocity of the listed cable, clamped to 0.001..1 like the DTF velocity; this case
            // catches every Exception, so a bad index also just returns null.
            case IOV_CABLE_VELOCITY:
                try {
                    double factor;
                    LogUtil.d("swrtester", opIndex + "/" + DTF.mCableList.get(opIndex).getVelocity() + "/" + value);
                    cablePar = DTF.mCableList.get(opIndex);
                    if (cablePar.getVelocity() != Double.valueOf(value)) {
                        factor = Double.valueOf(value);
                        if (factor > 1) {
                            factor = 1;
                        }
                        if (factor < 0.001) {
                            factor = 0.001;
                        }

                        cablePar.setVelocity(factor);
                        DTF.mCableList.set(opIndex, cablePar);
                        newstr = FormatUtil.TrimRight0(String.valueOf(cablePar.getVelocity()));
                    }
                } catch (Exception e) {
                }
                break;

            // Stored unclamped, and the input text with trailing zeros trimmed is returned; an
            // index outside the list is not caught here.
            case IOV_CABLE_LOSS:
                try {
                    cablePar = DTF.mCableList.get(opIndex);
                    if (cablePar.getCableloss() != Double.valueOf(value)) {
                        cablePar.setCableloss(Double.valueOf(value));
                        DTF.mCableList.set(opIndex, cablePar);
                        newstr = FormatUtil.TrimRight0(value);
                    }
                } catch (NumberFormatException e) {
                }
                break;

            // Stored unclamped; the shown text comes from the stored value with trailing zeros
            // trimmed.
            case IOV_CABLE_FRE:
                try {
                    cablePar = DTF.mCableList.get(opIndex);
                    if (cablePar.getCableFre() != Double.valueOf(value)) {
                        cablePar.setCableFre(Double.valueOf(value));
                        DTF.mCableList.set(opIndex, cablePar);
                        newstr = FormatUtil.TrimRight0(String.valueOf(cablePar.getCableFre()));
                    }
                } catch (NumberFormatException e) {
                }
                break;
        }

        // Null when opIov matched no case, including IOV_CABLE_INDEX, which no case handles.
        return newstr;
    }
}
