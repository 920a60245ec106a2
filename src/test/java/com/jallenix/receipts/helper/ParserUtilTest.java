/*
 * Checks the static helpers of ParserUtil with fixed inputs: money arithmetic rounded to cents,
 * currency text read into numbers, and date strings in several layouts matched against
 * getSystemDate.
 */
package com.jallenix.receipts.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class ParserUtilTest {

	@Test
	void moneyArithmeticIsRoundedToCents() {
		// Plain doubles give 0.30000000000000004 here, but the sum is rounded to cents. Null
		// operands are skipped, and a sum of only nulls stays null rather than 0.
		assertEquals(0.3, ParserUtil.add(0.1, 0.2));
		assertNull(ParserUtil.add((Double) null, (Double) null));
		assertEquals(5.0, ParserUtil.add(2.0, null, 3.0));
		assertEquals(1.5, ParserUtil.subtract(5.0, 2.5, 1.0));
		// 2.252 would round to 2.25, so 2.26 shows the operand is rounded to 1.13 first; divisors
		// are not rounded that way, as 1 / 0.004 gives 250 instead of failing.
		assertEquals(2.26, ParserUtil.multiply(1.126, 2));
		assertEquals(3.33, ParserUtil.divide(10.0, 3));
		assertEquals(250.0, ParserUtil.divide(1.0, 0.004));
		assertEquals(3.0, ParserUtil.divide(1.0, 0.333));
		assertThrows(AssertionError.class, () -> ParserUtil.divide(10.0, 0));
		assertTrue(ParserUtil.equals(1.004, 1.0, 2, BigDecimal.ROUND_HALF_UP));
	}

	@Test
	void readsCurrencyText() {
		assertEquals(1234.5, ParserUtil.dollarsToDouble("$1,234.50"));
		assertEquals(0.0, ParserUtil.dollarsToDouble("FREE"));
		// Parentheses and a leading minus are dropped, so negative amounts read back positive.
		assertEquals(5.0, ParserUtil.dollarsToDouble("(5.00)"));
		assertEquals(7.25, ParserUtil.dollarsToDouble("- $7.25 USD"));
		assertEquals(0, new BigDecimal("19.99").compareTo(ParserUtil.parseCurrency("$19.99", Locale.US).setScale(2, BigDecimal.ROUND_HALF_UP)));
		assertThrows(NumberFormatException.class, () -> ParserUtil.dollarsToDouble("n/a"));
		assertEquals(42, ParserUtil.getInteger("42"));
	}

	@Test
	void readsListedDateFormats() {
		// Months are passed to getSystemDate as 1 to 12; a layout the parser does not know gives
		// null.
		assertEquals(ParserUtil.getSystemDate(2020, 1, 31), ParserUtil.getDate("01/31/20"));
		assertEquals(ParserUtil.getSystemDate(2020, 1, 31), ParserUtil.getDate("Jan 31, 2020"));
		assertEquals(ParserUtil.getSystemDate(2020, 1, 31, 14, 5), ParserUtil.getDate("Friday, January 31, 2020 at 02:05 PM"));
		assertEquals(ParserUtil.getSystemDate(2020, 1, 31), ParserUtil.getDate("31Jan2020"));
		assertEquals(ParserUtil.getSystemDate(2020, 12, 25), ParserUtil.getDate("2020-12-25"));
		assertNull(ParserUtil.getDate("someday"));
	}
}
