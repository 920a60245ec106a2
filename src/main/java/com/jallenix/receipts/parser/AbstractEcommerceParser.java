/*
 * Base for parsers of online store receipts: it fixes the receipt type to Ecommerce and the
 * subtype to "onlinestore", leaving only parse to subclasses.
 */
package com.jallenix.receipts.parser;

import com.jallenix.receipts.ParserException;
import com.jallenix.receipts.model.EmailObject;
import com.jallenix.receipts.model.Receipt;
import com.jallenix.receipts.model.ecommerce.EcommerceReceipt;

import java.util.List;

public abstract class AbstractEcommerceParser extends AbstractParser<EcommerceReceipt> {
	
	@Override
	protected abstract List<EcommerceReceipt> parse(final EmailObject emailObject) throws ParserException;
	
	@Override
	public Receipt.ReceiptType getReceiptType() {
		return Receipt.ReceiptType.Ecommerce;
	}
	
	/**
	 * Overrides the base class's null subtype, so every subclass reports this value.
	 */
	@Override
	public String getReceiptSubType() {
		return "onlinestore";
	}
}
