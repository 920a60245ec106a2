/*
 * An organization is a named Thing with one postal address.
 */
package com.jallenix.receipts.model.schema.org;

public class Organization extends Thing {
	public PostalAddress address;
}
