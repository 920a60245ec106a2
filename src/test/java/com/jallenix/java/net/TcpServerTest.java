package com.jallenix.java.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TcpServerTest {

	/** The caller's invoker: echoes what the client sends until it stops sending. */
	static class EchoInvoker implements TcpInvoker<String> {
		private static final long serialVersionUID = 1L;

		@Override
		public void accept(InputStream in, OutputStream out) {
			try {
				in.transferTo(out);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static String exchange(int port, String text) throws IOException {
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
			socket.getOutputStream().write(text.getBytes(StandardCharsets.US_ASCII));
			socket.shutdownOutput();
			return new String(socket.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
		}
	}

	@Test
	void echoesOneConnectionAndStops() throws Exception {
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		TcpServer<String> server = new TcpServer<>(port, new EchoInvoker());
		CompletableFuture<Void> running = CompletableFuture.runAsync(() -> {
			try {
				server.start();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		String reply = null;
		for (int attempt = 0; reply == null && attempt < 50; attempt++) {
			try {
				reply = exchange(port, "ping");
			} catch (IOException notListeningYet) {
				Thread.sleep(100);
			}
		}
		assertEquals("ping", reply);
		server.stop();
		// One more connection wakes the waiting accept, so the server sees the stop at once. When the
		// loop saw the stop before it took this connection, closing the server resets it.
		try {
			exchange(port, "");
		} catch (IOException resetByTheClosingServer) {
		}
		running.get(10, TimeUnit.SECONDS);
	}
}
