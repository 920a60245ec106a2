/*
 * Chooses a parser that produces receipts of type T for a given email.
 */
package com.jallenix.receipts.parser;

import com.jallenix.receipts.model.EmailObject;
import com.jallenix.receipts.model.Receipt;

public abstract class AbstractParserFactory<T extends Receipt> {
	public abstract AbstractParser<T> findParser(EmailObject emailObject);
}
