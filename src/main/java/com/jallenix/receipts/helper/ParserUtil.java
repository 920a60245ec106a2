package com.jallenix.receipts.helper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Utility class holding functions that are useful when parsing receipts.
 *
 */
public final class ParserUtil {

	/**
	 * List of formats tried, in order, when parsing a date string.
	 */
	private static final List<String> DATE_FORMATS = new ArrayList<String>();

	static {
		DATE_FORMATS.add("EEEE, MMMM. dd, yyyy 'at' hh:mm a");
		DATE_FORMATS.add("EEEEE, MMMMM dd, yyyy 'at' hh:mm a");
		DATE_FORMATS.add("EEE, MMMMM dd, yyyy ' at' hh:mm aa");
		DATE_FORMATS.add("EEE, MMMMM dd, yyyy ' - after' hh:mm aa");
		DATE_FORMATS.add("EEEEE, MMMMM dd, yyyy hh:mm a");
		DATE_FORMATS.add("EEEEE, MMMMM dd, yyyy hh:mma");
		DATE_FORMATS.add("MMMMM dd, yyyy 'at' hh:mmaa");
		DATE_FORMATS.add("MM/dd/yy hh:mm:ssaa");
		DATE_FORMATS.add("MM/dd/yy hh:mm:ss aa");
		DATE_FORMATS.add("MM/dd/yy hh:mmaa");
		DATE_FORMATS.add("MM/dd/yy hh:mm aa");
		DATE_FORMATS.add("MM/dd/yy");
		DATE_FORMATS.add("MM-dd-yy");
		DATE_FORMATS.add("MMM dd, yyyy, hh:mm:ss a");
		DATE_FORMATS.add("MMM dd, yyyy, hh:mm a");
		DATE_FORMATS.add("MMM dd, yyyy hh:mma");
		DATE_FORMATS.add("MMM dd, yyyy, hh:mmaa");
		DATE_FORMATS.add("MMM dd, yyyy");
		DATE_FORMATS.add("MMM. dd, yyyy");
		DATE_FORMATS.add("MMddyy hh:mma");
		DATE_FORMATS.add("yy/MM/dd");
		DATE_FORMATS.add("yy-MM-dd");
		DATE_FORMATS.add("EEE, MMM dd, yyyy, hh:mm aa");
		DATE_FORMATS.add("EEE MMM dd yyyy hh:mm aa");
		DATE_FORMATS.add("EEE MMM dd yyyy hhmm");
		DATE_FORMATS.add("EEEE, MMM dd, yyyy");
		DATE_FORMATS.add("EEEE, MMM. dd, yyyy");
		DATE_FORMATS.add("EEEE, dd MMMMM, yyyy");
		DATE_FORMATS.add("EEEE, dd MMMMM yyyy");
		DATE_FORMATS.add("EEEE dd MMMMM yyyy");
		DATE_FORMATS.add("EEE. MMM. dd, yyyy");
		DATE_FORMATS.add("EEE MMM/dd/yyyy hh:mmaa");
		DATE_FORMATS.add("EEE MMM/dd/yyyy, hh:mmaa");
		DATE_FORMATS.add("EEE MMM/dd/yyyy");
		DATE_FORMATS.add("EEE MMM dd, yyyy");
		DATE_FORMATS.add("EEE MMM dd , yyyy");
		DATE_FORMATS.add("EEE MM/dd/yy");
		DATE_FORMATS.add("ddMMMyyyy");
		DATE_FORMATS.add("dd MMM yyyy, hh:mmaa");
		DATE_FORMATS.add("dd MMM yyyy");
		DATE_FORMATS.add("hh:mma EEE, MMM dd, yyyy");
		DATE_FORMATS.add("hh:mma MMM dd, yyyy");
		DATE_FORMATS.add("hh:mm aa EEE, MMM dd, yyyy");
		DATE_FORMATS.add("EEE, MMM dd yyyy hh:mm aa");
		DATE_FORMATS.add("MMM dd,yyyy'@'hh:mmaa");
	}

	
	/**
	 * Pattern that will match a plus, dash, ndash, mdash, or horizontal bar when there is any combination of
	 * whitespace directly to the left or directly to the right.
	 */
	private static final Pattern DOUBLE_CLEANER_PLUS_MINUS = Pattern.compile("\\p{javaSpaceChar}*[\\+\\-\\u2013\\u2014\\u2015]\\p{javaSpaceChar}*");
	
