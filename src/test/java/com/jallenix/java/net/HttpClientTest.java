/*
 * Runs a plain HTTP server and an HTTPS server on loopback with the same four routes, then
 * exercises HttpGetClient and HttpPostClient against them: bodies, error responses, a length cap,
 * POST bodies and the TLS trust and host-name options. startServers must run first, because url
 * and secureUrl read the bound ports from the static servers. The HTTPS server uses a self-signed
 * key made with keytool in a temporary folder.
 */
package com.jallenix.java.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jallenix.java.io.LengthExceededException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpClientTest {

	private static HttpServer http;
	private static HttpsServer https;

	/**
	 * Declares the fixed body length in the headers before writing, then closes the exchange to
	 * finish the response.
	 */
	private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * Registers identical contexts so the same paths answer over both protocols; /echo replies
	 * with the request method, a colon and the raw request body, so a test sees both the method
	 * used and what was sent.
	 */
	private static void routes(HttpServer server) {
		server.createContext("/ok", exchange -> respond(exchange, 200, "hello".getBytes(StandardCharsets.US_ASCII)));
		server.createContext("/missing", exchange -> respond(exchange, 404, "nope".getBytes(StandardCharsets.US_ASCII)));
		server.createContext("/big", exchange -> respond(exchange, 200, new byte[100]));
		server.createContext("/echo", exchange -> {
			try (InputStream body = exchange.getRequestBody()) {
				respond(exchange, 200, (exchange.getRequestMethod() + ":" + new String(body.readAllBytes(), StandardCharsets.US_ASCII))
						.getBytes(StandardCharsets.US_ASCII));
			}
		});
		server.start();
	}

	/** A self-signed certificate for the name localhost, made with the JDK's keytool. */
	private static SSLContext selfSigned(File folder) throws Exception {
		File store = new File(folder, "test.p12");
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
				"-alias", "test", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret")
				.redirectErrorStream(true).start();
		// Draining the merged output before waitFor keeps keytool from blocking on a full pipe;
		// exit code 0 confirms the keystore was written.
		keytool.getInputStream().readAllBytes();
		assertEquals(0, keytool.waitFor());
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keyStore.load(in, "secret".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "secret".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		// A server only needs key managers here; the null trust managers and random source take
		// the JDK defaults.
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	@BeforeAll
	static void startServers(@TempDir File folder) throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		// Port 0 picks a free port, and backlog 0 uses the system default.
		http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		routes(http);
		https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(selfSigned(folder)));
		routes(https);
	}

	@AfterAll
	static void stopServers() {
		http.stop(0);
		https.stop(0);
	}

	private static String url(String host, String path) {
		return "http://" + host + ":" + http.getAddress().getPort() + path;
	}

	private static String secureUrl(String host, String path) {
		return "https://" + host + ":" + https.getAddress().getPort() + path;
	}

	private static String text(byte[] data) {
		return new String(data, StandardCharsets.US_ASCII);
	}

	@Test
	void getAndPostOverHttp() throws Exception {
		assertEquals("hello", text(new HttpGetClient(url("127.0.0.1", "/ok")).process()));

		HttpGetClient missing = new HttpGetClient(url("127.0.0.1", "/missing"));
		// On a 404, process returns null, and the status and error body are read from the client
		// afterwards.
		assertNull(missing.process());
		assertEquals(404, missing.getResponseCode());
		assertEquals("nope", text(missing.getError()));

		HttpGetClient big = new HttpGetClient(url("127.0.0.1", "/big"));
		// The 100-byte body is over the 10-byte cap, so reading fails with LengthExceededException
		// instead of truncating.
		big.setMaxLength(10);
		assertThrows(LengthExceededException.class, big::process);

		assertEquals("POST:a=1&b=2", text(new HttpPostClient(url("127.0.0.1", "/echo")).process("a=1&b=2".getBytes())));
		// process with no argument still sends POST, with an empty body.
		assertEquals("POST:", text(new HttpPostClient(url("127.0.0.1", "/echo")).process()));
		// The constructor rejects a non-HTTP scheme at once with IOException.
		assertThrows(IOException.class, () -> new HttpGetClient("ftp://127.0.0.1/x"));
	}

	@Test
	void untrustedCertificateIsRefusedUnlessAllowed() throws Exception {
		// By default the self-signed certificate fails the handshake.
		assertThrows(SSLHandshakeException.class, () -> new HttpGetClient(secureUrl("localhost", "/ok")).process());

		HttpGetClient get = new HttpGetClient(secureUrl("localhost", "/ok"));
		get.setAllowUntrustedSSL(true);
		assertEquals("hello", text(get.process()));
		// Host localhost matches the certificate's DNS name, so no mismatch is recorded.
		assertFalse(get.isCertificateNameMismatched());

		HttpGetClient otherName = new HttpGetClient(secureUrl("127.0.0.1", "/ok"));
		otherName.setAllowUntrustedSSL(true);
		assertThrows(IOException.class, otherName::process);
		assertTrue(otherName.isCertificateNameMismatched());

		HttpGetClient mismatchAllowed = new HttpGetClient(secureUrl("127.0.0.1", "/ok"));
		mismatchAllowed.setAllowUntrustedSSL(true);
		mismatchAllowed.setAllowCertificateNameMismatch(true);
		assertEquals("hello", text(mismatchAllowed.process()));
		// With both options on, the request succeeds while the flag still reports the mismatch.
		assertTrue(mismatchAllowed.isCertificateNameMismatched());
	}

	@Test
	void postWithBodyGetsTheSslSettings() throws Exception {
		// Exercises the path that writes a request body over HTTPS, which must also honour
		// setAllowUntrustedSSL.
		HttpPostClient post = new HttpPostClient(secureUrl("localhost", "/echo"));
		post.setAllowUntrustedSSL(true);
		assertArrayEquals("POST:x=1".getBytes(), post.process("x=1".getBytes()));
	}
}
