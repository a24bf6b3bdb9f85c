/*
 * Single process-wide holder for one action ID, reached through getInstance; it reads 0 until
 * setID changes it.
 */
package com.calnolor.sitehawk.tool;

public class SpectrumValue {

	private static final SpectrumValue spectrum = new SpectrumValue();
	int actionID = 0;

	private SpectrumValue() {

	}

	public static SpectrumValue getInstance() {
		return spectrum;
	}

	public void setID(int id) {
		this.actionID = id;
	}

	public int getID() {
		return actionID;
	}

}
