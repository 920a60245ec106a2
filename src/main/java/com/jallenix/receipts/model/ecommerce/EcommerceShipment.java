/*
 * Describes one shipment of an online order: delivery and ship date ranges, destination address,
 * shipping method, shipping cost and the items in it. Items added through addItem or setItems get
 * a back-reference to this shipment, the same way EcommerceReceipt.addShipment links a shipment to
 * its receipt. The item count and the item amount are recomputed from the items on each call. The
 * shipping method is normalized when it is set, so the receipt's getShippingMethod can merge equal
 * methods.
 */
package com.jallenix.receipts.model.ecommerce;

import com.jallenix.receipts.helper.ParserUtil;
import com.jallenix.receipts.model.Address;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EcommerceShipment {

	private EcommerceReceipt receipt;
	private long shipmentId;
	private Date earliestDeliveryDate;
	private Date latestDeliveryDate;
	private Date earliestShipDate;
	private Date latestShipDate;

	/**
	 * These go through setShippingMethod(String), so SHIP_TO_STORE is stored as "ship_to_store".
	 */
	public static enum CommonShippingMethods {
		SHIP_TO_STORE, IN_STORE_PICKUP, ONLINE_DELIVERY
	}

	private List<EcommerceItem> items = new ArrayList<>();
	private Address shipping = new Address();
	private String shippingMethod;
	private Double shippingAmount;

	public long getShipmentId() {
		return shipmentId;
	}

	public void setShipmentId(long shipmentId) {
		this.shipmentId = shipmentId;
	}

	public EcommerceReceipt getReceipt() {
		return receipt;
	}

	public void setReceipt(EcommerceReceipt receipt) {
		this.receipt = receipt;
	}

	public Date getEarliestDeliveryDate() {
		return earliestDeliveryDate;
	}

	public void setEarliestDeliveryDate(Date earliestDeliveryDate) {
		this.earliestDeliveryDate = earliestDeliveryDate;
	}

	public Date getLatestDeliveryDate() {
		return latestDeliveryDate;
	}

	public void setLatestDeliveryDate(Date latestDeliveryDate) {
		this.latestDeliveryDate = latestDeliveryDate;
	}

	public void addItem(EcommerceItem item) {
		// Sets the back-reference before adding, matching setItems.
		item.setShipment(this);
		items.add(item);
	}

	public List<EcommerceItem> getItems() {
		return Collections.unmodifiableList(items);
	}

	public Date getEarliestShipDate() {
		return earliestShipDate;
	}

	public void setEarliestShipDate(Date earliestShipDate) {
		this.earliestShipDate = earliestShipDate;
	}

	public Date getLatestShipDate() {
		return latestShipDate;
	}

	public void setLatestShipDate(Date latestShipDate) {
		this.latestShipDate = latestShipDate;
	}

	public int getTotalItems() {
		int returnValue = 0;
		for (EcommerceItem item : items)
			returnValue += item.getQuantity().intValue();
		return returnValue;
	}

	public Double getTotalItemsAmount() {
		// Multiplies quantity by amount for each item and adds the products from 0.0, so a
		// shipment with no items gives 0.0, not null.
		return items.stream().map(item -> ParserUtil.multiply(item.getQuantity(), item.getAmount())).reduce(0.0,
				ParserUtil::add);
	}

	public void setItems(List<EcommerceItem> items) {
		// Each item is pointed at this shipment first, then the passed list itself is kept as the
		// backing list.
		for (EcommerceItem item : items)
			item.setShipment(this);
		this.items = items;
	}

	public Address getShipping() {
		return shipping;
	}

	public void setShipping(Address shipping) {
		this.shipping = shipping;
	}

	/**
	 * @see EcommerceShipment#setShippingMethod(String)
	 */
	public String getShippingMethod() {
		return shippingMethod;
	}

	public void setShippingMethod(CommonShippingMethods shippingMethod) {
		setShippingMethod(shippingMethod.toString());
	}

	/**
	 * The shipping method, which should be 1) fairly normalized, i.e. by
	 * lowercasing characters and 2) a string to compare with other shipping
	 * methods. Trailing periods should be removed.
	 * 
	 * @param shippingMethod
	 */
	public void setShippingMethod(String shippingMethod) {
		// Null is stored as null. Otherwise " UPS Ground. " becomes "ups ground", and only one
		// final period goes, so "ups.." becomes "ups.".
		if (shippingMethod != null) {
			shippingMethod = shippingMethod.trim().toLowerCase();
			shippingMethod = shippingMethod.replaceAll("\\.$", "");
		}
		this.shippingMethod = shippingMethod;
	}

	public Double getShippingAmount() {
		return shippingAmount;
	}

	public void setShippingAmount(Double shippingAmount) {
		this.shippingAmount = shippingAmount;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		// The receipt back-reference is not printed; EcommerceReceipt.getStringRepresentation
		// prints every shipment, so printing the receipt here would loop.
		builder.append("EcommerceShipment [").append(",shippingAddress=[").append(getShipping())
				.append("],earliestDeliveryDate=").append(getEarliestDeliveryDate()).append(",latestDeliveryDate=")
				.append(getLatestDeliveryDate()).append(",earliestShipDate=").append(getEarliestShipDate())
				.append(",latestShipDate=").append(getLatestShipDate()).append(",shippingAmount=")
				.append(getShippingAmount()).append(",shippingMethod=").append(getShippingMethod()).append(",items=[");

		List<String> itemList = new ArrayList<String>();
		for (EcommerceItem item : getItems()) {
			itemList.add(item.toString());
		}
		Joiner.on(",").appendTo(builder, itemList);
		builder.append("]]");

		return builder.toString();
	}
}
