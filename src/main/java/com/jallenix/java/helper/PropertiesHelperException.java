package com.jallenix.java.helper;

import java.io.Serializable;

/**
 * A properties exception.
 */
public class PropertiesHelperException
extends Exception
implements Serializable
{

	/**
	 * UID value for the current version.
	 */
	private static final long serialVersionUID = 1351651651684261654L;

	/**
	 * Constructor.
	 * 
	 * @param message
	 * The message.
	 */
	public PropertiesHelperException(String message)
	{
		// Exception is already Serializable; the fixed serialVersionUID keeps serialized instances
		// compatible across recompiles.
		super(message);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param cause
	 * The cause of the exception.
	 */
	public PropertiesHelperException(Throwable cause)
	{
		super(cause);
	}
}
