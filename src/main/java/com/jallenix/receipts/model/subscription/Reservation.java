/*
 * Receipt for a booking, holding a numeric reservation id alongside party size, category,
 * confirmation number, date, details, points, business name and address. Each field is set only
 * through its setter and stays null, or zero for the id, until then; getStringRepresentation
 * prints every field except the id.
 */
package com.jallenix.receipts.model.subscription;

import com.jallenix.receipts.model.Address;
import com.jallenix.receipts.model.Receipt;

import java.util.Date;

public class Reservation extends Receipt {
	/**
	 * A primitive, so an unset id reads as 0 rather than null; it is left out of the string
	 * representation.
	 */
	private long reservationId;
	/**
	 * A boxed Integer, so an unknown party size stays null and prints as "null".
	 */
	private Integer partySize;
	private TicketCategory category;
	private String confirmationNumber;
	private Date date;
	private String details;
	private Integer point;
	private String businessName;
	private Address address;
	
	public Reservation() {
		super();
	}
	
	/**
	 * The kind of booking message: a new reservation, a cancellation or an update.
	 */
	public static enum TicketCategory {
		Reservation,
		Cancellation,
		Update
	}
	
	public long getReservationId() {
		return reservationId;
	}

	public void setReservationId(long reservationId) {
		this.reservationId = reservationId;
	}

	public Integer getPartySize() {
		return partySize;
	}

	public void setPartySize(Integer partySize) {
		this.partySize = partySize;
	}

	public TicketCategory getCategory() {
		return category;
	}
	
	public void setCategory(TicketCategory category) {
		this.category = category;
	}
	
	public String getConfirmationNumber() {
		return confirmationNumber;
	}

	public void setConfirmationNumber(String confirmationNumber) {
		this.confirmationNumber = confirmationNumber;
	}
	
	public Date getDate() {
		return date;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public Integer getPoint() {
		return point;
	}

	public void setPoint(Integer point) {
		this.point = point;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	/**
	 * Each value goes through StringBuilder.append(Object), so null fields print as "null", while
	 * the date and address print their own toString output.
	 */
	@Override
	public String getStringRepresentation() {
		StringBuilder builder = new StringBuilder();
		builder.append("Reservation [")
				.append("receiptType=")
				.append(getReceiptType())
				.append(",receiptSubType=")
				.append(getReceiptSubType())
				.append(",category=")
				.append(getCategory())
				.append(",partySize=")
				.append(getPartySize())
				.append(",confirmationNumber=")
				.append(getConfirmationNumber())
				.append(",date=")
				.append(getDate())
				.append(",details=")
				.append(getDetails())
				.append(",point=")
				.append(getPoint())
				.append(",business=")
				.append(getBusinessName())
				.append(",address=")
				.append(getAddress())
				.append("]");
		return builder.toString();
	}
}
