package com.jallenix.java.helper;

import com.jallenix.java.naming.TLD;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * Helps with processing IP addresses. All methods assume IPv4 unless stated otherwise.
 */
public class InetAddressHelper {
  static public final byte[] BIT_MASK_4 = new byte[]{(byte) 240, 0, 0, 0};     // 240.0.0.0
  static public final byte[] BIT_MASK_8 = new byte[]{(byte) 255, 0, 0, 0};       // 255.0.0.0
  static public final byte[] BIT_MASK_12 = new byte[]{(byte) 255, (byte) 240, 0, 0};    // 255.240.0.0
  static public final byte[] BIT_MASK_16 = new byte[]{(byte) 255, (byte) 255, 0, 0};    // 255.255.0.0
  static public final byte[] BIT_MASK_24 = new byte[]{(byte) 255, (byte) 255, (byte) 255, 0};
  static public final byte[] PRIVATE_IP_24 = new byte[]{10, 0, 0, 0};             // 10.x.x.x
  static public final byte[] PRIVATE_IP_20 = new byte[]{(byte) 172, 16, 0, 0};    // 172.16.x.x
  static public final byte[] PRIVATE_IP_16 = new byte[]{(byte) 192, (byte) 168, 0, 0};  // 192.168.x.x
  static public final byte[] MULTICAST = new byte[]{(byte) 224, 0, 0, 0};        // 224.x.x.x
  static public final byte[] LOCALHOST = new byte[]{127, 0, 0, 1};               // 127.0.0.1
  static public final byte[] LOOPBACK = new byte[]{127, 0, 0, 0};                // 127.x.x.x
  /**
   * The last octet is 1 rather than 0, so isLinkLocal masks this constant too before comparing.
   */
  static public final byte[] LINK_LOCAL = new byte[]{(byte) 169, (byte) 254, 0, 1};  // 169.254.x.x

  /**
   * Returns true if this ip address is a private network address.
   * This method does not support IPv6.
   */
  static public boolean isPrivate(final String decimalIP) throws UnknownHostException {
    // A sixteen-part dotted string parses here, but getNetworkAddress then throws
    // UnknownHostException for the 16-byte result.
    return isPrivate(toBytes(decimalIP));
  }

  /**
   * Returns the localhost address (127.0.0.1).
   */
  static public InetAddress getLocalHost() throws UnknownHostException {
    // getByAddress attaches the given name to the bytes without a DNS lookup.
    return InetAddress.getByAddress("localhost", LOCALHOST);
  }

  /**
   * Returns true if this ip address is a private network address.
   * This method does not support IPv6.
   */
  static public boolean isPrivate(final byte[] ip) throws UnknownHostException {
    if (0 == ByteHelper.equals(PRIVATE_IP_24, getNetworkAddress(ip, BIT_MASK_8))) return true;
    if (0 == ByteHelper.equals(PRIVATE_IP_20, getNetworkAddress(ip, BIT_MASK_12))) return true;
    if (0 == ByteHelper.equals(PRIVATE_IP_16, getNetworkAddress(ip, BIT_MASK_16))) return true;
    return false;
  }

  /**
   * Returns true if this ip address is a multicasting address (224.x.x.x).
   * This method does not support IPv6.
   */
  static public boolean isMulticast(final String decimalIP) throws UnknownHostException {
    return isMulticast(toBytes(decimalIP));
  }

  /**
   * Returns true if this ip address is a multicasting address (224.x.x.x).
   * This method does not support IPv6.
   */
  static public boolean isMulticast(final byte[] ip) throws UnknownHostException {
    if (0 == ByteHelper.equals(MULTICAST, getNetworkAddress(ip, BIT_MASK_4))) return true;
    return false;
  }

  /**
   * Returns true if this ip address is a loopback address (127.x.x.x) - this includes localhost.
   * This method does not support IPv6.
   */
  static public boolean isLoopback(final String decimalIP) throws UnknownHostException {
    return isLoopback(toBytes(decimalIP));
  }

  /**
   * Returns true if this ip address is a loopback address (127.x.x.x) - this includes localhost.
   * This method does not support IPv6.
   */
  static public boolean isLoopback(final byte[] ip) throws UnknownHostException {
    if (0 == ByteHelper.equals(LOOPBACK, getNetworkAddress(ip, BIT_MASK_8))) return true;
    return false;
  }

