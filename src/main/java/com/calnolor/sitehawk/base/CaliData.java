package com.calnolor.sitehawk.base;

import com.calnolor.sitehawk.SiteHawkApplication;

/**
 * Complex error terms per scan point, indexed [point][term].
 */
public class CaliData {
	private int nNum;
	private boolean bFlag;		//true:校准后
	private Calcomplex[][] pErr;		//calplid*n
	SiteHawkApplication app = SiteHawkApplication.getInstance();
	/**
	 * Reads the year value from the application instance, which must exist before construction.
	 */
	public CaliData( int nPoint )
	{
		bFlag = false;
		pErr =  null;
		
		nNum = nPoint;
		int termCount = 3;
		if(getTenths()==1){
			termCount = 4;
		}
		pErr = new Calcomplex[nPoint][termCount];	// tens digit of the year value 1: four error terms per point, otherwise three
	}

	public int getnNum() {
		return nNum;
	}

	// tens digit of the application's year value
	public int getTenths() {
		// Example: 2015 gives 2015/1000 = 2, remainder 15, 15/100 = 0, 15/10 = 1. This equals
		// (year % 100) / 10 for non-negative values.
		int esn0, temp;
		esn0 = app.getnYear();
		temp = esn0/1000;
		esn0 -=temp*1000;
		temp = esn0/100;
		esn0 -=temp*100;
		temp = esn0/10;
		return temp;
	}

	public void SetErr(int nPoint, int nType, Calcomplex data )
	{
		pErr[nPoint][nType] = data; 
	}
	
	public Calcomplex GetErr( int nPoint, int nType )
	{
		// A negative point falls back to point 0. Too-large points and nType are unchecked and
		// throw. Unset terms return null.
		if( nPoint < 0 ){nPoint = 0;}
		return pErr[nPoint][nType]; 
	}
	
	public void SetFlag( boolean flag )
	{
		bFlag = flag; 
	}
	
	public boolean GetFlag()
	{
		return bFlag; 
	}
}
