/*
 * Postal address parts as plain public strings; none are validated, and any left unset stay null.
 */
package com.jallenix.receipts.model.schema.org;

public class PostalAddress {
	public String addressCountry;
	public String addressLocality;
	public String addressRegion;
	public String postOfficeBoxNumber;
	public String postalCode;
	public String streetAddress;
}
