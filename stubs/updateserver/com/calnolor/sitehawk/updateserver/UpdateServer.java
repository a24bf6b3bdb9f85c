package com.calnolor.sitehawk.updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in (test scope) for the update server the app downloads its APK from: the two hard-coded
 * URLs http://download.example/toupdate/SiteHawk.apk (update/UpdateDlg) and
 * http://bcs.duapp.com/toupdate/SiteHawk.apk (update/UpdateService).
 *
 * A local HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1 answers GET
 * /toupdate/SiteHawk.apk, for either host, with 200, the APK content type, Content-Length and the
 * bytes of the file it is given. The app's URLs are not changed: while the server is open it sets
 * the JVM's http.proxyHost=127.0.0.1 and http.proxyPort=its port, so HttpURLConnection sends the
 * request (the full URL in the request line, no DNS lookup) here. close() stops it and clears them.
 * Given a byte count, it sends only that many bytes (chunked) and drops the connection, as a
 * download broken off partway.
 */
public class UpdateServer implements Closeable {
	private final HttpServer server;

	public UpdateServer(final File apk) throws IOException {
		this(apk, Integer.MAX_VALUE);
	}

	public UpdateServer(final File apk, final int sent) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/toupdate/SiteHawk.apk", exchange -> {
			byte[] body = Files.readAllBytes(apk.toPath());
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			exchange.sendResponseHeaders(200, sent < body.length ? 0 : body.length); // 0: chunked
			OutputStream os = exchange.getResponseBody();
			os.write(body, 0, Math.min(sent, body.length));
			os.flush();
			if (sent < body.length) // the connection drops before the last chunk
				throw new IOException("broken off");
			os.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@Override
	public void close() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}
}
