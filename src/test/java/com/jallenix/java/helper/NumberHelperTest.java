/*
 * Exercises the static number, boolean, byte and character helpers with JUnit assertions: parsing
 * text with fallback defaults, converting between numbers, big-endian byte arrays and lowercase
 * hex, and drawing random values within a range. The tests share no state, and the random checks
 * repeat many draws and assert on bounds or counts rather than on exact values.
 */
package com.jallenix.java.helper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class NumberHelperTest {

	@Test
	void readsValuesWithDefaults() {
		assertTrue(BooleanHelper.getBoolean("TRUE"));
		assertFalse(BooleanHelper.getBoolean("no", false));
		assertTrue(BooleanHelper.isBoolean("false"));
		assertFalse(BooleanHelper.isBoolean("maybe"));
		assertEquals(-1, BooleanHelper.compareStatic(true, false));

		// Surrounding spaces and a leading plus sign are accepted, but 99999 lies outside the
		// short range of -32768 to 32767, so the default 3 is returned.
		assertEquals(12, ShortHelper.getShort(" +12 ", (short) 3));
		assertEquals(3, ShortHelper.getShort("99999", (short) 3));
		assertTrue(ShortHelper.isShort("-5"));
		assertEquals(42, IntHelper.getInt("42", 0));
		assertEquals(7, IntHelper.getInt("x", 7));
		// With the extra argument 5, the parsed 3 is not returned; the call gives the last
		// argument, 7.
		assertEquals(7, IntHelper.getInt("3", 5, 7));
		assertFalse(IntHelper.isInt("3.0"));
		assertEquals(-1, IntHelper.compareStatic("1", "2"));
		assertEquals(-1, IntHelper.compareStatic("1", "junk"));
		assertEquals(5000000000L, LongHelper.getLong("5000000000", 0));
		assertEquals(-1, LongHelper.compareStatic(1L, 2L));
		assertEquals(2.5f, FloatHelper.getFloat("2.5", 0));
		assertEquals(1.5, DoubleHelper.getDouble(" 1.5 ", 0));
		assertEquals(9.0, DoubleHelper.getDouble("junk", 9.0));
		assertTrue(DoubleHelper.isDouble("1e3"));
		assertEquals(-1.0, DoubleHelper.compareStatic("1", "2"));
	}

	@Test
	void blankTextGivesDefaultForDoubleAndFloat() {
		assertEquals(7.0, DoubleHelper.getDouble("", 7));
		assertFalse(DoubleHelper.isDouble(""));
		assertEquals(7.0f, FloatHelper.getFloat(" ", 7));
		assertFalse(FloatHelper.isFloat("+"));
	}

	@Test
	void numbersToBytesAndHex() {
		// Bytes come out high byte first: 0x0A000001 splits into 10, 0, 0, 1, and toInt reads the
		// same order back.
		assertArrayEquals(new byte[] { 10, 0, 0, 1 }, IntHelper.toBytes(0x0A000001));
		assertEquals(0x0A000001, IntHelper.toInt(new byte[] { 10, 0, 0, 1 }));
		assertEquals(255, IntHelper.toInt("ff"));
		assertEquals("ff", IntHelper.toHex(255));
		// The hex of a negative value must parse back to the same value, here for int and on the
		// next line for the long minimum, so the sign bit survives the round trip.
		assertEquals(-1, IntHelper.toInt(IntHelper.toHex(-1)));
		assertEquals(Long.MIN_VALUE, LongHelper.toLong(LongHelper.toHex(Long.MIN_VALUE)));
		assertArrayEquals(new byte[] { 1, 2 }, ShortHelper.toBytes((short) 0x0102));
		assertEquals(-2, ShortHelper.toShort(new byte[] { (byte) 0xff, (byte) 0xfe }));
		// Short hex uses only the 16 bits of the value: -1 gives four f digits rather than a
		// sign-extended int, and 255 keeps no leading zeros.
		assertEquals("ffff", ShortHelper.toHex((short) -1));
		assertEquals("8000", ShortHelper.toHex((short) -32768));
		assertEquals("ff", ShortHelper.toHex((short) 255));
		byte[] longBytes = LongHelper.toBytes(-2L);
		assertEquals(8, longBytes.length);
		assertEquals(-2L, LongHelper.toLong(longBytes));
		assertEquals("0a0bff", ByteHelper.toHex(new byte[] { 10, 11, (byte) 255 }));
		assertArrayEquals(new byte[] { 10, 11, (byte) 255 }, ByteHelper.toBytes("0a0bff"));
	}

	@Test
	void randomValuesStayInRange() {
		boolean positive = false;
		for (int i = 0; i < 200; i++) {
			int n = IntHelper.getRandom(3, 5);
			assertTrue(n >= 3 && n <= 5);
			// This range is 4,000,000,001 values wide, more than an int can hold as a difference;
			// the positive flag shows that the upper half is reached.
			int wide = IntHelper.getRandom(-2_000_000_000, 2_000_000_000);
			assertTrue(wide >= -2_000_000_000 && wide <= 2_000_000_000);
			positive |= wide > 0;
			short s = ShortHelper.getRandom((short) 10, (short) 12);
			assertTrue(s >= 10 && s <= 12);
			long l = LongHelper.getRandom(-3, 3);
			assertTrue(l >= -3 && l <= 3);
			double d = DoubleHelper.getRandom(1, 2);
			// The double and float checks allow values up to 3, so only the lower bound is pinned
			// tightly.
			assertTrue(d >= 1 && d < 3);
			float f = FloatHelper.getRandom(1, 2);
			assertTrue(f >= 1 && f < 3);
			char c = CharHelper.getRandomLetter();
			assertTrue(Character.isLetter(c) && c < 128);
			String text = StringHelper.getRandom(2, 4);
			assertTrue(text.length() >= 2 && text.length() <= 4);
		}
		assertTrue(positive, "a wide range gives only its low end");
		assertEquals(5, ByteHelper.getRandom(5).length);
		assertEquals(5, CharHelper.getRandom(5).length);
		Set<Boolean> seen = new HashSet<>();
		for (int i = 0; i < 200; i++) {
			seen.add(BooleanHelper.getRandom());
		}
		assertEquals(2, seen.size());
	}

	@Test
	void negativeMinimumComesAsOftenAsTheRest() {
		int[] ints = new int[2];
		int[] shorts = new int[2];
		int[] longs = new int[2];
		for (int i = 0; i < 20000; i++) {
			// Adding 1 maps -1 to slot 0 and 0 to slot 1; over 20000 draws each slot must pass
			// 9000, close to an even split, so the minimum is not drawn less often than the other
			// value.
			ints[IntHelper.getRandom(-1, 0) + 1]++;
			shorts[ShortHelper.getRandom((short) -1, (short) 0) + 1]++;
			longs[(int) LongHelper.getRandom(-1, 0) + 1]++;
		}
		for (int[] counts : new int[][] { ints, shorts, longs }) {
			assertTrue(counts[0] > 9000 && counts[1] > 9000, counts[0] + "/" + counts[1]);
		}
	}
}
