package com.jallenix.java.net;

import com.jallenix.java.helper.MessageDigestHelper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The DatagramFragmentServerSocket class accepts incoming connect requests
 * on a shared UDP socket and creates a DatagramFragmentSocket for each new session.
 *
 * Designed to be thread safe.
 */
public class DatagramFragmentServerSocket implements DatagramFragmentSocketTable {

	private static Logger logger = LoggerFactory.getLogger(DatagramFragmentServerSocket.class);
	private static final boolean trace = false;
	private static boolean debug = logger.isDebugEnabled();

	// Sized for the largest possible UDP payload.
	private DatagramPacket receivePacket = new DatagramPacket(new byte[DatagramFragmentSocket.MAX_FRAGMENT], DatagramFragmentSocket.MAX_FRAGMENT);

	private DatagramSocket serverSocket;
	private HashSet<String> socketTable;

	/**
	 * Constructor.
	 *  
	 * @param serverSocket The DatagramSocket to wrap.  The underlying socket will be closed if close is called.
	 * @throws SocketException on error.
	 */
	public DatagramFragmentServerSocket(DatagramSocket serverSocket)
		throws SocketException {

		this.serverSocket = serverSocket;

		// Table of the active sessions, keyed by the remote address and session number.
		// Access is synchronized on the table itself.
		this.socketTable = new HashSet<String>();
	}

	/**
	 * @return the underlying datagram socket.
	 */
	public DatagramSocket getDatagramSocket() {
		return serverSocket;
	}

	/**
	 * This is a part of the bridge pattern so that classes can inform the DatagramFragmentServerSocket when a session is ended.
	 *  
	 * @see com.jallenix.java.net.DatagramFragmentSocketTable#disconnect(java.net.InetSocketAddress, int)
	 */
	@Override
	public void disconnect(InetSocketAddress address, int sessionNumber) {
		synchronized(socketTable) {
			socketTable.remove(_md5(address, sessionNumber));
		}
	}

	/**
	 * Closes the DatagramSocket.  The DatagramFragmentServerSocket cannot be used after calling close().
	 * Because the DatagramFragmentSockets are using the DatagramSocket, the close method will not close the DatagramFragmentSockets.
	 */
	public void close() {
		if (serverSocket == null) return;
		serverSocket.close();
		serverSocket = null;
	}

	/**
	 * Blocks until a client connects to the server and a SocketAddress and session number is received.
	 *
	 * @return The client connection.
	 */
	public synchronized DatagramFragmentSocket accept()
		throws IOException {
	
		int sessionNumber;
		DatagramFragmentSocket clientSocket = null;
		
		// Accept client connections until one is accepted.
		while (true) {
		
			// Verify the socket is open. It is read once, so a close from another thread gives a
			// closed-socket error here or in receive.
			DatagramSocket socket = serverSocket;
			if (socket == null) throw new SocketException("The socket is closed.");

			// Wait for someone to connect.
			try {
				socket.receive(receivePacket);
			}
			catch (PortUnreachableException e) {
				if (debug) logger.debug("Received ICMP port unreachable during receive, ignoring.");
				continue;
			}

			// Receive the data.
			if (receivePacket == null) {
				continue;
			}
			
			InetSocketAddress socketAddress = (InetSocketAddress) receivePacket.getSocketAddress();

			DatagramFragment datagramFragment = DatagramFragment.parsePacket(receivePacket);

			if (datagramFragment == null) {
				logger.warn("The packet could not be parsed.");
				continue;
			}

			if (debug) {
				logger.debug("Received a '" + datagramFragment.getType() + "' from '" + 
						MulticastSocketAddress.toShortString(socketAddress) + "'.");
			}
			
			switch (datagramFragment.getType()) {
				
				case CONNECT:
					sessionNumber = datagramFragment.getSessionNumber();
					if (sessionNumber == 0) {
						continue;
					}
		
					String socketKey = _md5(socketAddress, sessionNumber);
		
					// Someone is requesting to connect to the server.  Make sure the client is not already connected.
					synchronized(socketTable) {
		
						if (socketTable.contains(socketKey)) {
							// A repeated connect request for an active session.
							if (debug) logger.debug("The socket is already active, ignoring.");
							continue;
						}
		
						// Create the socket for the new session.
						clientSocket = createClientSocket(socket.getLocalAddress(), 
								socketAddress, sessionNumber);
		
						if (clientSocket == null) throw new IOException("The client socket is null.");
						
						socketTable.add(socketKey);
		
					}
					
					return clientSocket;

				default:
					break;
			}
		
		}		// End of while loop.

	}		// End of accept method.
	
	/**
	 * May be overridden to create a custom DatagramFragmentSocket.
	 *
	 * @param localAddress
	 * @param remoteAddress
	 * @param sessionNumber 
	 * @return Creates a new DatagramFragmentSocket.
	 * @throws IOException on error.
	 */
	protected DatagramFragmentSocket createClientSocket(InetAddress localAddress, 
		InetSocketAddress remoteAddress, int sessionNumber) 
		throws IOException {
		
		DatagramFragmentSocket clientSocket = new DatagramFragmentSocket(new InetSocketAddress(localAddress, 0));
		try {
			clientSocket.setup(this, remoteAddress, sessionNumber);
		}
		catch (IOException e) {
			clientSocket.close();
			throw e;
		}
		
		return clientSocket;
	}
	
	/**
	 * @param address
	 * @param sessionNumber
	 * @return an MD5 that for an InetSocketAddress and session number object
	 * uniquely identifying it.
	 */
	private String _md5(InetSocketAddress address, int sessionNumber) {
		StringBuffer keyBuffer = new StringBuffer(128);
		keyBuffer.append(MulticastSocketAddress.toShortString(address));
		keyBuffer.append("::");
		keyBuffer.append(Integer.toString(sessionNumber));
		return MessageDigestHelper.md5(keyBuffer.toString());

	}

}		// End of DatagramFragmentServerSocket class.
