package com.valletia.haiqi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import stubserver.AppServer;

/**
 * Test helper: the back-end stand-in on a free port, reached through the JVM proxy settings, and a
 * wait that runs the main looper until the app's callbacks have landed.
 */
final class Backend {
	static AppServer server;

	static AppServer start() throws IOException {
		if (server == null) {
			server = new AppServer(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
