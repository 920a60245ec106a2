package com.jallenix.receipts;

/**
 * Unchecked base of the errors raised while parsing receipts out of an email.
 */
public class ParserException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ParserException() {
		super();
	}

	public ParserException(String message, Throwable cause) {
		super(message, cause);
	}

	public ParserException(String message) {
		super(message);
	}

	public ParserException(Throwable cause) {
		super(cause);
	}
}
