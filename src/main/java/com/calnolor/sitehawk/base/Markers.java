/*
 * Keeps up to MAX_MARKERS markers in a list, plus the index of the selected one, where -1 means
 * none. Adding a marker selects it. Removing one shifts the selection so it stays on the same or a
 * neighbouring marker. SaveFile and LoadFile persist only the count, the selection and each
 * frequency.
 */
package com.calnolor.sitehawk.base;

import android.content.Context;

import com.calnolor.sitehawk.archive.NArchive;

import java.util.ArrayList;
import java.util.List;

public class Markers{
	public static final int MAX_MARKERS = 6;
	public List<Marker> markers;
	public double[] step = new double[]{27.0f, 1.0f, 1.0f};
	public int markerSelected = -1;
	public int traceStyle = 0;
	Context m_context;
	
	public Markers(Context context)
	{
		m_context = context;
		markers = new ArrayList<Marker>();
	}
	
	public int GetMarkerCount()
	{
		return markers.size();
	}
	
	/**
	 * Returns null and changes nothing once six markers exist.
	 */
	public Marker AddMarker(double freq)
	{
		Marker m = null;
		
		if(markers.size() < MAX_MARKERS)
		{
            m = new Marker();
            m.freq = freq;
		    markers.add(m);
		    markerSelected = markers.size() - 1;
		}
		
		return m;
	}
	
	public Marker GetSelected()
	{	
		if(markerSelected == -1) return null;
		if(markerSelected >= markers.size()) return null;		
		return markers.get(markerSelected);
	}
	
	public Marker GetMarkerAt(int i)
	{
		if(i < 0 || i >= markers.size()) return null;
		return markers.get(i);

	}
	
	public void SetMarkerFreq(int i, double freq)
	{
		if(i < 0 || i >= markers.size()) return;		
		markers.get(i).freq = freq;
	}
	
	public void SetMarkerValue(int i, double value)
	{
		if(i < 0 || i >= markers.size()) return;		
		markers.get(i).value = value;
	}	
	
	public void RemoveMarker()
	{
		if(markerSelected == -1) return;
		
		RemoveMarker(markerSelected);
		
		if(markers.size() == 0)
	    {
			markerSelected = -1;
		}
	}
	
	public void RemoveMarker(int i)
	{
		if(i < 0 || i >= markers.size()) return;
		
		int count = markers.size();
		
		markers.remove(i);		
			
	    // With three markers, examples: selected 2 and remove 0 gives 1, the same marker. Selected
	    // 2 and remove 2 gives 1, the new last. Selected 1 and remove 1 stays 1, now the marker
	    // that followed.
	    if(this.markerSelected > i)
	    {
	    	markerSelected--;
	    }
	    else if(markerSelected == i)
	    {
	        if(count == 1)
	        {
	            markerSelected = -1;			
	        }
	        else
	        {
	            if(markerSelected == count - 1)
	            {
	                markerSelected--;
	            }
	        }
	    }
	}
	
	public void RemoveMarker(Marker m)
	{
		if(m == null) return;
		
		int i = markers.indexOf(m);
		if(i != -1)
		{
		    RemoveMarker(i);
		}
	}	
	
	public void SaveFile(NArchive na)
	{
		na.writeInt(markers.size());
        na.writeInt(markerSelected);
		for(int i = 0; i < markers.size(); i++)
		{
			na.writeDouble(markers.get(i).freq);
		}
	}
	
    public void LoadFile(NArchive na)
    {
		// Rebuilt markers keep Marker defaults for everything but freq. GetSelected still returns
		// null if the stored selection is out of range.
		markers.clear();		
		int count = na.readInt();
		markerSelected = na.readInt();
		
		for(int i = 0; i < count; i++)
		{
			Marker m = new Marker();
			m.freq = na.readDouble();
			markers.add(m);			
		}
    }	
}
