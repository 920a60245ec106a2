package com.jallenix.java.helper;

/**
 * Supporting methods for long value types.
 */
public class LongHelper
{
	
	/**
	 * Convert a long to a hex string.
	 * 
	 * @param value
	 * The long value.
	 * 
	 * @return
	 * A hex string representing the long value.
	 */
	public static String toHex(long value)
	{
		// Long.toHexString treats the value as unsigned and omits leading zeros, so -1 gives
		// "ffffffffffffffff" and 255 gives "ff".
		return Long.toHexString(value);
	}
	
	/**
	 * Convert a hex string to a long.
	 * 
	 * @param value
	 * The hex string representing a long value.
	 * 
	 * @return
	 * A long value.
	 * 
	 * @exception NumberFormatException
	 */
	public static long toLong(String value)
	throws NumberFormatException
	{
		// The text is read as unsigned, like toHex writes it, so the output of toHex for a
		// negative value gives that value back.
		return Long.parseUnsignedLong(IntHelper.prepare(value), 16);
	}
	
	/**
	 * Convert a long to a bytes.
	 * 
	 * @param value
	 * The long value.
	 * 
	 * @return
	 * A byte array (8 bytes) representing the long value.
	 * 
	 * @exception IndexOutOfBoundsException
	 */
	public static byte[] toBytes(long value)
	{
		// Always exactly eight bytes, written big-endian by the overload below.
		byte[] longBytes = new byte[8];
		
		LongHelper.toBytes(longBytes, 0, value);
		
		return longBytes;
	}
	
	/**
	 * Convert a long to a byte array.
	 * 
	 * @param value
	 * The long value.
	 * 
	 * @param bytes
	 * The byte array to use.
	 * 
	 * @param offset
	 * The offset into the array.
	 * 
	 * @exception IndexOutOfBoundsException
	 */
	public static void toBytes(byte[] bytes, int offset, long value)
	{
		// The offset is checked first, so a negative offset gets its own message even when the
		// array is null.
		if(offset < 0)
		{
			throw new IndexOutOfBoundsException("The specified offset is invalid.");
		}
		else if(bytes == null || (offset + 8) > bytes.length)
		{
			// A null array is reported as IndexOutOfBoundsException here, not
			// NullPointerException. At least eight bytes must fit from the offset.
			throw new IndexOutOfBoundsException("The byte array length is invalid.");
		}
		
		int i;
		
		// Convert to bytes.
		for(i = offset + 7; i >= offset; i--)
		{
			// Fills from the last byte backwards, so the most significant byte lands at offset.
			// For example, 0x0102 puts 0x01 at offset+6 and 0x02 at offset+7. Only the low eight
			// bits are taken on each pass, so the sign-extending shift has no effect on the bytes
			// written.
			bytes[i] = (byte)(value & 0xFF);
			value = (value >> 8);
		}
	}
	
	/**
	 * Convert a byte array to a long.
	 * 
	 * @param bytes
	 * The byte array.
	 * 
	 * @return
	 * A long value.
	 * 
	 * @exception NullPointerException
	 * @exception ArrayIndexOutOfBoundsException
	 */
	public static long toLong(byte[] bytes)
	{
		// Check.
		if(bytes == null || bytes.length < 1)
		{
			// An empty array is rejected with the same exception as a null one.
			throw new NullPointerException("The byte array must be defined.");
		}
		
		// Build long.
		return LongHelper.toLong(bytes, 0);
	}
	
	/**
	 * Convert a byte array to a long.
	 * 
	 * @param bytes
	 * The byte array.
	 * 
	 * @param offset
	 * The offset into the array.
	 * 
	 * @return
	 * A long value.
	 * 
	 * @exception NullPointerException
	 * @exception ArrayIndexOutOfBoundsException
	 */
	public static long toLong(byte[] bytes, int offset)
	{
		// Check.
		if(bytes == null || bytes.length < 1)
		{
			throw new NullPointerException("The byte array must be defined.");
		}
		
		// Build long.
		long value = 0L;
		// At most eight bytes are read. When fewer remain after offset, only those are used and
		// they form a right-aligned big-endian value: {0x01, 0x02} gives 258. An offset at or past
		// the end reads nothing and returns 0.
		int tlen = 8;
		int i;
		
		if(offset + tlen > bytes.length)
		{
			tlen = bytes.length - offset;
		}
		
		// tlen now holds the exclusive end index rather than a count.
		tlen += offset;
		
		for(i = offset; i < tlen; i++)
		{
			if(bytes[i] < 0)
			{
				// Adding 256 turns a negative byte into its unsigned 0 to 255 value, so the OR
				// sets no high bits. For example, -1 becomes 255.
				value |= (bytes[i] + 256);
			}
			else
			{
				value |= bytes[i];
			}
			
			// No shift after the last byte, otherwise the result would be one byte too far left.
			if(i + 1 == tlen)
			{
				break;
			}
			
			value = (value << 8);
		}
		
		return value;
	}
	
	/**
	 * Get a random long value.
	 * 
	 * @return
	 * A random long value.
	 */
	public static long getRandom()
	{
		// Covers the whole signed range, with both ends inclusive.
		return LongHelper.getRandom(Long.MIN_VALUE, Long.MAX_VALUE);
	}
	
	/**
	 * Get a random long value.
	 * 
	 * @param min
	 * The minimum possible value (inclusive).
	 * 
	 * @param max
	 * The maximum possible value (inclusive).
	 * 
	 * @return
	 * A random long value.
	 */
	public static long getRandom(long min, long max)
	{
		// The range is computed as a double so wide ranges do not overflow.
		return (long)Math.floor(Math.abs(Math.random() * ((double) max - (double) min + 1.0)) + min);
	}
	
