/*
 * Stand-in for the USB analyzer device: the Robolectric shadow of UsbDeviceConnection through which
 * the app's bulk transfers reach the Analyzer stand-in (register it with
 * @Config(shadows = ShadowAnalyzerConnection.class)). Robolectric's own shadow sends every
 * transfer, IN ones too, into a pipe and never fills an IN buffer; this one hands OUT transfers to
 * the device and fills IN transfers from its pending reply.
 */
package com.calnolor.sitehawk.analyzer;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

@Implements(UsbDeviceConnection.class)
public class ShadowAnalyzerConnection extends ShadowUsbDeviceConnection {
	@RealObject
	private UsbDeviceConnection real;
	private volatile boolean claimed;

	private Analyzer device() {
		return Analyzer.of((UsbDevice) ReflectionHelpers.getField(real, "mDevice"));
	}

	/**
	 * A claim here ignores the interface and the force flag, resets the Analyzer and sets one flag
	 * for the whole connection, unlike Android, where a claim takes only the given interface.
	 */
	@Implementation
	@Override
	protected boolean claimInterface(UsbInterface intf, boolean force) {
		Analyzer a = device();
		if (a == null)
			return false;
		a.reset();
		claimed = true;
		return true;
	}

	@Implementation
	@Override
	protected boolean releaseInterface(UsbInterface intf) {
		claimed = false;
		return true;
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}

	/**
	 * The timeout is ignored and each transfer returns at once with the Analyzer's result, unlike
	 * Android, which waits up to timeout milliseconds.
	 */
	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length,
			int timeout) {
		Analyzer a = device();
		if (a == null || !claimed)
			return -1; // unplugged or released
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT)
			return a.out(buffer, offset, length);
		return a.in(buffer, offset, length);
	}
}
