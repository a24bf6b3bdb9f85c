/*
 * Holds file settings and buffers: a folder under external storage, auto-save and save-type
 * choices, the S1P export format, and fixed-size measurement arrays.
 */
package com.calnolor.sitehawk.base;

import android.os.Environment;

public class SWRFile {
    public static String filePath = Environment.getExternalStorageDirectory().getPath() + "/sitehawk/";
	public boolean bAutoSave = true;

	public enum SaveType{
		ST_STATUS,
		ST_STATUS_AND_CAL,
	};
	public SaveType saveType = SaveType.ST_STATUS_AND_CAL;
	
	public enum S1pType{
		S1P_REAL_IMG,
		S1P_AMPLITUDE_ANGLE,
		S1P_DB_ANGLE,
		S1P_DISTANCE,
		S1P_IMPEDANCE;
		/**
		 * Maps 1–4 to the matching constant; any other int, 0 included, gives S1P_REAL_IMG.
		 */
		public static S1pType getValue(int type){
			if (type == 1)
				return S1P_AMPLITUDE_ANGLE;
			else if (type == 2)
				return S1P_DB_ANGLE;
			else if (type == 3)
				return S1P_DISTANCE;
			else if (type == 4)
				return S1P_IMPEDANCE;
			else
				return S1P_REAL_IMG;
		}
	}
	public S1pType s1pType = S1pType.S1P_REAL_IMG;

    /**
     * measData and trackData hold two doubles per entry of measFreqs (6402 = 2 × 3201).
     */
    public double[] measData = new double[6402];
    public double[] measFreqs = new double[3201];
    public double[] trackData = new double[6402];
}
