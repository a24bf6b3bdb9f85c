/*
 * Describes one displayed trace: which measurement it shows, which port, its color, and its own
 * Limit, Scale and Markers objects built from the same Context. Styles and ports are set from
 * integer indexes through the enum getValue methods, and names, titles and ports are looked up by
 * enum ordinal. SaveFile writes the style ordinal and color, then hands the archive to limit,
 * scale and markers in turn. LoadFile must follow that same order.
 */
package com.calnolor.sitehawk.base;

import android.content.Context;

import com.calnolor.sitehawk.SiteHawkApplication;
import com.calnolor.sitehawk.archive.NArchive;

public class Trace {
    public enum TraceStyle {
        SWR, RETURN_LOSS, CABLE_LOSS, DTF_SWR, DTF_RETURN_LOSS, SMITH, SPECTRUM, IMPEDANCE, PHASE;

        /**
         * Maps a stored index to a style in declaration order; any index outside 0..8 falls back
         * to RETURN_LOSS.
         */
        public static TraceStyle getValue(int index) {
            TraceStyle style;
            switch (index) {
                case 0:
                    style = SWR;
                    break;
                case 1:
                    style = RETURN_LOSS;
                    break;
                case 2:
                    style = CABLE_LOSS;
                    break;
                case 3:
                    style = DTF_SWR;
                    break;
                case 4:
                    style = DTF_RETURN_LOSS;
                    break;
                case 5:
                    style = SMITH;
                    break;
                case 6:
                    style = SPECTRUM;
                    break;
                case 7:
                    style = IMPEDANCE;
                    break;
                case 8:
                    style = PHASE;
                    break;
                default:
                    style = RETURN_LOSS;
                    break;
            }
            return style;
        }
    }

    public enum PortStyle {
        S11, S21;

        public static PortStyle getValue(int index) {
            PortStyle style;

            // Takes the tens digit of nYear. For 2015, thousandth is 2, percentile 0 and tenths 1,
            // so the index is honored; for 2005, tenths is 0 and every index yields S11.
            int nYear=app.getnYear();
            int thousandth = nYear/1000;
            int percentile= (nYear-thousandth*1000)/100;
            int tenths = (nYear-thousandth*1000-percentile*100)/10;

            if(tenths==0)
                style=S11;
            else
            {
                switch (index) {
                    case 0:
                        style = S11;
                        break;
                    case 1:
                        style = S21;
                        break;
                    default:
                        style = S11;
                        break;
                }
            }

            return style;
        }
    }

    /**
     * Indexed by TraceStyle ordinal, so its order must follow the enum.
     */
    public static final String[] names = new String[]{
            "SWR","RTNLOSS","CABLOSS",
            "DTFSWR","DTFRTNLOSS","SMITH","SPECTRUM","IMPEDANCE","PHASE"
    };
    /**
     * Both start null; GetTraceTitle and GetPortTitle index them by ordinal, so they must be
     * filled before those calls.
     */
    public static String[] titles = null;
    public static String[] ports = null ;
    static SiteHawkApplication app=SiteHawkApplication.getInstance();

    public TraceStyle style = TraceStyle.RETURN_LOSS;
    public PortStyle measPort = PortStyle.S11;
    public boolean visible = false;
    public static UsbHost usbhost;
    public Limit limit = null;
    public Scale scale = null;
    public Markers markers = null;
    public boolean deltaMarker = false;
    public int deltaMarkerSelected;
    public int color;

    public Trace(Context context,int defaultColor){
        color=defaultColor;

        limit=new Limit(context);
        scale=new Scale(context);
        markers=new Markers(context);
    }

    public String GetTraceName() {
        return names[style.ordinal()];
    }

    public String GetPortTitle() {
        return ports[measPort.ordinal()];
    }

    public void SetPortStyle(int index) {
        measPort = PortStyle.getValue(index);
    }

    public String GetTraceTitle(){
        return titles[style.ordinal()];
    }

    public void SetTraceStyle(int index) {
        style = TraceStyle.getValue(index);
    }

	public void SaveFile(NArchive na){
		na.writeInt(style.ordinal());
		na.writeInt(color);
		limit.SaveFile(na);
		scale.SaveFile(na);
		markers.SaveFile(na);
	}
	/**
	 * Port, visibility and delta-marker settings are not archived and keep their current values;
	 * an unknown style index loads as RETURN_LOSS.
	 */
	public void LoadFile(NArchive na, boolean bAir){
		style = TraceStyle.getValue(na.readInt());
		color = na.readInt();
		limit.LoadFile(na);
		scale.LoadFile(na, bAir);
		markers.LoadFile(na);
	}
}
