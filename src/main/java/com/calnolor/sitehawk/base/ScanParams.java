/*
 * Holds the sweep setup: a frequency range kept in both start/stop and center/span form, a
 * bandwidth code, a point count and related stepping values. AutoCalc edits one of the four range
 * values, clamps it to MainActivity.MinFreq/MaxFreq and recomputes the other pair so both forms
 * agree. FreqToPoint and PointToFreq map between frequency and fractional point index across
 * scan_point points. Save/Load use the "SWRCHART" preferences, and SaveFile/LoadFile use an
 * NArchive in a fixed order, with LoadFile resetting out-of-range values.
 */
package com.calnolor.sitehawk.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnolor.sitehawk.MainActivity;
import com.calnolor.sitehawk.archive.NArchive;

public class ScanParams {
    Context m_context;
    public double start_freq;
    public double stop_freq;
    public double center;
    public double span;
    /**
     * The value, not the ordinal, is what the ifbw field stores and what indexes StepPoints, so
     * IFBW_10KHZ is code 5 although it is the second entry of IFBWs.
     */
    public enum IFBW_Type {
        IFBW_30KHZ(0), IFBW_3KHZ(1), IFBW_1KHZ(2), IFBW_300HZ(3), IFBW_100HZ(4),IFBW_10KHZ(5);

        private int value = 0;

        private IFBW_Type(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }

        /**
         * Maps a code to its IFBWs label: 5 gives "10kHz", and codes 1 to 4 skip the 10kHz slot by
         * using index code+1 (code 2 gives IFBWs[3], "1kHz"). Code 0 or any negative code gives
         * "30kHz".
         */
        public static String getStringValue(int ifbw) {
            if(ifbw==5)
                return "10kHz";
            return (ifbw > 0) ? IFBWs[ifbw + 1] : "30kHz";
        }

        /**
         * StepPoints is indexed by code, so code 2 (1 kHz) gives 5; a code outside 0..5 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static short getStepPoint(int value) {
            return StepPoints[value];
        }

        /**
         * Inverse of getStringValue: IFBWs position 1 becomes code 5, higher positions drop by one
         * (position 3, "1kHz", gives 2) and position 0 stays 0; an unknown label returns 5.
         */
        public static int getValue(String ifbw) {
            for (int i = 0; i < IFBWs.length; i++) {
                if (ifbw.equals(IFBWs[i])) {
                    int value = i;
                    if(value==1)
                        value=5;
                    else if(value>1)
                        value--;

                    return value;
                }
            }
            return 5;
        }
    }
    /**
     * Step sizes per bandwidth code, the same numbers StepPoint names; e.g. code 5 (10 kHz) gives
     * 15.
     */
    public static short[] StepPoints = new short[] {
            20, 10, 5, 3, 1, 15
    };

    public enum StepPoint {
        STEPPOINT_30KHZ(20), STEPPOINT_1KHZ(5), STEPPOINT_300HZ(3), STEPPOINT_100HZ(1),
        STEPPOINT_3KHZ(10),STEPPOINT_10KHZ(15);

        private int value = 0;

