/*
 * Holds measurement-control settings: the trigger mode, calibration and averaging flags, and a
 * data-math operation. It also holds a saved trace of two doubles per point, plus flags marking
 * which points have been saved, with room for 3201 points. SaveFile and LoadFile stream the
 * settings and the first scan_point rows of the trace in one fixed order, using 10 as the marker
 * for no data-math operation.
 */
package com.calnolor.sitehawk.base;

import com.calnolor.sitehawk.archive.NArchive;
import com.calnolor.sitehawk.chart.SWRChart;

public class DataControl {
  public static enum DataMath {
    DATA_MEM_ADD, DATA_MEM_SUB, DATA_MEM_MUL, DATA_MEM_DIV;
    /**
     * Indices 0 to 3 map in declaration order; any other value becomes DATA_MEM_ADD.
     */
    public static DataMath getValue(int index) {
      DataMath datamath;
      if (index == 0)
        datamath = DATA_MEM_ADD;
      else if (index == 1)
        datamath = DATA_MEM_SUB;
      else if (index == 2)
        datamath = DATA_MEM_MUL;
      else if (index == 3)
        datamath = DATA_MEM_DIV;
      else
        datamath = DATA_MEM_ADD;
      
      return datamath;
    }
  };
  
  public static enum TriggerType {
    TT_ONCE, TT_CONTINUE, TT_HOLD;
    /**
     * Indices 0 to 2 map in declaration order; any other value becomes TT_CONTINUE, the field
     * default.
     */
    public static TriggerType getValue(int index) {
      TriggerType type;
      if (index == 0)
        type = TT_ONCE;
      else if (index == 1)
        type = TT_CONTINUE;
      else if (index == 2)
        type = TT_HOLD;
      else
        type = TT_CONTINUE;
      
      return type;
    }
  };
  
  public TriggerType trigger = TriggerType.TT_CONTINUE;
  public boolean bCalCorrect = false;
  public boolean bCalUse = false;
  public boolean bAverage = false;
  public double avg_factor = 1.0;
  public boolean bDataMath = false;
  
  public DataMath datamath = null;

  public boolean bNeedSaveMeasData = false;
  public double[][] mathDataSaved;
  
  /**
   * pointsSaved[i] marks whether row i of mathDataSaved has been filled.
   */
  public boolean[] pointsSaved;
  
  public void ClearPointsSaved()
  {
    for ( int i = 0; i<pointsSaved.length; i++ )
      pointsSaved[i] = false;
  }
  /**
   * Checks only the first scanpoint flags, and the first false flag ends the loop. A scanpoint of
   * 0 returns true. A scanpoint above 3201 throws once all earlier flags are true.
   */
  public boolean IsAllPointsSaved( int scanpoint )
  {
    boolean ret = true;
    for ( int i = 0; i < scanpoint; i++ )
    {
      if ( !pointsSaved[i] ) {
        ret = false;
        break;
      }
    }
    return ret;
  }
  public DataControl()
  {
    // 3201 rows bound every scan_point used with these arrays.
    mathDataSaved = new double[3201][2];
    pointsSaved = new boolean[3201];
  }
  
  
  public void SaveFile( NArchive na )
  {
    na.writeInt(trigger.ordinal());
    na.writeBoolean(bCalCorrect);
    na.writeBoolean(bAverage);
    na.writeDouble(avg_factor);
    na.writeBoolean(bDataMath);
    // 10 lies outside the four ordinals and marks null.
    if ( datamath == null )
      na.writeInt(10);
    else
      na.writeInt(datamath.ordinal());
    // Reads scan_point from SWRChart's shared scanparams; it must be at most 3201, or the loop
    // runs past mathDataSaved.
    na.writeInt(SWRChart.scanparams.scan_point);
    for ( int i = 0; i<SWRChart.scanparams.scan_point; i++ )
    {
      na.writeDouble(mathDataSaved[i][0]);
      na.writeDouble(mathDataSaved[i][1]);
    }
  }
  
  public void LoadFile( NArchive na )
  {
    trigger = TriggerType.getValue( na.readInt() );
    bCalCorrect = na.readBoolean();
    bAverage = na.readBoolean();
    avg_factor = na.readDouble();
    bDataMath = na.readBoolean();
    int dm = na.readInt();
    // Tested before getValue, which would turn 10 into DATA_MEM_ADD.
    if ( dm == 10 )
      datamath = null;
    else
      datamath = DataMath.getValue(dm);
    
    int scanpoints = na.readInt();
    
    // Reads every pair in the file so the stream stays aligned, but keeps only rows that fit in
    // 3201. Rows past the file's count keep their earlier values.
    for ( int i = 0; i<scanpoints; i++ ) {
      double d0 = na.readDouble();
      double d1 = na.readDouble();
      if ( i < mathDataSaved.length ) {
        mathDataSaved[i][0] = d0;
        mathDataSaved[i][1] = d1;
      }
    }
  }

}
