/*
 * Template for receipt parsers: parseEmailObject checks isValidReceipt and then hands over to the
 * subclass's parse, which returns a list of receipts of type T.
 */
package com.jallenix.receipts.parser;

import com.jallenix.receipts.ParserException;
import com.jallenix.receipts.UnsupportedFormatException;
import com.jallenix.receipts.model.EmailObject;
import com.jallenix.receipts.model.Receipt;

import java.util.List;

public abstract class AbstractParser<T extends Receipt> {
	/**
	 * Accepts every email by default; a subclass can override this to reject emails, which makes
	 * parseEmailObject throw UnsupportedFormatException before any parsing.
	 */
	public boolean isValidReceipt(EmailObject emailObject) {
		return true;
	}
	
	
	protected abstract List<T> parse(EmailObject emailObject) throws ParserException;
	
	public List<T> parseEmailObject(EmailObject emailObject)throws ParserException{
		if (!isValidReceipt(emailObject)) {
			throw new UnsupportedFormatException();
		}
		return parse(emailObject);
	}

	public abstract Receipt.ReceiptType getReceiptType();

	public String getReceiptSubType() {
		return null;
	}
}
