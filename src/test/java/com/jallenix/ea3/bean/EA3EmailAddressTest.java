/*
 * Checks how toRFCString renders a display name, local part and domain across the cases that need
 * no quoting, quoting, escaping or encoding.
 */
package com.jallenix.ea3.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EA3EmailAddressTest {

	@Test
	void toRFCStringQuotesAndEscapes() throws Exception {
		assertEquals("j@x.com", new EA3EmailAddress(null, "j", "x.com").toRFCString());
		assertEquals("Jane <j@x.com>", new EA3EmailAddress("Jane", "j", "x.com").toRFCString());
		// A comma in the name forces the name into double quotes. Quotes inside the name are then
		// backslash-escaped, as the next line expects.
		assertEquals("\"Smith, John\" <j@x.com>", new EA3EmailAddress("Smith, John", "j", "x.com").toRFCString());
		assertEquals("\"Smith, \\\"J\\\"\" <j@x.com>", new EA3EmailAddress("Smith, \"J\"", "j", "x.com").toRFCString());
		// A non-ASCII name is written as a UTF-8 base64 encoded word instead of being quoted. A
		// space in the local part is backslash-escaped with no quotes.
		assertEquals("=?UTF-8?B?Sm9zw6k=?= <j@x.com>", new EA3EmailAddress("José", "j", "x.com").toRFCString());
		assertEquals("a\\ b@x.com", new EA3EmailAddress(null, "a b", "x.com").toRFCString());
	}
}
