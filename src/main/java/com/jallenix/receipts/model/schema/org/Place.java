/*
 * A named place with a postal address, used for rental pickup and dropoff.
 */
package com.jallenix.receipts.model.schema.org;

public class Place {
	public PostalAddress address;
	public String name;
}
