/*
 * Checks BeanTemplate filling {prefix.property} and {prefix.method(arg)} tags from a bean's
 * getters, with and without an HTML codec.
 */
package com.jallenix.java.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BeanTemplateTest {

	public static class Customer {
		public String getName() {
			return "Al & Bo";
		}

		public String getCity() {
			return "New York";
		}

		public String getGreeting(String who) {
			return "Hi " + who;
		}
	}

	@Test
	void fillsTagsFromBeans() throws Exception {
		// Tags with no matching bean or form, {missing.x} and ${name}, become empty, which leaves
		// the two trailing spaces; without a codec the & stays raw.
		BeanTemplate template = new BeanTemplate("{customer.name} of {customer.city}: {customer.greeting(Ann)} {missing.x} ${name}");
		template.format(new Customer(), "customer");
		assertEquals("Al & Bo of New York: Hi Ann  ", template.toString());

		template = new BeanTemplate("{name} in {city} {BeanTemplateTest$Customer.city}");
		template.setTextCodec(new HTMLCodec());
		// A null prefix fills bare tags such as {name}; the one-argument format fills tags
		// prefixed by the class name without its package, BeanTemplateTest$Customer, and the
		// second call fills what the first left. HTMLCodec turns & into &#038;.
		template.format(new Customer(), null);
		template.format(new Customer());
		assertEquals("Al &#038; Bo in New York New York", template.toString());
	}
}
