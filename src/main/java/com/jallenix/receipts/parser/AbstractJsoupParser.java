/*
 * Base for parsers that work on a Jsoup HTML document fixed at construction; every parse call
 * receives that document together with the email object, and the subtype stays null.
 */
package com.jallenix.receipts.parser;

import com.jallenix.receipts.ParserException;
import com.jallenix.receipts.UnsupportedFormatException;
import com.jallenix.receipts.model.EmailObject;
import com.jallenix.receipts.model.Receipt;

import java.util.List;

import org.jsoup.nodes.Document;

public abstract class AbstractJsoupParser<T extends Receipt> extends AbstractParser<T> {
	private final Document document;

	protected abstract List<T> parse(EmailObject emailObject, Document doc)
			throws ParserException;

	@Override
	protected List<T> parse(EmailObject emailObject) {
		return parse(emailObject, document);
	}

	/**
	 * Rejects invalid emails with UnsupportedFormatException, then goes straight to the
	 * two-argument parse.
	 */
	@Override
	public List<T> parseEmailObject(EmailObject emailObject)
			throws ParserException {
		if (!isValidReceipt(emailObject)) {
			throw new UnsupportedFormatException();
		}
		return parse(emailObject,document);
	}

	public AbstractJsoupParser(Document doc) {
		this.document = doc;
	}

	@Override
	public String getReceiptSubType() {
		return null;
	}
}