	/**
	 * Pattern that will match a comma character.
	 */
	private static final Pattern DOUBLE_CLEANER_COMMA = Pattern.compile(",");
	
	/**
	 * Pattern that will match a dollar symbol followed by an optional whitespace character.
	 */
	private static final Pattern DOUBLE_CLEANER_DOLLAR = Pattern.compile("[$]\\p{javaSpaceChar}?");
	
	/**
	 * Pattern that will match any number of whitespace characters followed by the string 'usd'
	 * followed by any number of whitespace characters.
	 */
	private static final Pattern DOUBLE_CLEANER_CURRENCY = Pattern.compile("\\p{javaSpaceChar}*usd\\p{javaSpaceChar}*");
	
	/**
	 * Pattern that will match a new line or carriage return.
	 */
	private static final Pattern DOUBLE_CLEANER_NEWLINE = Pattern.compile("[\\n\\r]");

	/**
	 * Pattern that will pull out any number surrounded by parens.
	 */
	private static final Pattern DOUBLE_CLEANER_PARENS_SURROUND = Pattern.compile("\\((.*?)\\)");

    /**
     * Use BigDecimal functions to subtract a list of Doubles
     *
     * @param value1 subtract all the values in the list from this value
     * @param list   list of value to subtract from value1
     * @return value1 minus the sum of all the list values
     */
    public static Double subtract(Double value1, Double... list) {
        Double result = value1;
        for (Double value2 : list) {
            result = subtract(result, value2, 2, BigDecimal.ROUND_HALF_UP);
        }
        return result;
    }

	
	/**
	 * Subtract value2 from value1.
	 * @param value1 Value to subtract from
	 * @param value2 Subtract this one
	 * @param scale Decimals places
	 * @param roundingMode BigDecimal.ROUND_HALF_UP|ROUND_UP|ROUND_DOWN etc.
	 * @return The difference
	 */
	public static Double subtract(Double value1, Double value2, int scale, int roundingMode) {
		value1 = value1 == null ? 0d : value1;
		value2 = value2 == null ? 0d : value2;
		BigDecimal bdValue1 = BigDecimal.valueOf(value1).setScale(scale, roundingMode);
		BigDecimal bdValue2 = BigDecimal.valueOf(value2).setScale(scale, roundingMode);
		return bdValue1.subtract(bdValue2).doubleValue();
	}
	
	/**
	 * Are these the same?
	 * @param value1 the number on the left side of the equality
	 * @param value2 the number on the right side of the equality
	 * @param scale decimals to the right of the decimal
	 * @param roundingMode ROUND_HALF_UP|ROUND_UP|ROUND_DOWN etc.
	 * @return True iff they are the same
	 */
	public static boolean equals(Double value1, Double value2, int scale, int roundingMode) {
		BigDecimal bdValue1 = BigDecimal.valueOf(value1).setScale(scale, roundingMode);
		BigDecimal bdValue2 = BigDecimal.valueOf(value2).setScale(scale, roundingMode);
		return bdValue1.equals(bdValue2);
	}
	
	/**
	 * Start with v1, divide it by v2, and return the result
	 * @param value1 Number
	 * @param value2 Number
	 * @return v1/v2
	 */
	public static Double divide(Double value1, Double value2, int scale, int roundingMode) {
		value1 = value1 == null ? 0d : value1;
		value2 = value2 == null ? 0d : value2;
		BigDecimal bdValue1 = BigDecimal.valueOf(value1).setScale(scale, roundingMode);
		// The divisor is used whole; only the quotient is rounded.
		BigDecimal bdValue2 = BigDecimal.valueOf(value2);
		return bdValue1.divide(bdValue2, scale, roundingMode).doubleValue();
	}
	