        private StepPoint(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
    public static final String[] ScanPoints = new String[] {
            "3201", "1601", "801", "401", "201", "101", "51"
    };

    public static final String[] IFBWs = new String[] {
            "30kHz", "10kHz", "3kHz", "1kHz", "300Hz", "100Hz"
    };
    public int ifbwIndex=3;
    public boolean bInterferenceFlag=true;
    /**
     * SaveFile overwrites this with scan_point before archiving it.
     */
    public int scanpointBak = 201;
    public int ifbw = IFBW_Type.IFBW_1KHZ.getValue();
    public int scan_point = 201;
    public int step_point = ScanParams.StepPoints[IFBW_Type.IFBW_1KHZ.getValue()];
    public int power_level = 0;
    public double curr_freq = 0;
    public int up_flag = 1;
    public int time_step = 0;
    public int curr_point = -1;
    public boolean bShowCurrPoint=false;

    /**
     * Starts on the full allowed range, with center at its midpoint and span its width.
     */
    public ScanParams(Context context) {
        m_context = context;
        start_freq = MainActivity.MinFreq;
        stop_freq=MainActivity.MaxFreq;
        center = (start_freq + stop_freq)/2;
        span = stop_freq - start_freq;
    }
    /**
     * type selects the edited value (0 start, 1 stop, 2 center, 3 span), and the clamped value
     * actually applied is returned; any other type changes nothing and returns 0.
     */
    public double AutoCalc(int type, double value){
        double ret = 0;
        final double MinFreq = MainActivity.MinFreq;
        final double MaxFreq = MainActivity.MaxFreq;
        switch(type){
            case 0:
                // A start above stop drags stop with it, giving a zero span; e.g. stop 3000 and
                // value 4000 leave start = stop = center = 4000.
                if(value < MinFreq) {
                    start_freq = MinFreq;
                }
                else if(value > MaxFreq) {
                    start_freq = MaxFreq;
                    stop_freq = MaxFreq;
                }
                else if(value > stop_freq) {
                    start_freq = value;
                    stop_freq = value;
                }
                else
                    start_freq = value;

                center = (start_freq + stop_freq)/2;
                span = stop_freq - start_freq;
                ret = start_freq;
                return ret;
            case 1:
                // Mirror of case 0: a stop below start drags start down to it, and a value below
                // MinFreq collapses both onto MinFreq.
                if(value < MinFreq) {
                    start_freq = MinFreq;
                    stop_freq = MinFreq;
                }
                else if(value > MaxFreq) {
                    stop_freq = MaxFreq;
                }
                else if(value < start_freq) {
                    start_freq = value;
                    stop_freq = value;
                }
                else
                    stop_freq = value;

                center = (start_freq + stop_freq)/2 ;
                span = stop_freq - start_freq;
                ret = stop_freq;
                return ret;
            case 2:
                if(value < MinFreq)
                {
                    center = MinFreq;
                    start_freq = MinFreq;
                    stop_freq = MinFreq;
                }
                else if(value > MaxFreq)
                {
                    center = MaxFreq;
                    start_freq = MaxFreq;
                    stop_freq = MaxFreq;
                }
                else {
                    // An in-range center keeps the current span. If an edge then leaves the range,
                    // that edge is pinned and the other is mirrored about the center, shrinking
                    // the span: with MinFreq 1, MaxFreq 6000 and span 2000, center 5500 gives
                    // 4500..6500, then stop 6000, start 5000 and span 1000.
                    center = value;
                    start_freq = center - span /2;
                    stop_freq = center + span /2;
                }

                if(stop_freq > MaxFreq) {
                    stop_freq = MaxFreq;
                    start_freq = 2 * center - stop_freq;
                }
                else if(start_freq < MinFreq) {
                    start_freq = MinFreq;
                    stop_freq = 2 * center - start_freq;
                }

                span = stop_freq - start_freq;
                ret = center;
                return ret;
            case 3:
                // A span wider than the whole range covers it, and a negative span collapses onto
                // center; otherwise the span is centered.
                if(value > MaxFreq - MinFreq) {
                    span = MaxFreq - MinFreq;
                    start_freq = MinFreq;
                    stop_freq = MaxFreq;
                }
                else if(value < 0) {
                    span = 0;
                    start_freq = center;
                    stop_freq = center;
                }
                else if(value >  (MaxFreq - center) * 2) {
                    span =  (MaxFreq - center) * 2;
                    start_freq = center - span /2;
                    stop_freq = center + span /2;
                }
                else{
                    span = value;
                    start_freq = center - span /2;
                    stop_freq = center + span /2;
                }

                if(stop_freq > MaxFreq) {
                    stop_freq = MaxFreq;
                    span = 2 * (stop_freq + center);
                    start_freq = stop_freq - span;
                }
                else if(start_freq < MinFreq) {
                    start_freq = MinFreq;
                    stop_freq = start_freq + span;
                }

                center = (stop_freq + start_freq )/2;
                ret = span;
                return ret;
            default: break;
        }
        return ret;
    }

    /**
     * Linear map onto 0..scan_point-1 that returns a fractional index. Frequencies outside the
     * range clamp to the end points and a zero span gives 0. With 100..300 and 201 points, 150
     * maps to 50.
     */
    public double FreqToPoint(double freq) {
        if(start_freq == stop_freq || freq < start_freq)
            return 0;
        if(freq > stop_freq)
            return (double)(scan_point - 1);
        return (double)(scan_point - 1) * ((freq - start_freq) / (stop_freq - start_freq));
    }

    /**
     * Inverse of FreqToPoint, rounded to 4 decimals; with 100..300 and 201 points, point 50 gives
     * 150. Out-of-range points clamp to start or stop.
     */
    public double PointToFreq(double point) {
        if(start_freq != stop_freq)
        {
            if(point < 0)
                return start_freq;
            if(point > (double)(scan_point - 1))
                return stop_freq;
            return Scale.RoundDouble(start_freq + (stop_freq - start_freq) * (point / (double)(scan_point - 1)), 4);
        }
        else
            return start_freq;
    }

    /**
     * Exact comparison of the listed fields; center, span, ifbwIndex, scanpointBak and the display
     * flags are not compared.
     */
    public boolean isSame(ScanParams sp) {
        return sp.start_freq ==start_freq && sp.stop_freq==stop_freq && sp.scan_point==scan_point
                && sp.ifbw==ifbw && sp.step_point==step_point && sp.power_level==power_level
                && sp.up_flag==up_flag && sp.curr_freq==curr_freq && sp.time_step == time_step;
    }

    /**
     * Doubles are narrowed to float, so values read back by Load can differ in their low digits.
     */
    public void Save() {
        SharedPreferences sp = m_context.getSharedPreferences("SWRCHART", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putFloat("start_freq", (float)start_freq);
        editor.putFloat("stop_freq", (float)stop_freq);
        editor.putFloat("center", (float)center);
        editor.putFloat("span", (float)span);
        editor.putInt("ifbw", ifbw);
        editor.putInt("scan_point", scan_point);
        editor.putInt("step_point", step_point);
        editor.putInt("power_level", power_level);
        editor.putFloat("curr_freq", (float)curr_freq);
        editor.putInt("up_flag", up_flag);
        editor.putInt("time_step", time_step);
        editor.commit();
    }

    public void Load() {
        SharedPreferences sp = m_context.getSharedPreferences("SWRCHART", Context.MODE_PRIVATE);

        // Missing keys give a 1..6000 range with the matching center 3000.5 and span 5999, plus
        // the 1 kHz bandwidth and its step.
        start_freq = sp.getFloat("start_freq", 1);
        stop_freq = sp.getFloat("stop_freq", 6000);
        center = sp.getFloat("center", 3000.5f);
        span = sp.getFloat("span", 5999);
        ifbw = sp.getInt("ifbw", IFBW_Type.IFBW_1KHZ.getValue());
        scan_point = sp.getInt("scan_point", 201);
        step_point = sp.getInt("step_point", StepPoint.STEPPOINT_1KHZ.getValue());
        power_level = sp.getInt("power_level", 0);
        curr_freq = sp.getFloat("curr_freq", 0);
        up_flag = sp.getInt("up_flag", 1);
        time_step = sp.getInt("time_step", 0);
    }
    /**
     * The field order here is the format; LoadFile reads the same fourteen items in the same
     * sequence.
     */
    public void SaveFile(NArchive na){
        scanpointBak = scan_point;
        na.writeDouble(start_freq);
        na.writeDouble(stop_freq);
        na.writeDouble(center);
        na.writeDouble(span);
        na.writeInt(ifbw);
        na.writeInt(scan_point);
        na.writeInt(step_point);
        na.writeInt(power_level);
        na.writeDouble(curr_freq);
        na.writeInt(up_flag);
        na.writeInt(time_step);
        na.writeInt(ifbwIndex);
        na.writeInt(scanpointBak);
        na.writeBoolean(bInterferenceFlag);
    }
    public void LoadFile(NArchive na){

        start_freq = na.readDouble();
        stop_freq = na.readDouble();
        center = na.readDouble();
        span = na.readDouble();
        ifbw = na.readInt();
        scan_point = na.readInt();
        step_point = na.readInt();
        power_level = na.readInt();
        curr_freq = na.readDouble();
        up_flag = na.readInt();
        time_step = na.readInt();
        ifbwIndex = na.readInt();
        scanpointBak = na.readInt();
        bInterferenceFlag = na.readBoolean();
        final double MinFreq = MainActivity.MinFreq;
        final double MaxFreq = MainActivity.MaxFreq;
        // A stored range that leaves the allowed limits is replaced by the full range rather than
        // clipped.
        if(start_freq < MinFreq || stop_freq > MaxFreq) {
            start_freq = MinFreq;
            stop_freq = MaxFreq;
            center = (start_freq + stop_freq) / 2;
            span = stop_freq - start_freq;
        }
        // A bandwidth outside the table falls back to 1 kHz.
        if(ifbw < 0 || ifbw >= StepPoints.length) {
            ifbw = IFBW_Type.IFBW_1KHZ.getValue();
            step_point = StepPoint.STEPPOINT_1KHZ.getValue();
        }
        // A point count outside 51..3201, the ScanPoints extremes, falls back to 201.
        if(scan_point > 3201 || scan_point < 51 )
            scan_point = 201;
    }
}
