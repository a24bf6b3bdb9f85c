/*
 * Holds one cable's settings (a name, an index, a velocity, a loss and a frequency) as plain
 * mutable fields with getters and setters.
 */
package com.calnolor.sitehawk.base;

public class CableParameter {
	private String mName;
	private int mIndex;
	private double mVelocity;
	private double mLoss;
	private double mFre;
	
	/**
	 * Defaults are the "User" entry at index 0, with velocity 0.8, zero loss and 1000 for
	 * frequency. No constructor or setter checks ranges, so zero, negative or null values are kept
	 * as given.
	 */
	public CableParameter() {
		mName = "User";
		mIndex = 0;
		mVelocity = 0.8;
		mLoss = 0;
		mFre = 1000;
	}
	
	public CableParameter( String name, int index, double vel, double loss, double fre) {
		mName = name;
		mIndex = index;
		mVelocity = vel;
		mLoss = loss;
		mFre = fre;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public int getCableindex() {
		return mIndex;
	}
	
	public void setCableindex( int cableindex) {
		mIndex = cableindex;
	}
	
	public double getVelocity() {
		return mVelocity;
	}
	
	public void setVelocity( double velocity ) {
		mVelocity = velocity;
	}
	
	public double getCableloss() {
		return mLoss;
	}
	
	public void setCableloss( double cableloss) {
		mLoss = cableloss;
	}
	
	public double getCableFre() {
		return mFre;
	}
	
	public void setCableFre(double cableFre) {
		mFre = cableFre;
	}
}
