package com.jallenix.java.io;

import java.io.IOException;

/**
 * The Class LengthExceededException extends from IOException, however also allows storing extra data as the exception is being thrown
 * (for cases where excess data is needed or else lost).
 * 
 * 
 */
public class LengthExceededException extends IOException {

	/** Serial Version UID */
	private static final long serialVersionUID = 9819654954L;

	/** Extra byte data stored and retrieved as needed. */
	private byte[] data;
	
	/**
	 * Instantiates a new length exceeded exception.
	 *
	 * @param message the message
	 */
	public LengthExceededException(String message) {
		// With this constructor getData returns null.
		this(message, null);
	}
	
	/**
	 * Instantiates a new length exceeded exception.
	 *
	 * @param message the message
	 * @param data the data associated with the exception
	 */
	public LengthExceededException(String message, byte[] data) {
		super(message);
		// The array is kept as passed, not copied. ByteStreamReader passes the bytes read before
		// the limit was hit.
		this.data = data;
	}
	
	/**
	 * Gets any extra data that were set with the exception.
	 * 
	 * @return the data
	 */
	public byte[] getData() {
		return data;
	}
}