  /**
   * Returns true if this ip address is a link-local address (169.254.x.x).
   * This method does not support IPv6.
   */
  static public boolean isLinkLocal(final String decimalIP) throws UnknownHostException {
    return isLinkLocal(toBytes(decimalIP));
  }

  /**
   * Returns true if this ip address is a link-local address (169.254.x.x).
   * This method does not support IPv6.
   */
  static public boolean isLinkLocal(final byte[] ip) throws UnknownHostException {
    // Both sides are masked so the host part of LINK_LOCAL does not take part in the comparison.
    if (0 == ByteHelper.equals(getNetworkAddress(LINK_LOCAL, BIT_MASK_16), getNetworkAddress(ip, BIT_MASK_16))) return true;
    return false;
  }

  /**
   * Returns true if any of the following methods return true:
   * Private, Multicast, Loopback, and LinkLocal addresses.
   * This method does not support IPv6.
   */
  static public boolean isSpecial(final String decimalIP) throws UnknownHostException {
    return isSpecial(toBytes(decimalIP));
  }

  /**
   * Returns true if any of the following methods return true:
   * Private, Multicast, Loopback, and LinkLocal addresses.
   * This method does not support IPv6.
   */
  static public boolean isSpecial(final byte[] ip) throws UnknownHostException {
    // The first match wins. An input that is not 4 bytes throws in isPrivate before any later
    // check runs.
    if (isPrivate(ip)) return true;
    if (isMulticast(ip)) return true;
    if (isLoopback(ip)) return true;
    if (isLinkLocal(ip)) return true;
    return false;
  }

  /**
   * Checks to see if the given host is a fully qualified domain name.
   */
  static public final boolean isFQDN(final String host) {
    // isValid runs first, so the TLD lookup only ever sees letters, digits, hyphens and dots.
    if (!isValid(host)) return false;
    final int i = host.lastIndexOf('.');
    // This requires at least one character before the last dot and one after it. "a.b" passes,
    // while ".com" and "example." return false.
    if (i < 1 || i + 2 > host.length()) return false;
    try {
      // The suffix is uppercased and looked up as a TLD constant name, so "example.com" looks up
      // COM. An unknown suffix throws IllegalArgumentException, which maps to false.
      Enum.valueOf(TLD.class, host.substring(i + 1).toUpperCase());
      return true;
    } catch (final IllegalArgumentException rx) {
      return false;
    }
  }

  /**
   * Verifies that the domain name contains valid characters.
   *
   * @return true if domain name is valid. It does not assume IDN.
   */
  static public boolean isValid(final String host) {
    if (StringHelper.isBlank(host)) return false;
    final char[] hostChars = host.toCharArray();
    for (int i = 0; i < hostChars.length; i++) {
      final int c = hostChars[i];
      // Only the character set is checked. Label lengths, empty labels and leading hyphens are not
      // checked.
      if (c >= 48 && c <= 57 || c >= 65 && c <= 90 || c >= 97 && c <= 122 || c == 45 || c == 46) {
        // Valid characters: 0-9 A-Z a-z - .
        // This doesn't assume IDN.
      } else {
        return false;
      }
    }
    return true;
  }

  static public InetAddress getAnyLocalInetAddress() throws SocketException {
    return getLocalInetAddress(null);
  }

  /**
   * A null or wildcard address returns the first non-loopback IPv4 address of the interface.
   * Otherwise the given address is returned only if it is found on that interface.
   */
  static public InetAddress getLocalInetAddress(InetAddress cAddress) throws SocketException {
    boolean returnFirst = false;
    if (cAddress == null || cAddress.isAnyLocalAddress())
      returnFirst = true;
    final NetworkInterface netIf = NetworkInterfaceHelper.getLocalInterface(cAddress);
    final Enumeration<InetAddress> ipList = netIf.getInetAddresses();
    while (ipList.hasMoreElements()) {
      final InetAddress inetAddr = ipList.nextElement();
      // IPv6 and loopback addresses are never returned.
      if (inetAddr != null && !inetAddr.isLoopbackAddress() && inetAddr instanceof Inet4Address) {
        if (returnFirst) {
          return inetAddr;
        } else {
          // cAddress is non-null here, because returnFirst is false only when it was non-null.
          if (cAddress.equals(inetAddr)) {
            return inetAddr;
          }
        }
      }
    }
    throw new SocketException("Unable to find a non-loopback InetAddress.");
  }

  static public InetAddress create(String decimalIP) throws UnknownHostException {
    return create(null, decimalIP);
  }

