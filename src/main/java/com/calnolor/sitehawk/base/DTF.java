/*
 * Keeps the distance-to-fault settings of a sweep: a display unit, three start/stop ranges indexed
 * like UnitStrs (time in ns, meters, feet), the cable velocity factor, cable loss, a window
 * parameter and the cable name. Frequencies across a sweep map linearly onto the time range. Time
 * turns into meters and feet through MainActivity's velocity-based conversions, and each result is
 * rounded to six decimals. The settings persist two ways: as floats in the "SWRCHART" preferences
 * through Save and Load, and as doubles in an NArchive through SaveFile and LoadFile, whose write
 * and read orders must match. A static cable table lets UpdateDTF copy a chosen cable's velocity
 * and loss and refresh the MainActivity views.
 */
package com.calnolor.sitehawk.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnolor.sitehawk.MainActivity;
import com.calnolor.sitehawk.archive.NArchive;

import java.math.BigDecimal;
import java.util.Vector;

public class DTF {
  /**
   * Index i labels unitset[i] and the UNIT value with ordinal i.
   */
  public static final String[] UnitStrs = {"ns","m","ft"};
  
  /**
   * Rounds half up to len decimal places on the exact binary value that new BigDecimal(d)
   * captures, e.g. RoundDouble(1.2345678, 6) gives 1.234568.
   */
  public static double RoundDouble( double d, int len )
  {
    BigDecimal bd = new BigDecimal( d );
    BigDecimal bd1 = bd.setScale( len, BigDecimal.ROUND_HALF_UP );
    return bd1.doubleValue();
  }
  
  /**
   * Passes the sweep's start and stop frequencies scaled by 1e6, the point count and the current
   * velocity to MainActivity.TMaxDTFValue, then caps the result at 6000.0.
   */
  public double GetMaxDist( ScanParams sp )
  {
    double dmax;
    dmax = MainActivity.TMaxDTFValue( sp.start_freq*1e6, sp.stop_freq*1e6, sp.scan_point, velocity );
    
    if ( dmax > 6000.0 )
      dmax = 6000.0;
    return dmax;
  }
  
  /**
   * Maps frequency d linearly from [start_freq, stop_freq] onto the unitset[0] time window. With a
   * sweep of 100..200, a 0..10 ns window and d = 150, it gives 0 + 50*10/100 = 5 ns. Equal start
   * and stop return 0.0 instead of dividing by zero.
   */
  public double FreqToTime( double d, double start_freq, double stop_freq )  // time in ns
  {
    double dist;
    if ( start_freq != stop_freq )
      dist = unitset[0].start + (d-start_freq)*(unitset[0].stop - unitset[0].start)/(stop_freq-start_freq);
    else
      dist = 0.0;
    return dist;
  }
  
  /**
   * Inverse of FreqToTime over the same window: with 0..10 ns and 100..200, time 5 gives
   * 5*(100/10)+100 = 150. A zero-width time window returns 0.0.
   */
  public double TimeToFreq( double time, double start_freq, double stop_freq )
  {
    double freq;
    if ( unitset[0].start != unitset[0].stop )
      freq = (time - unitset[0].start)*((stop_freq-start_freq)/(unitset[0].stop - unitset[0].start)) + start_freq;
    else
      freq = 0.0;
    return freq;
  }
  
  /**
   * The composite converters chain the single-step ones, so meter and feet values derive from the
   * time window and the current velocity.
   */
  public double FreqToDistM( double freq, double start_freq, double stop_freq )
  {
    return TimeToDist(FreqToTime(freq, start_freq,stop_freq));
  }
  
  public double FreqToDistFt( double freq, double start_freq, double stop_freq )
  {
    return MeterToFt( FreqToDistM(freq, start_freq,stop_freq));
  }
  
  /**
   * Goes from meters to time to frequency; DistFtToFreq first turns feet into meters, so both
   * paths share the same rounding steps.
   */
  public double DistMToFreq( double dist, double start_freq, double stop_freq )
  {
    return TimeToFreq(DistToTime(dist),start_freq,stop_freq);
  }
  
  public double DistFtToFreq( double dist, double start_freq, double stop_freq )
  {
    return DistMToFreq(FtToMeter(dist),start_freq,stop_freq);
  }
  
  /**
   * Result of MainActivity's velocity-based conversion, rounded to six decimal places by
   * RoundDouble.
   */
  public double TimeToDist( double d )  //dtf timetodistance
  {
    return RoundDouble( MainActivity.TDTFTime2Distance( d, velocity),6 );
  }
  
