/*
 * Base for parsers that produce Reservation receipts: it fixes the receipt type to Reservation,
 * keeps the null subtype and leaves parse to subclasses.
 */
package com.jallenix.receipts.parser;

import com.jallenix.receipts.ParserException;
import com.jallenix.receipts.model.EmailObject;
import com.jallenix.receipts.model.Receipt;
import com.jallenix.receipts.model.subscription.Reservation;

import java.util.List;

public abstract class AbstractReservationParser extends AbstractParser<Reservation> {
	
	@Override
	protected abstract List<Reservation> parse(EmailObject emailObject) throws ParserException;
	
	@Override
	public Receipt.ReceiptType getReceiptType() {
		return Receipt.ReceiptType.Reservation;
	}
}