	/**
	 * Attempts to convert the string parameter into a long.
	 * If the string does not represent a valid long (or object) then a value of 0 is returned.
	 * 
	 * @param longObj
	 * The string object that represents a long.
	 * 
	 * @return 
	 * The long that is represented by the string or 0 if the string could not be converted into a long.
	 */
	public static long getLong(Object longObj)
	{
		// Zero is the fallback for null or unparseable input.
		return LongHelper.getLong(longObj, 0);
	}
	
	/**
	 * Attempts to convert the string parameter into a long.
	 * If the string does not represent a valid long (or object) then a default value is returned.
	 * 
	 * @param longObj
	 * The string object that represents a long.
	 * 
	 * @param defaultValue
	 * The default value.
	 * 
	 * @return 
	 * The long that is represented by the string or default value if the string could not be converted into a long.
	 */
	public static long getLong(Object longObj, long defaultValue)
	{
		// A Long is returned as is. Any other type, including Integer, is parsed from its
		// toString(), and only a NumberFormatException falls back to defaultValue.
		if(longObj == null)
		{
			return defaultValue;
		}
		else if(longObj instanceof Long)
        {
			return ((Long)longObj).longValue();
        }
		
		try
		{
			return Long.parseLong(IntHelper.prepare(longObj.toString()));
		}
		catch(NumberFormatException exception)
		{
			return defaultValue;
		}
	}
	
	/**
	 * Attempts to convert the string parameter into a long.
	 * If the string does not represent a valid long (or object) then the default value is returned.
     * If the long is less than the minimum then the default value is returned.
	 * 
	 * @param longObj
	 * The string object that represents a long.
	 * 
	 * @param min
     * The minimum value (inclusive).
     * 
	 * @param defaultValue
	 * The default value.
	 * 
	 * @return 
	 * The long that is represented by the string or default value if the string could not be converted into a long.
	 */
	public static long getLong(Object longObj, long min, long defaultValue)
	{
		if(longObj == null)
		{
			return defaultValue;
		}
		
		// A parse failure yields defaultValue, which is never checked against min. So the result
		// is either a value of at least min or defaultValue.
		long dvalue = LongHelper.getLong(longObj, defaultValue);
		
		if(dvalue < min)
        {
			return defaultValue;
        }
		
		return dvalue;
	}
	
	/**
	 * Checks if a string can be converted into a long.
	 * 
	 * @param longObj
	 * The string object that represents a long.
	 * 
	 * @return 
	 * True if the string object is a long value, otherwise false.
	 */
	public static boolean isLong(Object longObj)
	{
		// This follows the same steps as getLong, so for non-null input it is true exactly when
		// getLong would not fall back to its default.
		if(longObj == null)
		{
			return false;
		}
		else if(longObj instanceof Long)
        {
			return true;
        }
		
		try
		{
			Long.parseLong(IntHelper.prepare(longObj.toString()));
			
			return true;
		}
		catch(NumberFormatException exception)
		{
			return false;
		}
	}
	
	/**
	 * Compare two long objects.
     *  
	 * @param longA
     * The first long object.
     *  
	 * @param longB
     * The second long object.
     *  
	 * @return 
	 * -1 if the first object is smaller.
     * 0 if the objects are equal.
	 * 1 if the first object is larger or if the first string is invalid.
	 */
	public static int compareStatic(Object longA, Object longB)
	{
		// Class.
		if(!LongHelper.isLong(longA))
		{
			// Invalid values are treated as null, so compareNull orders them after valid ones. An
			// invalid first value against a valid second gives 1.
			longA = null;
		}
		
		if(!LongHelper.isLong(longB))
		{
			longB = null;
		}
		
    	// Objects.
    	int result;
    	
    	// Check for null or class differences.
		if((result = ObjectHelper.compareNull(longA, longB)) != 0)
		{
			return result;
		}
		else if(longA == null)
		{
			// Both values are invalid or null, so they count as equal.
			return 0;
		}
    	
		// Compare.
        return LongHelper.compareStatic(LongHelper.getLong(longA), LongHelper.getLong(longB));
	}
	
	/**
	 * Compare two long primitives.
     *  
	 * @param longA
     * The first long primitive.
     *  
	 * @param longB
     * The second long primitive.
     *  
	 * @return 
	 * -1 if the first value is smaller.
     * 0 if the values are equal.
	 * 1 if the first value is larger.
	 */
	public static int compareStatic(long longA, long longB)
	{
		if(longA < longB)
        {
        	return -1;
        }
        else if(longA > longB)
        {
        	return 1;
        }
		
        return 0;
	}
	
	/**
	 * Compare two long objects.
     *  
	 * @param longA
     * The first long object.
     *  
	 * @param longB
     * The second long object.
     *  
	 * @return 
	 * -1 if the first object is smaller.
     * 0 if the objects are equal.
	 * 1 if the first object is larger or if the first string is invalid.
	 */
	public int compare(Object longA, Object longB)
	{
		// The instance form delegates to the static comparison.
		return LongHelper.compareStatic(longA, longB);
	}
	
	/**
	 * Check if an object is a long helper.
     *  
	 * @param objA
     * The object to check.
     *  
	 * @return
     * True if the object is a LongHelper, otherwise false.
	 */
	@Override
	public boolean equals(Object objA)
	{
		// Any two LongHelper instances compare equal, because the helper holds no state.
		if(objA instanceof LongHelper)
		{
			return true;
		}
		
		return false;
	}
}
