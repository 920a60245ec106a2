package com.jallenix.receipts;

/**
 * Thrown when an address fits none of the layouts that AddressParser knows.
 */
public class AddressParseException extends ParserException {
	private static final long serialVersionUID = 1L;

	public AddressParseException(String message) {
		super(message);
	}
}
