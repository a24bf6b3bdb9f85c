package com.calnolor.sitehawk;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.enumeration.HandlerCmd;
import com.calnolor.sitehawk.net.NetConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J13 Remote control, and its rule: commands sent over TCP 8090, then over Bluetooth SPP, are
 * answered on the same socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class RemoteControlTest extends AppRun {
	/**
	 * Set per connection and used by ask(), so ask() works only inside the open socket block.
	 */
	private DataInputStream in;
	private DataOutputStream out;

	@Test
	public void commandsOverTcpAndBluetoothAreAnswered() throws Exception {
		setting("<Bluetooth>true</Bluetooth>"); // a unit with a Bluetooth module
		start(null);
		try (Socket s = new Socket("127.0.0.1", 8090)) {
			in = new DataInputStream(s.getInputStream());
			out = new DataOutputStream(s.getOutputStream());

			// Only the reply's prefix is fixed; the rest depends on the unit.
			assertTrue(ask("InitializeSK?").startsWith(
					"InitializeSK StartFreq 1.0 StopFreq 4500.0 Point 4 Title SK-4500 TraceCount 1 "));
			// No reply is read for the set; the query after it must return the new value as a
			// double.
			out.writeUTF("StartFreq 1000");
			assertEquals("StartFreq 1000.0", ask("StartFreq?"));
			assertEquals(1000, SWRChart.scanparams.start_freq, 0);

			Locale locale = Locale.getDefault();
			// The default locale is changed only around the query and restored at once.
			Locale.setDefault(Locale.GERMANY); // numbers keep their points in a comma locale
			String data = ask("Data 1?"); // return loss, then DTF return loss, per point
			Locale.setDefault(locale);
			assertTrue(data.startsWith("Data,") && data.endsWith("end"));
			// Worked: "Data," + 2n values + "end" splits into 2n + 2 tokens. For n = 4, 8 values
			// give 10 tokens, and the assertion expects 9.
			assertEquals(2 * SWRChart.scanparams.scan_point + 1, data.split(",").length - 1);
			// A further "0" reply follows the data and is read without sending anything.
			assertEquals("0", ask(null));

			assertEquals("0", ask("UpDate Open")); // the open standard is measured
			// The "0" only acknowledges the command; the measurement itself ends later.
			until("open measured", () -> SWRChart.calibration.bCalOpenDone);
		}

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.enable(); // the system then tells the app
		// The test sends the state change to the app itself.
		main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		BluetoothServerSocket[] server = new BluetoothServerSocket[1];
		// A one-element array lets the lambda store the server socket found through reflection.
		until("the btspp server", () -> (server[0] = ReflectionHelpers.getField(main, "mserverSocket")) != null);
		// A simulated remote device connects to the app's server.
		BluetoothSocket client = shadowOf(server[0]).deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55"));
		shadowOf(client).getInputStreamFeeder().write("StartFreq?".getBytes());
		InputStream reply = shadowOf(client).getOutputStreamSink();
		until("a reply over Bluetooth", () -> {
			try {
				// Waits until the whole reply is available, so one read gets all of it.
				return reply.available() >= "StartFreq 1000.0".length();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		byte[] b = new byte[reply.available()];
		reply.read(b);
		// Bluetooth replies with the same text as TCP, without the length prefix writeUTF adds.
		assertEquals("StartFreq 1000.0", new String(b));
	}

	/** A connection made to an address and port hands what it reads to its handler. */
	@Test
	public void connectionToAnAddressHandsItsMessagesOn() throws Exception {
		String[] got = new String[1];
		// Port 0 lets the system choose a free port on loopback, with a backlog of one.
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			NetConnection connection = new NetConnection("127.0.0.1", peer.getLocalPort(), new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Records the message code and text in one string so a single assertion checks
					// both.
					got[0] = msg.what + " " + msg.obj;
				}
			});
			connection.connect();
			try (Socket s = peer.accept()) {
				new DataOutputStream(s.getOutputStream()).writeUTF("StartFreq?");
				until("the message", () -> got[0] != null);
			}
			connection.disconnect();
		}
		// The message carries HandlerCmd.REMOTE and the text as read.
		assertEquals(HandlerCmd.REMOTE + " StartFreq?", got[0]);
	}

	@Test
	public void bluetoothSwitchedOnFromTheMoreMenuWithoutStallingItAndItsItemsInPlace() throws Exception {
		setting("<Bluetooth>true</Bluetooth>");
		start(null);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.setName("phone");
		option(R.id.item12);
		row(0); // location: the Bluetooth switch
		long t0 = System.currentTimeMillis();
		row(0); // on
		// The switch must return within 5 s.
		assertTrue(System.currentTimeMillis() - t0 < 5000); // the screen goes on at once
		// The adapter rename happens later on the main looper, so 10 s of looper time is run
		// first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the adapter is renamed once on
		assertEquals("SK-ESN:" + app.getStrEsn(), adapter.getName());

		// with spectrum too, each item of the more menu opens its own action
		for (Dialog d : ShadowDialog.getShownDialogs())
			d.dismiss();
		pickStyle(0, Trace.TraceStyle.SPECTRUM);
		option(R.id.item12);
		row(1);
		// With the spectrum style on, the second More row opens its own action's popup.
		assertEquals("Clear write", popupText(0));
		option(R.id.item12);
		row(2);
		assertEquals(main.getString(R.string.MainActivity_STR_195), popupText(0));
	}

	/**
	 * Sends a command (null: none) and waits for the reply the app writes back; the trace updates
	 * a remote session gets after each sweep are passed over.
	 */
	private String ask(String command) throws Exception {
		// null sends nothing and only reads the next reply.
		if (command != null)
			out.writeUTF(command);
		String reply;
		do {
			// Each loop waits for bytes, since readUTF would block on an empty stream.
			until("a reply to " + command, () -> {
				try {
					return in.available() > 0;
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
			reply = in.readUTF();
		} while (reply.startsWith("RefreshParamsStyle"));
		return reply;
	}
}