  public double DistToTime( double d ) {
    return RoundDouble( MainActivity.TDTFDistance2Time( d, velocity),6 );
  }
  
  public double MeterToFt( double d )
  {
    // Meters-to-feet factor of about 3.28084, e.g. 10 m gives 32.808399 ft after rounding.
    return RoundDouble((3.2808399200439453*d),6);
  }
  
  public double FtToMeter( double d )
  {
    // About 0.3048 m per foot, e.g. 10 ft gives 3.048 m after rounding to six decimals.
    return RoundDouble((0.30480000376701355*d),6);
  }
  
  public static enum UNIT {
    DTF_T, DTF_M, DTF_FT;
    /**
     * 0 maps to DTF_T and 1 to DTF_M; every other index, negative or too large, falls back to
     * DTF_FT, so any stored integer still yields a unit.
     */
    public static UNIT getValue( int index ) {
      UNIT unit;
      if ( index == 0 )
        unit = DTF_T;
      else if ( index == 1 )
        unit = DTF_M;
      else
        unit = DTF_FT;
      return unit;
    }  
  }
  
  /**
   * Shared by all DTF instances; UpdateDTF sets it, and archives carry it only when
   * MainActivity.iFileVer > 0.
   */
  public static int cableSelected = 0;
  public static Vector<CableParameter> mCableList = new Vector<CableParameter>();
  /**
   * Each row holds a cable name followed by three numeric strings; the first row, "User", carries
   * the same 0.8 as the default velocity field.
   */
  public static String[][] gCableList = {
      {"User","0.8","0","1000"},
      {"2125K","0.66","0.4787","1000"},
      {"2427K","0.84","0.1903","1000"},
      {"3227","0.84","0.1394","1000"},
      {"5062","0.82","0.1447","1000"},
      {"5088","0.88","0.1047","1000"},
      {"5092","0.82","0.1089","1000"},
      {"5218","0.88","0.0745","1000"},
      {"5228","0.88","0.0420","1000"},
      {"5328","0.88","0.0312","1000"},
      {"5438","0.88","0.0259","1000"},
      {"7725","0.66","0.5315","1000"},
      {"FSJ1-50A","0.84","0.1968","1000"},
      {"FSJ2-50","0.83","0.1342","1000"},
      {"FSJ4-50B","0.81","0.1191","1000"},
      {"HCC12-50J","0.915","0.0869","1000"},
      {"HCC78-50J","0.915","0.0407","1000"},
      {"HCC158-50J","0.95","0.0217","1000"},
      {"HCC300-50J","0.96","0.0148","1000"},
      {"HCC312-50J","0.96","0.0126","1000"},
      {"HCF 1/4","0.82","0.1949","1000"},
      {"HCF 3/8","0.81","0.1279","1000"},
      {"HCF 1/2","0.81","0.1010","1000"},
      {"HF 3/8","0.89","0.2986","1000"},
      {"HF 5/8","0.92","0.0571","1000"},
      {"HF 7/8","0.93","0.0384","1000"},
      {"HF 1-1/8","0.92","0.0266","1000"},
      {"HF 1-5/8","0.92","0.02","1000"},
      {"HF 4-1/8","0.97","0.0096","1000"},
      {"HF 5","0.96","0.0069","1000"},
      {"HF 6-1/8","0.97","0.0061","1000"},
      {"HJ4-50","0.914","0.0869","1000"},
      {"HJ4.5-50","0.92","0.0538","1000"},
      {"HJ5-50","0.916","0.0417","1000"},
      {"HJ7-50A","0.921","0.023","1000"},
      {"HJ8-50B","0.933","0.0184","1000"},
      {"HJ11-50","0.92","0.0141","1000"},
      {"HJ12-50","0.931","0.0193","1000"},
      {"LCF 1/4","0.84","0.195","1000"},
      {"LCF 3/4","0.88","0.115","1000"},
      {"LCF 1/2","0.88","0.0755","1000"},
      {"LCF 7/8","0.88","0.041","1000"},
      {"LCF 1-1/4","0.88","0.0335","1000"},
      {"LCF 1-5/8","0.88","0.251","1000"},
      {"LDF2-50","0.88","0.1165","1000"},
      {"LDF4-50A","0.88","0.0768","1000"},
      {"LDF5-50A","0.89","0.0413","1000"},
      {"LDF6-50","0.89","0.0295","1000"},
      {"LDF7-50A","0.88","0.0249","1000"},
      {"LDF12-50","0.88","0.0223","1000"},
      {"LMR100A","0.66","0.793","1000"},
      {"LMR200","0.83","0.3438","1000"},
      {"LMR240","0.84","0.2621","1000"},
      {"LMR400","0.85","0.1355","1000"},
      {"LMR500","0.86","0.1086","1000"},
      {"LMR600","0.87","0.0869","1000"},
      {"LMR900","0.87","0.0591","1000"},
      {"LMR1200","0.88","0.044","1000"},
      {"LMR1700","0.89","0.0328","1000"},
      {"RG-8","0.84","0.1476","1000"},
      {"RG-8A","0.66","0.2625","1000"},
      {"RG-9","0.66","0.269","1000"},
      {"RG-9B","0.66","0.2953","1000"},
      {"RG-10","0.659","0.262","1000"},
      {"RG-10A","0.659","0.262","1000"},
      {"RG-17","0.659","0.18","1000"},
      {"RG-17A","0.659","0.1801","1000"},
      {"RG-55","0.659","0.5413","1000"},
      {"RG-55A","0.659","0.5413","1000"},
      {"RG-55B","0.659","0.5413","1000"},
      {"RG-58","0.66","0.4757","1000"},
      {"RG-58A","0.66","0.748","1000"},
      {"RG-58B","0.659","1.574","1000"},
      {"RG-58C","0.66","0.7054","1000"},
      {"RG-142","0.695","0.4429","1000"},
      {"RG174","0.66","1.1155","1000"},
      {"RG-178B","0.695","1.5092","1000"},
      {"RG-187","0.69","0.7874","1000"},
      {"RG-188","0.695","0.9514","1000"},
      {"RG-213/U","0.66","0.2625","1000"},
      {"RG-214","0.66","0.2625","1000"},
      {"RG218/U","0.66","0.1621","1000"},
      {"RG-223","0.66","0.4757","1000"},
      {"S12272-04","0.659","0.123","1000"},
      {"WBC-100","0.66","0.7885","1000"},
      {"WBC-195R","0.8","0.3839","1000"},
      {"WBC-200R","0.83","0.3234","1000"},
      {"WBC-240R","0.84","0.2628","1000"},
      {"WBC-300R","0.85","0.211","1000"},
      {"WBC-400P","0.87","0.0285","1000"},
      {"WBC-400PU","0.87","0.023","1000"},
      {"WBC-400R","0.85","0.1349","1000"},
      {"WBC-500R","0.86","0.1072","1000"},
      {"WBC-600P","0.87","0.0285","1000"},
      {"WBC-600R","0.87","0.0865","1000"}
  };

