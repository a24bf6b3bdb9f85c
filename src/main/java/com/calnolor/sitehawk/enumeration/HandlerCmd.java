/*
 * Integer codes stored in Message.what so that a Handler can tell the kinds of requests sent to it
 * apart. NetConnection uses REMOTE for each string it receives.
 */
package com.calnolor.sitehawk.enumeration;

public class HandlerCmd {
	public final static int REFRESH_CHART_UI 	 = 1;
	public final static int SET_DEVICE_STATUS 	 = 2;
	public final static int REFRESH_SCALE_UI 	 = 3;
	public final static int REFRESH_MARKER_UI 	 = 4;
	public final static int REFRESH_CAL_QA 	 = 5;
	public final static int REFRESH_CAL_OPEN 	 = 6;
	public final static int REFRESH_READ_CAL 	 = 7;
	public final static int REFRESH_BATTERY 	 = 8;
	/**
	 * The codes skip 9 and 21, and each value is used only once, so a switch on what never matches
	 * two names.
	 */
	public final static int REFRESH_SCALE_MINMAX_UI = 10;
	public final static int REFRESH_MARKER_SELECTE 	= 11;
	public final static int REFRESH_FILE_GONE 	= 12;
	public final static int SHOW_LOW_POWER 	= 13;
	public final static int ORIENTATION_CHANGE 	= 14;
	public final static int SCREEN_SHOTS 		= 15;
	public final static int REFRESH_LOCATION 	= 16;
	public final static int REFRESH_BTSERVICE = 17;
	public final static int REMOTE = 18;
	public final static int REFRESH_IP = 19;
	public final static int REFRESH_CONNECT = 20;
	public final static int RESTART = 22;
	public final static int SHUTDOWN = 23;
	public final static int REFRESH_CAL_THRU = 24;
}