  /**
   * A null name gives an address without a host name. A non-null name must pass isValid. No lookup
   * happens in either case.
   */
  static public InetAddress create(String domainName, String decimalIP) throws UnknownHostException {
    if (domainName == null)
      return InetAddress.getByAddress(toBytes(decimalIP));
    if (isValid(domainName)) {
      return InetAddress.getByAddress(domainName, toBytes(decimalIP));
    } else {
      throw new UnknownHostException("The domain name '" + domainName + "' contains invalid characters.");
    }
  }

  /**
   * Returns the ip address as a byte array.
   */
  static public byte[] toBytes(final String ip) throws UnknownHostException {
    if (ip == null) throw new UnknownHostException("The ip address must not be null.");

    // Get the number of segments.
    final int l = ip.length();
    int c = 1;
    int p = 0;
    while (p < l) {
      int k = ip.indexOf(".", p);
      if (k < 0) break;
      p = k + 1;
      ++c;
    }
    if (c != 4 && c != 16)
      throw new UnknownHostException("The ip address '" + ip + "' length is invalid.");

    // Parse the ip address.
    p = 0;
    final byte[] ipByte = new byte[c];
    int i = 0;
    while (p < l) {
      int k = ip.indexOf(".", p);
      // The last segment runs to the end of the string.
      if (k < 0)
        k = l;
      final String num = ip.substring(p, k);
      p = k + 1;
      if (i >= ipByte.length)
        throw new UnknownHostException("The ip address '" + ip + "' has unexpected characters.");
      try {
        // The cast keeps the low eight bits, so 255 is stored as byte -1. An empty, non-numeric
        // or out-of-range segment, as in "1..2.3" or "1.2.3.256", throws UnknownHostException.
        final int octet = Integer.parseInt(num);
        if (octet < 0 || octet > 255) throw new NumberFormatException();
        ipByte[i] = (byte) octet;
        i++;
      } catch (final NumberFormatException nfx) {
        throw new UnknownHostException("The ip address '" + ip + "' is not in a dotted-decimal form.");
      }
    }
    // A trailing dot, as in "1.2.3.", leaves the last segment unread.
    if (i != c)
      throw new UnknownHostException("The ip address '" + ip + "' is not in a dotted-decimal form.");
    return ipByte;
  }

  static public String toHex(final String ip) throws UnknownHostException {
    return ByteHelper.toHex(InetAddressHelper.toBytes(ip));
  }

  static public String toHex(final byte[] ip) throws UnknownHostException {
    if (ip == null) throw new UnknownHostException("The ip address must not be null.");
    if (ip.length != 4 && ip.length != 16)
      throw new UnknownHostException("The ip address length is invalid.");
    String hex = ByteHelper.toHex(ip);
    if (hex == null) return null;
    // Leading zeros are restored by padding: to 32 digits for 16 bytes and to 8 for 4 bytes.
    if (ip.length == 16)
      return StringHelper.leftPad(hex, "0", 32);
    else
      return StringHelper.leftPad(hex, "0", 8);
  }

  /**
   * Returns the dotted-decimal representation of the ip address.
   */
  static public String toString(final byte[] ip) throws UnknownHostException {
    int k;
    String ipString = null;
    if (ip == null) throw new UnknownHostException("The ip address must not be null.");
    if (ip.length != 4 && ip.length != 16)
      throw new UnknownHostException("The ip address length is invalid.");
    for (int i = 0; i < ip.length; i++) {
      k = ip[i];
      // Bytes are read as unsigned, so -64 prints as 192.
      if (k < 0) k += 256;
      if (ipString == null) {
        ipString = Integer.toString(k);
      } else {
        ipString = ipString + "." + Integer.toString(k);
      }
    }
    return ipString;
  }

  /**
   * Returns a long value for the inputted byte array.
   */
  static public long toLong(final byte[] ip) throws UnknownHostException {
    if (ip == null) throw new UnknownHostException("The ip address must not be null.");
    // Only 4-byte addresses convert; 16-byte input is rejected.
    if (ip.length != 4) throw new UnknownHostException("The ip address length is invalid.");
    return LongHelper.toLong(ip);
  }

  /**
   * Returns the network address that would result from applying the subnet mask to the ip address.
   */
  static public byte[] getNetworkAddress(final byte[] ipAddressBytes, final int subnetLength)
    throws UnknownHostException {
    return getNetworkAddress(ipAddressBytes, getSubnetMask(subnetLength));
  }

