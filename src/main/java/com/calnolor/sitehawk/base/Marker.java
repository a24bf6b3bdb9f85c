/*
 * Holds one marker's frequency, reading, selection flag and plot position as mutable fields.
 */
package com.calnolor.sitehawk.base;

public class Marker
{
	public double freq = 2042.5f;
	public double value = 0.0f;
	public boolean selected = false;
	public float point = 100;
	public float posX = -1;
	public float posY = 0;
	public float real = 0.0f;
	public float imag = 0.0f;
}
