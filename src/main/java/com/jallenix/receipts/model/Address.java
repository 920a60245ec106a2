/*
 * Mutable record of a postal address split into name, street or box, city, state, postal code and
 * country, plus the whole text the parts came from. Its only behaviour beyond getters and setters
 * is toString.
 */
package com.jallenix.receipts.model;

/**
 * A postal address split into its parts. First name, last name and postal code read "" until they
 * are set; the other parts read null.
 */
public class Address {

	/**
	 * Has a setter but no getter, so toString is the only place this value is read back.
	 */
	private String wholeAddress;
	/**
	 * The "" defaults let callers append or compare names without null checks on a fresh object.
	 * The setters still accept null, and a null replaces the default.
	 */
	private String firstName = "";
	private String lastName = "";
	private String streetOrBoxInfo;
	private String city;
	private String state;
	private String postalCode = "";
	private String country;

	public Address() {
	}

	/**
	 * The text the parts were parsed from.
	 */
	public void setWholeAddress(String wholeAddress) {
		this.wholeAddress = wholeAddress;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getStreetOrBoxInfo() {
		return streetOrBoxInfo;
	}

	public void setStreetOrBoxInfo(String streetOrBoxInfo) {
		this.streetOrBoxInfo = streetOrBoxInfo;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Prints every part, then wholeAddress. Parts that default to "" print as nothing and unset
	 * parts print as "null": a fresh Address with only city set to "Reno" gives "Address
	 * [firstName=,lastName=,streetOrBoxInfo=null,city=Reno,state=null,postalCode=,country=null,wholeAddress=null]".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Address [firstName=").append(firstName).append(",lastName=").append(lastName)
				.append(",streetOrBoxInfo=").append(streetOrBoxInfo).append(",city=").append(city).append(",state=")
				.append(state).append(",postalCode=").append(postalCode).append(",country=").append(country)
				.append(",wholeAddress=").append(wholeAddress).append("]");
		return builder.toString();
	}
}
