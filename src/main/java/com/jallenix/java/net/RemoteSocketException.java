package com.jallenix.java.net;

import java.io.Serializable;
import java.net.SocketException;

/**
 * The RemoteSocketException class is used by a socket client to report
 * a remote disconnect.
 */
public class RemoteSocketException
	extends SocketException
	implements Serializable {
	
	private static final long serialVersionUID = -132495198465464L;
	
	public RemoteSocketException() {
		super();
	}
	
	public RemoteSocketException(String msg) {
		super(msg);
	}
	
}		// End of RemoteSocketException class.
