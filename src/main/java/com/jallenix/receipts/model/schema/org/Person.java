/*
 * Person data: full name, separate given and family names, email and postal address.
 */
package com.jallenix.receipts.model.schema.org;

public class Person {
	public String name;
	public PostalAddress address;
	public String email;
	public String familyName;
	public String givenName;
}
