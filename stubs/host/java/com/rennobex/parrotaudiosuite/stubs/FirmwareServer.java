/*
 * Stand-in for the firmware web server that the app asks for the headphone's newest firmware
 * (strings url_check_available_update and url_check_available_update_dbg point at it, on this
 * machine). It serves the version answer and the firmware file that the answer names, with its
 * Content-Length, from its own state; GET or POST alike, since the app's requests set doOutput.
 */
package com.rennobex.parrotaudiosuite.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The firmware server: one version and its file.
 */
public class FirmwareServer {

	/** Port of the URL strings in res/values/strings.xml. */
	public static final int PORT = 8089;

	private final HttpServer server;
	private volatile String version;
	private volatile byte[] firmware;
	private final AtomicInteger checks = new AtomicInteger();

	/** Serves the given version with a firmware file of the given bytes. */
	public FirmwareServer(String version, byte[] firmware) throws IOException {
		this.version = version;
		this.firmware = firmware;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** From now on serves this version and file. */
	public void setVersion(String version, byte[] firmware) {
		this.version = version;
		this.firmware = firmware;
	}

	/** How many version answers it has given. */
	public int checks() {
		return checks.get();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (path.startsWith("/zik/version")) {
			body = ("<firmware><version>" + version + "</version><url>http://127.0.0.1:" + PORT + "/zik/zik_"
					+ version + ".plf</url></firmware>").getBytes(StandardCharsets.UTF_8);
			checks.incrementAndGet();
		} else if (path.equals("/zik/zik_" + version + ".plf")) {
			body = firmware;
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
