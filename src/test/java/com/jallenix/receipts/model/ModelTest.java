/*
 * Exercises model beans directly: header and address-hash handling in EmailObject, the text from
 * getStringRepresentation for three receipt kinds, length limits in IndexRow, and bean access to
 * HarvestEntry. Each test builds fresh objects.
 */
package com.jallenix.receipts.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jallenix.receipts.model.ecommerce.EcommerceItem;
import com.jallenix.receipts.model.ecommerce.EcommerceReceipt;
import com.jallenix.receipts.model.ecommerce.EcommerceShipment;
import com.jallenix.receipts.model.subscription.OnlineSubscription;
import com.jallenix.receipts.model.subscription.Reservation;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

class ModelTest {

	@Test
	void emailObjectHeadersAndHash() {
		EmailObject email = new EmailObject();
		email.addHeader("X-Order", "17");
		// Header names are stored lower-cased, so lookups must use the lower-case key.
		assertEquals("17", email.getHeaders().get("x-order"));
		// With no address or hash set, the hash is empty; a hash set directly is returned until a
		// to-address is set, and then a 32-hex-digit digest of the address replaces it.
		assertEquals("", email.getToAddressHash());
		email.setUnrollMeAddressHash("h");
		assertEquals("h", email.getToAddressHash());
		email.setToAddress("abc");
		assertEquals("900150983cd24fb0d6963f7d28e17f72", email.getToAddressHash());
		email.setFilename(".x.eml");
		assertEquals("x.eml", email.getFilename());
	}

	@Test
	void receiptsDescribeThemselves() {
		EcommerceReceipt order = new EcommerceReceipt();
		order.setOrderNumber("A-1");
		order.getEmail().setUserId("u1");
		order.setOrderTotal(9.5);
		Address billing = new Address();
		billing.setCity("Austin");
		order.setBilling(billing);
		EcommerceShipment shipment = new EcommerceShipment();
		EcommerceItem item = new EcommerceItem();
		item.setQuantity(2.0);
		item.setAmount(4.75);
		shipment.addItem(item);
		order.addShipment(shipment);
		String text = order.getStringRepresentation();
		// numberOfItems is 2 from the single item's quantity 2.0; the address, shipment and item
		// appear through their own toString.
		assertEquals(0, text.indexOf("EcommerceReceipt [orderNumber=A-1,userId=u1,"));
		assertEquals(true, text.contains(",orderTotal=9.5,numberOfItems=2,billingAddress=[" + billing + "],shipments=[EcommerceShipment ["));
		assertEquals(true, text.endsWith("items=[" + item + "]]]]"));
		EcommerceShipment ups = new EcommerceShipment();
		ups.setShippingMethod("ups");
		order.addShipment(ups);
		// The first shipment has no method, so the receipt takes it from the later one that does.
		assertEquals("ups", order.getShippingMethod());

		Reservation reservation = new Reservation();
		reservation.setReceiptType(Receipt.ReceiptType.Reservation);
		reservation.setPartySize(4);
		reservation.setBusinessName("Cafe");
		reservation.setAddress(billing);
		// Unset fields print as the literal null.
		assertEquals("Reservation [receiptType=Reservation,receiptSubType=null,category=null,partySize=4,confirmationNumber=null,"
				+ "date=null,details=null,point=null,business=Cafe,address=" + billing + "]", reservation.getStringRepresentation());

		OnlineSubscription subscription = new OnlineSubscription();
		subscription.setCategory("Refund");
		subscription.setDetails("d");
		// The subscription prints under the abstract class name, with group name onsub.
		assertEquals("AbstractSubscriptionReceipt [receiptType=null,receiptSubType=null,category=Refund,details=d,data1=null,data2=null,"
				+ "groupName=onsub]", subscription.getStringRepresentation());
	}

	@Test
	void indexRowCutsLongTextTo256() {
		IndexRow row = new IndexRow();
		String longText = "x".repeat(257);
		row.setSubject(longText);
		row.setStatusMessage(longText);
		row.setHeaderKey("Subject");
		row.setHeaderValue("v");
		// Text of 257 characters is cut to 256; with header key Subject, the header value reads
		// back null.
		assertEquals(256, row.getSubject().length());
		assertEquals(256, row.getStatusMessage().length());
		assertNull(row.getHeaderValue());
	}

	@Test
	void harvestEntrySubjectPatternIsABeanProperty() throws Exception {
		// Introspector lists a write method only when a matching public setter exists; the value
		// is then set through that setter and read back.
		PropertyDescriptor property = Arrays.stream(Introspector.getBeanInfo(HarvestEntry.class).getPropertyDescriptors())
				.filter(p -> p.getName().equals("subjectPattern")).findFirst().get();
		assertNotNull(property.getWriteMethod());
		HarvestEntry entry = new HarvestEntry();
		property.getWriteMethod().invoke(entry, "Order #\\d+");
		assertEquals("Order #\\d+", entry.getSubjectPattern());
		assertEquals("shop.com", new HarvestEntry("shop.com", "x").getDomain());
	}
}
