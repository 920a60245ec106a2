package com.jallenix.java.net;

import java.io.IOException;
import java.io.Serializable;

/**
 * Exception to be thrown when a problem occurs accessing a DatagramFragment.
 */
public class DatagramFragmentException extends IOException implements Serializable {

	private static final long serialVersionUID = -180485427220450L;
	
	/**
	 * Constructor.
	 * 
	 * @param message The exception message or null.
	 */
	public DatagramFragmentException(String message) {
		super(message);
	}
	
}		// End of DatagramFragmentException class.
