/*
 * Describes one calibration component by a name and a block of values, laid out as four
 * consecutive slots for each entry in titles.
 */
package com.calnolor.sitehawk.base;

public class CalibrationComponent {
	 public final String[] titles = { "C0 [e-15 F]", "C1 [e-27 F/Hz]", "C2 [e-36 F/Hz^2]", "C3 [e-45 F/Hz^3]", 
		       "L0 [e-12 H]", "L1 [e-24 H/Hz]",      "L2 [e-33 H/Hz^2]", "L3 [3-42 H/Hz^3]", 
		       "Delay [ps]", "Z0 [Ohm]", "Loss [GOhm/s]" };

	 public String name;
	public double[] data;

	 public CalibrationComponent()
	 {
	 	name = "Empty";
	 	// Eleven titles give 44 slots, and title i uses indices 4i to 4i+3; Z0, title 9, fills 36
	 	// to 39.
	 	data = new double[this.titles.length * 4];
		 for (int i = 0; i < this.data.length; i++) {
		   this.data[i] = 0.0D;
		 }
		 // default Z0 of 50 Ohm
		 for (int i = 0; i < 4; i++) {
		   data[i + 36] = 50.0D;
		 }
	 }

	 public void SaveToFile()
	 {
	 }

	 public void LoadFromFile()
	 {
	 }
}
