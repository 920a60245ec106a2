/*
 * Builds small parsers on each abstract parser base and checks what parseEmailObject returns for
 * them, plus a factory that picks a parser by sender domain. parseEmailObject first asks
 * isValidReceipt and throws UnsupportedFormatException when it says no; otherwise it hands over to
 * the subclass's parse.
 */
package com.jallenix.receipts.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jallenix.receipts.UnsupportedFormatException;
import com.jallenix.receipts.model.EmailObject;
import com.jallenix.receipts.model.Receipt;
import com.jallenix.receipts.model.ecommerce.EcommerceReceipt;
import com.jallenix.receipts.model.subscription.OnlineSubscription;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.jupiter.api.Test;

class ParserFrameworkTest {

	/** A caller's parser: reads the order number from the page it was built with. */
	static class ShopParser extends AbstractJsoupParser<EcommerceReceipt> {
		/**
		 * The document is handed to the base class, which passes it back to parse for every email.
		 */
		ShopParser(Document doc) {
			super(doc);
		}

		@Override
		public boolean isValidReceipt(EmailObject email) {
			// Only mail from shop.com passes; anything else makes parseEmailObject throw.
			return email.getFromDomain().equals("shop.com");
		}

		@Override
		protected List<EcommerceReceipt> parse(EmailObject email, Document doc) {
			EcommerceReceipt receipt = new EcommerceReceipt();
			// Jsoup's text() of #order is just the bold element's content, A-17.
			receipt.setOrderNumber(doc.select("#order").text());
			receipt.setEmailObject(email);
			return List.of(receipt);
		}

		@Override
		public Receipt.ReceiptType getReceiptType() {
			return Receipt.ReceiptType.Ecommerce;
		}
	}

	/** A caller's ecommerce parser reading the text body. */
	static class TextShopParser extends AbstractEcommerceParser {
		@Override
		protected List<EcommerceReceipt> parse(EmailObject email) {
			EcommerceReceipt receipt = new EcommerceReceipt();
			// Only the word Order is removed here; the spaces around the body are gone by the time
			// the number is read back.
			receipt.setOrderNumber(email.getTextBody().replace("Order ", ""));
			return List.of(receipt);
		}
	}

	/** A caller's subscription parser. */
	static class AccountParser extends AbstractSubscriptionParser<OnlineSubscription> {
		@Override
		protected List<OnlineSubscription> parse(EmailObject email) {
			OnlineSubscription subscription = new OnlineSubscription();
			subscription.setCategory("NewAccount");
			return List.of(subscription);
		}
	}

	private static EmailObject email(String domain, String text) {
		EmailObject email = new EmailObject();
		email.setFromDomain(domain);
		email.setTextBody(text);
		return email;
	}

	@Test
	void parsersReturnReceiptsOrRefuseTheFormat() {
		ShopParser shop = new ShopParser(Jsoup.parse("<p>Order <b id=\"order\">A-17</b></p>"));
		EmailObject email = email("shop.com", null);
		List<EcommerceReceipt> receipts = shop.parseEmailObject(email);
		assertEquals("A-17", receipts.get(0).getOrderNumber());
		// The receipt keeps the exact email instance that was set in parse.
		assertSame(email, receipts.get(0).getEmail());
		// ShopParser overrides no subtype, so it reads null; the ecommerce base supplies Ecommerce
		// and onlinestore, and the subscription base supplies Subscription.
		assertNull(shop.getReceiptSubType());
		assertThrows(UnsupportedFormatException.class, () -> shop.parseEmailObject(email("other.com", null)));

		TextShopParser text = new TextShopParser();
		// The ecommerce base accepts any sender domain here.
		assertEquals("B-2", text.parseEmailObject(email("any.com", " Order B-2 ")).get(0).getOrderNumber());
		assertEquals(Receipt.ReceiptType.Ecommerce, text.getReceiptType());
		assertEquals("onlinestore", text.getReceiptSubType());

		AccountParser account = new AccountParser();
		assertEquals("NewAccount", account.parseEmailObject(email("x.com", "")).get(0).getCategory());
		assertEquals(Receipt.ReceiptType.Subscription, account.getReceiptType());

		AbstractParserFactory<EcommerceReceipt> factory = new AbstractParserFactory<EcommerceReceipt>() {
			@Override
			public AbstractParser<EcommerceReceipt> findParser(EmailObject emailObject) {
				// Any domain other than shop.com falls back to the text parser.
				return "shop.com".equals(emailObject.getFromDomain()) ? shop : text;
			}
		};
		assertSame(shop, factory.findParser(email));
		assertSame(text, factory.findParser(email("b.com", "")));
	}
}
