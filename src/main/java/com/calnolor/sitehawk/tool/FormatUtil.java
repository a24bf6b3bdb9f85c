/*
 * Static helpers that trim numeric strings, read little-endian values from byte buffers and
 * bracket a value in an ascending array.
 */
package com.calnolor.sitehawk.tool;

public class FormatUtil {

	public FormatUtil() {
	}

	/**
	 * Removes trailing zeros and then a dangling point, e.g. "12.500" gives "12.5" and "3.00"
	 * gives "3". A string with no point at index 1 or later returns "".
	 */
	public static String TrimRight0(String s) {
		String strResult = "";
		if (s.indexOf(".") > 0) {
			strResult = s.replaceAll("0+?$", "");
			strResult = strResult.replaceAll("[.]$", "");
		}
		return strResult;
	}

	public static byte[] subByte(byte[] buf, int offset, int len) {
		byte[] sub = new byte[len];
		for (int i = offset; i < (offset + len); i++){
			sub[i - offset] = buf[i];
		}
		return sub;

	}

	/**
	 * Little-endian: {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513. The array needs at least 4
	 * bytes.
	 */
	public static int byteArrayToInt(byte b[]) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = i * 8;
			value += (b[i] & 0xFF) << shift;
		}
		return value;
	}

	public static long getLong(byte[] buf) {
		return (((long) buf[0] & 0xff)) | (((long) buf[1] & 0xff) << 8)
				| (((long) buf[2] & 0xff) << 16)
				| (((long) buf[3] & 0xff) << 24)
				| (((long) buf[4] & 0xff) << 32)
				| (((long) buf[5] & 0xff) << 40)
				| (((long) buf[6] & 0xff) << 48)
				| (((long) buf[7] & 0xff) << 56);
	}

	public static double byteArrayToDouble(byte b[]) {
		long newval = getLong(b);
		return Double.longBitsToDouble(newval);
	}

	public static short byteArrayToShort(byte b[]) {
		short value = 0;
		for (int i = 0; i < 2; i++) {
			int shift = i * 8;
			value += (b[i] & 0xFF) << shift;
		}
		return value;
	}

	/**
	 * Writes into arrPos the two indices that bracket value in the first nLen entries. An exact
	 * match gives the same index twice, a value below the first gives 0,0, one above the last
	 * gives nLen-1 twice, and nLen <= 0 gives -1,-1.
	 */
	public static void BinarySearch(double[] arrValue, double value, int nLen,
			int[] arrPos) {
		int nLower;
		int nUpper;
		int nMid;

		if (arrValue == null)
			return;

		if (nLen <= 0) {
			arrPos[0] = -1;
			arrPos[1] = -1;
			return;
		}

		if (value < arrValue[0]) {
			arrPos[0] = 0;
			arrPos[1] = 0;
			return;
		}

		if (value > arrValue[nLen - 1]) {
			arrPos[0] = nLen - 1;
			arrPos[1] = nLen - 1;
			return;
		}

		nLower = 0;
		nUpper = nLen - 1;
		while (nLower <= nUpper) {
			nMid = (nLower + nUpper) / 2;
			if (value == arrValue[nMid]) {
				arrPos[0] = nMid;
				arrPos[1] = nMid;
				return;
			} else if (value > arrValue[nMid]) {
				nLower = nMid + 1;
			} else if (value < arrValue[nMid]) {
				nUpper = nMid - 1;
			} else {
				// unordered comparison (NaN)
				break;
			}
		}

		// nUpper ends just below value and nLower just above, e.g. searching [1,3,5] for 4 ends
		// with 1 and 2.
		arrPos[0] = nUpper;
		arrPos[1] = nLower;
	}
	
}
