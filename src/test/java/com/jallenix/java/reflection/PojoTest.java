/*
 * Checks that Pojo.set finds a setter from a property name and converts the given value to that
 * setter's parameter type. Bean keeps package-private fields so the test can read what each setter
 * stored.
 */
package com.jallenix.java.reflection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class PojoTest {

	public enum State {
		NEW, IN_PROGRESS
	}

	public static class Bean {
		int count;
		long total;
		boolean active;
		double price;
		String name;
		BigInteger big;
		State state;
		String settings;
		String email;

		public void setCount(int count) { this.count = count; }
		public void setTotal(long total) { this.total = total; }
		public void setActive(boolean active) { this.active = active; }
		public void setPrice(double price) { this.price = price; }
		public void setName(String name) { this.name = name; }
		public void setBig(BigInteger big) { this.big = big; }
		public void setState(State state) { this.state = state; }
		public void setSettings(String settings) { this.settings = settings; }
		public void setEmail(String email) { this.email = email; }
	}

	@Test
	void setTransformsValuesToTheSetterType() throws Exception {
		Bean bean = new Bean();
		// Each value is converted to the setter type: "42" to int, 7 to long, "1" to true, 99 to
		// "99", and the enum name is matched after trimming and ignoring case.
		Pojo.set(bean, "count", "42");
		Pojo.set(bean, "total", 7);
		Pojo.set(bean, "active", "1");
		Pojo.set(bean, "price", "2.5");
		Pojo.set(bean, "name", 99);
		Pojo.set(bean, "big", "123456789012");
		Pojo.set(bean, "state", " In_Progress ");
		// A name already of the form setCount is used as the setter itself, and true converts to 1
		// for the int, overwriting the 42 set above.
		Pojo.set(bean, "setCount", true);
		assertEquals(1, bean.count);
		assertEquals(7L, bean.total);
		assertTrue(bean.active);
		assertEquals(2.5, bean.price);
		assertEquals("99", bean.name);
		assertEquals(new BigInteger("123456789012"), bean.big);
		assertEquals(State.IN_PROGRESS, bean.state);
		// A string naming no constant stores null instead of throwing.
		Pojo.set(bean, "state", "unknown");
		assertNull(bean.state);
		// The setter name is set followed by the property with its first letter upper-cased.
		assertEquals("setFirstName", Pojo.getSetterName("firstName"));
		// settings begins with set yet still reaches setSettings, and the hyphen in e-mail is
		// dropped to reach setEmail.
		Pojo.set(bean, "settings", "dark");
		Pojo.set(bean, "e-mail", "a@example.org");
		assertEquals("dark", bean.settings);
		assertEquals("a@example.org", bean.email);
	}
}
