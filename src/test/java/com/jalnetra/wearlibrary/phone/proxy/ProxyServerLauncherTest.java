/*
 * Starts a loopback HttpServer that answers "hello" and records the request's Via header, starts
 * ProxyServerLauncher on a free port, and fetches a page through it as an HTTP proxy. The body and
 * a Via header that is not null together show that the request was forwarded by the proxy.
 */
package com.jalnetra.wearlibrary.phone.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ProxyServerLauncherTest {

	@Test
	public void forwardsARequestToALocalServer() throws Exception {
		final String[] via = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			via[0] = exchange.getRequestHeaders().getFirst("Via");
			byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		int proxyPort;
		// Takes a free port by binding port 0 and closing the socket at once, so the proxy can
		// bind the same port.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			proxyPort = free.getLocalPort();
		}
		try {
			ProxyServerLauncher.start(null, proxyPort);
			URL page = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/page");
			HttpURLConnection connection = (HttpURLConnection) page.openConnection(
					new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxyPort)));
			try (InputStream in = connection.getInputStream()) {
				assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			assertNotNull("the request did not pass the proxy", via[0]);
		} finally {
			server.stop(0);
		}
	}
}
