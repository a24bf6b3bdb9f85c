/*
 * Keeps calibration state for a sweep of up to 3201 points. This covers per-point measured and
 * thru responses, two frequency-keyed maps of error terms, progress flags for the open, short,
 * load and thru steps, and fourteen calibration components built from the kit value rows. Callers
 * mark finished points in calPoints and test them with IsCalItemDone, then fill measData,
 * responseData and the error maps. SaveFile and LoadFile stream the flags, the error map and the
 * open and thru data through an NArchive in one fixed order, which both methods must keep in step.
 */
package com.calnolor.sitehawk.base;

import com.calnolor.sitehawk.archive.NArchive;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.quickaction.QuickAction3D;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Calibration {

	  public String calcomp = "Agilent 85032F -F-";

	  /**
	   * Fourteen entries, one per row of g_dCalKitValue; only the first eight get names here, and
	   * the rest keep the component's default name.
	   */
	  private CalibrationComponent[] calComps;

	  /**
	   * Sized 3201 by 6, but the code shown uses only columns 0 and 1, which LoadFile reads as
	   * real and imaginary parts; responseData holds thru pairs the same way.
	   */
	  public double[][] measData;
	  public double[][] responseData;
	  public double[] 	freqs;
	  public boolean bCalErrDataValid = false;
	  public boolean bOpenCorrect = false;
	  public boolean bThruCorrect = false;
	  public boolean bCalOpenDone = false;
	  public boolean bCalShortDone = false;
	  public boolean bCalLoadDone = false;
	  public boolean bCalThruDone = false;
	  public boolean bCalOpenStart = false;
	  public boolean bCalShortStart = false;
	  public boolean bCalLoadStart = false;
	  public boolean bCalThruStart = false;
	  public QuickAction3D qaCal = null;
	  //C0,C1,C2,C3,L0,L1,L2,L3,Delay,Z0,Loss
	  // rows follow the component names set in the constructor; the last six are reserved
	  public double[][] g_dCalKitValue = {
			{89.939, 0, 0, 0, 2537, 0, 0, 0, -264.99, 0, 0, 0, 13.4, 0, 0, 0, 0, 3.3998, 0, 0, 0, -496.481, 0, 0, 0, 34.834, 0, 0, 0, -784.7, 0, 0, 41.19, 45.955, 0, 339, 50, 49.992, 50, 50, 930, 1087, 0, 2200},
		    {89.939, 0, 0, 0, 2537, 0, 0, 0, -264.99, 0, 0, 0, 13.4, 0, 0, 0, 0, 3.3998, 0, 0, 0, -496.481, 0, 0, 0, 34.834, 0, 0, 0, -784.7, 0, 0, 41.19, 45.955, 0, 339, 50, 49.99, 50, 50, 930, 1087, 0, 2200},
		    {49.330, 0, 0, 0, -310.13,0, 0, 0, 23.168, 0, 0, 0, -159.66,0, 0, 0, 0, 2.0700, 0, 0, 0, -108.54, 0, 0, 0, 2.1705, 0, 0, 0, -10, 0, 0, 29.243,31.785, 0, 0, 50, 50, 50, 50, 2200, 2360, 2300, 2300},
		    {49.330, 0, 0, 0, -310.13,0, 0, 0, 23.168, 0, 0, 0, -159.66,0, 0, 0, 0, 2.0765, 0, 0, 0, -108.54, 0, 0, 0, 2.1705, 0, 0, 0, -10, 0, 0, 29.243,31.785, 0, 0, 50, 50, 50, 50, 2200, 2360, 2300, 2300},
		    {63.500, 0, 0, 0, 84.000, 0, 0, 0, 56.000, 0, 0, 0, 0,		  0, 0, 0, 0, 3.3998, 0, 0, 0, -496.481, 0, 0, 0, 34.834, 0, 0, 0, -784.7, 0, 0, 0,		  930, 0, 0, 75, 75, 75, 75, 1130, 1130, 1130, 1130},
		    {41.000, 0, 0, 0, 40.000, 0, 0, 0, 5.000, 0, 0, 0, 0, 	  0, 0, 0, 0, 3.3998, 0, 0, 0, -496.481, 0, 0, 0, 34.834, 0, 0, 0, -784.7, 0, 0, 17.544,17.544,0, 0, 75, 75, 75, 75, 1130, 1130, 1130, 1130},
		    {104.130,0, 0, 0, -1943, 0, 0, 0, 144.62, 0, 0, 0, 2.2258,  0, 0, 0, 0, 131.5, 0, 0, 0, 606.2089,0, 0, 0, -68.405,0, 0, 0, 2.0206, 0, 0, 22.905, 27.99, 0, 0, 50, 50, 50, 50, 930, 1365.1, 0, 2200},
		 	{89.939, 0, 0, 0, 2537.0,0, 0, 0, -264.9901, 0, 0, 0, 13.4, 0, 0, 0, 0, 756.3, 0, 0, 0, 459.8799, 0, 0, 0, -52.429, 0, 0, 0, 1.5846, 0, 0, 57.993, 63.078, 0, 0, 50, 50, 50, 50, 930, 1127.3, 0, 2200},
			{0},
			{0},
			{0},
			{0},
			{0},
			{0}
	  };
	  
	  /**
	   * One flag per sweep point, checked by IsCalItemDone; ClearCalPoints resets all 3201.
	   */
	  public boolean[] calPoints = new boolean[3201];
		public int calcompSelected;
		
		/**
		 * Both maps are TreeMaps keyed by frequency, so iteration runs in ascending frequency;
		 * only errData is written by SaveFile.
		 */
		Map<Double, double[]> errData;
		Map<Double, double[]> errTData;
	  
	  public Calibration() {
		  	measData = new double[3201][6];
		  	responseData = new double[3201][2];
		  	freqs = new double[3201];
		  	errData = new TreeMap<Double, double[]>();
		  	errTData = new TreeMap<Double, double[]>();
		  	
		    this.calComps = new CalibrationComponent[14];
		    calcompSelected = 0;
		    for (int i = 0; i < this.calComps.length; i++)
		    {
		      this.calComps[i] = new CalibrationComponent();
		      // Copies only as many values as the row holds. The one-element rows set data[0] to 0
		      // and leave the component defaults in place, including 50 at indices 36 to 39.
		      this.SetCalCompData(i, g_dCalKitValue[i]);
		    }

		    this.calComps[0].name = "Agilent 85032F -F-";
		    this.calComps[1].name = "Agilent 85032F -M-";
		    this.calComps[2].name = "Agilent 85033E -F-";
		    this.calComps[3].name = "Agilent 85033E -M-";
		    this.calComps[4].name = "Agilent 85036B -F-";
		    this.calComps[5].name = "Agilent 85036B -M-";
		    this.calComps[6].name = "Agilent 85054D -F-";
		    this.calComps[7].name = "Agilent 85054D -M-";
		  }

		  public void ClearCalPoints()
		  {
		    for (int i = 0; i < calPoints.length; i++) {
		      this.calPoints[i] = false;
		    }
		  }

		  /**
		   * Returns true when the first scanpoints flags are all set. A count of 0 gives true at
		   * once, and a count above 3201 runs past the array. Example: scanpoints 3 with flags
		   * true, true, false returns false at index 2.
		   */
		  public boolean IsCalItemDone(int scanpoints)
		  {
		    boolean bRet = true;
		    int i = 0;
		    for (i = 0; i < scanpoints; i++)
		    {
		      if (!this.calPoints[i])
		      {
		        bRet = false;
		        break;
		      }
		    }
		    return bRet;
		  }

		  /**
		   * Resets only the start and done flags; the data arrays, error maps and correction flags
		   * keep their values.
		   */
		  public void InitCal() {
		    bCalOpenDone = false;
		    bCalShortDone = false;
		    bCalLoadDone = false;
		    bCalThruDone = false;

		    bCalOpenStart = false;
		    bCalShortStart = false;
		    bCalLoadStart = false;
		    bCalThruStart = false;
		  }

		  public void AddErrData(double freq, double[] ed)
		  {
		    errData.put(freq, ed);
		  }

		  /**
		   * The lookup needs the exact double key used in AddErrData; a frequency that differs in
		   * any bit returns null, not the nearest entry.
		   */
		  public double[] GetErrData(double freq)
		  {
		    return errData.get(Double.valueOf(freq));
		  }

		  public int GetErrDataSize()
		  {
		    return errData.size();
		  }

		  public void Clear()
		  {
		    if (!errData.isEmpty())
		      errData.clear();
		  }

		  public void AddTErrData(double freq, double[] ed)
		  {
		    errTData.put(Double.valueOf(freq), ed);
		  }

		  public double[] GetTErrData(double freq)
		  {
		    return errTData.get(Double.valueOf(freq));
		  }

		  public int GetTErrDataSize()
		  {
		    return errTData.size();
		  }

		  public void ClearT()
		  {
		    if (!errTData.isEmpty())
		      errTData.clear();
		  }

		  /**
		   * da must have room for two values; the point's open pair is copied into it, and
		   * GetThruData does the same from responseData.
		   */
		  public void GetOpenData(int point, double[] da)
		  {
		    da[0] = measData[point][0];
		    da[1] = measData[point][1];
		  }

		  public void GetThruData(int point, double[] da)
		  {
		    da[0] = responseData[point][0];
		    da[1] = responseData[point][1];
		  }

		  public int GetCalCompsCount()
		  {
		    return calComps.length;
		  }

		  public String GetCalCompsName(int index) {
		    return calComps[index].name;
		  }

		  public CalibrationComponent GetCalComp(int index)
		  {
		    return calComps[index];
		  }

		  public void SetCalCompsName(int index, String name)
		  {
		    calComps[index].name = name;
		  }

		  /**
		   * Throws if data is longer than the component's 44 slots; a shorter array overwrites
		   * only the leading slots.
		   */
		  public void SetCalCompData(int index, double[] data) {
		    for (int i = 0; i < data.length; i++) {
		      calComps[index].data[i] = data[i];
		    }
		  }
		  
		  /**
		   * Writes three booleans, then the error block if valid, then the open block if done,
		   * then the thru flag and its block; LoadFile reads the same sequence.
		   */
		  public void SaveFile( NArchive na )
			{
				na.writeBoolean( bCalErrDataValid );
				na.writeBoolean( bOpenCorrect );
				na.writeBoolean( bCalOpenDone );
		    
		
		    // Each entry is its frequency followed by six doubles, so every stored array needs at
		    // least six elements; the 3201 freqs follow the entries.
		    if( bCalErrDataValid )
				{
					na.writeInt( errData.size() );
					Set<Double> s = errData.keySet();
					Iterator<Double> it = s.iterator();  
					while (it.hasNext())
		       {
		         Double k = it.next();

		         na.writeDouble( k );
		         double[] v = errData.get(k);
		         for(int i=0;i<6;i++){
		        	 na.writeDouble( v[i] );
		         }
		       }
		
					for( int i= 0; i<3201; i++ ){
						na.writeDouble( freqs[i] );
					}
				}
		
		    // The point count comes from the chart's current scan settings and is written ahead of
		    // the pairs so the reader can size its loop.
		    if( bCalOpenDone )
		    {
		      na.writeInt( SWRChart.scanparams.scan_point );
		      for( int i= 0; i< SWRChart.scanparams.scan_point; i++)
		      {
					na.writeDouble( measData[i][0] );
					na.writeDouble( measData[i][1] );
		      }
		    }
		    // The thru flag comes before its block, so a reader knows whether the block follows.
		    na.writeBoolean( bCalThruDone );
		    if( bCalThruDone )
		    {
					na.writeInt( SWRChart.scanparams.scan_point );
					for( int i= 0; i< SWRChart.scanparams.scan_point; i++)
					{
						na.writeDouble( responseData[i][0] );
						na.writeDouble( responseData[i][1] );
					}
		    }
			}
			/**
			 * Entries read into errData are put over the current map, replacing matching
			 * frequencies and keeping the others. When bAir is true, the thru flag and block are
			 * not read and bCalThruDone keeps its value.
			 */
			public void LoadFile( NArchive na, boolean bAir )
			{
				bCalErrDataValid = na.readBoolean();
				bOpenCorrect = na.readBoolean();
				bCalOpenDone = na.readBoolean();
		
		    if( bCalErrDataValid )
				{
					int size = na.readInt();
					for (int i=0;i<size;i++)
		      {
		    	  double d[] = new double[6];
		    	  double f = na.readDouble();
		    	  for(int k=0;k<6;k++){
		    		  d[k] = na.readDouble();
		    	  }
		    	  errData.put(f, d);
		      }
		
					for( int i= 0; i<3201; i++ )
					{
						freqs[i] = na.readDouble();
					}
				}
		
		    if( bCalOpenDone )
		    {
					int count = na.readInt();
		      for( int i= 0; i< count; i++)
		      {
		    	  double re = na.readDouble();
		    	  double im = na.readDouble();
		    	  // Every pair the count names is read so the stream stays aligned, but only the
		    	  // first 3201 are stored.
		    	  if( i < measData.length )
		    	  {
		    		  measData[i][0] = re;
		    		  measData[i][1] = im;
		    	  }
		      }
		    }
		    if( !bAir )
		    {
		      bCalThruDone = na.readBoolean();
		      if(bCalThruDone )
		      {
						int count = na.readInt();
						for( int i= 0; i< count; i++)
						{
							double re = na.readDouble();
							double im = na.readDouble();
							if( i < responseData.length )
							{
								responseData[i][0] = re;
								responseData[i][1] = im;
							}
						}
		      }
		    }
			}
}
