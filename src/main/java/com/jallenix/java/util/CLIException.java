/*
 * A checked exception that carries either a message or a wrapped cause, which Exception keeps as
 * the cause.
 */
package com.jallenix.java.util;

import java.io.Serializable;

public class CLIException extends Exception implements Serializable
{
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -6616290703201465192L;

	/**
	 * 
	 * @param m
	 */
	public CLIException(String m) 
	{
		super(m);
	}
	
	/**
	 * 
	 * @param t
	 */
	public CLIException(Throwable t) 
	{
		super(t);
	}
}
