package com.velnedex;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.provider.Settings;

import com.fentario.ctalesalt.android.free.Device;
import com.fentario.ctalesalt.android.free.Main;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The device helper: hardware id and update check; the store page is served on this machine, and https is routed to it. */
@RunWith(RobolectricTestRunner.class)
public class NativeInterfaceTest {
	private static final String PAGE_PATH = "/store/apps/details?id=com.fentario.ctalesalt.android.free";
	/**
	 * Volatile because the server's handler thread reads it while the test thread replaces it.
	 */
	private static volatile String storePage = "";
	private static HttpServer server;

	private ActivityController<Main> main;

	@Before
	public void start() {
		main = Device.start();
	}

	@After
	public void destroy() {
		main.destroy();
	}

	private static synchronized void serveStorePage(String page) throws IOException {
		storePage = page;
		// The server and URL routing are set up once per JVM; later calls only swap the page.
		if (server != null) {
			return;
		}
		// Port 0 lets the system pick a free port, which getAddress reads back for the redirect.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Only the exact details path gets the page; any other request gets a 404 with an
			// empty body.
			boolean ours = exchange.getRequestURI().toString().equals(PAGE_PATH);
			byte[] body = (ours ? storePage : "").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(ours ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		final InetSocketAddress address = server.getAddress();
		// The JVM accepts this factory only once and throws an Error on a second call, hence the
		// early return above. Returning null for other protocols keeps their default handlers.
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) throws IOException {
				// Rewrites the https URL to http on the local address and keeps path and query
				// (getFile), so the details URL lands on PAGE_PATH.
				return new URL("http", address.getHostString(), address.getPort(), url.getFile()).openConnection();
			}
		});
	}

	private static String checkForUpdates(String listedVersion) throws Exception {
		// The spaces around the version must not reach updateVersion, since the tests compare it
		// to the bare string.
		serveStorePage("<html>\n<div class=\"content\" itemprop=\"softwareVersion\"> " + listedVersion + "  </div> </div>\n</html>\n");
		// Reset, so a result left by an earlier call cannot pass for this one.
		NativeInterface.updateVersion = "";
		NativeInterface.checkForUpdates();
		// Waits for the check's background thread before the result is read.
		Device.engineCalls();
		return NativeInterface.updateVersion;
	}

	@Test
	public void hardwareIdIsAndroidIdElseTheBuildValues() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "8af3c1d2e4b5a697");
		assertEquals("8af3c1d2e4b5a697", NativeInterface.getUniqueHardwareId());
		// Both an empty and a null ANDROID_ID fall back to Build.DEVICE.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "");
		assertEquals(Build.DEVICE, NativeInterface.getUniqueHardwareId());
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);
		assertEquals(Build.DEVICE, NativeInterface.getUniqueHardwareId());
	}

	@Test
	public void newerVersionOnTheStorePageIsTheUpdate() throws Exception {
		assertEquals("1.5.1", checkForUpdates("1.5.1"));
		assertEquals("2.0", checkForUpdates("2.0"));
	}

	@Test
	public void sameOrOlderVersionOnTheStorePageIsNoUpdate() throws Exception {
		assertEquals("", checkForUpdates("1.5.0"));
		assertEquals("", checkForUpdates("1.4.9.9"));
	}
}
