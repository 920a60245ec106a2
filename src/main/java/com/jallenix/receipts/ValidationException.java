package com.jallenix.receipts;

/**
 * Thrown when a parsed value breaks one of the rules in Validate.
 */
public class ValidationException extends ParserException {
	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
