/*
 * Holds one online order: its number, billing and shipping addresses, money amounts and its
 * shipments. Shipments added through addShipment get a back-reference to this receipt. setTotals
 * fills the seven money fields by summing grouped types from a Totals. Where a value is unset,
 * some getters fall back to the shipments. getShippingAmount and getShipping store what they
 * derive in their own field, so changes to shipments after the first call no longer show.
 * getNumberOfItems recomputes on every call.
 */
package com.jallenix.receipts.model.ecommerce;

import com.jallenix.receipts.model.Address;
import com.jallenix.receipts.model.DollarTotal.DollarType;
import com.jallenix.receipts.model.Receipt;
import com.jallenix.receipts.model.Totals;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class EcommerceReceipt extends Receipt {

	private long ecommerceId;
	private String orderNumber;
	private Address billing = new Address();
	private Address shipping = new Address();
	private Double orderSubTotal;
	private Double orderDiscount;
	private Double orderCredit;
	private Double orderTotal;
	private Double orderTax;
	private Double orderFees;
	/**
	 * Starts true and changes only through its setter.
	 */
	private boolean totalsBalanced = true;
	private Double shippingAmount;
	private int numberOfItems;
	private List<EcommerceShipment> shipments = new ArrayList<>();

	public long getEcommerceId() {
		return ecommerceId;
	}

	public void setEcommerceId(long ecommerceId) {
		this.ecommerceId = ecommerceId;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public Double getShippingAmount() {

		// When unset, sums the shipments' non-null amounts and keeps the result, so shipments of
		// 5.0, null and 3.5 store 8.5. If no shipment has an amount the field stays null and the
		// sum is tried again next call.
		if (shippingAmount == null) {
			for (EcommerceShipment shipment : shipments) {
				if (shipment.getShippingAmount() != null) {
					if (shippingAmount == null) {
						shippingAmount = shipment.getShippingAmount();
					} else {
						shippingAmount += shipment.getShippingAmount();
					}
				}
			}
		}

		return shippingAmount;
	}

	public void setShippingAmount(Double amount) {
		this.shippingAmount = amount;
	}

	public Double getOrderSubTotal() {
		return orderSubTotal;
	}

	public void setOrderSubTotal(Double orderSubTotal) {
		this.orderSubTotal = orderSubTotal;
	}

	public Double getOrderCredit() {
		return orderCredit;
	}

	public void setOrderCredit(Double orderCredit) {
		this.orderCredit = orderCredit;
	}

	public Double getOrderDiscount() {
		return orderDiscount;
	}

	public void setOrderDiscount(Double orderDiscount) {
		this.orderDiscount = orderDiscount;
	}

	public Double getOrderTotal() {
		return orderTotal;
	}

	public void setOrderTotal(Double orderTotal) {
		this.orderTotal = orderTotal;
	}

	public Double getOrderFees() {
		return orderFees;
	}

	public void setOrderFees(Double orderFees) {
		this.orderFees = orderFees;
	}

	public boolean isTotalsBalanced() {
		return totalsBalanced;
	}

	public void setTotalsBalanced(boolean totalsBalanced) {
		this.totalsBalanced = totalsBalanced;
	}

	public void addShipment(EcommerceShipment shipment) {
		// Sets the back-reference before adding, so every shipment in the list points to this
		// receipt.
		shipment.setReceipt(this);
		shipments.add(shipment);
	}

	public List<EcommerceShipment> getShipments() {
		// Returns a read-only view; the list can be changed only through addShipment or
		// setShipments.
		return Collections.unmodifiableList(shipments);
	}

	public Address getBilling() {
		return billing;
	}

	public void setBilling(Address billing) {
		this.billing = billing;
	}

	public Address getShipping() {

		// without an own postal code, take the first shipment address that has one
		if(shipping.getPostalCode().isEmpty() && shipments != null && shipments.size() > 0){
			for(EcommerceShipment shipment : shipments){
				if(shipment.getShipping() != null && shipment.getShipping().getPostalCode() != null && !shipment.getShipping().getPostalCode().isEmpty()){
					// Keeps the shipment's own Address object, so later calls return it without
					// searching again.
					shipping = shipment.getShipping();
					break;
				}
			}

		}

		return shipping;
	}

	public int getNumberOfItems() {
		int result = 0;
		// Zero or less means no count was set. The count is then summed from the shipments on
		// every call, so shipments of 2 and 3 items give 5.
		if (numberOfItems <= 0) {
			for (EcommerceShipment shipment : shipments)
				result += shipment.getTotalItems();
		} else
			result = numberOfItems;

		return result;
	}

	public void setNumberOfItems(int numberOfItems) {
		this.numberOfItems = numberOfItems;
	}

	public String getShippingMethod() {
		// The TreeSet drops duplicates and sorts, so "ups", "fedex", "ups" yields "fedex,ups". A
		// shipment with no method adds nothing; no shipments yields an empty string.
		Set<String> methods = new TreeSet<String>();
		for (EcommerceShipment shipment : shipments)
			if (shipment.getShippingMethod() != null)
				methods.add(shipment.getShippingMethod());

		String separator = "";
		StringBuilder allMethods = new StringBuilder();
		for (String method : methods) {
			allMethods.append(separator);
			allMethods.append(method);
			separator = ",";
		}
		return allMethods.toString();
	}

	public Double getOrderTax() {
		return orderTax;
	}

	public void setOrderTax(Double orderTax) {
		this.orderTax = orderTax;
	}

	public void setShipments(List<EcommerceShipment> shipments) {
		// Unlike addShipment, sets no back-reference on the given shipments. The list is kept as
		// passed, so later addShipment calls add to it.
		this.shipments = shipments;
	}

	public void setTotals(Totals totals) {
		// Each field is overwritten with a sum that is null when no entry of its types exists.
		// Credit joins CREDIT and GIFT_CARD, and fees join four types. A non-null shippingAmount
		// set here stops getShippingAmount from deriving it from shipments.
		orderDiscount = totals.sum(DollarType.DISCOUNT);
		orderCredit = totals.sum(DollarType.CREDIT, DollarType.GIFT_CARD);
		orderSubTotal = totals.sum(DollarType.SUBTOTAL, DollarType.BASE_COST);
		orderTax = totals.sum(DollarType.TAX);
		orderFees = totals.sum(DollarType.FEE, DollarType.TIP, DollarType.CHARGE, DollarType.DONATION);
		shippingAmount = totals.sum(DollarType.SHIPPING, DollarType.FUEL);
		orderTotal = totals.sum(DollarType.TOTAL);
	}

	@Override
	public String getStringRepresentation() {
		StringBuilder builder = new StringBuilder();
		// Calls getShippingAmount, so building this text can store a shipping amount derived from
		// the shipments as a side effect.
		builder.append("EcommerceReceipt [").append("orderNumber=").append(getOrderNumber()).append(",userId=")
				.append(getEmail().getUserId()).append(",orderSubTotal=").append(getOrderSubTotal())
				.append(",orderCredit=").append(getOrderCredit()).append(",orderFees=").append(getOrderFees())
				.append(",orderTax=").append(getOrderTax()).append(",orderDiscount=").append(getOrderDiscount())
				.append(",shippingAmount=").append(getShippingAmount()).append(",orderTotal=").append(getOrderTotal())
				.append(",numberOfItems=").append(getNumberOfItems()).append(",billingAddress=[").append(getBilling())
				.append("],shipments=[");

		List<String> shipmentList = new ArrayList<String>();
		for (EcommerceShipment shipment : getShipments()) {
			shipmentList.add(shipment.toString());
		}
		Joiner.on(",").appendTo(builder, shipmentList);
		builder.append("]]");
		return builder.toString();
	}
}
