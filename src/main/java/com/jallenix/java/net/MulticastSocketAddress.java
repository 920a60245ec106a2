package com.jallenix.java.net;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * MulticastSocketAddress is a helper class to be used for setting up multiple
 * multicast sockets.  This class makes storing multicast addresses more 
 * efficient than just using a String because all multicast addresses have
 * an address, a port, and a time to live number.
 */
public class MulticastSocketAddress
	extends InetSocketAddress
	implements Serializable {
	
	private static final long serialVersionUID = 32195816321951L;
	
	/**
	 * @param socketAddress The socket address to convert to a short String in the format of address:port
	 * 
	 * @return The hostname:port for the given socket address.
	 */
	public static String toShortString(SocketAddress socketAddress) {
		return toShortString(socketAddress, false);
	}
	
	/**
	 * @param socketAddress The socket address to convert to a short String in the format of address:port
	 * @param lookup Specify whether to perform a DNS lookup -- perform a lookup or return the numeric address.
	 * 
	 * @return The hostname:port for the given socket address.
	 */
	public static String toShortString(SocketAddress socketAddress, boolean lookup) {
		if ((socketAddress == null) ||
			(socketAddress instanceof InetSocketAddress == false)) return null;
		
		InetSocketAddress inetSocketAddress = ((InetSocketAddress) socketAddress);
		// An unresolved address has only its host name.
		if (inetSocketAddress.isUnresolved()) {
			return inetSocketAddress.getHostString() + ":" + inetSocketAddress.getPort();
		}
		if (lookup == true) {
			return inetSocketAddress.getAddress().getHostName() + ":" + 
					inetSocketAddress.getPort();
		}
		else {
			return inetSocketAddress.getAddress().getHostAddress() + ":" + 
					inetSocketAddress.getPort();
		}
	}
	
	private int ttl;
	
	/**
	 * Standard constructor.
	 * 
	 * @param addr The multicast address.
	 * @param port The multicast port.
	 * @param ttl The number of hops that the multicast transmission should make.
	 */
	public MulticastSocketAddress(InetAddress addr, int port, int ttl) {
		super(addr, port);
		setTimeToLive(ttl);
	}

	/**
	 * Constructor.
	 *
	 * @param port The multicast port.
	 * @param ttl The number of hops that the multicast transmission should make.
	 */
	public MulticastSocketAddress(int port, int ttl) {
		super(port);
		setTimeToLive(ttl);
	}

	/**
	 * Standard constructor.
	 * 
	 * @param hostname The multicast host name to use to create a network socket address.
	 * @param port The multicast port.
	 * @param ttl The number of hops that the multicast transmission should make.
	 */
	public MulticastSocketAddress(String hostname, int port, int ttl) {
		super(hostname, port);
		setTimeToLive(ttl);
	}

	/**
	 * Sets the number of hops that the multicast packet should make
	 * before being dropped. 
	 * 
	 * @param ttl The number of hops that the multicast transmission should make.
	 */
	public void setTimeToLive(int ttl) {
		this.ttl = ttl;
	}

	/**
	 * @return The number of hops that the multicast packet should make
	 * before being dropped. 
	 */
	public int getTimeToLive() {
		return ttl;
	}
	
	/**
	 * @return The address:port combination for this multicast socket address.
	 */
	public String toShortString() {
		return MulticastSocketAddress.toShortString(this);
	}
	
}		// End of MulticastSocketAddress class.
