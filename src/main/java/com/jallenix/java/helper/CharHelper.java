package com.jallenix.java.helper;

public class CharHelper {

	public enum EOL {
		EOL_TO_LF, EOL_TO_CR, EOL_TO_CRLF
	}

	public static final char CR = '\r';
	public static final char LF = '\n';

	/**
	 * Convert all EOL characters - LF, CR, CRLF - to the LF EOL.
	 * 
	 * @param charList The {@code char}s
	 *
	 * @return {@code char}s
	 */
	public static char[] toLF(char[] charList) {
		return CharHelper.updateEOL(charList, EOL.EOL_TO_LF);
	}

	/**
	 * Convert all EOL characters - LF, CR, CRLF - to the CR EOL.
	 * 
	 * @param charList The {@code char}s
	 *
	 * @return {@code char}s
	 */
	public static char[] toCR(char[] charList) {
		return CharHelper.updateEOL(charList, EOL.EOL_TO_CR);
	}

	/**
	 * Convert all EOL characters - LF, CR, CRLF - to the CRLF EOL.
	 * 
	 * @param charList The {@code char}s
	 *
	 * @return {@code char}s
	 */
	public static char[] toCRLF(char[] charList) {
		return CharHelper.updateEOL(charList, EOL.EOL_TO_CRLF);
	}

	/**
	 * Works in two passes: the first counts line endings to size the output exactly, the second
	 * copies. CR followed by LF counts once as CRLF, while a lone CR and a lone LF are counted
	 * separately.
	 */
	protected static char[] updateEOL(char[] charList, EOL eol) {

		if (charList == null) {
			return null;
		}

		int crlfCount = 0;
		int lfCount = 0;
		int crCount = 0;

		boolean wasCR = false;

		for (int i = -1; ++i < charList.length;) {

			if (wasCR) {
				wasCR = false;
				if (charList[i] == LF) {
					crlfCount++;
					// The LF of a CRLF is not a lone LF.
					continue;
				} else {
					crCount++;
				}
			}

			if (charList[i] == CR) {
				wasCR = true;
			} else if (charList[i] == LF) {
				lfCount++;
			}

		}

		// A CR in the last position has no following character in the loop, so it is counted here.
		if (wasCR) {
			crCount++; // add final CR
		}

		int newLength = 0;
		switch (eol) {
		case EOL_TO_LF:
		case EOL_TO_CR:
			// Each CRLF shrinks by one character. For example, "a\r\nb\n" (5 chars) becomes 4
			// chars.
			newLength = charList.length - crlfCount;
			break;
		case EOL_TO_CRLF:
			// Each lone LF or CR grows by one character. For example, "a\nb\r" (4 chars) becomes 6
			// chars.
			newLength = charList.length + lfCount + crCount;
			break;
		default:
			return null;
		}
		char[] newList = new char[newLength];

		int j = 0;
		wasCR = false;
		for (int i = -1; ++i < charList.length;) {

			// A CR is written only once the next character is known, so CRLF produces one line
			// ending, not two.
			if (wasCR) {
				wasCR = false;

				if (charList[i] == LF) {
					// was actually CRLF
					j = _addEOL(newList, j, eol);
					// Skips the LF branch below so the LF of a CRLF is not converted a second
					// time.
					continue;
				} else {
					// CR was CR
					j = _addEOL(newList, j, eol);
				}
			}

			if (charList[i] == CR) {
				wasCR = true;
			} else if (charList[i] == LF) {
				j = _addEOL(newList, j, eol);
			} else {
				newList[j++] = charList[i];
			}

		}

		if (wasCR) {
			// Flushes a CR that ended the input.
			j = _addEOL(newList, j, eol);
		}

		return newList;
	}

	private static int _addEOL(char[] newList, int j, EOL eol) {
		switch (eol) {
		case EOL_TO_LF:
			newList[j++] = LF;
			break;
		case EOL_TO_CR:
			newList[j++] = CR;
			break;
		case EOL_TO_CRLF:
			newList[j++] = CR;
			newList[j++] = LF;
			break;
		default:
			break;
		}
		return j;
	}

