package com.jallenix.java.map;

/**
 * The Class MemcachedOperationFailedException marks the operation as failing.
 * 
 * 
 */
public class MemcachedOperationFailedException extends RuntimeException {
	
	/** Unique serialization ID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new memcached operation failed exception.
	 *
	 * @param t the wrapped exception
	 */
	public MemcachedOperationFailedException(Exception t) {
		// Unchecked, so callers need not declare it. The original exception stays available
		// through getCause().
		super(t);
	}
}
