package com.jallenix.receipts.model.ecommerce;

/**
 * One line item of a shipment: how many were bought and the amount of each.
 */
public class EcommerceItem {

	private EcommerceShipment shipment;
	private Double quantity;
	private Double amount;

	/**
	 * Called by EcommerceShipment when the item is added to it.
	 */
	public void setShipment(EcommerceShipment shipment) {
		this.shipment = shipment;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	/**
	 * Leaves out the shipment, whose own string lists its items.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("EcommerceItem [quantity=").append(getQuantity()).append(",amount=").append(getAmount())
				.append("]");
		return builder.toString();
	}
}