	/**
	 * Get the first line of a provided {@code char} array.
	 * 
	 * @param charList The {@code char}s
	 *
	 * @return {@code char}s with the first line of {@code charList}.
	 * 
	 * @see StringHelper#getFirstLine
	 */
	public static char[] getFirstLine(char[] charList) {

		// Null or empty input gives null.
		if ((charList == null) || (charList.length < 1)) {
			return null;
		}

		int i = 0;
		for (; i < charList.length; i++) {
			if ((charList[i] == CR) || (charList[i] == LF)) {
				break;
			}
		}

		// end of array
		if (i == charList.length) {
			// With no line break, the same array is returned, not a copy.
			return charList;
		}

		char[] newList = new char[i];
		System.arraycopy(charList, 0, newList, 0, i);
		return newList;
	}

	public static char[] trim(char[] charList) {
		return CharHelper.trim(charList, true, true);
	}

	public static char[] leftTrim(char[] charList) {
		return CharHelper.trim(charList, true, false);
	}

	public static char[] rightTrim(char[] charList) {
		return CharHelper.trim(charList, false, true);
	}

	public static char[] trim(char[] charList, boolean trimStart, boolean trimEnd) {

		// Null, empty and all-whitespace input all give null.
		if ((charList == null) || (charList.length < 1)) {
			return null;
		}

		int s = 0;
		int e = charList.length - 1;

		if (trimStart) {
			// Starts past the end so that an all-whitespace array ends with s greater than e.
			s = charList.length;
			for (int i = 0; i < charList.length; i++) {
				if (!Character.isWhitespace(charList[i])) {
					s = i;
					break;
				}
			}
		}

		if (trimEnd) {
			e = -1;
			for (int i = charList.length - 1; i >= 0; i--) {
				if (!Character.isWhitespace(charList[i])) {
					e = i;
					break;
				}
			}
		}

		// nothing to trim
		if ((s == 0) && (e + 1) == charList.length) {
			// The same array instance is returned when nothing is trimmed.
			return charList;
		}

		// no char since all trimmed
		if (s > e) {
			return null;
		}

		char[] newList = new char[(e - s) + 1];
		System.arraycopy(charList, s, newList, 0, newList.length);
		return newList;
	}

	// /////////////////////
	// Compare
	// /////////////////////

	public static int equals(char[] a, char[] b) {

		// Returns an ordering with the same rules as ByteHelper.equals, except chars compare
		// unsigned.
		if (a == null && b == null) {
			return 0;
		}

		if (a == null && b != null) {
			return 1;
		}

		if (a != null && b == null) {
			return -1;
		}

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

	/**
	 * Get a random {@code char} between {@code [A-z]}.
	 * 
	 * @return A {@code char} value of the Ascii table that can be {@code [A-z]}
	 *         inclusively.
	 * 
	 * @see IntHelper#getRandom
	 */
	public static char getRandomLetter() {
		// Values from 91 up shift by 6 to skip the six symbols between 'Z' and 'a', so 91 becomes
		// 'a' and 116 becomes 'z'.
		int i = IntHelper.getRandom(65, 116);
		if (i >= 91) {
			i = i + 6;
		}

		return ((char) i);
	}

	public static char getRandom() {
		// Any char value may come back, including control characters and lone surrogate halves.
		return ((char) IntHelper.getRandom(0, 65535));
	}

	/**
	 * Get a random set of {@code char} array of the length provided.
	 * 
	 * @return {@code char}s
	 * 
	 * @see IntHelper#getRandom
	 */
	public static char[] getRandom(int length) {

		// A length of zero or less gives null, not an empty array.
		if (length < 1) {
			return null;
		}

		char[] random = new char[length];

		for (int i = 0; i < random.length; i++) {
			random[i] = getRandom();
		}

		return random;
	}

	/**
	 * Takes the provided {@code char} array and returns that array reversed.
	 * 
	 * @param array The array to reverse.
	 * @return The reversed array.
	 *
	 * @see java.util.Collections#reverse(java.util.List)
	 */
	public static char[] reverse(char[] array) {

		if (array == null) {
			return null;
		}

		if (array.length < 2) {
			return array;
		}

		// Reverses in place. The argument is modified and returned.
		final int l = array.length / 2;
		int e = array.length;
		for (int i = 0; i < l; i++) {
			e--;
			final char c = array[e];
			array[e] = array[i];
			array[i] = c;
		}

		return array;
	}

}
