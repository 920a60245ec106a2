/*
 * A rental car has an inherited name, a model string, a brand and the organization that rents it.
 */
package com.jallenix.receipts.model.schema.org;

public class RentalCar extends Thing {
	public String model;
	public Brand brand;

	public Organization rentalCompany;
}
