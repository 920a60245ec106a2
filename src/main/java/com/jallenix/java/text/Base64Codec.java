package com.jallenix.java.text;

/* This class implements Base64 encoding and decoding algorithms.
 */
public class Base64Codec implements TextCodec {
	/** Map of each value to its corresponding character. */
	private final static char  [] valueToChar = new char  [64];
	/** Map of each character to its corresponding value. */
	private final static int[] charToValue = new int[256];

	private final static char PAD_CHAR = '=';
	private final static int INVALID = -1;
	private final static int PAD_INT = -2;

	// Populate the forward and reverse mappings...
	static
	{
		// valueToChar holds A-Z, a-z, 0-9, '+' and '/' at 0..63. charToValue is the reverse
		// lookup.
		int c;
		for (c = 0; c <= 'Z'-'A'; c++) { valueToChar[c] = (char)('A' + c); }
		for (c = 0; c <= 'z'-'a'; c++) { valueToChar[c + 26] = (char)('a' + c); }
		for (c = 0; c <= '9'-'0'; c++) { valueToChar[c + 52] = (char)('0' + c); }
		valueToChar[62] = '+';
		valueToChar[63] = '/';

		// Every byte starts as INVALID, so decoding rejects anything outside the alphabet and '='.
		for (c = 0; c < 256; c++) { charToValue[c] = INVALID; }
		for (c = 0; c < 64; c++) { charToValue[valueToChar[c]] = c; }

		charToValue[PAD_CHAR] = PAD_INT;
	}

	/**
	 * Encodes the contents of the given String into Base64 ASCII data.
	 * 
	 * @param data Data to encode
	 * @return Encoded data
	 */
	public static String encodeStatic(String data) {

		if (null == data) {
			return null;
		}

		// Uses the platform default charset, as decodeStatic(String) does, so both sides must run
		// with the same default.
		return encodeStatic(data.getBytes());
	}

	/**
	 * Encodes the contents of the given byte array into Base64 ASCII data.
	 * 
	 * @param data Data to encode
	 * @return Encoded data
	 */
	public static String encodeStatic(byte[] data) {

		// Empty input yields null, not an empty string.
		if (null == data || data.length < 1) {
			return null;
		}

		int code;
		int groupCount = data.length / 3;

		// Rounds up to whole 3-byte groups. For example, 4 bytes give 2 groups and 8 output chars.
		if (groupCount * 3 != data.length) {
			groupCount++;
		}

		char[] encoded = new char[groupCount * 4];
		int[] newChar = new int[4];

		for (int i = 0; i < groupCount; i++) {

			// Starts at 1 because n input bytes need n+1 chars. The rest of the group becomes '='.
			// For example, 1 byte gives 2 chars plus "==".
			int charCount = 1;
			int combined = 0;

			int current = i * 3;

			for (int j = 0; j < 3; j++) {

				int c = current + j;

				if (data.length > c) {
					// Masking to 0..255 stops negative bytes from sign-extending into the higher
					// bits.
					combined |= data[c] & 255;
					charCount++;
				}
				else {
					combined |= 0;
				}

				// Shifts only between bytes, so three bytes fill exactly the low 24 bits.
				if (j < 2) {
					combined = combined << 8;
				}
			}

			// Takes 6-bit values from the low end and stores them right to left.
			for (int j = 0; j < 4; j++) {

				code = combined & 63; // lowest six bits
				newChar[3 - j] = code;
				combined = combined >>> 6; // shift right 6 bits
			}

			current = i * 4;
			for (int j = 0; j < 4; j++) {
				int c = current + j;
				if (j < charCount) {
					encoded[c] = valueToChar[newChar[j]];
				}
				else {
					encoded[c] = PAD_CHAR;
				}
			}
		}

		return new String(encoded);
	}

	/**
	 * Decodes the contents of the given String from Base64 to its
	 * original binary content.
	 * 
	 * @param data Base64 data to decode
	 * @return Decoded data
	 * @throws TextCodecException
	 */
	public static String decodeStatic(String data) throws TextCodecException {

		if (null == data) {
			return null;
		}

		byte[] data64 = decodeStatic(data.getBytes());

		if (null == data64) {
			return null;
		}

		return new String(data64);
	}

	/**
	 * Decodes the contents of the given byte array from Base64 to its
	 * original binary content.
	 * 
	 * @param data Base64 data to decode
	 * @return Decoded data
	 * @throws TextCodecException
	 */
	public static byte[] decodeStatic(byte[] data) throws TextCodecException {

		if (null == data || data.length < 1) {
			return null;
		}

		int c;
		int groupCount = data.length / 4;
		int v;

		// The length must be a multiple of 4, so input without padding is rejected.
		if (groupCount * 4 != data.length) {
			throw new TextCodecException("The base64 encoded data must be an even multiple of 4 bytes.");
		}

		int dataLen = groupCount * 3;

		// Each trailing '=' removes one output byte. A final group ending in "==" yields one byte.
		if (data[data.length - 1] == PAD_CHAR) {
			dataLen--;
		}
		if (data[data.length - 2] == PAD_CHAR) {
			dataLen--;
		}

		byte[] decoded = new byte[dataLen];

		int combined;
		int current;

		for (int i = 0; i < groupCount; i++) {

			current = i * 4;

			combined = 0;

			for (int j = 0; j < 4; j++) {

				int c2 = current + j;
				// Mask to an unsigned value so non-ASCII bytes map to INVALID
				c = data[c2] & 0xff;
				v = charToValue[c];

				if (v == INVALID) {
					throw new TextCodecException("The base64 data contains invalid characters.");
				}

				if (j > 0) {
					combined = combined << 6;
				}

				// Padding adds zero bits but still takes its 6-bit slot through the shift above.
				if (v != PAD_INT) {
					combined = combined | v;
				}
			}

			int last = (i + 1) * 3;

			current = last;

			// Writes the group's three bytes from last to first, 8 bits at a time. Positions past
			// decoded.length come from padding and are dropped.
			for (int j = 0; j < 3; j++) {
				current--;

				if (current >= decoded.length) {
					combined = combined >>> 8;
				}
				else {
					decoded[current] = (byte)combined;
					combined = combined >>> 8;
				}
			}
		}

		return decoded;
	}

	/**
	 * Encodes the contents of the given String as Base64 data.
	 * 
	 * @param data Data to encode
	 * @return Base64 encoded data
	 */
	@Override
	public String encode(String data) {
		return encodeStatic(data);
	}

	/**
	 * Encodes the contents of the given byte array as Base64 data.
	 * 
	 * @param data Data to encode
	 * @return Base64 encoded data
	 */
	public String encode(byte[] data) {
		return encodeStatic(data);
	}

	/**
	 * Decodes the contents of the given String from Base64 to its
	 * original binary content.
	 * 
	 * @param data Base64 data to decode
	 * @return Decoded data
	 * @throws TextCodecException
	 */
	@Override
	public String decode(String data) throws TextCodecException {
		return decodeStatic(data);
	}

	/**
	 * Decodes the contents of the given byte array from Base64 to its
	 * original binary content.
	 * 
	 * @param data Base64 data to decode
	 * @return Decoded data
	 * @throws TextCodecException
	 */
	public byte[] decode(byte[] data) throws TextCodecException {
		return decodeStatic(data);
	}
}
