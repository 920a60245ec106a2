/*
 * Checks InetAddressHelper's IPv4 helpers and NetworkInterfaceHelper. It covers address
 * classification, host name and FQDN checks, conversions between text, bytes and hex, reverse
 * order, subnet masks and CIDR strings, and lookup of local interfaces. The interface test builds
 * its expected values from the machine's own interface list, so it passes whether or not a
 * non-loopback IPv4 address exists.
 */
package com.jallenix.java.helper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class InetAddressHelperTest {

	@Test
	void classifiesAndConvertsAddresses() throws Exception {
		assertTrue(InetAddressHelper.isPrivate("10.1.2.3"));
		assertTrue(InetAddressHelper.isPrivate("172.31.0.1"));
		assertFalse(InetAddressHelper.isPrivate("172.32.0.1"));
		assertTrue(InetAddressHelper.isPrivate("192.168.1.1"));
		assertTrue(InetAddressHelper.isLoopback("127.9.9.9"));
		assertTrue(InetAddressHelper.isMulticast("239.1.1.1"));
		assertTrue(InetAddressHelper.isLinkLocal("169.254.7.7"));
		assertTrue(InetAddressHelper.isSpecial("127.0.0.1"));
		assertFalse(InetAddressHelper.isSpecial("198.51.100.7"));
		// An address with only three parts throws UnknownHostException instead of returning false.
		assertThrows(UnknownHostException.class, () -> InetAddressHelper.isPrivate("1.2.3"));

		assertTrue(InetAddressHelper.isValid("mail-1.example.com"));
		// An underscore makes a host name invalid.
		assertFalse(InetAddressHelper.isValid("bad_name.com"));
		assertTrue(InetAddressHelper.isFQDN("example.com"));
		// The top-level domain must be a known one, matched without regard to case. An unknown
		// TLD, a trailing dot or a single label fails.
		assertTrue(InetAddressHelper.isFQDN("shop.example.MUSEUM"));
		assertTrue(InetAddressHelper.isFQDN("a.uk"));
		assertFalse(InetAddressHelper.isFQDN("example.notatld"));
		assertFalse(InetAddressHelper.isFQDN("example."));
		assertFalse(InetAddressHelper.isFQDN("localhost"));

		assertArrayEquals(new byte[] { (byte) 192, (byte) 168, 1, 77 }, InetAddressHelper.toBytes("192.168.1.77"));
		assertEquals("192.168.1.77", InetAddressHelper.toString(new byte[] { (byte) 192, (byte) 168, 1, 77 }));
		// Each octet becomes two lowercase hex digits, so 10 becomes "0a".
		assertEquals("0a000001", InetAddressHelper.toHex("10.0.0.1"));
		assertEquals("77.1.168.192", InetAddressHelper.reverse("192.168.1.77"));
		// An empty octet gives null instead of an exception.
		assertNull(InetAddressHelper.reverse("1..2"));
		InetAddress created = InetAddressHelper.create("www.example.com", "198.51.100.7");
		assertEquals("www.example.com", created.getHostName());
		assertEquals("198.51.100.7", created.getHostAddress());
		assertThrows(UnknownHostException.class, () -> InetAddressHelper.create("bad name", "1.2.3.4"));
		assertEquals("127.0.0.1", InetAddressHelper.getLocalHost().getHostAddress());

		byte[] ip = InetAddressHelper.toBytes("192.168.1.77");
		assertEquals("192.168.0.0/18", InetAddressHelper.getCIDR(ip, InetAddressHelper.toBytes("255.255.192.0")));
		assertTrue(InetAddressHelper.isSubnetMaskValid(InetAddressHelper.BIT_MASK_12));
		assertFalse(InetAddressHelper.isSubnetMaskValid(new byte[] { (byte) 255, 7, 0, 0 }));
		assertThrows(UnknownHostException.class, () -> InetAddressHelper.getNetworkAddress(ip, new byte[] { (byte) 255, 7, 0, 0 }));
	}

	@Test
	void subnetMaskFromLength() throws Exception {
		// A length of 24 sets 24 leading one bits, giving three 255 bytes. A length of 0 gives all
		// zeros.
		assertArrayEquals(new byte[] { (byte) 255, (byte) 255, (byte) 255, 0 }, InetAddressHelper.getSubnetMask(24));
		assertArrayEquals(new byte[] { 0, 0, 0, 0 }, InetAddressHelper.getSubnetMask(0));
		byte[] ip = InetAddressHelper.toBytes("192.168.1.77");
		assertEquals("192.168.1.0", InetAddressHelper.toString(InetAddressHelper.getNetworkAddress(ip, 24)));
		assertEquals("192.168.0.0/18", InetAddressHelper.getCIDR(ip, 18));
	}

	@Test
	void localInterfacesAsTheMachineReportsThem() throws Exception {
		NetworkInterface expected = null;
		InetAddress expectedAddress = null;
		for (NetworkInterface netIf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(netIf.getInetAddresses())) {
				// Takes the first non-loopback IPv4 address in enumeration order, and its
				// interface, as the expected answer.
				if (expected == null && address.getAddress().length == 4 && !address.isLoopbackAddress()) {
					expected = netIf;
					expectedAddress = address;
				}
			}
		}
		if (expected == null) {
			// With no such address, asking for any local interface throws SocketException.
			assertThrows(SocketException.class, NetworkInterfaceHelper::getAnyLocalInterface);
		} else {
			assertEquals(expected, NetworkInterfaceHelper.getAnyLocalInterface());
			assertEquals(expected, NetworkInterfaceHelper.getLocalInterface(expectedAddress));
			assertEquals(expectedAddress, InetAddressHelper.getLocalInetAddress(expectedAddress));
		}
		NetworkInterface loopback = NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
		assertEquals(InetAddress.getLoopbackAddress(), NetworkInterfaceHelper.getPrimaryAddress(loopback));
		// The loopback address is not accepted as a local interface address and gives
		// SocketException. getPrimaryAddress on the loopback interface still returns it.
		assertThrows(SocketException.class, () -> NetworkInterfaceHelper.getLocalInterface(InetAddress.getLoopbackAddress()));
	}
}
