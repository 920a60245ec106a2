package com.jallenix.java.helper;

import java.io.Serializable;

/**
 * Thrown when an error occurs in a date helper.
 * @see DateHelper
 */
public class DateHelperException extends Exception implements Serializable {
	
	/** Serial version id */
	private static final long serialVersionUID = -429341752423297323L;
	
	/**
	 * Constructor.
	 */
	public DateHelperException() {
	}
	
	/**
	 * Constructor.
	 * @param msg The message.
	 */
	public DateHelperException(String msg) {
		// DateHelper passes a fixed message saying whether the date, time or date-time string
		// failed.
		super(msg);
	}
}
