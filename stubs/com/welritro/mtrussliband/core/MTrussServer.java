/* Stand-in for the MTruss payment server, a billing service that is not rebuilt here: a small HTTP server at the "url" setting on this machine. Every payment is unpaid ("NO") unless a test's own call to setPaid() sets it paid: then the next payment answers "Y", "SYS" and later ones "ALR" (already). Option requests (MTrussIAP) answer with the option lines it was given, encoded for IAP version 1, plain above; version 1 answers "ALR" once paid. */
package com.welritro.mtrussliband.core;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welritro.mtrussliband.lib.StringCodec;

public final class MTrussServer {

	private static volatile String[] options = {};

	/** 0 unpaid, 1 paid, 2 paid and told. */
	private static volatile int state;

	/** The params of the last request. */
	static volatile Map<String, String> last = new HashMap<String, String>();

	private static HttpServer server;

	/** Starts the server once, unpaid, with these options. */
	static synchronized void start(String... opts) throws IOException {
		options = opts;
		state = 0;
		if (server == null) {
			URI uri = URI.create(MTrussSDK.HTTP_TRANSPORT + AppState.get("url"));
			server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
			server.createContext(uri.getPath(), MTrussServer::answer);
			server.start();
		}
	}

	/** Stops the server: it no longer answers. */
	static synchronized void stop() {
		server.stop(0);
		server = null;
	}

	static void setPaid() {
		state = 1;
	}

	/** Answers one request. */
	private static void answer(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] p = kv.split("=", 2);
			q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
		}
		last = q;
		boolean v1 = "1".equals(q.get("ver"));
		String a;
		if (!"MTrussIAP".equals(q.get("mtpg"))) {
			a = StringCodec.encode(state == 0 ? "NO" : state++ == 1 ? "Y\\nSYS" : "ALR");
		} else if (v1) {
			a = StringCodec.encode(state > 0 ? "ALR" : String.join("\\n", options));
		} else {
			a = String.join("\n", options);
		}
		byte[] b = a.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
