/*
 * Tests a socket that carries messages larger than one datagram by splitting them into fragments
 * over UDP on the loopback address. A DatagramFragmentServerSocket hands out one session socket
 * per accepted client. Both sides call connect before exchanging data, and each sets a timeout so
 * that a stalled exchange fails instead of hanging. The helpers run an echo server in the
 * background and return what it received, so each test checks both the reply and the server's
 * copy.
 */
package com.jallenix.java.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DatagramFragmentSocketTest {

	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	/** Accepts one session, echoes one message and closes the session; returns what it received. */
	private static byte[] echoOnce(DatagramFragmentServerSocket server) throws IOException {
		try (DatagramFragmentSocket session = server.accept()) {
			// The accepted session still calls connect before it receives; the timeout bounds both
			// calls.
			session.setSoTimeout(5000);
			session.connect();
			// A one-byte buffer is enough, because receive delivers the whole message, as the
			// length checks in the tests show.
			DatagramPacket packet = new DatagramPacket(new byte[1], 1);
			session.receive(packet);
			byte[] received = Arrays.copyOf(packet.getData(), packet.getLength());
			session.send(new DatagramPacket(received, received.length));
			return received;
		}
	}

	/** Starts a server that accepts one session and echoes one message; returns what it received. */
	private static CompletableFuture<byte[]> echoServer(DatagramFragmentServerSocket server) {
		return CompletableFuture.supplyAsync(() -> {
			try {
				return echoOnce(server);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	/** A client connected to the server on the loopback address. */
	private static DatagramFragmentSocket connectedClient(DatagramFragmentServerSocket server) throws IOException {
		DatagramFragmentSocket client = new DatagramFragmentSocket(new InetSocketAddress(LOOPBACK, 0));
		client.setSoTimeout(5000);
		// Binding to port 0 picks a free local port, and the server's actual port is read from its
		// underlying socket.
		client.connect(new InetSocketAddress(LOOPBACK, server.getDatagramSocket().getLocalPort()));
		return client;
	}

	@Test
	void messageLargerThanAFragmentIsEchoed() throws Exception {
		DatagramFragmentServerSocket server = new DatagramFragmentServerSocket(new DatagramSocket(0, LOOPBACK));
		CompletableFuture<byte[]> serverSide = echoServer(server);
		// 100000 bytes is more than one UDP datagram can carry, so the message must travel as
		// several fragments.
		byte[] message = new byte[100000];
		new Random(1).nextBytes(message);
		try (DatagramFragmentSocket client = connectedClient(server)) {
			client.send(new DatagramPacket(message, message.length));
			DatagramPacket reply = new DatagramPacket(new byte[1], 1);
			client.receive(reply);
			assertEquals(message.length, reply.getLength());
			assertArrayEquals(message, Arrays.copyOf(reply.getData(), reply.getLength()));
		}
		assertArrayEquals(message, serverSide.get(10, TimeUnit.SECONDS));
		server.close();
	}

	@Test
	void largestAcceptedFragmentSizeIsSent() throws Exception {
		DatagramFragmentServerSocket server = new DatagramFragmentServerSocket(new DatagramSocket(0, LOOPBACK));
		CompletableFuture<byte[]> serverSide = echoServer(server);
		byte[] message = new byte[100000];
		new Random(2).nextBytes(message);
		try (DatagramFragmentSocket client = connectedClient(server)) {
			// A fragment size equal to MAX_FRAGMENT is refused, while one that leaves room for the
			// fragment header is accepted and used for the whole send.
			assertThrows(SocketException.class, () -> client.setFragmentSize(DatagramFragmentSocket.MAX_FRAGMENT));
			client.setFragmentSize(DatagramFragmentSocket.MAX_FRAGMENT - DatagramFragment.HEADER_LENGTH);
			client.send(new DatagramPacket(message, message.length));
			client.receive(new DatagramPacket(new byte[1], 1));
		}
		assertArrayEquals(message, serverSide.get(10, TimeUnit.SECONDS));
		server.close();
	}

	@Test
	void sequentialServerServesEachClientInTurn() throws Exception {
		DatagramFragmentServerSocket server = new DatagramFragmentServerSocket(new DatagramSocket(0, LOOPBACK));
		// The server loop serves one session at a time and ends on any exception; as a daemon
		// thread it cannot keep the JVM running.
		Thread serverThread = new Thread(() -> {
			try {
				while (true) {
					echoOnce(server);
				}
			} catch (Exception closed) {
			}
		});
		serverThread.setDaemon(true);
		serverThread.start();
		for (String name : new String[] { "first", "second", "third" }) {
			byte[] message = ("hello from the " + name + " client").getBytes(StandardCharsets.UTF_8);
			try (DatagramFragmentSocket client = connectedClient(server)) {
				client.send(new DatagramPacket(message, message.length));
				DatagramPacket reply = new DatagramPacket(new byte[1], 1);
				client.receive(reply);
				assertArrayEquals(message, Arrays.copyOf(reply.getData(), reply.getLength()));
			}
		}
		server.close();
	}

	@Test
	void sendsExactlyThePacketsBytesFromItsOffset() throws Exception {
		DatagramFragmentServerSocket server = new DatagramFragmentServerSocket(new DatagramSocket(0, LOOPBACK));
		CompletableFuture<byte[]> serverSide = echoServer(server);
		byte[] buffer = new byte[1000];
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = (byte) i;
		}
		try (DatagramFragmentSocket client = connectedClient(server)) {
			// The packet starts at offset 500 with length 100, so only bytes 500 to 599 may be
			// sent.
			client.send(new DatagramPacket(buffer, 500, 100));
			client.receive(new DatagramPacket(new byte[1], 1));
		}
		assertArrayEquals(Arrays.copyOfRange(buffer, 500, 600), serverSide.get(10, TimeUnit.SECONDS));
		server.close();
	}

	@Test
	void connectResendsAtAPaceAndOnlyToTheServer() throws Exception {
		// The plain UDP socket receives the client's connect attempts but never answers, so
		// connect fails once the 1.5 second timeout passes.
		try (DatagramSocket server = new DatagramSocket(0, LOOPBACK);
				DatagramSocket stranger = new DatagramSocket(0, LOOPBACK);
				DatagramFragmentSocket client = new DatagramFragmentSocket(new InetSocketAddress(LOOPBACK, 0))) {
			client.setSoTimeout(1500);
			CompletableFuture<Void> connecting = CompletableFuture.runAsync(() -> assertThrows(IOException.class,
					() -> client.connect((InetSocketAddress) server.getLocalSocketAddress())));
			server.setSoTimeout(1000);
			DatagramPacket packet = new DatagramPacket(new byte[100], 100);
			server.receive(packet);
			// A stray datagram from another host while the server has not answered yet.
			stranger.send(new DatagramPacket(new byte[] { 1, 2, 3 }, 3, client.getLocalSocketAddress()));
			// After the first attempt, further ones are counted until the server hears nothing for
			// a second; between 1 and 9 repeats means the client retries at a steady pace, and the
			// stray datagram neither completes nor stops the attempt.
			int resent = 0;
			try {
				while (true) {
					server.receive(packet);
					resent++;
				}
			} catch (SocketTimeoutException quiet) {
			}
			connecting.get(5, TimeUnit.SECONDS);
			assertTrue(resent >= 1 && resent < 10, resent + " CONNECTs resent in 1.5 s");
		}
	}

	@Test
	void sessionThatTimedOutLeavesTheServerTable() throws Exception {
		CountDownLatch removed = new CountDownLatch(1);
		// Overriding disconnect lets the test see when the server drops a session from its table.
		DatagramFragmentServerSocket server = new DatagramFragmentServerSocket(new DatagramSocket(0, LOOPBACK)) {
			@Override
			public void disconnect(InetSocketAddress address, int sessionNumber) {
				super.disconnect(address, sessionNumber);
				removed.countDown();
			}
		};
		CompletableFuture<Void> serverSide = CompletableFuture.runAsync(() -> {
			try (DatagramFragmentSocket session = server.accept()) {
				session.setSoTimeout(5000);
				session.connect();
				// With a short 300 ms timeout and no data from the client, the receive times out,
				// and closing the session must then call disconnect.
				session.setSoTimeout(300);
				assertThrows(SocketTimeoutException.class, () -> session.receive(new DatagramPacket(new byte[1], 1)));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		try (DatagramFragmentSocket client = connectedClient(server)) {
			client.setSoTimeout(300);
			serverSide.get(10, TimeUnit.SECONDS);
			// The latch shows that the removal happened within a second while the client was still
			// open.
			assertTrue(removed.await(1, TimeUnit.SECONDS));
		}
		server.close();
	}
}
