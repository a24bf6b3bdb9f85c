/*
 * Stand-in for the USB analyzer device (test scope; no device exists on the desktop JVM).
 *
 * It plays the device the app's base.UsbHost talks to: it is registered with Robolectric's
 * ShadowUsbManager, and ShadowAnalyzerConnection hands it every bulk transfer. It answers the
 * commands of the wire protocol (12-byte little-endian header {command, address, count}, replies of
 * exactly count bytes) and measures a simulated load: a cable of given length, velocity factor and
 * loss ending in a given impedance, seen through a fixed set of device error terms. The same terms
 * sit in its calibration flash, in the order src/main/jni/snrlib.c fixes (e00, e11, e10e01, then
 * transmission tracking), so the app's factory correction recovers the load. Raw records are
 * written as snrlib's CalcRawC reads them: 24 bytes = R, A, B as float32 pairs, or 64 bytes = R,
 * A, R2, B and 8 reserved floats for pid 0x1212.
 *
 * Settings (system properties, defaults in brackets): analyzer.vid [0x084b], analyzer.pid
 * [0x1313], analyzer.esn [2405,10,6,45,0,1 = ym, batch, worker, pm, calidata_n, mv],
 * analyzer.freq [1e6,6e9 Hz, what READ_FREQ_FROM_FLASH reports], analyzer.load [100,0 ohm],
 * analyzer.cable.length [10 m], analyzer.cable.vf [0.8], analyzer.cable.loss [0.5 dB per 100 m at
 * 1 GHz, growing with the square root of frequency], analyzer.point.ms [1 ms measuring time per
 * point], analyzer.chipid [two longs], analyzer.charging [false], analyzer.battery [80, charge %;
 * the field battery changes it while plugged in], analyzer.mute [false; while the field mute is
 * set, no reply reaches the host].
 */
