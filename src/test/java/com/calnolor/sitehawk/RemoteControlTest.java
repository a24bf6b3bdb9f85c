package com.calnolor.sitehawk;

import com.calnolor.sitehawk.analyzer.ShadowAnalyzerConnection;
import com.calnolor.sitehawk.chart.SWRChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J13 Remote control, and its rule: commands sent over TCP 8090 are answered on the same socket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnalyzerConnection.class)
public class RemoteControlTest extends AppRun {
	private DataInputStream in;
	private DataOutputStream out;

	@Test
	public void commandsOverTcpAreAnswered() throws Exception {
		start(null);
		try (Socket s = new Socket("127.0.0.1", 8090)) {
			in = new DataInputStream(s.getInputStream());
			out = new DataOutputStream(s.getOutputStream());

			assertTrue(ask("InitializeSK?").startsWith(
					"InitializeSK StartFreq 1.0 StopFreq 4500.0 Point 4 Title SK-4500 TraceCount 1 "));
			out.writeUTF("StartFreq 1000");
			assertEquals("StartFreq 1000.0", ask("StartFreq?"));
			assertEquals(1000, SWRChart.scanparams.start_freq, 0);

			String data = ask("Data 1?"); // return loss, then DTF return loss, per point
			assertTrue(data.startsWith("Data,") && data.endsWith("end"));
			assertEquals(2 * SWRChart.scanparams.scan_point + 1, data.split(",").length - 1);
			assertEquals("0", ask(null));

			assertEquals("0", ask("UpDate Open")); // the open standard is measured
			until("open measured", () -> SWRChart.calibration.bCalOpenDone);
		}
	}

	/**
	 * Sends a command (null: none) and waits for the reply the app writes back; the trace updates
	 * a remote session gets after each sweep are passed over.
	 */
	private String ask(String command) throws Exception {
		if (command != null)
			out.writeUTF(command);
		String reply;
		do {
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
