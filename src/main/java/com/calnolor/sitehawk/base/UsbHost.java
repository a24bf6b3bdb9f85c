/*
 * Holds a USB bulk connection to an instrument whose vendor/product pair matches a fixed set, and
 * carries every command exchange with it. CheckDeviceList finds a match, and setUsbInterface opens
 * it, claims interface 0, picks the bulk endpoints and probes the app type before setting
 * isConnected. Each request goes through write_cmd or read_data, which send a 12-byte header and
 * then stream the payload out with Write or in with Read. The higher-level methods pack scan
 * parameters, read sweep records, calibration terms, battery data and IDs, and pick their layout
 * from the pid stored in the application object. The constructor scans for a device and registers
 * the detach receiver, and Destroy undoes both.
 */
package com.calnolor.sitehawk.base;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calnolor.sitehawk.MainActivity;
import com.calnolor.sitehawk.SiteHawkApplication;
import com.calnolor.sitehawk.archive.NArchive;
import com.calnolor.sitehawk.enumeration.BatteryParam;
import com.calnolor.sitehawk.enumeration.HandlerCmd;
import com.calnolor.sitehawk.tool.FormatUtil;
import com.calnolor.sitehawk.tool.LogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class UsbHost {
	/**
	 * Commands go on the wire as ordinal(), so a constant's position is its numeric code, as the
	 * trailing numbers show. Inserting, removing or reordering constants changes the code sent for
	 * every constant after that point. CUSTOM_COMMAND ends up as 65.
	 */
	enum USB_COMMAND {
		NO_COMMAND, // 0
		GET_FW_VERSION, // 1
		QUERY_SUPPORT, // 2
		QUERY_REPLY, // 3
		LOOPBACK, // 4
		MEMORY_READ, // 5
		MEMORY_WRITE, // 6
		USBIO_START, // 7
		USBIO_STOP, // 8
		USBIO_OPEN, // 9
		USBIO_CLOSE, // 10
		USBIO_READ, // 11
		USBIO_READ_REPLY, // 12
		USBIO_WRITE, // 13
		USBIO_WRITE_REPLY, // 14
		USBIO_SEEK_CUR, // 15
		USBIO_SEEK_END, // 16
		USBIO_SEEK_SET, // 17
		USBIO_SEEK_REPLY, // 18
		USBIO_FILEPTR, // 19
		MIXERREG_ADDR, // 20
		ENATTEN, // 21
		UNATTEN, // 22
		CHANGEFREQVALUE, // 23
		CHANGESYSVALUE, // 24
		READ_DATA, // 25
		FLASH_UPDATA, // 26
		FLAG_READ, // 27
		FILE_UPDATE, // 28
		FLASH_READDATA_TOPC, // 29
		CALI_DATA_ADDR, // 30
		CALI_FLAG, // 31
		CHIPID_CHANGE, // 32
		MIXER_REG, // 33
		CHECK_APPTYPE, // 34
		WRITE_ESN, // 35
		ENABLE_BOOT, // 36
		CALI_DATA_THREE, // 37
		START_WRITE_CALI_PARA, // 38
		CHECK_USBID, // 39
		SET_MIX5072, // 40
		SET_LX2531, // 41
		SET_HMC624, // 42
		SET_HMC629, // 43
		SET_DAC, // 44
		READ_TEMP, // 45
		SET_SWITCH1, // 46
		SET_SWITCH2, // 47
		TRIGGER_COMMA, // 48
		SWEEP_TO_START, // 49
		SWEEP_VSYNC, // 50
		RESET_DSP, // 51
		REFSOURCE_SWITCH, // 52
		CALI_DATA_WRITE, // 53
		SLAVE_VSYNC, // 54
		WRITE_FREQ_TO_FLASH, // 55
		READ_FREQ_FROM_FLASH, // 56
		CHARGE_STATUS, // 57
		RESERVE_READ2, // 58
		RESERVE_READ3, // 59
		RESERVE_READ4, // 60
		RESERVE_WRITE1, // 61
		RESERVE_WRITE2, // 62
		RESERVE_WRITE3, // 63
		RESERVE_WRITE4, // 64
		CUSTOM_COMMAND,
	};
	
	public static final String TAG = "sitehawk";
	// -------------------------------------------------------------------
	// PID and VID for USB Device Detection and Interface Access
	// -------------------------------------------------------------------
	public static int vid = 0x084b;
	public static int pid = 0x1313;
	// -------------------------------------------------------------------
	// ## Timeout (milliseconds) for USB bulk transfers
	// -------------------------------------------------------------------
	private static int TIMEOUT = 2000;
	/**
	 * Action string for the broadcast PendingIntent that the constructor builds.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	/**
	 * Static, so each new UsbHost replaces the manager that all instances use.
	 */
	public static UsbManager mManager = null;

	/**
	 * Upper bound on sweep points per read, and the size of the static work arrays below.
	 */
	private static final int MAX_POINTS = 30;
	static byte[] raw_buf = null;
	static double[] bufreal = new double[MAX_POINTS];
	static double[] bufimg = new double[MAX_POINTS];
	static double[] freqs = new double[MAX_POINTS];
	static int[] points = new int[MAX_POINTS];

	UsbDevice device = null;
	public static ESN g_iEsn;
	public static FREQ g_iFreq;
	public boolean isConnected = false;
	public boolean device_checking = true;
	private boolean isReceiverRegistered = false;
	String USBTestPath = MainActivity.sdcardPath
			+ "/sitehawk/CheckUSBDevices.txt";
	NArchive narchive = NArchive.createFile(USBTestPath, false);

	// where possible, we'll use the bulkTransfer methods.
	private UsbDevice mDevice = null;
	/**
	 * Kept so Destroy can unregister the receiver from the same context that registered it.
	 */
	Context m_context;
	private SiteHawkApplication app;
	UsbInterface mInterface = null;
	UsbDeviceConnection mDeviceConnection = null;
	/**
	 * These two are set by setUsbInterface from the claimed interface. When an interface has
	 * several bulk endpoints in one direction, the last one found wins.
	 */
	UsbEndpoint endpointRecv = null;
	UsbEndpoint endpointSend = null;
	PendingIntent mPermissionIntent;
	/**
	 * Sized for 30 points: 30 × 64 = 1920 bytes for pid 0x1212 records and 30 × 24 = 720 bytes for
	 * the others, plus the 24-byte trailer of pid 0x7823.
	 */
	byte[] raw_data = new byte[1920];
	/**
	 * 744 = 30 points × 24 bytes + the 24-byte trailer that pid 0x7823 appends after the sweep.
	 */
	byte[] raw_oldData = new byte[744];
	/**
	 * Counts 0x7823 sweeps in ReadRaw. The battery refreshes when the count is divisible by 40,
	 * which gives sweeps 0, 40, …, 600, and then the counter wraps to 0 at 640.
	 */
	int sweepCount = 0;

	// Declare the object we use for broadcasting USB attach and detach
	// notifications.
	BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		// Only detach broadcasts reach here, because the constructor's filter holds only that
		// action. On a match, setUsbInterface(null, null) releases and closes the connection and
		// leaves isConnected false.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				UsbDevice device = intent
						.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				String deviceName = device.getDeviceName();
				if (mDevice != null && mDevice.equals(deviceName)) {
					// Java binds && tighter than ||, so each vendor/product pair is tested as a
					// unit. 0x012 is the same value as the 0x12 used in CheckDeviceList.
					if ((device.getVendorId() == 0x0649)
							&& (device.getProductId() == 0x1212)
							|| (device.getVendorId() == 0x0649)
							&& (device.getProductId() == 0x7823)
							|| (device.getVendorId() == 0x084b)
							&& (device.getProductId() == 0x1313)
							|| (device.getVendorId() == 0x28e9)
							&& (device.getProductId() == 0x0010)
							|| (device.getVendorId() == 0x28e9)
							&& (device.getProductId() == 0x0011)
							|| (device.getVendorId() == 0x28e9)
							&& (device.getProductId() == 0x012)
							|| (device.getVendorId() == 0x28e9)
							&& (device.getProductId() == 0x1818)
							|| (device.getVendorId() == 0x28e9)
							&& (device.getProductId() == 0x15)
							|| (device.getVendorId() == 0x28e9)
							&& (device.getProductId() == 0x16)) {
						LogUtil.d("swrtester", "usb interface removed");
						setUsbInterface(null, null);
					}
				}
			}
		}
	};

	public UsbHost(Context context) {
		// Save our context. This will be used later by the receiver object
		// which handles USB attach events.
		m_context = context;
		// The application object holds the shared pid and battery/year settings that most methods
		// branch on.
		app = SiteHawkApplication.getInstance();
		// Get the USB manager
		mManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		// The last argument passes no PendingIntent flags.
		mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				ACTION_USB_PERMISSION), 0);

		// Check if we already have the device enumerated. This can happen if the
		// app wasn't running but the device was plugged in.
		CheckDeviceList();

		// Create an intent filter so we will get notified if our device is
		// physically disconnected from USB.
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

		// Register the detach receiver only once
		if (isReceiverRegistered == false) {
			context.registerReceiver(mUsbReceiver, filter);
			isReceiverRegistered = true;
		}
	}

	/**
	 * Walks the connected devices and stops at the first matching pair, in the order the map
	 * iterates. Only interface 0 is used. When nothing matches, the current connection and state
	 * are left as they are. mManager must already be set, which the constructor arranges before
	 * calling here.
	 */
	public void CheckDeviceList() {
		// Check if our device is among those connected
		HashMap<String, UsbDevice> deviceList = mManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while (deviceIterator.hasNext()) {
			UsbDevice d = deviceIterator.next();

			if (d.getVendorId() == 0x28e9
					&& (d.getProductId() == 0x12 || d.getProductId() == 0x1818
							|| d.getProductId() == 0x10
							|| d.getProductId() == 0x11
							|| d.getProductId() == 0x15 || d.getProductId() == 0x16)
					|| (d.getVendorId() == 0x0649)
					&& (d.getProductId() == 0x1212)
					|| (d.getVendorId() == 0x0649)
					&& (d.getProductId() == 0x7823)
					|| (d.getVendorId() == 0x084b) && (d.getProductId() == 0x1313)) {
				// The pid is stored before opening the device, so Write and Read already see it
				// during the app-type probe in setUsbInterface. It stays stored even if the open
				// or claim then fails.
				app.setPid(d.getProductId());

				UsbInterface intf = d.getInterface(0);
				setUsbInterface(d, intf);
				break;
			}
		}
	}

	/**
	 * First tears down any existing connection, then opens, claims, finds the endpoints and
	 * probes. It returns true only when isConnected ends up true. A null device or interface works
	 * as a plain disconnect, which the detach receiver relies on.
	 */
	private boolean setUsbInterface(UsbDevice device, UsbInterface intf) {
		// Cleared first, so callers see the device as disconnected for the whole reconnect,
		// including the 15 s upgrade-mode wait.
		isConnected = false;
		if (mDeviceConnection != null) {
			if (mInterface != null) {
				mDeviceConnection.releaseInterface(mInterface);
				mInterface = null;

			}
			// Any exception from close is swallowed, so the references below are still cleared.
			try {
				mDeviceConnection.close();
			} catch (Exception e) {

			}
			mDevice = null;
			mDeviceConnection = null;
		}

		if (device != null && intf != null) {
			// openDevice returns null when the app lacks permission for the device, which leads to
			// the "open failed" return.
			UsbDeviceConnection connection = mManager.openDevice(device);
			if (connection != null) {
				LogUtil.d("swrtester", "open succeeded");
				// With force false, the claim does not detach a kernel driver that is already
				// bound, so the claim can fail.
				if (connection.claimInterface(intf, false)) {
					LogUtil.d("swrtester", "claim interface succeeded");
					mDevice = device;
					mDeviceConnection = connection;
					mInterface = intf;
					for (int i = 0; i < mInterface.getEndpointCount(); i++) {
						UsbEndpoint ep = mInterface.getEndpoint(i);

						if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
							if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
								endpointSend = ep;
							} else {
								endpointRecv = ep;
							}
						}
					}
					if (endpointSend == null || endpointRecv == null) {
						Close();
						return false;
					}

				} else {
					LogUtil.d("swrtester", "claim interface failed");
					connection.close();
					return false;
				}
			} else {
				LogUtil.d("swrtester", "open failed");
				return false;
			}
			// A reply of 1 means the device is in upgrade mode: wait 15 s and
			// report it as not connected.
			byte[] buf = new byte[1];
			// mDeviceConnection is already set at this point, so a failing probe skips read_data's
			// rescan. buf starts at 0 and Read copies nothing on failure, so a failed probe reads
			// as 0 and the device is still marked connected.
			read_data(USB_COMMAND.CHECK_APPTYPE.ordinal(), 1, 0, buf);
			if (buf[0] == 1) {
				try {
					// This blocks the calling thread for 15 s, and that includes the constructor
					// when it gets here through CheckDeviceList.
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				isConnected = false;
				return false;
			}
			isConnected = true;
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Does nothing unless isConnected is set. It leaves mDevice and the endpoint references as
	 * they are.
	 */
	public void Close() {
		// This method should be called by the owning activity, and shuts down
		// the USB object.
		if (isConnected) {
			if (mInterface != null) {
				mDeviceConnection.releaseInterface(mInterface);
				mInterface = null;
			}
			if (mDeviceConnection != null) {
				mDeviceConnection.close();
				mDeviceConnection = null;
			}
			isConnected = false;
		}

	}

	public void Destroy() {
		// Close the receiver object, which reports USB device attach/detach
		// events.
		if (isReceiverRegistered) {
			// The receiver is unregistered before closing, so no detach callback can run
			// setUsbInterface while shutdown is under way.
			m_context.unregisterReceiver(mUsbReceiver);
			isReceiverRegistered = false;
		}

		// Shut down the interface
		Close();
	}

	// HEX String buffer format
	// Example: for five bytes of hex data....
	// 0A 0B 0C 0D 0E \r \n \0
	public String ConvertBytesToHex(byte[] buf, int len) {
		// Table indices 0–15 are hex digits, 16 is a space, and 17 and 18 are CR and LF.
		char hex[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
				'B', 'C', 'D', 'E', 'F', ' ', '\r', '\n' };
		// The array has room for len groups of three chars plus the CR, LF and NUL terminator.
		char[] debug_buf = new char[len * 3 + 3];
		int i;
		for (i = 0; i < len * 3 + 3; i++)
			debug_buf[i] = 0;
		// At most 40 bytes are rendered. Example: {0x0A, 0x1F} with len 2 gives "0A 1F " and then
		// CR LF at indices 6 and 7.
		for (i = 0; (i < len && i < 40); i++) {
			debug_buf[i * 3] = hex[(buf[i] & 0xF0) >> 4];
			debug_buf[i * 3 + 1] = hex[buf[i] & 0x0F];
			debug_buf[i * 3 + 2] = hex[16];
		}
		debug_buf[i * 3] = hex[17];
		debug_buf[i * 3 + 1] = hex[18];
		debug_buf[i * 3 + 2] = 0;
		// The returned length is i*3+2, which excludes the NUL. In the example above that is 8
		// chars: "0A 1F \r\n".
		return String.valueOf(debug_buf, 0, i * 3 + 2);
	}

	/**
	 * Returns the count bulkTransfer reports, or -1 when there is no connection or an exception
	 * occurs. It shares the instance lock with Read, write_cmd and read_data, so transfers from
	 * different threads do not interleave.
	 */
	public synchronized int Write(byte[] buf, int offset, int len) {
		if (app.getPid() != 0x7823) {
			TIMEOUT = 1000;
		}
		int nRet = -1;
		if (mDeviceConnection != null) {
			try {
				int bigenpackindex = 0;
				// bulkTransfer with this signature sends from index 0, so the bytes from offset
				// onward are first copied into a fresh array. len must not exceed buf.length -
				// offset.
				int nobuflen = buf.length - offset;
				byte[] nbuf = new byte[nobuflen];

				for (bigenpackindex = offset; bigenpackindex < buf.length; bigenpackindex++) {
					nbuf[bigenpackindex - offset] = buf[bigenpackindex];
				}
				nRet = mDeviceConnection.bulkTransfer(endpointSend, nbuf, len,
						TIMEOUT);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return nRet;
	}

	/**
	 * Receives up to maxsize bytes into a scratch array and copies the received count into buf
	 * starting at offset. It returns that count, or -1 when there is no connection or an exception
	 * occurs. maxsize must fit in buf.length - offset.
	 */
	public synchronized int Read(byte[] buf, int offset, int maxsize) {
		if (app.getPid() != 0x7823) {
			TIMEOUT = 1000;
		}
		int nRet = -1;
		if (mDeviceConnection != null) {
			try {
				int len = 0;
				int bigenpackindex;
				int nobufLen = buf.length - offset;
				byte[] nbuf = new byte[nobufLen];
				len = mDeviceConnection.bulkTransfer(endpointRecv, nbuf,
						maxsize, TIMEOUT);
				// A zero or negative result copies nothing and passes straight back to read_data.
				if (len > 0) {
					for (bigenpackindex = offset; bigenpackindex < len + offset; bigenpackindex++) {
						buf[bigenpackindex] = nbuf[bigenpackindex - offset];
					}
				}
				return len;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return nRet;
	}

	// -------------------------------------------------------------------
	// write_cmd:
	// write the command and data to USB device
	// command: the command id
	// count: the data length to be written
	// address:the address for flash writing
	// buf: the data
	// -------------------------------------------------------------------
	synchronized int write_cmd(int command, int count, int address, byte[] buf) {
		// Sends the 12-byte header, then writes the payload in a loop, resuming at offset count -
		// left after each partial write. It returns count when the whole payload is sent and -1 on
		// any write error. It also returns -1 when there is no payload (count 0 or buf null), even
		// though the header went out.
		int ret;
		// USBCB takes (command, data, count), while this method takes (command, count, address),
		// so the address becomes the header's second word.
		USBCB cmd = new USBCB(command, address, count);
		byte[] cmd_bytes = new byte[cmd.len];
		cmd.ToBytes(cmd_bytes);
		ret = Write(cmd_bytes, 0, cmd.len);

		if (ret < 0) {
			LogUtil.e("usbhost", "Err 2 write command!\n");
		} else {
			if (count > 0 && buf != null) {
				int left = count;
				ret = -1;
				while (true) {
					// Example: count 40 and a first write of 40 bytes give left 0 and a return
					// value of 40.
					int wlen = Write(buf, count - left, left);
					if (wlen < 0) {
						LogUtil.e("usbhost", "Err 3 write command!\n");
						ret = -1;
						break;
					}
					left -= wlen;
					if (left > 0)
						continue;
					if (left == 0)
						ret = count;
					break;
				}
			} else {
				ret = -1;
			}
		}
		return ret;
	}

	// -------------------------------------------------------------------
	// read_data:
	// read the data from USB device
	// command: the command id
	// count: the data length to be read
	// address:the address for flash reading
	// buf: the data
	// -------------------------------------------------------------------
	synchronized int read_data(int command, int count, int address, byte[] buf) {
		// Sends the header, then reads until count bytes have arrived, each read landing at offset
		// count - left. A failed header write or read closes the connection and rescans for a
		// device before returning, unless it is the connect check. buf must hold at least count
		// bytes.
		int ret;
		// The loop below resumes each read at count - left. Example: for count 768, a read of 512
		// bytes then one of 256 gives offsets 0 and 512 and a return value of 768.
		int i1;
		USBCB cmd = new USBCB(command, address, count);
		byte[] cmd_bytes = new byte[cmd.len];
		cmd.ToBytes(cmd_bytes);
		ret = Write(cmd_bytes, 0, cmd.len);
		if (ret < 0) {
			Close();
			// A connection still open here is the one setUsbInterface is checking; a rescan
			// would re-enter it.
			if (mDeviceConnection == null)
				CheckDeviceList();
		} else {
			int left = count;
			while (true) {
				i1 = count - left;
				int rlen;
				try {
					rlen = Read(buf, i1, left);
					if (rlen < 0) {
						Close();
						if (mDeviceConnection == null)
							CheckDeviceList();
						ret = -1;
						break;
					} else {
						// A zero-length read leaves left unchanged, and the loop asks again at the
						// same offset.
						left = left - rlen;
						if (left > 0)
							continue;
						if (left == 0)
							ret = count;
						else
							ret = -1;
						break;
					}
				} catch (Exception e) {
					ret = -1;
					e.printStackTrace();
					break;
				}
			}
		}
		return ret;
	}

	// This method asks the instrument for the version
	// of the instruments firmware.
	int get_version(byte[] buf, int maxsize) {
		// buf must hold at least 160 bytes, because that is the count requested.
		int ret;
		LogUtil.d("sitehawk", "Read get_version");
		ret = read_data(USB_COMMAND.GET_FW_VERSION.ordinal(), 160, 0, buf);
		return ret;
	}

	/**
	 * Sends the 40-byte frequency block as CHANGEFREQVALUE and then the 10-byte system block as
	 * CHANGESYSVALUE. The second goes out only if the first did not fail. It returns the second
	 * result, or the failing first one.
	 */
	int set_hard_status(_SCANFREQVALUE bScanfreqvalue, _SCANSYSVALUE bScansysvalue) {
		int ret = -1;
		byte[] bscanfreq = new byte[bScanfreqvalue.len];
		byte[] bscansys = new byte[bScansysvalue.len];
		bScanfreqvalue.ToBytes(bscanfreq);
		bScansysvalue.ToBytes(bscansys);
		ret = write_cmd(USB_COMMAND.CHANGEFREQVALUE.ordinal(), bScanfreqvalue.len,
				0, bscanfreq);
		if (ret >= 0) {
			ret = write_cmd(USB_COMMAND.CHANGESYSVALUE.ordinal(), bScansysvalue.len,
					0, bscansys);
		}
		return ret;
	}

	int read_raw_data(byte[] buf, int count) {
		int ret;
		// The header's address word is 1 for sweep reads.
		ret = read_data(USB_COMMAND.READ_DATA.ordinal(), count, 1, buf);
		return ret;
	}

	// -------------------------------------------------------------------
	// Method: GetVersion
	// Function: This will request the firmware version on the external VNA
	// Returns: Firmware version string or generic string if unknown
	// version.
	// -------------------------------------------------------------------
	public String GetVersion() {
		// read_data returns either the full count or a non-positive value, so a success here
		// always yields 160 chars, padding included. The (char) cast sign-extends, so bytes 0x80
		// and up become chars from U+FF80 upward.
		String str = "";
		byte[] buf = new byte[256];
		int len;

		len = read_data(USB_COMMAND.GET_FW_VERSION.ordinal(), 160, 0, buf);

		if (len > 0) {
			char[] temp = new char[len];
			for (int i = 0; i < len; i++)
				temp[i] = (char) buf[i];
			str = String.valueOf(temp, 0, len);
		} else
			str = "Version is unknown!";
		return str;
	}

	// Method: set hard params
	// Function: This will send the scan params required by the hardware
	// side to generate it's unique sweep.
	// PARAM: sp: scan parameters , port: written into the last reserve slot
	// -------------------------------------------------------------------
	public void SetParams(ScanParams sp, short port) {
		// Synchronizing on sp serializes callers that share the same ScanParams. The pid picks one
		// of three layouts: a 56-byte _SCANSYPARAMS for 0x0012 and 0x7823, a 1040-byte SegmPara
		// for 0x1212, and otherwise the 40+10-byte pair sent through set_hard_status. port reaches
		// the device only on the 0x1212 path.
		synchronized (sp) {
			if (isConnected == true) {
				// This stays false while the parameters are sent and is set back to true at the
				// end. If an exception escapes in between, it is left false.
				MainActivity.threadpauseFlg = false;
				if ((app.getPid() == 0x0012 || app.getPid() == 0x7823)) {
					_SCANSYPARAMS scansyparams = new _SCANSYPARAMS();
					scansyparams.startfreq = sp.start_freq ;
					scansyparams.stopfreq = sp.stop_freq ;
					scansyparams.sweepdelay = 0.00;
					scansyparams.iffreq = 0.20;
					scansyparams.scanpoint = (short) sp.scan_point;
					scansyparams.steppoint = (short) sp.step_point;
					scansyparams.upflag = 1;
					scansyparams.timestep = 0;
					scansyparams.powerlevel = 0;
					// In this layout ifbw is a fixed code, 12 in spectrum mode and 9 otherwise,
					// and sp.ifbw is not used. sourceswitch carries sp.time_step only in spectrum
					// mode.
					if(MainActivity.bSpectrum){
						scansyparams.ifbw =  12;//spectrum
						scansyparams.sourceswitch = (short) sp.time_step;
					} else {
						scansyparams.ifbw =  9;//normal
						scansyparams.sourceswitch = 0;
					}
					// Overrides the constructor's default of 1.
					scansyparams.sysnc = 0;
					scansyparams.reserve = 0;
					set_oldParams_status(scansyparams);
				}
				 else if ((app.getPid() == 0x1212)) {
					SegmPara scansyparams = new SegmPara();
					scansyparams.segment_number = 1;
					if(MainActivity.bSpectrum){
						scansyparams.sourceswitch = (short) sp.time_step;  
					} else {
						scansyparams.sourceswitch = 0;
					}
					scansyparams.upflag = 1;
					scansyparams.sysnc = 0;
					// reserve has 4 entries, so port lands in reserve[3], which ToBytes places at
					// bytes 14–15 of the packet.
					int reserve_len = scansyparams.reserve.length;
					for (int i = 0; i < reserve_len; i++) {
						scansyparams.reserve[i] = 0;
					}
					scansyparams.reserve[reserve_len - 1] = port;
					// With segment_number 1, only index 0 is filled, and only that segment is
					// serialized.
					for (int i = 0; i < scansyparams.segment_number; i++) {
						scansyparams.array_segm[i].scanstart = sp.start_freq;
						scansyparams.array_segm[i].scanstop = sp.stop_freq;
						scansyparams.array_segm[i].ifbw = 9.0;
						scansyparams.array_segm[i].sweepdelay = 0.0;
						scansyparams.array_segm[i].iffreq = 0.2;
						scansyparams.array_segm[i].powerfreq = sp.start_freq;
						scansyparams.array_segm[i].powerlevel = 0;
						scansyparams.array_segm[i].scanpoint = (short) sp.scan_point;
						scansyparams.array_segm[i].steppoint = (short) sp.step_point;
						scansyparams.array_segm[i].reserve = 0;
					}

					set_params_status(scansyparams);
				} else {
					_SCANFREQVALUE freqvalue = new _SCANFREQVALUE();
					_SCANSYSVALUE sysvalue = new _SCANSYSVALUE();
					freqvalue.startfreq = sp.start_freq;
					freqvalue.stopfreq = sp.stop_freq;
					freqvalue.ifbw = sp.ifbw;
					sysvalue.scanpoint = (short) sp.scan_point;
					
				
					sysvalue.steppoint = (short) sp.step_point ;
					sysvalue.upflag = 1;
					sysvalue.powerlevel = (short) sp.power_level;

					sysvalue.timestep = 0;

					// Only for type 2, and only once: a preliminary block with ifbw 0 and
					// steppoint 20 is sent, then the real values are restored and the flag is
					// cleared before the normal send below. The results of both sends are not
					// checked.
					if (MainActivity.type == 2 && MainActivity.firstSetIFBW == true) {
						freqvalue.ifbw = 0.0;
						sysvalue.steppoint = 20;
						set_hard_status(freqvalue, sysvalue);
						freqvalue.ifbw = sp.ifbw;
						sysvalue.steppoint = (short) sp.step_point;
						MainActivity.firstSetIFBW = false;
					}

					set_hard_status(freqvalue, sysvalue);
				}
				// Clearing up_flag marks that sp's current values have been sent.
				sp.up_flag = 0;
				MainActivity.threadpauseFlg = true;
			}
		}

	}

	/**
	 * The whole parameter set goes in one 56-byte CHANGESYSVALUE payload instead of the
	 * two-command sequence in set_hard_status.
	 */
	int set_oldParams_status(_SCANSYPARAMS bScansyparams) {
		int ret = -1;
		byte[] bscanParams = new byte[bScansyparams.len];
		bScansyparams.ToBytes(bscanParams);
		ret = write_cmd(USB_COMMAND.CHANGESYSVALUE.ordinal(), bScansyparams.len,
				0, bscanParams);
		return ret;
	}
	
	/**
	 * Uses the same command code as set_oldParams_status, but with the 1040-byte segment layout.
	 */
	int set_params_status(SegmPara bScansyparams) {
		int ret = -1;
		byte[] bscanParams = new byte[bScansyparams.len];
		bScansyparams.ToBytes(bscanParams);
		ret = write_cmd(USB_COMMAND.CHANGESYSVALUE.ordinal(), bScansyparams.len,
				0, bscanParams);
		return ret;
	}
	
	/**
	 * Reads four bytes little-endian: the highest index is shifted in first. Example: {0x01, 0x02,
	 * 0x03, 0x04} gives 0x04030201.
	 */
	public int BytesToInt(byte[] b, int off) {
		int temp = 0;
		for (int i = 0; i < 4; i++) {
			temp <<= 8;
			temp |= b[off + 3 - i] & 0xff;
		}

		return temp;
	}
	
	public void refreshBattery(BatteryParam batteryParam,byte[] refreshBatteryData,Handler mHandler,Activity act,int orientation) {
		if (isConnected == true) {
			// For battery types 6 and 2, the status comes from the bytes passed in (the 0x7823
			// sweep trailer), not from a new USB read. States 1 and 2 mean not charging, and any
			// other value means charging.
			if (app.getnBattery() == 6 || app.getnBattery() == 2) {
				readSK9000BatteryInfo(batteryParam, refreshBatteryData);
				if (batteryParam.getStates() == 2) {
					MainActivity.IsCharging = false;
				} else if (batteryParam.getStates() == 1) {
					MainActivity.IsCharging = false;
				} else {
					MainActivity.IsCharging = true;
				}
			} else {
				// When the year code is 1404 and the calibrate value is below 90, the charge query
				// is skipped and IsCharging keeps its previous value.
				if (app.getnYear() == 1404
						&& app.getnCalibrate() < 90) {
				} else {
					try {
						// CheckChargeStatus returns 0 for charging. A reply of 1, or 2 when the
						// read failed, counts as not charging.
						if (CheckChargeStatus() == 0) {
							MainActivity.IsCharging = true;
						} else {
							MainActivity.IsCharging = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}

			}
			Message msg = Message.obtain();
			msg.what = HandlerCmd.REFRESH_BATTERY;
			mHandler.sendMessage(msg);
		} else {
			// When the device is not connected, the UI is told to refresh the connection state and
			// a fresh scan runs on this thread.
			Message msg = Message.obtain();
			msg.what = HandlerCmd.REFRESH_CONNECT;
			mHandler.sendMessage(msg);
			CheckDeviceList();
		}
		// A change is posted when the current configuration is landscape and the argument is 0, or
		// portrait and the argument is 1.
		if ((act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && orientation == 0)
				|| (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && orientation == 1)) {
			Message msg = Message.obtain();
			msg.what = HandlerCmd.ORIENTATION_CHANGE;
			mHandler.sendMessage(msg);
		}

	}
	
	/**
	 * Returns CalcRawC's result, or read_data's non-positive value when the read fails. maxpoints
	 * above 30 asks for more bytes than raw_data or raw_oldData hold. freqs and points are not
	 * touched.
	 */
	public int ReadRaw(double[] buf, double[] freqs,
			int[] points, int maxpoints, int isSpectrumMode,BatteryParam batteryParam,Handler mHandler,Activity act,int orientation) {
		// Read sweep data and calibration if available.
		int len = 0;
		if (app.getPid() == 0x1212) {
			// Record size depends on the pid: 0x1212 uses 64 bytes per point and the other pids
			// use 24. With maxpoints 30 that is 1920 or 720 bytes (744 with the 0x7823 trailer),
			// which raw_data and raw_oldData hold.
			len = read_raw_data(raw_data, maxpoints * 8 * 8);
			if (len > 0) {
				// A successful read returns the full requested count, so dividing by the 64-byte
				// record size gives maxpoints records.
				len /= 64;

				len = MainActivity.CalcRawC(buf, raw_data,
						len, 2, isSpectrumMode);
			}
		} else if (app.getPid() == 0x0012) {
			len = read_raw_data(raw_oldData, maxpoints * 4 * 6);
			if (len > 0) {
				len /= 24;

					len = MainActivity.CalcRawC(buf, raw_oldData, len, 1,isSpectrumMode);
			}
		} else if (app.getPid() == 0x7823) {
			// Example: maxpoints 30 requests 744 bytes. On success, (744 − 24) / 24 gives 30
			// points, and the battery bytes occupy indices 720–733.
			len = read_raw_data(raw_oldData, maxpoints * 4 * 6 + 24);
			if (len > 0) {
				len = (len - 24) / 24;
				// battery status follows the sweep data
				byte[] refreshBatteryData = Arrays.copyOfRange(raw_oldData,
						maxpoints * 4 * 6, maxpoints * 4 * 6 + 14);
				// The battery refreshes on every 40th sweep only, because the refresh may post
				// handler messages or scan for a device.
				if (sweepCount % 40 == 0)
					refreshBattery( batteryParam, refreshBatteryData, mHandler, act , orientation);
				sweepCount++;
				if (sweepCount == 640)
					sweepCount = 0;
				// The trailer is cut off, so CalcRawC sees only the 720 sweep bytes.
				byte[] rawData = Arrays.copyOfRange(raw_oldData, 0, maxpoints * 4 * 6);
				len = MainActivity.CalcRawC(buf, rawData, len, 1,isSpectrumMode);
				
			}
		} else {
			len = read_raw_data(raw_oldData, maxpoints * 4 * 6);
			if (len > 0) {
				len /= 24;

				len = MainActivity.CalcRawC(buf, raw_oldData, len, 0,isSpectrumMode);
			}
		}

		return len;
	}
	/**
	 * Assembles four bytes little-endian and reinterprets them as IEEE-754 float bits. Each mask
	 * clears the sign-extended high bits of the byte just OR-ed in. Example: 00 00 80 3F gives
	 * 0x3F800000, which is 1.0f.
	 */
	public static float byte2float(byte b[], int index) 
	{ 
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
	/**
	 * Repeats the read until exactly 28 bytes arrive. With no working connection read_data keeps
	 * failing, and this loop does not end.
	 */
	public int[] GetEsn() {
		byte[] buf = new byte[28];
		int len;
		int[] esn = new int[7];
		do {
			LogUtil.d("sitehawk", "Read ESN");
			len = read_data(USB_COMMAND.CALI_FLAG.ordinal(), 28, 0, buf);
		} while (len != 28);

		char[] temp = new char[len];
		for (int i = 0; i < len - 1; i++)
			temp[i] = (char) buf[i];
		// The first 24 bytes give six ints at 4-byte steps. The seventh value, at offset 24, is
		// decoded below but not kept.
		for (int i = 0; i < 6; i++)
			esn[i] = FormatUtil.byteArrayToInt(FormatUtil.subByte(buf, i
					* 4, 4));
		FormatUtil.byteArrayToInt(FormatUtil.subByte(buf, 24, 4));
		return esn;
	}

	/**
	 * Extracts the tens digit of the year code. Example: 1413 gives 1, then 4, then (1413 − 1000 −
	 * 400) / 10 = 1.
	 */
	public int getTenths() {
		int ym = app.getnYear();
		int thousandth = ym / 1000;
		int percentile = (ym - thousandth * 1000) / 100;
		int tenths = (ym - thousandth * 1000 - percentile * 100) / 10;
		return tenths;
	}

	// Method: Read the calibration data from VNA based on the measurement
	// params
	// Function: This will read the data value to the device.
	// PARAM: caliNum: number of calibration points, caliData: receives the
	// error terms
	// RESULT:1 means read fail, 0 means read success
	// -------------------------------------------------------------------
	public byte ReadCaliData(int caliNum, CaliData caliData) {
		// Reads calibration error terms from device flash in 768-byte pages and fills caliData
		// with caliNum × termCount complex values. It returns 1 on the first failed page and
		// leaves caliData unchanged, and returns 0 on success.
		byte Flag = 0;
		int cd_index = 0;
		int index = 0;
		int caliPointLen = 24;
		// A tens digit of 1 selects the four-term, 32-bytes-per-point layout. Any other digit
		// selects three terms at 24 bytes per point.
		int oneport_or_twoports = getTenths();
		int readTime;
		if (oneport_or_twoports == 1)
			caliPointLen = 32;
		// Example: 451 points at 24 bytes make 10824 bytes, and 10824 / 768 = 14, plus 1 gives 15
		// pages. At 32 bytes, 14432 / 768 = 18, plus 1 gives 19 pages. An exact multiple still
		// reads one extra page.
		readTime = caliNum * caliPointLen / 768 + 1;
		byte[][] original = new byte[readTime][768];
		int p_nCaliDataAddr = 0;
		// When none of the pid or type branches apply, the address stays 0.
		if (app.getPid() == 0x0012 || app.getPid() == 0x1212 || app.getPid() == 0x7823)
			p_nCaliDataAddr = 0xA0000;
		else {
			if (MainActivity.type == 60 || MainActivity.type == 45 || MainActivity.type == 6)
				p_nCaliDataAddr = 0xA0000;
			else if (MainActivity.type == 40)
				p_nCaliDataAddr = 0x30000;
			else if (MainActivity.type == 2)
				p_nCaliDataAddr = 0x32000;
		}

		for (int i = 0; i < readTime; i++) {
			int b_nFlagReadFlash = 0;
			int temppage = i * (768);
			LogUtil.d("sitehawk", "read cali data");
			b_nFlagReadFlash = read_data(USB_COMMAND.FLASH_READDATA_TOPC
								.ordinal(), 768, p_nCaliDataAddr + temppage,
								original[i]);
			try {
				// Pauses 10 ms between page reads.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (b_nFlagReadFlash <= 0) {
				return 1;
			}
		}

		int termCount = 3;// data road numbers
		if (oneport_or_twoports == 1) {
			termCount = 4;
		}

		for (int n = 0; n < caliNum; n++)
			for (int j = 0; j < termCount; j++) {
				caliData.SetErr(
						n,
						j,
						new Calcomplex(byte2float(FormatUtil.subByte(
								original[index], cd_index, 4), 0), byte2float(
								FormatUtil.subByte(original[index], cd_index
										+ 4, 4), 0)));
				cd_index += 8; // float re, im , 4byte each
				// 768 is a multiple of 8, so a term never straddles two pages. The offset wraps to
				// 0 on the next page.
				if (cd_index == 768) {
					cd_index = 0;
					index++;
				}
			}
		return Flag;
	}
	
	// Method: Read Special Calibration Data
	// Function: Read scaling data for spectrum mode in final output
	// PARAM: caliData : a double array(451) for scale coef
	// RESULT:1 means read fail, 0 mean read success
	// -------------------------------------------------------------------
	public byte ReadSpecCaliData(double[] caliData) {
		// Reads 451 two-byte values from flash at 0xF0000 and stores each divided by 10. Example:
		// a raw value of 125 becomes 12.5. caliData must hold at least 451 entries. It returns 1
		// if the read fails and 0 otherwise.
		byte Flag = 0;
		int caliNum = 451;
		byte[] original = new byte[2 * caliNum];
		int p_nCaliDataAddr = 0xF0000;

		int b_nFlagReadFlash = 0;
		b_nFlagReadFlash = read_data(USB_COMMAND.FLASH_READDATA_TOPC.ordinal(),
				2 * caliNum, p_nCaliDataAddr, original);

		if (b_nFlagReadFlash <= 0) {
			return 1;
		}

		int data = 0;
		for (int i = 0; i < caliNum; i++) {
			data = 2 * i;
			short sSpec = FormatUtil.byteArrayToShort(FormatUtil.subByte(original,
					data, 2));
			caliData[i] = sSpec / 10.0;
		}
		return Flag;
	}

	public byte CheckChargeStatus() {
		int b_nFlagReadFlash = 0;
		// The 2 returned when the read fails, or when the reply byte is neither 0 nor 1, is
		// treated as not charging by refreshBattery.
		byte state = 2;
		byte[] tbuffer = new byte[1];
		tbuffer[0] = (byte) 0xff;
		Log.d(TAG, "Read CheckChargeStatus");
		// Pids 0x0012, 0x1212 and 0x7823 use the CHARGE_STATUS ordinal. All other pids use the
		// literal command code 39.
		if ((app.getPid() == 0x0012 || app.getPid() == 0x1212 || app.getPid() == 0x7823))
			b_nFlagReadFlash = read_data(
					USB_COMMAND.CHARGE_STATUS.ordinal(), 1, 0, tbuffer);
		else
			b_nFlagReadFlash = read_data(39, 1, 0, tbuffer);
		if (b_nFlagReadFlash > 0) {
			if (tbuffer[0] == 0x01)
				state = 1;
			else if (tbuffer[0] == 0x00)
				state = 0;
		}
		return state;

	}

	/**
	 * Decodes a 14-byte block as seven 2-byte fields at offsets 0–12. The field at offset 2 is
	 * decoded and dropped. It does no USB traffic and always returns 0.
	 */
	public synchronized int readSK9000BatteryInfo(BatteryParam batteryParam,
			byte[] batteryBuffer) {
		batteryParam
				.setRoc(FormatUtil.byteArrayToShort(FormatUtil.subByte(
						batteryBuffer, 0, 2)));
		FormatUtil.byteArrayToShort(FormatUtil.subByte(
				batteryBuffer, 2, 2));
		batteryParam
				.setTemp(FormatUtil.byteArrayToShort(FormatUtil.subByte(
						batteryBuffer, 4, 2)));
		batteryParam
				.setTimer(FormatUtil.byteArrayToShort(FormatUtil.subByte(
						batteryBuffer, 6, 2)));
		batteryParam
				.setVolta(FormatUtil.byteArrayToShort(FormatUtil.subByte(
						batteryBuffer, 8, 2)));
		batteryParam.setCurr(FormatUtil.byteArrayToShort(FormatUtil.subByte(
				batteryBuffer, 10, 2)));
		batteryParam.setStates(FormatUtil.byteArrayToShort(FormatUtil.subByte(
				batteryBuffer, 12, 2)));
		return 0;
	}

	/**
	 * Uses the same 14-byte layout as readSK9000BatteryInfo, but fetches it from the device. Here
	 * 0x7823 falls to command 39, unlike in CheckChargeStatus. It returns -1 and leaves
	 * batteryParam unchanged when the read fails.
	 */
	public synchronized int ReadBatteryInfo(BatteryParam batteryParam) {
		int b_nFlagRead = 0;
		int state = 0;
		byte[] tbuffer = new byte[14];
		if ((app.getPid() == 0x0012 || app.getPid() == 0x1212))
			b_nFlagRead = read_data(
					USB_COMMAND.CHARGE_STATUS.ordinal(), 14, 0, tbuffer);
		else
			b_nFlagRead = read_data(39, 14, 0, tbuffer);
		if (b_nFlagRead <= 0) {
			state = -1;
		} else {
			batteryParam
					.setRoc(FormatUtil.byteArrayToShort(FormatUtil.subByte(
							tbuffer, 0, 2)));
			FormatUtil.byteArrayToShort(FormatUtil.subByte(
					tbuffer, 2, 2));
			batteryParam
					.setTemp(FormatUtil.byteArrayToShort(FormatUtil.subByte(
							tbuffer, 4, 2)));
			batteryParam
					.setTimer(FormatUtil.byteArrayToShort(FormatUtil.subByte(
							tbuffer, 6, 2)));
			batteryParam
					.setVolta(FormatUtil.byteArrayToShort(FormatUtil.subByte(
							tbuffer, 8, 2)));
			batteryParam.setCurr(FormatUtil.byteArrayToShort(FormatUtil
					.subByte(tbuffer, 10, 2)));
			batteryParam.setStates(FormatUtil.byteArrayToShort(FormatUtil
					.subByte(tbuffer, 12, 2)));
		}
		return state;

	}

	public String ReadFirmwareVersion() {
		String version;
		int b_nFlagRead = 0;
		byte[] tbuffer = new byte[160];
		try {
			b_nFlagRead = read_data(USB_COMMAND.GET_FW_VERSION.ordinal(), 160,
					0, tbuffer);
			if (b_nFlagRead <= 0)
				return "Read Fail";
		} catch (Exception e) {
		}

		// Decodes with the platform default charset. On success the length is always 160.
		version = new String(tbuffer, 0, b_nFlagRead);

		return version;
	}

	/**
	 * Sends the same 16-byte start/stop block twice and returns the second write_cmd result
	 * widened to double: 16 on success, -1 on failure. getFREQ divides by 1e6 when reading back,
	 * so these values come back as 1 and 6000.
	 */
	public double writeToFreq() {
		byte[] buffer = null;
		g_iFreq = new FREQ();
		g_iFreq.sta_freq = 1000000.00;
		g_iFreq.sto_freq = 6000000000.00;
		{
			buffer = new byte[g_iFreq.len];
			g_iFreq.ToBytes(buffer);
		}
		Log.i("writeToFreq", "write_Freq");
		write_cmd(USB_COMMAND.WRITE_FREQ_TO_FLASH.ordinal(), g_iFreq.len, 0,
				buffer);
		return write_cmd(USB_COMMAND.WRITE_FREQ_TO_FLASH.ordinal(), g_iFreq.len,
				0, buffer);
	}

	public int WriteCalEsn() {
		int ret = 0;
		byte[] buffer = null;
		int[] esn;

		esn = GetEsn();
		g_iEsn = new ESN();
		g_iEsn.ym = esn[0];
		// Only batch is rewritten, keeping its last digit plus 10. Example: 37 gives 17, and 5
		// gives 15. delay keeps its default of 0.
		g_iEsn.batch = esn[1] % 10 + 10;
		g_iEsn.worker = esn[2];
		g_iEsn.pm = esn[3];
		g_iEsn.calidata_n = esn[4];
		g_iEsn.mv = esn[5];
		{
			buffer = new byte[g_iEsn.len];
			g_iEsn.ToBytes(buffer);
			ret = write_cmd(USB_COMMAND.WRITE_ESN.ordinal(), g_iEsn.len, 0,
					buffer);
		}
		return ret;
	}

	/**
	 * Repeats the read until exactly 16 bytes arrive, so it blocks while reads keep failing. It
	 * decodes two 8-byte doubles and divides each by 1e6.
	 */
	public double[] getFREQ() {
		double[] freq = new double[2];
		int len;
		byte[] buf = new byte[16];

		do {
			len = read_data(USB_COMMAND.READ_FREQ_FROM_FLASH.ordinal(), 16, 0,
					buf);
		} while (len != 16);

		char[] temp = new char[len];
		for (int i = 0; i < len - 1; i++)
			temp[i] = (char) buf[i];
		for (int i = 0; i < 2; i++)
			freq[i] = FormatUtil
					.byteArrayToDouble(FormatUtil.subByte(buf, i * 8, 8))
					/ 1000000;
		return freq;
	}

	/**
	 * Blocks like getFREQ until 16 bytes arrive. It returns two 8-byte values decoded by
	 * FormatUtil.getLong.
	 */
	public long[] getID() {
		long[] ID = new long[2];
		int len;
		byte[] buf = new byte[16];

		do {
			len = read_data(USB_COMMAND.CHIPID_CHANGE.ordinal(), 16, 0, buf);
		} while (len != 16);

		char[] temp = new char[len];
		for (int i = 0; i < len - 1; i++)
			temp[i] = (char) buf[i];
		for (int i = 0; i < 2; i++)
			ID[i] = FormatUtil.getLong(FormatUtil.subByte(buf, i * 8, 8));
		return ID;
	}

	public int getAndroidVersion() {
		// 23 is only the initial value. SDK_INT replaces it.
		int version = 23;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {
		}
		return version;
	}

	public int delayWriteEsn(int[] esn) {
		int ret = 0;
		byte[] buffer = null;

		// This local shadows the static g_iEsn, so the static field is not updated here, unlike in
		// WriteCalEsn.
		ESN g_iEsn = new ESN();
		g_iEsn.ym = esn[0];
		g_iEsn.batch = esn[1];
		g_iEsn.worker = esn[2];
		g_iEsn.pm = esn[3];
		g_iEsn.calidata_n = esn[4];
		g_iEsn.mv = esn[5];

		int api = getAndroidVersion();

		// The delay depends on the API level: 23 gives 15, 32 and above give 8, and every other
		// level, including 24–31 and those below 23, gives 5. esn must hold at least six values.
		if (api == 23) {
			g_iEsn.delay = 15;
		} else if (api >= 32) {
			g_iEsn.delay = 8;
		} else {
			g_iEsn.delay = 5;
		}

		{
			buffer = new byte[g_iEsn.len];
			g_iEsn.ToBytes(buffer);
			ret = write_cmd(USB_COMMAND.WRITE_ESN.ordinal(), g_iEsn.len, 0,
					buffer);
		}
		return ret;

	}

	/**
	 * A 16-byte block: two doubles at offsets 0 and 8, encoded by MainActivity.DoubleToBytes.
	 */
	public class FREQ {
		double sta_freq;
		double sto_freq;
		public int len = 16;

		public int ToBytes(byte[] buf) {
			MainActivity.DoubleToBytes(sta_freq, buf, 0);
			MainActivity.DoubleToBytes(sto_freq, buf, 8);
			return len;
		}

	}

	/**
	 * A 28-byte block of seven ints at 4-byte steps. That is the same size GetEsn reads back with
	 * CALI_FLAG.
	 */
	public class ESN {
		int ym;
		int batch;
		int worker;
		int pm;
		int calidata_n;
		int mv;
		int delay;
		public int len = 28;

		public int ToBytes(byte[] buf) {
			MainActivity.IntToBytes(ym, buf, 0);
			MainActivity.IntToBytes(batch, buf, 4);
			MainActivity.IntToBytes(worker, buf, 8);
			MainActivity.IntToBytes(pm, buf, 12);
			MainActivity.IntToBytes(calidata_n, buf, 16);
			MainActivity.IntToBytes(mv, buf, 20);
			MainActivity.IntToBytes(delay, buf, 24);
			return len;

		}
	}

	// /
	// / USB command
	// /

	private class USBCB {
		/**
		 * The 12-byte command header: the command at offset 0, the data or address word at 4, and
		 * the byte count at 8. It precedes every payload in write_cmd and read_data.
		 */
		public USBCB(int command, int data, int count) {
			u32_Command = command;
			u32_Data = data;
			u32_Count = count;
		}

		public int ToBytes(byte[] buf) {
			MainActivity.IntToBytes(u32_Command, buf, 0);
			MainActivity.IntToBytes(u32_Data, buf, 4);
			MainActivity.IntToBytes(u32_Count, buf, 8);
			return len;
		}

		int u32_Command;
		int u32_Data;
		int u32_Count;
		public int len = 12;
	}

	// /
	// / scan parameter
	// /

	private class _SCANFREQVALUE {
		/**
		 * A 40-byte block of five doubles at 8-byte steps. SetParams sets only the first three, so
		 * currentfreq and iffreq go out as the constructor's 0.0.
		 */
		double startfreq;
		double stopfreq;
		double ifbw;
		double currentfreq;
		double iffreq;
		public int len = 40;

		public _SCANFREQVALUE() {
			currentfreq = 0.0;
			iffreq = 0.0;
		}

		public void ToBytes(byte[] buf) {
			MainActivity.DoubleToBytes(startfreq, buf, 0);
			MainActivity.DoubleToBytes(stopfreq, buf, 8);
			MainActivity.DoubleToBytes(ifbw, buf, 16);
			MainActivity.DoubleToBytes(currentfreq, buf, 24);
			MainActivity.DoubleToBytes(iffreq, buf, 32);
		}

	}

	// /
	// / scan parameter
	// /

	private class _SCANSYSVALUE {
		/**
		 * A 10-byte block of five shorts at 2-byte steps.
		 */
		short scanpoint;
		short steppoint;
		short upflag;
		short powerlevel;
		short timestep;
		public int len = 10;

		public void ToBytes(byte[] buf) {
			MainActivity.ShortToBytes(scanpoint, buf, 0);
			MainActivity.ShortToBytes(steppoint, buf, 2);
			MainActivity.ShortToBytes(upflag, buf, 4);
			MainActivity.ShortToBytes(powerlevel, buf, 6);
			MainActivity.ShortToBytes(timestep, buf, 8);
		}
	}

	/**
	 * A 56-byte block: five doubles at offsets 0–39, then eight shorts at offsets 40–55.
	 */
	private class _SCANSYPARAMS {
		// and the other command
		double startfreq;
		double stopfreq;
		double ifbw;
		double sweepdelay;
		double iffreq;
		short scanpoint;
		short steppoint;
		short upflag;
		short timestep;
		short powerlevel;
		short sourceswitch;
		short sysnc;
		short reserve;
		public int len = 56;

		public _SCANSYPARAMS() {
			sweepdelay = 0.00;
			iffreq = 0.20;
			sourceswitch = 0;
			sysnc = 1;
		}

		public void ToBytes(byte[] buf) {
			MainActivity.DoubleToBytes(startfreq, buf, 0);
			MainActivity.DoubleToBytes(stopfreq, buf, 8);
			MainActivity.DoubleToBytes(ifbw, buf, 16);
			MainActivity.DoubleToBytes(sweepdelay, buf, 24);
			MainActivity.DoubleToBytes(iffreq, buf, 32);
			MainActivity.ShortToBytes(scanpoint, buf, 40);
			MainActivity.ShortToBytes(steppoint, buf, 42);
			MainActivity.ShortToBytes(upflag, buf, 44);
			MainActivity.ShortToBytes(timestep, buf, 46);
			MainActivity.ShortToBytes(powerlevel, buf, 48);
			MainActivity.ShortToBytes(sourceswitch, buf, 50);
			MainActivity.ShortToBytes(sysnc, buf, 52);
			MainActivity.ShortToBytes(reserve, buf, 54);
		}
	}

	/**
	 * One 64-byte segment record inside SegmPara: six doubles take the first 48 bytes and four
	 * ints take the last 16.
	 */
	private class OneSegm {
		OneSegm() {
			scanstart = 0.0;
			scanstop = 0.0;
			ifbw = 0.0;
			sweepdelay = 0.0;
			iffreq = 0.0;
			powerfreq = 0.0;
			powerlevel = 0;
			scanpoint = 0;
			steppoint = 0;
			reserve = 0;
		}

		double scanstart;
		double scanstop;
		double ifbw;
		double sweepdelay;
		double iffreq;
		double powerfreq;
		int powerlevel;
		int scanpoint;
		int steppoint;
		int reserve;
	}

	/**
	 * 1040 bytes = a 16-byte header (four shorts plus four reserve shorts) + 16 segments × 64
	 * bytes. Only the first segment_number segments are written, and the rest of the fresh buffer
	 * stays zero.
	 */
	private class SegmPara {
		short segment_number;
		OneSegm[] array_segm;
		short sourceswitch;
		short upflag;
		short sysnc;
		short reserve[];
		public int len = 1040;

		public SegmPara() {
			segment_number = 0;
			sourceswitch = 0;
			upflag = 0;
			sysnc = 0;
			reserve = new short[4];
			array_segm = new OneSegm[16];
			// Arrays.fill stores one OneSegm object in all 16 slots, so a field set through any
			// index is seen through every index.
			Arrays.fill(array_segm, new OneSegm());
		}

		public void ToBytes(byte[] buf) {
			MainActivity.ShortToBytes(segment_number, buf, 0);
			MainActivity.ShortToBytes(sourceswitch, buf, 2);
			MainActivity.ShortToBytes(upflag, buf, 4);
			MainActivity.ShortToBytes(sysnc, buf, 6);
			for (int i = 0; i < reserve.length; i++)
				MainActivity.ShortToBytes(reserve[i], buf, 8 + 2 * i);
			// Segment i starts at 16 + 64·i. Example: segment 0 has doubles at 16–63 and ints at
			// 64–79.
			for (int i = 0; i < segment_number; i++) {
				MainActivity.DoubleToBytes(array_segm[i].scanstart, buf, 16
						+ 64 * i);
				MainActivity.DoubleToBytes(array_segm[i].scanstop, buf, 24 + 64
						* i);
				MainActivity.DoubleToBytes(array_segm[i].ifbw, buf, 32 + 64 * i);
				MainActivity.DoubleToBytes(array_segm[i].sweepdelay, buf, 40 + 64
						* i);
				MainActivity.DoubleToBytes(array_segm[i].iffreq, buf, 48 + 64 * i);
				MainActivity.DoubleToBytes(array_segm[i].powerfreq, buf, 56 + 64
						* i);
				MainActivity.IntToBytes(array_segm[i].powerlevel, buf, 64 + 64 * i);
				MainActivity.IntToBytes(array_segm[i].scanpoint, buf, 68 + 64 * i);
				MainActivity.IntToBytes(array_segm[i].steppoint, buf, 72 + 64 * i);
				MainActivity.IntToBytes(array_segm[i].reserve, buf, 76 + 64 * i);
			}
		}
	}

}
