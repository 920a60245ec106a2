package com.jallenix.receipts;

/**
 * Thrown when a page is parsed and no receipts are found.
 */
public class EmptyReceiptListException extends ParserException {
	private static final long serialVersionUID = 1L;

	public EmptyReceiptListException() {
        super();
    }

    public EmptyReceiptListException(String message, Throwable cause) {
        super(message, cause);
    }

    public EmptyReceiptListException(String message) {
        super(message);
    }

    public EmptyReceiptListException(Throwable cause) {
        super(cause);
    }
}
