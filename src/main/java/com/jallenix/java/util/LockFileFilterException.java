/*
 * An unchecked exception with no message, thrown by LockFileFilter.accept once the accept limit is
 * reached.
 */
package com.jallenix.java.util;

public class LockFileFilterException extends RuntimeException
{
	// Serial UID -------------------------------------------------------------
	
	/**
	 * UID
	 */
	private static final long serialVersionUID = 985162541951L;
}
