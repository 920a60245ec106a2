package com.jallenix.java.helper;

/**
 * Helper for objects Double.
 */
public class DoubleHelper {
	
	/**
	 * Get a random double from 0 to double maximum value.
	 * @return The double random.
	 */
	public static double getRandom() {
		// In double arithmetic Double.MAX_VALUE + 1 equals Double.MAX_VALUE, so the result lies in
		// [0, Double.MAX_VALUE).
		return getRandom(0, Double.MAX_VALUE);
	}
	
	/**
	 * Get a random double between min and max + 1.
	 * @param min The minimum value to get as random.
	 * @param max The maximum value to get as random.
	 * @return The random generated.
	 */
	public static double getRandom(double min, double max) {
		// Math.random() is in [0, 1), so the result is in [min, max + 1). For example, min 0 and
		// max 9 give [0, 10). The abs keeps the result at or above min even when max + 1 < min.
		return Math.abs(Math.random()*( (max + 1) - min)) + min;
	}
	
	/**
	 * Get the double value of the given Object, if the object is not readable than 0 is returned.
	 * @param doubleObj The double value to evaluate
	 * @return The value of the Object if it is readable, else 0
	 */
	public static double getDouble(Object doubleObj) {
		return getDouble(doubleObj, 0);
	}
	
	/**
	 * Get the double value of the given Object, if it is not readable than defaultValue is returned.
	 * @param doubleObj The double value to evaluate
	 * @param defaultValue The value to return if the double is not readable.
	 * @return The value of the Object if it is readable, else defaultValue
	 */
	public static double getDouble(Object doubleObj, double defaultValue) {
		if(doubleObj == null) {
			return defaultValue;
		}
		if(doubleObj instanceof Double) {
			// Double instances are returned as they are, NaN included.
			return((Double)doubleObj).doubleValue();
		}
		try {
			// Other types, Float and Integer included, are read from their toString() text after
			// IntHelper.prepare. Text that cannot be parsed gives the default.
			return Double.parseDouble(IntHelper.prepare(doubleObj.toString()) );
		} catch (NumberFormatException | NullPointerException e) {}
		
		return defaultValue;
	}
	
	/**
	 * Get the double value of the given Object, if the object is not readable than defaultValue is returned.
	 * The double returned can't be smaller than the minValue.
	 * @param doubleObj The double value to evaluate
	 * @param minValue The minimum value that the string can return.
	 * @param defaultValue The default value to return if it is smaller than minValue or the Object is not readable.
	 * @return The value of the Object if it is readable and not smaller than minValue, else defaultValue.
	 */
	public static double getDouble(Object doubleObj, double minValue, double defaultValue) {
		if(doubleObj == null) {
			return defaultValue;
		}
		double value = getDouble(doubleObj, defaultValue);
		// NaN passes this check because every comparison with NaN is false. An unreadable value
		// returns the default whatever minValue is.
		if(value < minValue) {
			return defaultValue;
		}
		return value;
	}
	
	/**
	 * Test if the object is a double.
	 * @param doubleObj The Object to test if it is a Double
	 * @return True if the Object is not null and readable as a double, else false.
	 */
	public static boolean isDouble(Object doubleObj) {
		if(doubleObj == null) {
			return false;
		}
		if(doubleObj instanceof Double) {
			return true;
		}
		try {
			Double.parseDouble(IntHelper.prepare(doubleObj.toString()));
			return true;
		} catch (NumberFormatException | NullPointerException e) {}
		
		return false;
	}
	
	/**
	 * Compare two Objects as doubles.
	 * @param doubleA The first Object to evaluate
	 * @param doubleB The second Object to evaluate
	 * @return The comparaison between doubleA and doubleB.
	 */
	public static double compareStatic(Object doubleA, Object doubleB) {
		// Unreadable values are nulled so that ObjectHelper.compareNull orders them as it orders
		// null.
		if(!isDouble(doubleA)) {
			doubleA = null;
		}
		if(!isDouble(doubleB)) {
			doubleB = null;
		}
		
		int res;
		if( (res = ObjectHelper.compareNull(doubleA, doubleB)) != 0) {
			return res;
		}
		// Both sides are null or unreadable here, so they count as equal.
		if(doubleA == null) {
			return 0;
		}
		return compareStatic(getDouble(doubleA), getDouble(doubleB));
	}
	
	/**
	 * Compare two doubles.
	 * @param doubleA The first double to evaluate
	 * @param doubleB The second double to evaluate
	 * @return The comparaison between doubleA and doubleB.
	 */
	public static double compareStatic(double doubleA, double doubleB) {
		
		// If either value is NaN, neither test holds and 0 is returned.
		if (doubleA < doubleB) {
			return -1;
		}
		
		if (doubleA > doubleB) {
			return +1;
		}
		
		return 0;
	}
	
	/**
	 * Compare two Objects as doubles.
	 * @param doublea The first Object to evaluate
	 * @param doubleb The second Object to evaluate
	 * @return The comparaison between doublea and doubleb.
	 */
	public double compare(Object doublea, Object doubleb) {
		return compareStatic(doublea, doubleb);
	}
	
	/**
	 * The helper holds no state, so any two instances are equal.
	 */
	@Override
	public boolean equals(Object doubleHelper) {
		if(doubleHelper instanceof DoubleHelper) {
			return true;
		}
		return false;
	}
	
}
