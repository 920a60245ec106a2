package com.jallenix.java.helper;

import java.util.Comparator;

/**
 * Helps with integers
 */
public class IntHelper implements Comparator<Integer> {
  /**
   * Trims whitespace and strips one leading '+'. Blank input or a lone "+" returns null; "+-5"
   * becomes "-5".
   */
  static public String prepare(String number) {
    if (number == null) return null;
    number = number.trim();
    if (number.length() < 1) return null;
    if (number.charAt(0) == '+') {
      if (number.length() < 2) return null;
      number = number.substring(1);
    }
    return number;
  }

  static public String toHex(final int value) {
    return Integer.toHexString(value);
  }

  static public int toInt(final String hex)
    throws NumberFormatException {
    // toInt("+ff") returns 255. The text is read as unsigned, like toHex writes it, so
    // toInt("ffffffff") returns -1. A null from prepare throws NumberFormatException.
    return Integer.parseUnsignedInt(prepare(hex), 16);
  }

  /**
   * 4 byte signed integer with the most significant byte first (big endian) in the array.
   */
  static public byte [] toBytes(int value) {
    byte [] intBytes = new byte[4];
    toBytes(intBytes, 0, value);
    return intBytes;
  }

  /**
   * 4 byte signed integer with the most significant byte first (big endian) in the array.
   */
  static public void toBytes(byte [] bytes, int offset, int value)
  {
    if (offset < 0)
      throw new IndexOutOfBoundsException("The specified offset is invalid.");
    if (bytes == null || offset + 4 > bytes.length)
      throw new IndexOutOfBoundsException("The byte array length is invalid.");
    // Bytes are written from the low end backwards, so 0x0A000001 becomes {10, 0, 0, 1}.
    for (int i = offset + 3; i >= offset; i--) {
      bytes[i] = (byte)(value);
      value >>= 8;
    }
  }

  /**
   * Converts the 4 byte array to a signed int. Big endian. Signed.
   */
  static public int toInt(final byte [] bytes)
  {
    if (bytes == null || bytes.length < 1)
      throw new NullPointerException("The byte array must be defined.");
    return toInt(bytes, 0);
  }

  /**
   * Converts the 4 byte array to a signed int. Big endian. Signed.
   */
  static public int toInt(final byte [] bytes, int offset)
  {
    int value = 0;
    if (bytes == null || bytes.length < 1)
      throw new NullPointerException("The byte array must be defined.");
    final int l;
    int t;
    // With fewer than four bytes left, only those are read, without padding: {1, 2} gives 258. If
    // the offset is at or past the end, the result is 0.
    l = (offset + 4 > bytes.length) ? bytes.length : offset + 4;
    for (int i = offset; i < l; i++) {
      t = bytes[i];
      if (t < 0) t += 256;
      value |= t;
      // This stops before shifting past the last byte.
      if (i + 1 == l) break;
      value <<= 8;
    }
    return value;
  }

  /**
   * Returns a positive number between 0 and 2147483646.
   */
  static public int getRandom() {
    return getRandom(0, 2147483646);
  }

  /**
   * Returns a random int.
   *
   * @param min The lowest number.
   * @param max The highest number.
   * @return A number between min and max.
   */
  static public int getRandom(int min, int max) {
    // The + 1.0 makes max inclusive; the range is computed as a double so wide ranges do not
    // overflow. The result is rounded down, so negative values come as often as the others.
    return (int) Math.floor(Math.abs(Math.random() * ((double) max - (double) min + 1.0)) + min);
  }

  static public int getInt(final Object intObj) {
    return getInt(intObj, 0);
  }

  static public int getInt(final Object intObj, final int defaultValue) {
    if (intObj == null) return defaultValue;
    // Other types are parsed from toString(), so a Long 5 gives 5, while "3.0" gives the default.
    if (intObj instanceof Integer) return (Integer)intObj;
    try {
      return Integer.parseInt(prepare(intObj.toString()));
    } catch (final NumberFormatException nfx) {
      return defaultValue;
    }
  }

  static public int getInt(final Object intObj, final int min, final int defaultValue) {
    if (intObj == null) return defaultValue;
    final int i = getInt(intObj, defaultValue);
    // A value below min also yields the default.
    if (i < min) return defaultValue;
    return i;
  }

  static public boolean isInt(final Object intObj) {
    if (intObj == null) return false;
    if (intObj instanceof Integer) return true;
    try {
      Integer.parseInt(prepare(intObj.toString()));
      return true;
    } catch (final NumberFormatException nfx) {
      return false;
    }
  }

  /**
   * Compares the given values by comparing the-direct-int-values, not hash codes.
   */
  static public int compareStatic(Object intA, Object intB) {
    // Values that do not parse as int are compared as null.
    if (!isInt(intA)) intA = null;
    if (!isInt(intB)) intB = null;
    int res;
    if ((res = ObjectHelper.compareNull(intA, intB)) != 0) return res;
    if (intA == null) return 0;
    return IntHelper.compareStatic(IntHelper.getInt(intA), IntHelper.getInt(intB));
  }

  static public int compareStatic(int a, int b) {
    if (a < b) return -1;
    if (a > b) return 1;
    return 0;
  }

  public int compare(final Integer intA, final Integer intB) {
    return IntHelper.compareStatic(intA, intB);
  }

  public boolean equals(final Object intHelper) {
    // Every IntHelper equals every other, since the comparator holds no state.
    if (intHelper instanceof IntHelper) return true;
    return false;
  }

}
