/*
 * Base type holding only a public name; Brand, Organization and RentalCar extend it.
 */
package com.jallenix.receipts.model.schema.org;

public class Thing {
	public String name;
}
