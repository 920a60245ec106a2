package com.jallenix.java.util;

import java.io.Serializable;

/**
 ******************************************************************************
 * This class provides a generic exception object for managing errors
 * occurring in the configuration manager classes.
 ******************************************************************************
 */
public class PropertyConfigException extends Exception implements Serializable
{
	// Serial UID -------------------------------------------------------------
	
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -4307706737487375793L;
	
	// Constructor ------------------------------------------------------------
	
	/**
	 * Constructor
	 * 
	 * @param	message		String message describing the exception
	 */
	public PropertyConfigException(String message)
	{
		super(message);
	}
	
	/**
	 * Constructor
	 * 
	 * @param	x		Throwable object (or source exception)
	 */
	public PropertyConfigException(Throwable x)
	{
		// With only a cause, the message becomes the cause's toString, per Throwable(Throwable).
		super(x);
	}
}
