/*
 * The four states a reservation can have: cancelled, confirmed, on hold or pending.
 */
package com.jallenix.receipts.model.schema.org;

public enum ReservationStatusType {
	RESERVATION_CANCELLED,
	RESERVATION_CONFIRMED,
	RESERVATION_HOLD,
	RESERVATION_PENDING
}
