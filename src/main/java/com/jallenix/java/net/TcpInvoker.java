package com.jallenix.java.net;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * A TcpInvoker receives accepted TCP connections through their input and
 * output streams.
 *
 * @see java.io.Serializable
 */

public interface TcpInvoker<ReceivedObjectType> extends Serializable {

	/**
	 * Processes an accepted client connection.
	 * 
	 * @param clientInputStream The input stream of the connected client.
	 * @param clientOutputStream The output stream of the connected client.
	 */
	public void accept(InputStream clientInputStream,
		OutputStream clientOutputStream);

}		// End of TcpInvoker interface.
