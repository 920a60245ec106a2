/*
 * Factory base narrowed to parsers of one subscription receipt class.
 */
package com.jallenix.receipts.parser;

import com.jallenix.receipts.model.subscription.AbstractSubscriptionReceipt;

public abstract class AbstractSubscriptionParserFactory<T extends AbstractSubscriptionReceipt> extends AbstractParserFactory<T> {
	
}
