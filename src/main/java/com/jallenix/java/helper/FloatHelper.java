package com.jallenix.java.helper;

/**
 * Helper for objects Float.
 */
public class FloatHelper {
	
	/**
	 * Get a random float from 0 to the float maximum limit.
	 * @return The float random.
	 */
	public static float getRandom() {
		// In float arithmetic Float.MAX_VALUE + 1 stays Float.MAX_VALUE, so the upper bound does
		// not overflow.
		return getRandom(0, Float.MAX_VALUE);
	}
	
	/**
	 * Get a random float between min and max + 1.
	 * @param min The minimum value to get as random.
	 * @param max The maximum value to get as random.
	 * @return The random generated.
	 */
	public static float getRandom(float min, float max) {
		// max + 1 is computed in float, so a large max loses the + 1. The range is [min, max + 1),
		// for example [0, 10) for min 0 and max 9.
		return (float) (Math.abs(Math.random()*( (max + 1) - min)) + min);
	}
	
	/**
	 * Get the float value of the given Object, if the object is not readable than 0 is returned.
	 * @param floatObj The float value to evaluate
	 * @return The value of the Object if it is readable, else 0
	 */
	public static float getFloat(Object floatObj) {
		return getFloat(floatObj, 0);
	}
	
	/**
	 * Get the float value of the given Object, if it is not readable than defaultValue is returned.
	 * @param floatObj The float value to evaluate
	 * @param defaultValue The value to return if the float is not readable.
	 * @return The value of the Object if it is readable, else defaultValue
	 */
	public static float getFloat(Object floatObj, float defaultValue) {
		if(floatObj == null) {
			return defaultValue;
		}
		if(floatObj instanceof Float) {
			// Float instances are returned as they are, NaN included.
			return((Float)floatObj).floatValue();
		}
		try {
			// Other types, Double included, are read from their toString() text after
			// IntHelper.prepare. A Double beyond the float range becomes infinity, and text that
			// cannot be parsed gives the default.
			return Float.parseFloat(IntHelper.prepare(floatObj.toString()) );
		} catch (NumberFormatException | NullPointerException e) {}
		
		return defaultValue;
	}
	
	/**
	 * Get the float value of the given Object, if the object is not readable than defaultValue is returned.
	 * The float returned can't be smaller than the minValue.
	 * @param floatObj The float value to evaluate
	 * @param minValue The minimum value that the string can return.
	 * @param defaultValue The default value to return if it is smaller than minValue or the Object is not readable.
	 * @return The value of the Object if it is readable and not smaller than minValue, else defaultValue.
	 */
	public static float getFloat(Object floatObj, float minValue, float defaultValue) {
		if(floatObj == null) {
			return defaultValue;
		}
		float value = getFloat(floatObj, defaultValue);
		// NaN passes this check because every comparison with NaN is false. An unreadable value
		// returns the default whatever minValue is.
		if(value < minValue) {
			return defaultValue;
		}
		return value;
	}
	
	/**
	 * Test if the object is a float.
	 * @param floatObj The Object to test if it is a Float
	 * @return True if the Object is not null and readable as a float, else false.
	 */
	public static boolean isFloat(Object floatObj) {
		if(floatObj == null) {
			return false;
		}
		if(floatObj instanceof Float) {
			return true;
		}
		try {
			Float.parseFloat(IntHelper.prepare(floatObj.toString()));
			return true;
		} catch (NumberFormatException | NullPointerException e) {}
		
		return false;
	}
	
	/**
	 * Compare two Objects as floats.
	 * @param floatA The first Object to evaluate
	 * @param floatB The second Object to evaluate
	 * @return The comparaison between floatA and floatB.
	 */
	public static float compareStatic(Object floatA, Object floatB) {
		// Unreadable values are nulled so that ObjectHelper.compareNull orders them as it orders
		// null.
		if(!isFloat(floatA)) {
			floatA = null;
		}
		if(!isFloat(floatB)) {
			floatB = null;
		}
		
		int res;
		if( (res = ObjectHelper.compareNull(floatA, floatB)) != 0) {
			return res;
		}
		// Both sides are null or unreadable here, so they count as equal.
		if(floatA == null) {
			return 0;
		}
		return compareStatic(getFloat(floatA), getFloat(floatB));
	}
	
	/**
	 * Compare two floats.
	 * @param floatA The first float to evaluate
	 * @param floatB The second float to evaluate
	 * @return The comparaison between floatA and floatB.
	 */
	public static float compareStatic(float floatA, float floatB) {
		
		// If either value is NaN, neither test holds and 0 is returned.
		if (floatA < floatB) {
			return -1;
		}
		
		if (floatA > floatB) {
			return +1;
		}
		
		return 0;
	}
	
	/**
	 * Compare two Objects as floats.
	 * @param floata The first Object to evaluate
	 * @param floatb The second Object to evaluate
	 * @return The comparaison between floata and floatb.
	 */
	public float compare(Object floata, Object floatb) {
		return compareStatic(floata, floatb);
	}
	
	/**
	 * The helper holds no state, so any two instances are equal.
	 */
	@Override
	public boolean equals(Object floatHelper) {
		if(floatHelper instanceof FloatHelper) {
			return true;
		}
		return false;
	}
	
}
