/*
 * Starts a dnsmasq process on a free loopback UDP port with a small authoritative zone, waits
 * until it answers, then checks the A, MX, NS, SOA and PTR resolvers against that zone's records.
 * The static nameServer string set in startDnsmasq goes to every resolver both at construction and
 * on each query. stopDnsmasq ends the process after all tests, and the tests are skipped rather
 * than failed when the dnsmasq binary is absent.
 */
package com.jallenix.java.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.jallenix.java.naming.AResolver;
import com.jallenix.java.naming.MXRecord;
import com.jallenix.java.naming.MXResolver;
import com.jallenix.java.naming.NSResolver;
import com.jallenix.java.naming.PTRResolver;
import com.jallenix.java.naming.SOARecord;
import com.jallenix.java.naming.SOAResolver;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The resolvers against Debian's dnsmasq serving a test zone on 127.0.0.1 (.ci/run installs it). */
class DnsResolverTest {

	/**
	 * Kept so stopDnsmasq can end the child process; it stays null when the assumption skips
	 * setup, which is why stopDnsmasq checks for null.
	 */
	private static Process dnsmasq;
	private static String nameServer;

	@BeforeAll
	static void startDnsmasq(@TempDir File folder) throws Exception {
		File binary = new File("/usr/sbin/dnsmasq");
		assumeTrue(binary.canExecute(), "dnsmasq-base is not installed");
		int port;
		// Binding port 0 lets the system pick a free UDP port, and the socket closes before
		// dnsmasq starts so dnsmasq can bind that same number.
		try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			port = probe.getLocalPort();
		}
		nameServer = "127.0.0.1:" + port;
		File config = new File(folder, "dnsmasq.conf");
		Files.writeString(config.toPath(), String.join("\n",
				"port=" + port, "listen-address=127.0.0.1", "bind-interfaces", "no-resolv", "no-hosts", "keep-in-foreground",
				"host-record=www.test.example,192.0.2.10",
				"host-record=mail.test.example,192.0.2.25",
				"mx-host=test.example,mail2.test.example,20",
				"mx-host=test.example,mail.test.example,10",
				"auth-server=ns1.test.example,127.0.0.1",
				"auth-zone=test.example,192.0.2.0/24",
				"auth-soa=2024010101,hostmaster.test.example,1200,120,604800", ""));
		// keep-in-foreground in the config keeps dnsmasq as this child process, so destroy and
		// waitFor can reach it; its merged output goes to a log file in the temporary folder.
		dnsmasq = new ProcessBuilder(binary.getPath(), "--conf-file=" + config, "--pid-file=").redirectErrorStream(true)
				.redirectOutput(new File(folder, "dnsmasq.log")).start();
		AResolver probe = new AResolver(nameServer, null);
		// Polls up to 50 times at 100 ms, about five seconds, taking UnknownHostException to mean
		// not yet listening; the first successful lookup of www ends setup.
		for (int attempt = 0; attempt < 50; attempt++) {
			try {
				probe.resolve(nameServer, "www.test.example");
				return;
			} catch (UnknownHostException notReady) {
				Thread.sleep(100);
			}
		}
	}

	@AfterAll
	static void stopDnsmasq() throws Exception {
		if (dnsmasq != null) {
			dnsmasq.destroy();
			dnsmasq.waitFor();
		}
	}

	@Test
	void resolvesEachRecordType() throws Exception {
		AResolver a = new AResolver(nameServer, null);
		a.setInitialTimeout(500);
		InetAddress www = a.resolveFirst(nameServer, "www.test.example");
		assertEquals("www.test.example", www.getHostName());
		assertArrayEquals(new byte[] { (byte) 192, 0, 2, 10 }, www.getAddress());

		MXRecord[] mx = new MXResolver(nameServer, null).resolve(nameServer, "test.example");
		assertEquals(2, mx.length);
		// The config lists the preference-20 host first, yet index 0 must hold preference 10, so
		// results must come back in ascending preference; MX, NS and SOA names keep their trailing
		// root dot.
		assertEquals(10, mx[0].getPreference());
		assertEquals("mail.test.example.", mx[0].getHostname());
		assertEquals(20, mx[1].getPreference());

		assertEquals("[ns1.test.example.]", Arrays.toString(new NSResolver(nameServer, null).resolve(nameServer, "test.example")));

		SOARecord soa = new SOAResolver(nameServer, null).resolveFirst(nameServer, "test.example");
		assertEquals("ns1.test.example.", soa.getRootServer());
		assertEquals("hostmaster.test.example.", soa.getContactAddress());
		assertEquals(2024010101, soa.getSerialNumber());
		assertEquals(1200, soa.getRefreshTime());

		InetAddress[] ptr = new PTRResolver(nameServer, null).resolve(nameServer, "192.0.2.10");
		// The regex drops a trailing dot, so the check holds whether or not the reverse name ends
		// with one.
		assertEquals("www.test.example", ptr[0].getHostName().replaceAll("\\.$", ""));

		// A name absent from the zone raises the same UnknownHostException that the setup loop
		// reads as not ready.
		assertThrows(UnknownHostException.class, () -> a.resolve(nameServer, "nope.test.example"));
	}
}
