/*
 * Holds one trace limit's settings and writes or reads them through NArchive in a fixed field
 * order. setLimitPass forwards a pass/fail result to the MainActivity that the context must be.
 */
package com.calnolor.sitehawk.base;

import android.content.Context;
import android.graphics.Color;

import com.calnolor.sitehawk.MainActivity;
import com.calnolor.sitehawk.archive.NArchive;

public class Limit {
	public boolean bMax = true;
	public  double min = 1.0f;
	public  double max = -14.0f;
	public  boolean visible = false;
	public  boolean result = false;
	public  boolean sound = false;
	public  double step = 2.0f;
	public  int color = Color.RED;
	Context m_context;
	
	public Limit(Context context){
		m_context = context;
	}
	
	public void setLimitPass(boolean value)
	{
		((MainActivity)m_context).SetLimitPass(value);
    }
	
	/**
	 * LoadFile reads in exactly this order (visible, bMax, min, max, result, sound, step, color),
	 * so both methods must change together.
	 */
	public void SaveFile(NArchive na)
	{
		na.writeBoolean(visible);
		na.writeBoolean(bMax);
		na.writeDouble(min);
		na.writeDouble(max);
		na.writeBoolean(result);
		na.writeBoolean(sound);
		na.writeDouble(step);
		na.writeInt(color);
	}
	
	public void LoadFile(NArchive na)
	{
		visible = na.readBoolean();
		bMax = na.readBoolean();
		min = na.readDouble();
		max = na.readDouble();
        result = na.readBoolean();		
		sound = na.readBoolean();	
		step = na.readDouble();				
		color = na.readInt();		
	}
}