  /**
   * Returns the network address that would result from applying the subnet mask to the ip address.
   */
  static public byte[] getNetworkAddress(final byte[] ipAddressBytes, final byte[] subnetMaskBytes)
    throws UnknownHostException {
    if (ipAddressBytes == null)
      throw new UnknownHostException("The ip address must not be null.");
    if (ipAddressBytes.length == 16)
      throw new UnknownHostException("Network address calculation is not supported for IPv6.");
    if (ipAddressBytes.length != 4)
      throw new UnknownHostException("The ip address length is invalid.");
    // The mask is validated before any arithmetic, so an invalid mask throws even for a valid
    // address.
    isSubnetMaskValid(subnetMaskBytes, true);
    long ipAddress = InetAddressHelper.toLong(ipAddressBytes);
    long subnetMask = InetAddressHelper.toLong(subnetMaskBytes);
    if (ipAddressBytes.length != subnetMaskBytes.length)
      throw new UnknownHostException("The subnet mask and ip address must be the same length.");
    return IntHelper.toBytes((int) (ipAddress & subnetMask));
  }

  /**
   * Returns the Classless Inter-Domain Routing as a dotted-decimal format representing the x.x.x.x/y mask. 192.168.0.0/18
   */
  static public String getCIDR(final byte[] ipAddressBytes, final int subnetLength)
    throws UnknownHostException {
    return getCIDR(ipAddressBytes, getSubnetMask(subnetLength));
  }

  /**
   * Returns the Classless Inter-Domain Routing as a dotted-decimal format representing the x.x.x.x/y mask. 192.168.0.0/18
   */
  static public String getCIDR(byte[] ipAddressBytes, byte[] subnetMaskBytes) throws UnknownHostException {
    isSubnetMaskValid(subnetMaskBytes, true);
    long subnetMask = InetAddressHelper.toLong(subnetMaskBytes);
    return toString(getNetworkAddress(ipAddressBytes, subnetMaskBytes)) + "/" + Long.bitCount(subnetMask);
  }

  /**
   * Returns the subnet mask for the given length.
   */
  static public byte[] getSubnetMask(final int length) {
    // The length counts the leading one bits of the four mask bytes: 24 gives 255.255.255.0.
    long maskDecimal = 0xFFFFFFFFL << (32 - length);
    return IntHelper.toBytes((int) maskDecimal);
  }

  /**
   * Validates the subnet mask.
   */
  static public boolean isSubnetMaskValid(final byte[] subnetMaskBytes, final boolean doThrow)
    throws UnknownHostException {
    // doThrow chooses between throwing UnknownHostException and returning false.
    if (!isSubnetMaskValid(subnetMaskBytes)) {
      if (doThrow) {
        throw new UnknownHostException("The subnet mask is invalid.");
      } else {
        return false;
      }
    }
    return true;
  }

  /**
   * Validates the subnet mask.
   */
  static public boolean isSubnetMaskValid(final byte[] subnetMaskBytes) {
    // Each octet must be 0, 255, or one partial value made of leading ones (128 to 254). At most
    // one partial octet is allowed, and no 255 or partial octet may follow a 0 or partial one.
    if (subnetMaskBytes == null || subnetMaskBytes.length < 1) return false;
    boolean found0 = false;
    int s = 0;
    for (int i = 0; i < subnetMaskBytes.length; i++) {
      s = subnetMaskBytes[i];
      if (s < 0) s += 256;
      switch (s) {
        case 128:
        case 192:
        case 224:
        case 240:
        case 248:
        case 252:
        case 254:
          if (found0) return false;
          found0 = true;
          break;
        case 255:  // Only before a 0 or partial octet
          if (found0) return false;
          break;
        case 0:   // Ignore after
          found0 = true;
          break;
        default: // 1, 7, 31, 63, 127
          return false;
      }
    }
    return true;
  }

  /**
   * Reverses the ip address octets.
   */
  static public String reverse(final String ipAddress) {
    if (ipAddress == null) return null;
    int k;
    String reversed = null;
    final int l = ipAddress.length();
    for (int p = 0; p < l; ) {
      k = ipAddress.indexOf(".", p);
      if (k < 0) {
        k = l;
      }
      // An empty part, as in ".1" or "1..2", makes the whole result null.
      if ((k - p) < 1) return null;
      if (reversed == null) {
        reversed = ipAddress.substring(p, k);
      } else {
        reversed = ipAddress.substring(p, k) + "." + reversed;
      }
      p = k + 1;
    }
    return reversed;
  }
}
