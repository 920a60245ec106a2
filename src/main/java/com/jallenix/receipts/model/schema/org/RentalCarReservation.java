/*
 * Rental car booking: pickup and dropoff places and times, booking time, renter, car, status and
 * identifiers, all as public fields.
 */
package com.jallenix.receipts.model.schema.org;

public class RentalCarReservation {
	public Place dropoffLocation;
	public String dropoffTime;
	public Place pickupLocation;
	public String pickupTime;
	public String bookingTime;
	public String reservationId;
	public ReservationStatusType reservationStatus;
	public Person underName;
	
	public RentalCar reservationFor;
	public String reservationNumber;
}
