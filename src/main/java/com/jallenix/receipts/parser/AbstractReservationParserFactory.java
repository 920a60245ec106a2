/*
 * Factory base narrowed to choosing parsers that produce Reservation receipts.
 */
package com.jallenix.receipts.parser;

import com.jallenix.receipts.model.subscription.Reservation;

public abstract class AbstractReservationParserFactory extends AbstractParserFactory<Reservation> {
}
