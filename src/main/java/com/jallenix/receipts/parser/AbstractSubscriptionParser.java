/*
 * Base for parsers of subscription receipts of type T: it reports receipt type Subscription and
 * keeps the null subtype, and each subclass supplies parse for its own receipt class.
 */
package com.jallenix.receipts.parser;

import com.jallenix.receipts.ParserException;
import com.jallenix.receipts.model.EmailObject;
import com.jallenix.receipts.model.Receipt;
import com.jallenix.receipts.model.subscription.AbstractSubscriptionReceipt;

import java.util.List;

public abstract class AbstractSubscriptionParser<T extends AbstractSubscriptionReceipt> extends AbstractParser<T> {
	
	@Override
	protected abstract List<T> parse(EmailObject emailObject) throws ParserException;
	
	@Override
	public Receipt.ReceiptType getReceiptType() {
		return Receipt.ReceiptType.Subscription;
	}
	
}
