package com.jallenix.receipts;

/**
 * Exception to indicate some error occurred that prevented finding a node in
 * the document.
 */
public class DocumentNavigatorException extends ParserException {
	private static final long serialVersionUID = 1L;

    public DocumentNavigatorException(String message) {
        super(message);
    }
}
