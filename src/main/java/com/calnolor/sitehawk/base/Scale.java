/*
 * Holds the vertical axis settings for every trace style in parallel arrays and offers static
 * rounding helpers for axis values. AutoCalcM derives the per-division scale from a min/max pair.
 * AutoCalcS derives min/max from a reference value, its division position and the scale. Save/Load
 * keep the first five styles in the "SCALE" preferences, and SaveFile/LoadFile put divide plus the
 * same five min/max pairs into an NArchive, which must be read back in the order written.
 */
package com.calnolor.sitehawk.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnolor.sitehawk.archive.NArchive;
import com.calnolor.sitehawk.chart.SWRChart;

import java.math.BigDecimal;

public class Scale {
    public static final float MIN_SCALE = 0.01f;

    // per-trace values, indexed by Trace.TraceStyle ordinal
    public boolean[] auto = new boolean[9];
    public int divide = 10;
    public double[] scale = {1, 10, 10, 1, 10, 40, 1, 1000, 1} ;
    public int[] refpos = {5, 5, 5, 5, 5, 5, 5, 5, 5} ;
    public double[] refvalue = {0, 0, 0, 0, 0, 10, 10, 1000, 10} ;
    public double[] min  = {0, -50, -50, 0, -50, -50, 0, MIN_SCALE, -200} ;
    public double[] max  = {10, 50, 50, 10, 50, 50, 5, 5000, 200} ;
    Context m_context ;

    public Scale(Context context) {
        m_context = context ;
    }

    /**
     * Rounds half-up to len decimal places through BigDecimal, which starts from the exact binary
     * value of the double.
     */
    public static double RoundDouble(double value, int len) {
        return (new BigDecimal(value)).setScale(len, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Picks more decimals for smaller magnitudes: 0.005 keeps 4 places, 0.5 keeps 3, and 12.3456
     * becomes 12.35.
     */
    public static double RoundDoubleByValue(double value) {
        double v = Math.abs(value);
        int len;
        if (v < 0.01)
            len = 4;
        else if (v < 1)
            len = 3;
        else
            len = 2;
        return (new BigDecimal(value)).setScale(len, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Magnitudes below 0.01 snap to zero; otherwise the step size picks the precision, e.g. value
     * 12.34 with scale 2 gives 12.3 and with scale 5 gives 12.
     */
    public static double RoundRefValue(double value, double scale) {
        double v = Math.abs(value);
        if (v < 0.01)
            return 0;
        else if (scale < 1)
            return RoundDouble(value, 2);
        else if (scale >= 1 && scale < 3)
            return RoundDouble(value, 1);
        else
            return Math.round(value);
    }

    public static double RoundYLabel(double value) {
        return RoundDouble(value, 4);
    }

    public static double RoundScale(double value) {
        double v = Math.abs(value);
        if (v < 0.1)
            return RoundDouble(value, 2);
        else if (v < 3)
            return RoundDouble(value, 1);
        else
            return Math.round(value);
    }

    /**
     * Scale is the span per division, clamped to MIN_SCALE..1000; min 0, max 10, divide 10 gives
     * 1, and min 0.01, max 5000 gives 499.999.
     */
    public void AutoCalcM(int type) {
        scale[type] = (max[type] - min[type]) / divide;
        if (scale[type] < MIN_SCALE || scale[type] > 1000)
            if (scale[type] < MIN_SCALE)
                scale[type] = MIN_SCALE;
            else if (scale[type] > 1000)
                scale[type] = 1000;
    }

    public void AutoCalcS(int type) {
        // min sits refpos divisions below the reference and max the remaining divisions above;
        // refvalue 0, scale 10, refpos 5, divide 10 gives -50 and 50.
        min[type] = DTF.RoundDouble(refvalue[type] - scale[type] * refpos[type], 3);
        max[type] = DTF.RoundDouble(refvalue[type] + scale[type] * (divide - refpos[type]), 3);
    }

    public boolean isSame(Scale sc) {
        return (sc.auto == auto) && ( (sc.auto[SWRChart.traces[SWRChart.traceSelected].style.ordinal()])
                || ( (sc.min == min) && (sc.max == max) ) ) ;
    }

    public void Save() {
        SharedPreferences sp = m_context.getSharedPreferences("SCALE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Only indices 0 to 4 are stored, so the other styles keep their in-memory values; doubles
        // are narrowed to float.
        for (int i = 0; i < 5; i++) {
            editor.putBoolean("Auto_Scale"+i, auto[i]);
            editor.putFloat("Scale_Min"+i, (float)min[i]);
            editor.putFloat("Scale_Max"+i, (float)max[i]);
        }
        editor.commit();
    }

    public void Load() {
        SharedPreferences sp = m_context.getSharedPreferences("SCALE", Context.MODE_PRIVATE);

        for (int i = 0; i < 5; i++) {
            // Missing keys fall back to automatic scaling with a -60 to 60 range.
            auto[i] = sp.getBoolean("Auto_Scale"+i, true);
            min[i] = sp.getFloat("Scale_Min"+i, -60);
            max[i] = sp.getFloat("Scale_Max"+i, 60);
        }
    }

    public void SaveFile(NArchive na){

        na.writeInt(divide);
        for(int i=0;i<5;i++) {
            na.writeDouble(min[i]);
            na.writeDouble(max[i]);
        }
    }
    /**
     * Reads divide then five min/max pairs in the order SaveFile wrote them; on an exception the
     * values read so far stay assigned and the rest keep their old values.
     */
    public void LoadFile(NArchive na, boolean bAir){
        try{
            divide = na.readInt();
            for(int i=0;i<5;i++)
            {
                min[i] = na.readDouble();
                max[i] = na.readDouble();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
