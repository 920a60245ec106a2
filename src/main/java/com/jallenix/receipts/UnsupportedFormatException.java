package com.jallenix.receipts;

/**
 * Thrown when a parser is handed an email whose format it does not accept.
 */
public class UnsupportedFormatException extends ParserException {
	private static final long serialVersionUID = 1L;

	public UnsupportedFormatException() {
		super();
	}
}
