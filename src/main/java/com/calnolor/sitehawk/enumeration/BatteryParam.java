/*
 * Holds one battery reading as short fields and a change flag. setStates raises the flag when the
 * new state differs from the previous one. Callers read the flag with getChangeFlag and clear it
 * with reSetFlag, so a change stays flagged until reset, even if later states repeat.
 */
package com.calnolor.sitehawk.enumeration;

public class BatteryParam {
	private short uRoc = 100;
	private short uStates = 0;
	private short uTemp = 0;
	private short uTimer = 0;
	private short uVolta = 0;
	private short uCurr=0;
	private short uPreStates = 0;
	private boolean uFlag = false;

	public short getRoc() {
		return uRoc;
	}

	public void setRoc(short uRoc) {
		this.uRoc = uRoc;
	}

	public short getStates() {
		return uStates;
	}

	public void setStates(short uStates) {
		// The old state is saved before it is overwritten. For example, states 0 then 2 set the
		// flag, but 2 then 2 leave it as it was.
		this.uPreStates = this.uStates;
		this.uStates = uStates;
		if(uFlag==false&&uPreStates!=uStates){
			uFlag=true;
		}
	}

	public short getTemp() {
		return uTemp;
	}

	public void setTemp(short uTemp) {
		this.uTemp = uTemp;
	}

	public short getTimer() {
		return uTimer;
	}

	public void setTimer(short uTimer) {
		this.uTimer = uTimer;
	}

	public short getVolta() {
		return uVolta;
	}

	public void setVolta(short uVolta) {
		this.uVolta = uVolta;
	}

	public short getCurr() {
		return uCurr;
	}

	public void setCurr(short uCurr) {
		this.uCurr = uCurr;
	}

	public boolean getChangeFlag(){
		return uFlag;
	}
	
	public void reSetFlag(){
		uFlag=false;
	}
}
