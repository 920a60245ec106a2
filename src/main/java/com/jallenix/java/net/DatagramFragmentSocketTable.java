package com.jallenix.java.net;

import java.net.InetSocketAddress;

/**
 * The DatagramFragmentSocketTable is a simply bridge interface for communication between a 
 * DatagramFragmentSocket and a DatagramFragmentServerSocket.
 */
public interface DatagramFragmentSocketTable {

	/**
	 * Used to inform the DatagramFragmentServerSocket that
	 * a session has ended and the session mappings can be removed.
	 * 
	 * @param address The UDP SocketAddress that was disconnected for the session number.
	 * @param sessionNumber
	 */
	public void disconnect(InetSocketAddress address, int sessionNumber);
	
}