  /**
   * Display unit; its ordinal is the value Save and SaveFile store.
   */
  public UNIT unit = UNIT.DTF_M;
  
  /**
   * One start/stop pair for one unit, defaulting to 0..10.
   */
  public class UnitSet {
    public double start,stop;
    public UnitSet() { start = 0.0; stop = 10.0; }
  }
  /**
   * Indexed like UnitStrs: [0] time, [1] meters, [2] feet. The constructor fills all three slots,
   * and Load and LoadFile write into those slots.
   */
  public UnitSet[] unitset;
  /**
   * Velocity factor used by every time/distance conversion; changing it without recomputing
   * unitset[1] and unitset[2] leaves those ranges out of step with the time range.
   */
  public double velocity = 0.8;
  public double cable_loss = 0.0;
  public int winparam = 6;
  public String cablename = "User";

  Context m_context;
  /**
   * UpdateDTF casts this context to MainActivity, so it must be one when UpdateDTF runs.
   */
  public DTF( Context context )
  {
    m_context = context;
    unitset = new UnitSet[3];
    unitset[0] = new UnitSet();
    // 1.19917 m times the feet factor is about 3.934284, the feet stop set below, so the meter and
    // feet defaults describe the same length.
    unitset[1] = new UnitSet(); unitset[1].stop = 1.19917;
    unitset[2] = new UnitSet();
    
    unitset[2].stop = 3.934284;
  }
  
