/*
 * Owns the USB link to the instrument. It finds an attached device by vendor and product id, opens
 * it, claims interface 0 and keeps its bulk OUT and bulk IN endpoints. Every transaction sends a
 * 12-byte USBCommand header on the OUT endpoint, then either pushes a payload (write_cmd) or pulls
 * count bytes from IN (read_data), looping until the full count has moved. A failed transfer
 * closes the connection and rescans, and a detach broadcast drops the connection. The transfer
 * methods are synchronized, so transactions from different threads on one instance do not
 * interleave.
 */
package com.calnolor.sitehawk.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.calnolor.sitehawk.MainActivity;
import com.calnolor.sitehawk.base.ScanParams;

import java.util.Collection;
import java.util.Iterator;

public class UsbHost {
	public static final String TAG = "sitehawk";

	
	/**
	 * Static and overwritten by every constructor, so the last UsbHost built decides which device
	 * CheckDeviceList looks for.
	 */
	public static int mVid = 0x084b;
	public static int mPid = 0x1313;
	
	
	/**
	 * Limit in milliseconds for each bulkTransfer call.
	 */
	private static int TIMEOUT = 1000; 
	
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	UsbDevice device = null;
	static byte[] raw_buf = null;
	public boolean isConnected = false;
	public boolean device_checking = true;
	private final static int MAX_POINTS = 30;
	static double[] bufreal = new double[MAX_POINTS];
	static double[] bufimg = new double[MAX_POINTS];
	static double[] freqs = new double[MAX_POINTS];
	static int[] points = new int[MAX_POINTS];
	private boolean  isReceiverRegistered=false;

	private UsbManager mManager = null;
	private UsbDevice mDevice = null;
	/**
	 * Frequency settings written as five 8-byte doubles at offsets 0 to 32, 40 bytes in all.
	 * currentfreq and iffreq stay 0 unless set.
	 */
	private class _SCANFREQVALUE {
		double startfreq;
		double stopfreq;
		double ifbw;
		double currentfreq = 0.0;
		double iffreq = 0.0;
		public int len = 40;

		public void ToBytes(byte[] b) {
			MainActivity.DoubleToBytes(startfreq, b, 0);
			MainActivity.DoubleToBytes(stopfreq, b, 8);
			MainActivity.DoubleToBytes(ifbw, b, 16);
			MainActivity.DoubleToBytes(currentfreq, b, 24);
			MainActivity.DoubleToBytes(iffreq, b, 32);
		}
	};

	/**
	 * System settings written as five 2-byte shorts at offsets 0 to 8, 10 bytes in all.
	 */
	private class _SCANSYSVALUE {
		short scanpoint;
		short steppoint;
		short upflag;
		short powerlevel;
		short timestep;
		public int len = 10;

		public void ToBytes(byte[] b) {
			MainActivity.ShortToBytes(scanpoint, b, 0);
			MainActivity.ShortToBytes(steppoint, b, 2);
			MainActivity.ShortToBytes(upflag, b, 4);
			MainActivity.ShortToBytes(powerlevel, b, 6);
			MainActivity.ShortToBytes(timestep, b, 8);
		}
	};

	UsbInterface mInterface = null;
	UsbDeviceConnection mDeviceConnection = null;
	UsbEndpoint endpointRecv = null;
	UsbEndpoint endpointSend = null;
	Context m_context;
	PendingIntent mPermissionIntent;

