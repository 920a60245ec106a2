/*
 * Static byte utilities: lexicographic comparison of arrays, random bytes, conversion between hex
 * text and bytes, the unsigned value of a byte, and in-place reversal.
 */
package com.jallenix.java.helper;

public class ByteHelper {

	public static int equals(byte[] a, byte[] b) {

		if (a == null && b == null) {
			return 0;
		}

		if (a == null && b != null) {
			return 1;
		}

		if (a != null && b == null) {
			return -1;
		}

		// Compares signed values, so 0x80 (-128) sorts before 0x01; null sorts after any array,
		// and a prefix sorts before the longer array.
		for (int i = 0; i < a.length; i++) {

			if (i >= b.length) {
				return 1;
			}

			if (a[i] < b[i]) {
				return -1;
			}

			if (a[i] > b[i]) {
				return 1;
			}
		}

		if (a.length < b.length) {
			return -1;
		}

		return 0;

	}

	public static byte getRandom() {
		// Math.random() is below 1, so the product truncates to 0..255 and the cast wraps 128..255
		// to negative bytes.
		return ((byte) ((int) (Math.random() * 256)));
	}

	/**
	 * Get a random set of {@code byte}s of the provided length.
	 * 
	 * @return {@code byte}s
	 */
	public static byte[] getRandom(int length) {

		if (length < 1) {
			return null;
		}

		byte[] random = new byte[length];

		for (int i = 0; i < random.length; i++) {
			random[i] = getRandom();
		}

		return random;
	}

	public static byte[] toBytes(String hex) {

		if ((hex == null) || (hex.equals(""))) {
			return null;
		}

		int len = hex.length();

		// An odd length gets a leading zero, so "abc" becomes "0abc" and yields two bytes.
		if (len % 2 != 0) {
			hex = "0" + hex;
			len++;
		}

		byte[] hexBytes = new byte[len / 2];

		for (int i = 0; i < (len / 2); i++) {
			String hexChars = hex.substring(i * 2, i * 2 + 2);
			hexBytes[i] = (byte) IntHelper.toInt(hexChars);
		}

		return hexBytes;

	}

	public static String toHex(byte i) {
		return ByteHelper.toHex(new byte[] { i });
	}

	/**
	 * Convert byte array to a hex String.
	 */
	public static String toHex(final byte[] data) throws NumberFormatException {
		if (data == null) {
			throw (new NullPointerException("Cannot convert null byte array to hex."));
		}
		StringBuffer hex = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			int v = data[i];
			// Negative bytes gain 256, so -1 becomes 255 and prints as ff; one-digit results are
			// padded, giving 0a for 10.
			if (v < 0) {
				v += 256;
			}
			String val = IntHelper.toHex(v);

			if (val == null) {
				hex.append("00");
			} else if (val.length() == 1) {
				hex.append("0" + val);
			} else {
				hex.append(val);
			}
		}
		return hex.toString();
	}

	public static int toAsciiValue(byte b) {

		int i = b;
		// Negative bytes map to 128..255, for example -128 to 128; other values pass through
		// unchanged.
		if (i < 0 && i >= -128) {
			return i + 256;
		}
		if (i >= -128 && i <= 255) {
			return i;
		}
		return -1;
	}

	/**
	 * Takes the provided {@code byte} array and returns that array reversed.
	 * 
	 * @param array The array to reverse.
	 * @return The reversed array.
	 *
	 * @see java.util.Collections#reverse(java.util.List)
	 */
	public static byte[] reverse(byte[] array) {

		if (array == null) {
			return null;
		}

		if (array.length < 2) {
			// Swaps from both ends toward the middle, changing the caller's array in place and
			// returning that same array.
			return array;
		}

		final int l = array.length / 2;
		int e = array.length;
		for (int i = 0; i < l; i++) {
			e--;
			final byte c = array[e];
			array[e] = array[i];
			array[i] = c;
		}

		return array;
	}

}
