/*
 * Checks URLProperties form-data decoding and encoding, which keep every value of a repeated key,
 * and the short address:port text of MulticastSocketAddress.
 */
package com.jallenix.java.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;

class URLPropertiesTest {

	@Test
	void parsesAndBuildsFormData() throws Exception {
		URLProperties properties = new URLProperties();
		// + decodes to a space and %26 to &; the repeated tag key keeps both values in order, and
		// empty= gives an empty string.
		properties.decode("name=Ann+Lee&tag=a&tag=b%26c&empty=");
		assertEquals("Ann Lee", properties.get("name").get());
		assertEquals(2, properties.get("tag").size());
		assertEquals("b&c", properties.get("tag").get(1));
		assertEquals("", properties.get("empty").get());
		// A pair with two equals signs is rejected.
		assertThrows(URLPropertiesException.class, () -> new URLProperties().decode("a=b=c"));
		URLProperties doubled = new URLProperties();
		// The empty pair between && is skipped, leaving keys a and b; decoding an empty string
		// then adds nothing.
		doubled.decode("a=1&&b=2");
		assertEquals(2, doubled.size());
		doubled.decode("");
		assertEquals(2, doubled.size());

		URLProperties built = new URLProperties();
		// A second put appends rather than replaces; encode writes each value as its own pair with
		// spaces as +, and decoding that output gives back the list.
		built.put("q", "x y");
		built.put("q", "z");
		assertEquals("q=x+y&q=z", built.encode());
		URLProperties again = new URLProperties();
		again.decode(built.encode());
		assertEquals("z", again.get("q").get(1));

		assertEquals("127.0.0.1:8080", MulticastSocketAddress.toShortString(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080)));
		// The third constructor argument does not appear in the short string.
		assertEquals("239.1.1.1:5000", new MulticastSocketAddress(InetAddress.getByName("239.1.1.1"), 5000, 4).toShortString());
	}
}