	public UsbHost(Context context,int vid,int pid) {
		m_context = context;
		mVid=vid;
		mPid=pid;
		// Get UsbManager from Android.
		mManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				ACTION_USB_PERMISSION), 0);
		// Tries at once to connect to a device that is already plugged in. The receiver registered
		// next handles only detach.
		CheckDeviceList();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		if(isReceiverRegistered==false){
			context.registerReceiver(mUsbReceiver, filter);
			isReceiverRegistered=true;
		}
	}


	/**
	 * Takes the first attached device whose ids both match and tries only its interface 0. With no
	 * match, nothing changes.
	 */
	public void CheckDeviceList() {
		// Check for devices that have already been attached.
		Collection<UsbDevice> devices = mManager.getDeviceList().values();

		Iterator itr = devices.iterator();

		UsbInterface intf = null;
		UsbDevice dev = null;
		while (itr.hasNext()) {
			dev = (UsbDevice) itr.next();
			if ((dev.getVendorId() == mVid) && (dev.getProductId() == mPid)) {
				Log.d("swrtester", "device found");
				intf = dev.getInterface(0);
				setUsbInterface(dev, intf);
				break;
			}
		}
	}

	/**
	 * Steps run in a fixed order: release any previous connection, stop if either argument is
	 * null, request permission, open, claim, pick the bulk endpoints, then probe with
	 * CHECK_APPTYPE. Returns true only when both endpoints are found. isConnected stays false
	 * through the probe, so a Close() triggered by a failed probe does nothing.
	 */
	private boolean setUsbInterface(UsbDevice device, UsbInterface iface) {
		
		isConnected = false;
		// First release previous interface.
		if (mDeviceConnection != null) {
			if (mInterface != null) {
				mDeviceConnection.releaseInterface(mInterface);
				mInterface = null;
			}
			try {
				mDeviceConnection.close();
			} catch (Exception e) {
			}
			mDevice = null;

			mDeviceConnection = null;
		}

		if ((device == null) || (iface == null)) {
			// We simply clear the current device.
			return false;
		}

		// Default to fail to connect this interface.
		boolean connected = false;

		mManager.requestPermission(device, mPermissionIntent);
		// Try to open this interface to be claimed.
		UsbDeviceConnection connection = mManager.openDevice(device);

		if (connection != null) {
			Log.d("swrtester", "open succeeded");
			// Claimed with force set to false, so no kernel driver is detached to take the
			// interface.
			if (connection.claimInterface(iface, false)) {
				Log.d("swrtester", "claim interface succeeded");
				mDevice = device;
				mDeviceConnection = connection;
				mInterface = iface;
				connected = true;
			} else {
				Log.d("swrtester", "claim interface failed");
				connection.close();
			}
		} else {
			Log.d("swrtester", "open failed");
		}
		
		if(!connected)
			return false;

		// Every bulk endpoint is sorted by direction, and anything not OUT counts as IN. If
		// several match, the last one wins.
		for (int i = 0; i < mInterface.getEndpointCount(); i++) {
			UsbEndpoint idpoint = mInterface.getEndpoint(i);
			if (idpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				if (idpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
					endpointSend = idpoint;
				} else {
					endpointRecv = idpoint;
				}
			}
		}
		
		if ((endpointSend != null) && (endpointRecv != null)) {
			connected = true;
		}else {
			Close();
			return false;
		}

		// check the application type
		byte[] buf = new byte[1];
		read_data(UsbCommandEnum.CHECK_APPTYPE, 1, 0, buf);
		
		isConnected = true;
		
		return connected;
	}

	/**
	 * Acts only while isConnected is true, and it leaves mDevice and the endpoint fields as they
	 * are.
	 */
	public void Close() {
		if (isConnected) {
			if (mInterface != null) {
				mDeviceConnection.releaseInterface(mInterface);
				mInterface = null;
			}

			mDeviceConnection.close();
			mDeviceConnection = null;

			isConnected = false;
		}
		
	}
	/**
	 * isConnected is cleared first, so teardown goes through setUsbInterface(null, null), which
	 * releases and closes whatever that flag says.
	 */
	public void Destroy() {
		if(isReceiverRegistered){
			m_context.unregisterReceiver(mUsbReceiver);
			isReceiverRegistered=false;
		}
		isConnected = false;
		setUsbInterface(null, null);
	}
	/**
	 * On a detach broadcast, drops the current connection through setUsbInterface(null, null) when
	 * the check against the held device and the vid/pid passes.
	 */
	BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("swrtester", "found");

			if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				UsbDevice device = intent
						.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				String deviceName = device.getDeviceName();
				if ((mDevice != null) && mDevice.equals(deviceName)
						&& (device.getVendorId() == mVid)
						&& (device.getProductId() == mPid)) {
					Log.d("swrtester", "usb interface removed");
					setUsbInterface(null, null);
				}
			}
		}
	};

	/**
	 * Formats at most 40 bytes, each as two hex digits and a space, then appends CR LF; for
	 * example, {0x1A, 0xFF} gives "1A FF " followed by CR LF. The returned length, i*3+2, leaves
	 * out the trailing 0 char.
	 */
	public String ConvertBytesToHex(byte[] buf, int calen) {

		char[] hex = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
				'B', 'C', 'D', 'E', 'F', ' ', '\r', '\n' };
		char[] s_str = new char[calen * 3 + 3];

		int i;
		for (i = 0; i < calen * 3 + 3; i++) {
			s_str[i] = 0;
		}

		for (i = 0; (i < calen) && (i < 40); i++) {
			s_str[i * 3] = hex[(buf[i] & 0xF0) >> 4];
			s_str[i * 3 + 1] = hex[buf[i] & 0x0F];
			s_str[i * 3 + 2] = hex[16];
		}

		s_str[i * 3] = '\r';
		s_str[i * 3 + 1] = '\n';
		s_str[i * 3 + 2] = 0;

		return String.valueOf(s_str, 0, i * 3 + 2);
	}

	/**
	 * Copies buf from offset to its end into a new array and sends the first len bytes, which
	 * requires len <= buf.length - offset. Returns the bulkTransfer count, which can be less than
	 * len, or a negative value on failure. It returns -1 when there is no connection or on an
	 * exception.
	 */
	public synchronized int Write(byte[] buf, int offset, int len) {

		if (mDeviceConnection != null) {
			try {
				byte[] sendbuf = new byte[buf.length-offset];
				int i=0;
				for (i = offset; i < buf.length; i++) {
					sendbuf[i-offset] = buf[i];
				}
				int ret = mDeviceConnection.bulkTransfer(endpointSend,
						sendbuf, len, TIMEOUT);
				return ret;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return -1;
	}

	/**
	 * Receives up to maxsize bytes into a scratch array, then copies the ret bytes received into
	 * buf starting at offset.
	 */
	public synchronized int Read(byte[] buf, int offset, int maxsize) {

		if (mDeviceConnection != null) {
			try {
				byte[] recvbuf = new byte[buf.length-offset];
				int ret = mDeviceConnection.bulkTransfer(endpointRecv, recvbuf,
						maxsize, TIMEOUT);
				if (ret > 0) {
					int i;
					for (i = offset; i < (ret + offset); i++) {
						buf[i] = recvbuf[i-offset];
					}
					
					return ret;
				} else {
					return ret;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Sends the header with address in the data slot, then sends the payload in as many Write
	 * calls as needed, each resuming at count - left. Returns count only when a non-empty payload
	 * is fully sent. With count 0 or a null buf, it returns -1 even after the header went out.
	 */
	synchronized int write_cmd(int cmd, int count, int address, byte[] buf) {
		USBCommand c = new USBCommand(cmd, address, count);
		byte[] sbuf = new byte[c.len];
		c.ToBytes(sbuf);

		int written = Write(sbuf, 0, c.len);
		if (written < 0) {
			Log.e("usbhost","Err 2 write command!\n");
			return written;
		}

		int left = count;
		if ((count > 0) && (null != buf)) {
			while (true && left > 0) {
				written = Write(buf, count - left, left);
				if (written < 0) {
					Log.e("usbhost","Err 3 write command!\n");
					return -1;
				}
				left -= written;
				if (left <= 0)
					break;
			}
			if (left == 0) {
				return count;
			}
		}
		return -1;
	}

	/**
	 * Sends the same header, then reads into buf until count bytes have arrived, each Read landing
	 * at count - left. For example, count 160 answered as 64 + 64 + 32 fills offsets 0, 64 and
	 * 128. Returns count on success, the negative Write result if the header fails, and -1 after a
	 * failed read.
	 */
	synchronized int read_data(int cmd, int count, int address, byte[] buf) {
		USBCommand c = new USBCommand(cmd, address, count);
		byte[] sbuf = new byte[c.len];
		c.ToBytes(sbuf);
		int written = Write(sbuf, 0, c.len);
		if (written < 0) {
			Log.e("usbhsot","Err 1 write command!\n");
			Close();
			// a connection still open is the one setUsbInterface is checking: no rescan
			if (mDeviceConnection == null)
				CheckDeviceList();
			return written;
		}

		int left = count;
		while (true) {
			written = Read(buf, count - left, left);
			if (written < 0) {
				Log.e("usbhsot","Err 2 read command!\n");
				Close();
				if (mDeviceConnection == null)
					CheckDeviceList();
				break;
			} else {
				left -= written;
			}
			if (left <= 0)
				break;
		}

		if (left == 0) {
			return count;
		} else {
			return -1;
		}
	}

	/**
	 * Two transactions in a fixed order, frequency block first. If that one fails, the system
	 * block is not sent.
	 */
	int set_hard_status(_SCANFREQVALUE scanfreqvalue, _SCANSYSVALUE scansysvalue) {
		int written = 0;
		byte[] freqbuf = new byte[scanfreqvalue.len];
		byte[] sysbuf = new byte[scansysvalue.len];
		scanfreqvalue.ToBytes(freqbuf);
		scansysvalue.ToBytes(sysbuf);

		written = write_cmd(UsbCommandEnum.CHANGEFREQVALUE,
				scanfreqvalue.len, 0, freqbuf);

		if (written < 0) {
			return written;
		}

		written = write_cmd(UsbCommandEnum.CHANGESYSVALUE,
				scansysvalue.len, 0, sysbuf);

		return written;
	}
	
	
	/**
	 * Holds p's lock while copying, so other threads that lock p cannot change it mid-copy.
	 * threadpauseFlg is false on entry and set back to true after set_hard_status runs. Values are
	 * narrowed to short, so anything above 32767 wraps.
	 */
	public void SetParams(ScanParams p) {
		MainActivity.threadpauseFlg=false;
		synchronized (p) {
			if (!isConnected) {
				return;
			}
			_SCANFREQVALUE tempfreqvalue = new _SCANFREQVALUE();
			_SCANSYSVALUE tempsysvalue = new _SCANSYSVALUE();
			tempfreqvalue.startfreq = p.start_freq;
			tempfreqvalue.stopfreq = p.stop_freq;
			tempfreqvalue.ifbw = p.ifbw;
			tempsysvalue.scanpoint = (short) p.scan_point;
			tempsysvalue.steppoint = (short) p.step_point;
			tempsysvalue.upflag = 1;
			tempsysvalue.powerlevel = (short) p.power_level;
			tempsysvalue.timestep = 0;
			set_hard_status(tempfreqvalue, tempsysvalue);
		}
		MainActivity.threadpauseFlg=true;
	}

}