package com.calnolor.sitehawk.analyzer;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.Shadows;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Analyzer {
	static final int CHANGEFREQVALUE = 23, CHANGESYSVALUE = 24, READ_DATA = 25,
			FLASH_READDATA_TOPC = 29, CALI_FLAG = 31, CHIPID_CHANGE = 32, CHECK_APPTYPE = 34,
			WRITE_ESN = 35, READ_FREQ_FROM_FLASH = 56, CHARGE_STATUS = 57,
			OLD_CHARGE_STATUS = 39; // the older firmware's number, used by the pids outside 0x0012/0x1212/0x7823
	static final double Z0 = 50.0, C = 299792458.0;
	static final int SPEC_TABLE = 0xF0000, SPEC_POINTS = 451;

	private static final Map<String, Analyzer> plugged = new ConcurrentHashMap<String, Analyzer>();

	public final int vid, pid;
	/** ym, batch, worker, pm, calidata_n, mv, delay: what CALI_FLAG reports and WRITE_ESN stores. */
	public final int[] esn = new int[7];
	public final double[] freqHz;
	public final double loadRe, loadIm, cableLength, velocity, lossDb100m;
	final double pointMs;
	final long[] chipId;
	final boolean charging;
	/** Charge in percent that the battery block reports. */
	public volatile int battery;
	/** While set, the device takes commands but sends no reply. */
	public volatile boolean mute = Boolean.getBoolean("analyzer.mute");
	public final UsbDevice device;

	// protocol and sweep state, guarded by this
	private int payloadCmd;
	private byte[] payload;
	private int payloadGot;
	private byte[] reply;
	private int replyPos;
	private long replyDelayMs;
	private double start = 1, stop = 4500;
	private int scanPoints = 201, next;

	public Analyzer() {
		vid = Integer.decode(System.getProperty("analyzer.vid", "0x084b"));
		pid = Integer.decode(System.getProperty("analyzer.pid", "0x1313"));
		double[] e = numbers(System.getProperty("analyzer.esn", "2405,10,6,45,0,1"));
		for (int i = 0; i < e.length && i < 7; i++)
			esn[i] = (int) e[i];
		freqHz = numbers(System.getProperty("analyzer.freq", "1e6,6e9"));
		double[] z = numbers(System.getProperty("analyzer.load", "100,0"));
		loadRe = z[0];
		loadIm = z.length > 1 ? z[1] : 0;
		cableLength = Double.parseDouble(System.getProperty("analyzer.cable.length", "10"));
		velocity = Double.parseDouble(System.getProperty("analyzer.cable.vf", "0.8"));
		lossDb100m = Double.parseDouble(System.getProperty("analyzer.cable.loss", "0.5"));
		pointMs = Double.parseDouble(System.getProperty("analyzer.point.ms", "1"));
		double[] id = numbers(System.getProperty("analyzer.chipid", "825307441,1095844932"));
		chipId = new long[] { (long) id[0], (long) id[1] };
		charging = Boolean.parseBoolean(System.getProperty("analyzer.charging", "false"));
		battery = Integer.parseInt(System.getProperty("analyzer.battery", "80"));
		device = buildDevice();
	}

	/** Makes a stand-in with the settings and plugs it in. */
	public static Analyzer attach(Context context) {
		Analyzer a = new Analyzer();
		a.plugIn(context);
		return a;
	}

	/** Registers the device (with permission) as Robolectric's UsbManager lists it. */
	public void plugIn(Context context) {
		plugged.put(device.getDeviceName(), this);
		Shadows.shadowOf(usbManager(context)).addOrUpdateUsbDevice(device, true);
	}

	/** Removes the device and sends the detach broadcast; the caller idles the main looper. */
	public void unplug(Context context) {
		plugged.remove(device.getDeviceName(), this);
		Shadows.shadowOf(usbManager(context)).removeUsbDevice(device);
		context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
				.putExtra(UsbManager.EXTRA_DEVICE, device));
	}

	static Analyzer of(UsbDevice d) {
		return d == null ? null : plugged.get(d.getDeviceName());
	}

	private static UsbManager usbManager(Context context) {
		return (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}

	private UsbDevice buildDevice() {
		UsbInterface intf = new UsbInterface(0, 0, "analyzer", UsbConstants.USB_CLASS_VENDOR_SPEC,
				0, 0);
		intf.setEndpoints(new Parcelable[] {
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0) });
		UsbConfiguration conf = new UsbConfiguration(1, "analyzer", 0x80, 250);
		conf.setInterfaces(new Parcelable[] { intf });
		IUsbSerialReader serial = (IUsbSerialReader) Proxy.newProxyInstance(
				IUsbSerialReader.class.getClassLoader(), new Class<?>[] { IUsbSerialReader.class },
				(proxy, method, args) -> "getSerial".equals(method.getName()) ? "0001" : null);
		return new UsbDevice.Builder("/dev/bus/usb/001/002", vid, pid, 0, 0, 0, "analyzer",
				"RF analyzer", "1.0", new UsbConfiguration[] { conf }, "0001", false, false, false,
				false, false).build(serial);
	}

	/** A new claim of the interface starts the protocol afresh; sweep settings stay. */
	synchronized void reset() {
		payload = null;
		reply = null;
	}

	/** Host to device: a header, or the payload of the last write command. */
	synchronized int out(byte[] b, int off, int len) {
		if (payload != null) {
			int n = Math.min(len, payload.length - payloadGot);
			System.arraycopy(b, off, payload, payloadGot, n);
			payloadGot += n;
			if (payloadGot == payload.length) {
				take(payloadCmd, payload);
				payload = null;
			}
			return len;
		}
		if (len < 12)
			return -1;
		ByteBuffer h = le(b, off, 12);
		int cmd = h.getInt(), address = h.getInt(), count = h.getInt();
		reply = null;
		replyDelayMs = 0;
		byte[] r = null;
		switch (cmd) {
		case CHANGEFREQVALUE:
		case CHANGESYSVALUE:
		case WRITE_ESN:
			if (count > 0) {
				payloadCmd = cmd;
				payload = new byte[count];
				payloadGot = 0;
			}
			break;
		case CHECK_APPTYPE:
			r = new byte[] { 0 }; // application mode, not the boot loader
			break;
		case CALI_FLAG:
			ByteBuffer e = le(new byte[28], 0, 28);
			for (int v : esn)
				e.putInt(v);
			r = e.array();
			break;
		case READ_FREQ_FROM_FLASH:
			r = le(new byte[16], 0, 16).putDouble(freqHz[0]).putDouble(freqHz[1]).array();
			break;
		case FLASH_READDATA_TOPC:
			r = flash(address, count);
			break;
		case READ_DATA:
			r = sweep(count);
			break;
		case CHARGE_STATUS:
		case OLD_CHARGE_STATUS:
			r = count == 1 ? new byte[] { (byte) (charging ? 0 : 1) } : battery();
			break;
		case CHIPID_CHANGE:
			r = le(new byte[16], 0, 16).putLong(chipId[0]).putLong(chipId[1]).array();
			break;
		default:
			break;
		}
		if (r != null && count > 0) {
			reply = new byte[count];
			System.arraycopy(r, 0, reply, 0, Math.min(count, r.length));
			replyPos = 0;
		}
		return len;
	}

	/** Device to host: the pending reply, at most len bytes; -1 when nothing is pending. */
	int in(byte[] b, int off, int len) {
		long wait;
		synchronized (this) {
			wait = replyDelayMs;
			replyDelayMs = 0;
		}
		if (wait > 0) {
			try {
				Thread.sleep(wait); // the time the sweep points take to measure
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		synchronized (this) {
			if (reply == null || len <= 0 || mute)
				return -1;
			int n = Math.min(len, reply.length - replyPos);
			System.arraycopy(reply, replyPos, b, off, n);
			replyPos += n;
			if (replyPos == reply.length)
				reply = null;
			return n;
		}
	}

	private void take(int cmd, byte[] p) {
		ByteBuffer d = le(p, 0, p.length);
		if (cmd == WRITE_ESN) {
			for (int i = 0; i < 7 && 4 * i + 4 <= p.length; i++)
				esn[i] = d.getInt(4 * i);
		} else if (cmd == CHANGEFREQVALUE && p.length >= 16) {
			start = d.getDouble(0);
			stop = d.getDouble(8);
		} else if (cmd == CHANGESYSVALUE) {
			if (p.length == 10) {
				scanPoints = d.getShort(0);
			} else if (p.length == 56) { // pids 0x0012 and 0x7823
				start = d.getDouble(0);
				stop = d.getDouble(8);
				scanPoints = d.getShort(40);
			} else if (p.length == 1040) { // pid 0x1212: segment block, first segment
				start = d.getDouble(16);
				stop = d.getDouble(24);
				scanPoints = d.getInt(68);
			}
			next = 0; // a new sweep starts at its first point
		}
	}

	/** The next points of the sweep last set, as raw records (plus the 0x7823 battery trailer). */
	private byte[] sweep(int count) {
		int rec = pid == 0x1212 ? 64 : 24;
		int trailer = pid == 0x7823 ? 24 : 0;
		int n = Math.max(0, (count - trailer) / rec);
		ByteBuffer out = le(new byte[Math.max(count, 0)], 0, Math.max(count, 0));
		int points = Math.max(scanPoints, 1);
		for (int k = 0; k < n; k++) {
			int idx = next % points;
			next = idx + 1;
			double f = points > 1 ? start + idx * (stop - start) / (points - 1) : start;
			double[] g = reflection(f);
			double[][] t = errorTerms(f);
			double[] m = add(t[0], div(mul(t[2], g), sub(new double[] { 1, 0 }, mul(t[1], g))));
			double[] r = reference(f);
			out.position(k * rec);
			put(out, r);
			put(out, mul(m, r));
			if (rec == 64) {
				put(out, r); // R2
				put(out, mul(mul(t[3], transmission(f)), r));
			} else {
				put(out, mul(mul(t[3], transmission(f)), r));
			}
		}
		if (trailer > 0) {
			out.position(n * rec);
			out.put(battery());
		}
		replyDelayMs = Math.round(n * pointMs);
		return out.array();
	}

	/** Flash: factory calibration terms at the model's base address, the spectrum scale table. */
	private byte[] flash(int address, int count) {
		byte[] b = new byte[Math.max(count, 0)];
		ByteBuffer out = le(b, 0, b.length);
		int base = calibrationBase();
		int d = (esn[0] % 100) / 10 == 1 ? 4 : 3;
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) 0xFF; // erased flash
		if (address == SPEC_TABLE) { // 451 int16, tenths of a dB, on the 1, 10, 20 … 4500 MHz grid
			for (int k = 0; 2 * k + 1 < b.length && k < SPEC_POINTS; k++) {
				double f = k == 0 ? 1 : 10 * k;
				out.putShort(2 * k, (short) Math.round(10 * (0.5 + 1.5 * f / 4500)));
			}
		} else if (address >= base) {
			// point-major: point n, term j at byte (n*d + j)*8 as float32 re, im
			int first = (address - base) / 8;
			for (int i = 0; 8 * i + 8 <= b.length; i++) {
				int term = first + i;
				double f = 1 + 0.5 * (term / d); // the app's grid: 1 MHz in 0.5 MHz steps
				double[] e = errorTerms(f)[term % d];
				out.putFloat(8 * i, (float) e[0]);
				out.putFloat(8 * i + 4, (float) e[1]);
			}
		}
		return b;
	}

	private int calibrationBase() {
		if (pid == 0x0012 || pid == 0x1212 || pid == 0x7823)
			return 0xA0000;
		if (esn[3] == 40)
			return 0x30000;
		if (esn[3] == 2)
			return 0x32000;
		return 0xA0000;
	}

	/** 7 int16: charge %, -, temperature 0.1 K, minutes left, mV, current, state (1 = not charging). */
	private byte[] battery() {
		ByteBuffer b = le(new byte[14], 0, 14);
		b.putShort((short) battery).putShort((short) 0).putShort((short) 2982).putShort((short) 300)
				.putShort((short) 8100).putShort((short) (charging ? 500 : battery < 100 ? -500 : 0)) // discharging below full
				.putShort((short) (charging ? 3 : 1));
		return b.array();
	}

	/** Γ at the analyzer port: the load seen through the cable, f in MHz. */
	public double[] reflection(double f) {
		double[] gl = div(new double[] { loadRe - Z0, loadIm }, new double[] { loadRe + Z0, loadIm });
		double[] t = transmission(f); // there and back
		return mul(gl, mul(t, t));
	}

	/** The same cable as a thru, for the transmission receiver. */
	double[] transmission(double f) {
		double alpha = lossDb100m * Math.sqrt(Math.max(f, 0) / 1000.0) / 100.0 / 8.685889638;
		return polar(Math.exp(-alpha * cableLength),
				-2 * Math.PI * f * 1e6 * cableLength / (velocity * C));
	}

	/** The device's own error terms at f MHz: e00, e11, e10e01, transmission tracking. */
	public double[][] errorTerms(double f) {
		return new double[][] { polar(0.03 + 0.02 * f / 4500, -2 * Math.PI * f / 2700),
				polar(0.06, 1.0 - 2 * Math.PI * f / 1900),
				polar(0.92 - 0.06 * f / 4500, -2 * Math.PI * f * 1e6 * 0.4e-9),
				polar(0.9 - 0.05 * f / 4500, -2 * Math.PI * f * 1e6 * 0.45e-9) };
	}

	/** Reference receiver: unit level, its phase turning with frequency. */
	double[] reference(double f) {
		return polar(1.0, 0.3 + 2 * Math.PI * f / 1300);
	}

	private static void put(ByteBuffer b, double[] z) {
		b.putFloat((float) z[0]).putFloat((float) z[1]);
	}

	private static ByteBuffer le(byte[] b, int off, int len) {
		return ByteBuffer.wrap(b, off, len).slice().order(ByteOrder.LITTLE_ENDIAN);
	}

	private static double[] numbers(String s) {
		String[] p = s.split(",");
		double[] v = new double[p.length];
		for (int i = 0; i < p.length; i++)
			v[i] = Double.parseDouble(p[i].trim());
		return v;
	}

	static double[] polar(double r, double a) {
		return new double[] { r * Math.cos(a), r * Math.sin(a) };
	}

	static double[] add(double[] a, double[] b) {
		return new double[] { a[0] + b[0], a[1] + b[1] };
	}

	static double[] sub(double[] a, double[] b) {
		return new double[] { a[0] - b[0], a[1] - b[1] };
	}

	static double[] mul(double[] a, double[] b) {
		return new double[] { a[0] * b[0] - a[1] * b[1], a[0] * b[1] + a[1] * b[0] };
	}

	static double[] div(double[] a, double[] b) {
		double q = b[0] * b[0] + b[1] * b[1];
		return new double[] { (a[0] * b[0] + a[1] * b[1]) / q, (a[1] * b[0] - a[0] * b[1]) / q };
	}
}