  public void Save()
  {
    // Keys carry a "dtf_" prefix plus, for ranges, an index, e.g. "dtf_unitset1stop". Values go in
    // as floats, so the doubles lose precision on the round trip. The cable name and cable index
    // are not stored here.
    SharedPreferences sp = m_context.getSharedPreferences("SWRCHART",Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putInt("dtf_unit",unit.ordinal());
    editor.putFloat("dtf_velocity",(float)velocity);
    editor.putFloat("dtf_cable_loss",(float)cable_loss);
    editor.putInt("dtf_winparam",winparam);
    for ( int i = 0; i<3; i++ )
    {
      editor.putFloat("dtf_unitset"+i+"start",(float)unitset[i].start);
      editor.putFloat("dtf_unitset"+i+"stop",(float)unitset[i].stop);
    }
    // commit writes synchronously and returns only once the write has finished.
    editor.commit();
  }
  
  public void Load()
  {
    SharedPreferences sp = m_context.getSharedPreferences("SWRCHART",Context.MODE_PRIVATE);
    // Missing keys fall back to DTF_T, velocity 1.0, loss 0, winparam 6 and start 0. A missing
    // stop keeps the value already in unitset, normally the constructor default.
    unit = UNIT.getValue(sp.getInt("dtf_unit",0));
    velocity = sp.getFloat("dtf_velocity",1.f);
    cable_loss = sp.getFloat("dtf_cable_loss", 0.f);
    winparam = sp.getInt("dtf_winparam", 6);
    for ( int i = 0; i<3; i++ )
    {
      unitset[i].start = sp.getFloat("dtf_unitset"+i+"start",0.f);
      unitset[i].stop = sp.getFloat("dtf_unitset"+i+"stop",(float)unitset[i].stop);
    }
  }
  /**
   * Writes the unit, three start/stop pairs, velocity, loss and winparam. The cable name and cable
   * index follow only when MainActivity.iFileVer > 0, and LoadFile reads in this exact order.
   */
  public void SaveFile( NArchive na )
  {
    na.writeInt( unit.ordinal() );
    for ( int i = 0; i<3; i++ )
    {
      na.writeDouble(unitset[i].start);
      na.writeDouble(unitset[i].stop);
    }
    na.writeDouble(velocity);
    na.writeDouble(cable_loss);
    na.writeInt(winparam);
    if(MainActivity.iFileVer>0){
        na.writeString(cablename);
        na.writeInt(cableSelected);
    }
    
  }
  /**
   * Reads the optional name and index under the same MainActivity.iFileVer test as the writer, so
   * that flag must match the file or later reads shift. cableSelected is static, so loading it
   * changes the value for every instance.
   */
  public void LoadFile( NArchive na )
  {
    unit = UNIT.getValue(na.readInt());
    for ( int i = 0; i<3; i++ )
    {
      unitset[i].start = na.readDouble();
      unitset[i].stop = na.readDouble();
    }

    velocity = na.readDouble();
    cable_loss = na.readDouble();
    winparam = na.readInt();
    if(MainActivity.iFileVer>0){
        cablename = na.readString();
        cableSelected = na.readInt();
    }
  }
  public double GetCableVel(){
      return velocity;
  }
  public double GetCableLoss(){
      return cable_loss;
  }
  public String GetCableName(){
      return cablename;
  }
  /**
   * Renames an entry of the shared static list; opIndex must be a valid index, since Vector.get
   * throws otherwise.
   */
  public static void SetCableName(int opIndex, String name){
      mCableList.get(opIndex).setName(name);
  }
  /**
   * index must name a valid mCableList entry. The doubles are compared with exact inequality, so
   * the ranges are recomputed only when the velocity actually changes. Afterwards MainActivity
   * redraws the DTF view and marker positions with the new values.
   */
  public void UpdateDTF(int index){
      if(velocity != mCableList.get(index).getVelocity()){
          velocity = mCableList.get(index).getVelocity();
          // as the velocity menu does: the time range stays, its distances follow the new velocity
          unitset[1].start = TimeToDist(unitset[0].start);
          unitset[1].stop = TimeToDist(unitset[0].stop);
          // The feet range is built from the freshly rounded meter values, not directly from time.
          unitset[2].start = MeterToFt(unitset[1].start);
          unitset[2].stop = MeterToFt(unitset[1].stop);
      }
      if(cable_loss != mCableList.get(index).getCableloss()){
          cable_loss = mCableList.get(index).getCableloss();
      }
      cableSelected = index;
      cablename = mCableList.get(index).getName();
      ((MainActivity)m_context).RefreshDTFUI(null);
      ((MainActivity)m_context).RefreshMarkersPosition(true);
  }
}
