/*
 * Checks how label and amount text becomes typed DollarTotal entries, how Totals sums them by
 * type, and how receipts and shipments derive their figures from those sums and from their items.
 */
package com.jallenix.receipts.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jallenix.receipts.ParserException;
import com.jallenix.receipts.model.DollarTotal.DollarType;
import com.jallenix.receipts.model.ecommerce.EcommerceItem;
import com.jallenix.receipts.model.ecommerce.EcommerceReceipt;
import com.jallenix.receipts.model.ecommerce.EcommerceShipment;

import org.junit.jupiter.api.Test;

class TotalsTest {

	private static EcommerceItem item(double quantity, double amount) {
		EcommerceItem item = new EcommerceItem();
		item.setQuantity(quantity);
		item.setAmount(amount);
		return item;
	}

	@Test
	void labelsMapToDollarTypes() {
		// Subtotal: with its colon and Shipping & Handling both resolve to their types.
		assertEquals(DollarType.SUBTOTAL, DollarTotal.get("Subtotal:", "$10.00").getDollarType());
		assertEquals(DollarType.SHIPPING, DollarTotal.get("Shipping & Handling", "5").getDollarType());
		assertEquals(DollarType.TAX, DollarTotal.get("Tax", "0.80").getDollarType());
		assertEquals(1234.5, DollarTotal.get("Order Total", "$1,234.50").getDollar());
		// The mapping is keyed by class: Bag Fee resolves as bagfee only when TotalsTest is
		// passed, and the lookup without a class throws.
		DollarTotal.addMapping(TotalsTest.class, "bagfee", DollarType.FEE);
		assertEquals(DollarType.FEE, DollarTotal.get(TotalsTest.class, "Bag Fee", "0.10").getDollarType());
		ParserException unknown = assertThrows(ParserException.class, () -> DollarTotal.get("Bag Fee", "0.10"));
		assertEquals("dollar type not found for: Bag Fee", unknown.getMessage());

		Totals totals = new Totals();
		totals.add("Subtotal", "$10.00");
		totals.add("Mystery", "1.25", DollarType.CHARGE);
		totals.add(TotalsTest.class, "Bag Fee", "0.10");
		totals.add(DollarType.DISCOUNT, "2.00");
		totals.add(DollarType.CREDIT, 1.0);
		totals.add(DollarType.GIFT_CARD, 0.5);
		totals.add("Tax", "0.80");
		totals.add("Shipping", "FREE");
		totals.add("Total", "$8.95");
		// Every add counts as one entry, including the FREE shipping line. Charge 1.25 plus fee
		// 0.10 sums to 1.35, and a type never added sums to null, not 0.
		assertEquals(9, totals.size());
		assertEquals(1.35, totals.sum(DollarType.CHARGE, DollarType.FEE));
		assertNull(totals.sum(DollarType.TIP));

		EcommerceReceipt receipt = new EcommerceReceipt();
		receipt.setTotals(totals);
		assertEquals(2.0, receipt.getOrderDiscount());
		// Credit 1.0 and gift card 0.5 both count as credit, giving 1.5; fees likewise combine
		// charge and fee, and FREE shipping reads as 0.0.
		assertEquals(1.5, receipt.getOrderCredit());
		assertEquals(10.0, receipt.getOrderSubTotal());
		assertEquals(0.8, receipt.getOrderTax());
		assertEquals(1.35, receipt.getOrderFees());
		assertEquals(0.0, receipt.getShippingAmount());
		assertEquals(8.95, receipt.getOrderTotal());
	}

	@Test
	void shipmentTotalsItsItems() {
		EcommerceShipment shipment = new EcommerceShipment();
		assertEquals(0.0, shipment.getTotalItemsAmount());
		shipment.addItem(item(2, 3.25));
		shipment.addItem(item(1.5, 10));
		// Quantities 2 and 1.5 count as 3 items, not 3.5, while the amount uses the full
		// quantities: 2 × 3.25 + 1.5 × 10 = 21.5.
		assertEquals(3, shipment.getTotalItems());
		assertEquals(21.5, shipment.getTotalItemsAmount());
		shipment.setShippingAmount(4.0);
		shipment.setShippingMethod(" UPS Ground. ");
		// The method is trimmed, lower-cased and loses its trailing period.
		assertEquals("ups ground", shipment.getShippingMethod());

		EcommerceReceipt receipt = new EcommerceReceipt();
		receipt.addShipment(shipment);
		assertEquals(3, receipt.getNumberOfItems());
		assertEquals(4.0, receipt.getShippingAmount());
		assertEquals("ups ground", receipt.getShippingMethod());
	}
}