	/**
	 * Start with v1, divide it by v2, and return the result
	 * @param value1 Number
	 * @param value2 Number
	 * @return v1/v2
	 */
	public static Double divide(Double value1, Double value2) {
		return divide(value1, value2, 2, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Start with v1, divide it by v2, and return the result
	 * @param value1 Number
	 * @param value2 Number
	 * @return v1/v2
	 */
	public static Double divide(Double value1, Integer value2) {
		if (value2 == null || value2 == 0) {
			throw new AssertionError("Cannot divide by null or zero");
		}
		return divide(value1, Double.valueOf(value2));
	}

	/**
	 * Multiply
	 * @param value1 Number
	 * @param value2 Number
	 * @return value1 * value2
	 */
	public static Double multiply(Double value1, Double value2, int scale, int roundingMode) {
		value1 = value1 == null ? 0d : value1;
		value2 = value2 == null ? 0d : value2;
		BigDecimal bdValue1 = BigDecimal.valueOf(value1).setScale(scale, roundingMode);
		BigDecimal bdValue2 = BigDecimal.valueOf(value2).setScale(scale, roundingMode);
		return bdValue1.multiply(bdValue2).doubleValue();
	}

	/**
	 * Multiply
	 * @param value1 Number
	 * @param value2 Number
	 * @return value1 * value2
	 */
	public static Double multiply(Double value1, Double value2) {
		return multiply(value1, value2, 2, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Multiply
	 * @param value1 Number
	 * @param integer Number
	 * @return value1 * integer
	 */
	public static Double multiply(Double value1, Integer integer) {
		double value2 = integer == null ? 0d : Double.valueOf(integer);
		return multiply(value1, value2, 2, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Multiply
	 * @param integer Number
	 * @param value2 Number
	 * @return integer * value2
	 */
	public static Double multiply(Integer integer, Double value2) {
		return multiply(value2, integer);
	}

    /**
     * Add value1 and value2 with default scale and rounding settings of 2 and ROUND_HALF_UP respectively.
     * @param value1 Number
     * @param value2 Number
     * @return value1 + value2
     */
    public static Double add(Double value1, Double value2) {

        // Return null when both are null, otherwise add the non-null values
        if (value1 != null || value2 != null) {
            return add(value1, value2, 2, BigDecimal.ROUND_HALF_UP);
        }
        return null;
    }

    /**
     * Add values with default scale and rounding settings of 2 and ROUND_HALF_UP respectively.
     * @param valueList Number[s]
     * @return sum(valueList)
     */
    public static Double add(Double... valueList) {
        Double result = null;
        for (Double value : valueList) {
            if (value != null) {
                result = add(result, value);
            }
        }
        return result;
    }

	/**
	 * Add two values
	 * @param value1 Number
	 * @param value2 Number
	 * @return value1 + value2
	 */
	public static Double add(Double value1, Double value2, int scale, int roundingMode) {
		value1 = value1 == null ? 0d : value1;
		value2 = value2 == null ? 0d : value2;
		BigDecimal bdValue1 = BigDecimal.valueOf(value1).setScale(scale, roundingMode);
		BigDecimal bdValue2 = BigDecimal.valueOf(value2).setScale(scale, roundingMode);
		return bdValue1.add(bdValue2).doubleValue();
	}

	/**
	 * Get a UTC date at midnight, months starting with 1 (i.e., January is 1).
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static Date getDate(int year, int month, int day) {
		return new DateTime(year, month, day, 0, 0, 0, 0, DateTimeZone.UTC).toDate();
	}

	/**
	 * Get a date at midnight in the system timezone, months starting with 1 (i.e., January is 1).
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static Date getSystemDate(int year, int month, int day) {
		return new DateTime(year, month, day, 0, 0, 0, 0).toDate();
	}

	/**
	 * Get a UTC date with hour and minute, months starting with 1 (i.e., January is 1).
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static Date getDate(int year, int month, int day, int hour, int minute) {
		return new DateTime(year, month, day, hour, minute, 0, 0, DateTimeZone.UTC).toDate();
	}

	/**
	 * Get a date with hour and minute in the system timezone, months starting with 1 (i.e., January is 1).
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static Date getSystemDate(int year, int month, int day, int hour, int minute) {
		return new DateTime(year, month, day, hour, minute, 0, 0).toDate();
	}

	public static Date getSystemDate(int year, int month, int day, int hour, int minute, int seconds) {
		return new DateTime(year, month, day, hour, minute, seconds, 0).toDate();
	}

	/**
	 * Get a UTC date with hour, minute and second, months starting with 1 (i.e., January is 1).
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
    public static Date getDate(int year, int month, int day, int hour, int minute, int second) {
        return new DateTime(year, month, day, hour, minute, second, 0, DateTimeZone.UTC).toDate();
    }
	
	/**
	 * Get a date from a string
	 * @param date Should be parsable via DATE_FORMATS
	 * @return The parsed date, or null if no format matches
	 */
	public static Date getDate(String date) {
		Date result = null;
		for (String format : DATE_FORMATS) {
			try {
				// English month and day names, and fields out of range fail the format, so
				// "2020-12-25" is not read as month 2020 by "MM-dd-yy" but by "yy-MM-dd".
				SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
				sdf.setLenient(false);
				result = sdf.parse(date);
				break;
			} catch (Exception ignore) { }
		}
		return result;
	}	
	
    /**
     * Turn $8.50 into 8.50
     * @param dollars
     * @return 8.50
     */
    public static Double dollarsToDouble(String dollars) {
    	Double output;
    	if (dollars != null && dollars.toLowerCase().contains("free")) {
    		output = 0d;
    	} else {
    		output = parseCurrency(dollars, Locale.US).doubleValue();
    	}
		return output;
    }

	/**
     * Method that converts a currency string into a BigDecimal holding its absolute value.
     * Handles both 1000.00 and 1,000.00.
     * 
     * @param  value       the value to parse
     * @param  locale      not used
     * @return             value the parsed value as a BigDecimal
     */
    public static BigDecimal parseCurrency(String value, Locale locale) {
    	return new BigDecimal(Math.abs(Double.parseDouble(doubleStringCleaner(value))));
    }

    /**
     * An option group, will return the string in group index or a default value
     * @param matcher
     * @param groupNumber
     * @param fieldName
     * @param defaultValue
     * @return
     */
	public static String getOptional(Matcher matcher, int groupNumber, String fieldName, String defaultValue) {
		String returnValue = defaultValue;
		if (matcher.find()) {
			returnValue = matcher.group(groupNumber);
		}
		return returnValue;
	}
    
	/**
     * Lower-cases the string and removes plus and dash signs along with surrounding whitespace,
     * commas, dollar signs, 'usd', and new lines. If the result contains a value surrounded by
     * parens, only that value is kept.
     *
     * @param value       the string the cleaner will apply regular expressions to
     * @return             a string where the regular expression replace calls have been applied
     */
	private static String doubleStringCleaner(String value) {
		String cleaned = DOUBLE_CLEANER_PLUS_MINUS.matcher(value.toLowerCase()).replaceAll("");
		cleaned = DOUBLE_CLEANER_COMMA.matcher(cleaned).replaceAll("");
		cleaned = DOUBLE_CLEANER_DOLLAR.matcher(cleaned).replaceAll("");
		cleaned = DOUBLE_CLEANER_CURRENCY.matcher(cleaned).replaceAll("");
        cleaned = DOUBLE_CLEANER_NEWLINE.matcher(cleaned).replaceAll("");
        cleaned = getOptional(DOUBLE_CLEANER_PARENS_SURROUND.matcher(cleaned), 1, "double surrounded by parens", cleaned);

		return cleaned;
	}

    public static Integer getInteger(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
