/*
 * Issues typed requests to the instrument through a UsbHost, each as one read_data call with a
 * command code. It then turns the reply bytes into a version string, a status byte or measured
 * points.
 */
package com.calnolor.sitehawk.usb;

import android.content.Context;
import android.util.Log;

import com.calnolor.sitehawk.MainActivity;
import com.calnolor.sitehawk.tool.FormatUtil;

import java.util.Timer;
import java.util.TimerTask;

public class UsbDataCtr {
	private int vid = UsbHost.mVid;
	private int pid = UsbHost.mPid;
	private Context mContext;
	UsbHost mUsbHost;
	byte[] raw_data;
	private static final int MAX_POINTS =3201;

	UsbDataCtr(Context context) {
		mUsbHost = new UsbHost(context, vid, pid);
		// Room for MAX_POINTS records of 24 bytes (six 4-byte values): 3201 × 24 = 76824 bytes.
		raw_data=new byte[MAX_POINTS*4*6];
		mContext = context;
	}

	public void checkApp() {
		byte[] buf = new byte[1];
		mUsbHost.read_data(UsbCommandEnum.CHECK_APPTYPE, 1, 0, buf);
	}

	public String getVersion(byte[] buf) {
		int r = mUsbHost.read_data(UsbCommandEnum.GET_FW_VERSION, 160, 0, buf);
		if (r > 0) {
			char[] v = new char[r];
			for (int i = 0; i < r; i++) {
				// Each reply byte becomes one char directly, with no charset decoding.
				v[i] = (char) buf[i];
			}
			return String.valueOf(v, 0, r);
		}
		return "Version is unknown!";
	}
	
	public int read_raw_data(byte[] buf,int count) {
		return mUsbHost.read_data(UsbCommandEnum.READ_DATA, count, 1, buf);
	}
	
	public String getEsn(){
		byte[] buf = new byte[24];
		int r = mUsbHost.read_data(UsbCommandEnum.CALI_FLAG, 24, 0, buf);
		if (r > 0) {
			char[] v = new char[r];
			int i=0;
			for (i = 0; i < r-1; i++) {
				v[i] = (char) buf[i];
			}
			
			for(i = 0;i < 6;i++){
				FormatUtil.subByte(buf, i*4, 4);
			}
		}
		return "Version is unknown!";
	}
	
	public byte ReadCaliData(){

		int b_nFlagReadFlash;
		byte[] p_nBuffer = new byte[4];
		byte[][] p_Cali_tmp = new byte[245][768];
		int p_nDataAddr;
		int i;
		byte sReturn;

		b_nFlagReadFlash = mUsbHost.read_data(UsbCommandEnum.CALI_DATA_ADDR, 4, 0, p_nBuffer);

		if (b_nFlagReadFlash <= 0) {
			sReturn = 1;
		} else {
			// Assembles the start address little-endian; for example, bytes 00 10 00 00 give 4096.
			p_nDataAddr = (p_nBuffer[0] & 0xff) + (p_nBuffer[1] & 0xff) * 256 + (p_nBuffer[2] & 0xff) * 65536 + (p_nBuffer[3] & 0xff) * 16777216;

			// Reads 245 consecutive 768-byte blocks from that address, 188160 bytes in all. The
			// first failed read returns 1; if every read succeeds, the result is 0.
			for (i = 0; i < 245; i++) {
				// 768 = 64*6*2
				b_nFlagReadFlash = mUsbHost.read_data(UsbCommandEnum.FLASH_READDATA_TOPC, 768, i * 768 + p_nDataAddr, p_Cali_tmp[i]);

				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						timer.cancel();
					}
				}, 5);

				if (b_nFlagReadFlash <= 0) {
					sReturn = 1;
					return sReturn;
				}
			}

			sReturn = 0;
		}
		return sReturn;
	}

	public byte CheckChargeStatus(){	  

		byte sReturn;
		byte[] tbuffer = new byte[1];
		int nRet = 0;

		// Preset to -1, so a byte that is not overwritten matches neither 0 nor 1 and yields 2.
		tbuffer[0] = -1;
		
		nRet = mUsbHost.read_data(UsbCommandEnum.CHARGE_STATUS,1,0,tbuffer);

		if(nRet > 0)
		{
			if(tbuffer[0] == 1)
				sReturn = 1;
			else if(tbuffer[0] == 0)
				sReturn = 0;
			else 
				sReturn = 2;
		}
		else
			sReturn = 2;
		return sReturn;
	}
	
	public int ReadRaw(double[] bufreal,double[] bufimg,int[] freqs,int num_points){
		int r;
		
		// num_points must be at most MAX_POINTS to fit raw_data. For example, 100 points request
		// 2400 bytes, and r/24 turns the 2400 returned back into 100 records.
		r=read_raw_data(raw_data, num_points*4*6);
		if(r<=0){
			Log.d("usbhost", "ReadRaw : read_raw_data non" + r);
			return r;
		}
		
		r=r/24;
		return MainActivity.CalcRaw(bufreal,bufimg,freqs,raw_data,r);
	}

	/**
	 * Assembles four bytes little-endian into the IEEE 754 bit pattern, and each mask clears the
	 * sign extension left by the next byte's shift. For example, bytes 00 00 80 3F give
	 * 0x3F800000, which is 1.0f.
	 */
	public static float byte2float(byte[] b, int index) {  
	    int l;                                             
	    l = b[index + 0];                                  
	    l &= 0xff;                                         
	    l |= ((long) b[index + 1] << 8);                   
	    l &= 0xffff;                                       
	    l |= ((long) b[index + 2] << 16);                  
	    l &= 0xffffff;                                     
	    l |= ((long) b[index + 3] << 24);                  
	    return Float.intBitsToFloat(l);                    
	}
}
