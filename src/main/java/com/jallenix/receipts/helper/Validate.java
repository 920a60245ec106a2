package com.jallenix.receipts.helper;

import com.jallenix.receipts.ValidationException;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.List;

/**
 * The Validate class allows for generic validation throughout the framework.
 * <p/>
 * This allows for more flexibility when dealing with different forms of
 * validation errors
 */
public class Validate {

    /**
     * Not null.  But no message
     * @param object
     */
    public static void notNull(Object object) {
        notNull(object, null);
    }

    /**
     * Not null, with a custom message used when not empty
     * @param object
     * @param message
     */
    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new ValidationException(Strings.isNullOrEmpty(message) ? "Validation Failure: Expected object is null and should not be" : message);
        }
    }

    /**
     * Not null or empty with no messaging
     * @param object
     */
    public static void notEmpty(Object object) {
        notNull(object);
        if (object instanceof String) {
            if (((String) object).length() == 0) {
                throw new ValidationException("Validation Failure: Expected object is empty and should not be");
            }
        }
    }

    /**
     * Not null or empty, with a message appended on emptiness
     * @param object
     * @param invalidMessage
     */
    public static void notEmpty(Object object, String invalidMessage) {
        notNull(object);
        if (object instanceof String) {
            if (((String) object).length() == 0) {
                throw new ValidationException("Validation Failure: Expected object is empty and should not be: " + invalidMessage);
            }
        }
    }

    /**
     * Throws a {@link ValidationException} with a custom message
     * on your behalf when this is called.
     *
     * @param errorMessage
     */
    public static void fail(String errorMessage) {
        throw new ValidationException(errorMessage);
    }

    /**
     * Check that the list's size matches the expected size.  There is no error message to throw
     *
     * @param expectedSize the expected number of elements
     * @param objects      the list of objects
     */
    public static void expected(long expectedSize, List<?> objects) {
        notEmpty(objects); // Ensure non-null
        long size = objects != null ? objects.size() : 0;
        if (expectedSize != size) {
            throw new ValidationException("Validation Failure: Expected " + expectedSize + " items, but received " + size);
        }
    }

    /**
     * Check that both values are equal when rounded to 2 decimals
     * @param doubleValue1
     * @param doubleValue2
     */
    public static void doublesEqual(Double doubleValue1, Double doubleValue2) {

        BigDecimal bdValue1 = BigDecimal.valueOf(doubleValue1).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal bdValue2 = BigDecimal.valueOf(doubleValue2).setScale(2, BigDecimal.ROUND_HALF_UP);
        boolean doublesEqual = bdValue1.equals(bdValue2);
        if (doublesEqual == false) {
            throw new ValidationException("Validation Failure: " + doubleValue1 + " does not equal " + doubleValue2);
        }
    }

    /**
     * Check that text contains expectedSubstring
     * @param text
     * @param expectedSubstring
     */
    public static void contains(String text, String expectedSubstring) {
        if (text.contains(expectedSubstring) == false) {
            throw new ValidationException("Validation Failure: Exected " + text + " to contain " + expectedSubstring);
        }
    }



    /**
     * Check that the expected size matches the actual size.
     *
     * @param expectedSize the expected number of elements
     * @param actualSize   the actual number of elements
     * @param message      the message send in the case of failure
     */
    public static void expected(long expectedSize, long actualSize, String message) {
        if (expectedSize != actualSize) {
            throw new ValidationException("Validation Failure: Expected " + expectedSize + ", but was " + actualSize + ": " + message);
        }
    }

    /**
     * Check that the expected size matches the actual size. There is no error message to throw
     *
     * @param expectedSize the expected number of elements
     * @param actualSize   the actual number of elements
     */
    public static void expected(long expectedSize, long actualSize) {
        if (expectedSize != actualSize) {
            throw new ValidationException("Validation Failure: Expected " + expectedSize + ", but was " + actualSize);
        }
    }

    /**
     * Check that the list has at least the given number of elements.
     *
     * @param atLeast   the least expected size of the list
     * @param sourceList the list to check
     */
    public static void atLeast(int atLeast, List<?> sourceList) {
        atLeast(atLeast, sourceList.size());
    }

    /**
     * Check that the actual number of elements is at least the expected least number
     *
     * @param atLeast   the least expected number of elements
     * @param actualSize the actual number of elements
     */
    public static void atLeast(int atLeast, int actualSize) {
        if (actualSize < atLeast) {
            throw new ValidationException("Validation Failure: Expected at least " + atLeast + " items, but was " + actualSize);
        }
    }

    /**
     * Check that the actual number of elements is at least the expected least number
     *
     * @param atLeast   the least expected number of elements
     * @param actualSize the actual number of elements
     * @param message    the message printed in case of failure
     */
    public static void atLeast(int atLeast, int actualSize, String message) {
        if (actualSize < atLeast) {
            throw new ValidationException("Validation Failure: Expected at least " + atLeast + " items, but was " + actualSize + ": " + message);
        }
    }

    /**
     * Check that the list size is less than or equal to the expected
     *
     * @param maxSize the maximum size, the max number of elements
     * @param input   the list to check
     */
    public static void lessThanOrEqual(int maxSize, List<?> input) {
        if (input.size() > maxSize) {
            throw new ValidationException("Validation Failure: Expected that list would be less than " + maxSize + ", but was " + input.size() );
        }
    }

    /**
     * Is the value between left and right, inclusive of the left and right
     *
     * @param left, the left value to check between
     * @param right, the right value to check between
     * @param value, the value to check
     */
    public static void betweenInclusive(long left, long right, long value) {
        if (left <= value && value <= right) {
          return;
        }
        throw new ValidationException("Validation Failure: Execpted " + value + " to be >= " + left + " and <=" + right);
    }

    /**
     * Is the value between left and right, inclusive of the left and right
     * @param left
     * @param right
     * @param value
     * @param msg
     */
    public static void betweenInclusive(long left, long right, long value, String msg) {
        if (left <= value && value <= right) {
            return;
        }
        throw new ValidationException("Validation Failure: Execpted " + value + " to be >= " + left + " and <=" + right + "(" + msg + ")");
    }

    /**
     * Is the value between left and right, exclusive of the left and right
     *
     * @param left, the left value to check between
     * @param right, the right value to check between
     * @param value, the value to check
     */
    public static void betweenExclusive(long left, long right, long value) {
        if (left < value && value < right) {
            return;
        }
        throw new ValidationException("Validation Failure: Execpted " + value + " to be > " + left + " and <" + right);
    }

    /**
     * Is the value between left and right, exclusive of the left and right
     * @param left
     * @param right
     * @param value
     * @param msg
     */
    public static void betweenExclusive(long left, long right, long value, String msg) {
        if (left < value && value < right) {
            return;
        }
        throw new ValidationException("Validation Failure: Execpted " + value + " to be > " + left + " and <" + right + "(" + msg + ")");
    }

    /**
     * Check that the actual size of a list is greater than the expected size
     * @param minSize the minimum size of the list
     * @param actualSize the actual size of the list
     */
    public static void isGreaterThan(long minSize, long actualSize) {
        if (actualSize <= minSize) {
            throw new ValidationException("Validation Failure: Expected at least " + (minSize + 1) + " elements, but was " + actualSize);
        }
    }

    /**
     * Check that the actual size of a list is less than the expected size
     * @param maxSize the maximum size of the list
     * @param actualSize the actual size of the list
     */
    public static void isLessThan(long maxSize, long actualSize) {
        if (actualSize >= maxSize) {
            throw new ValidationException("Validation Failure: Expected no more than " + maxSize + " elements, but was " + actualSize);
        }
    }

    /**
     * Ensure a boolean statement is true
     * @param statement
     */
    public static void isTrue(boolean statement) {
        if (!statement) {
            throw new ValidationException("Validation Failure: Expected statement to be true, but was false.");
        }
    }

    /**
     * Ensure a boolean statement is true
     * @param statement
     * @param msg
     */
    public static void isTrue(boolean statement, String msg) {
        if (!statement) {
            throw new ValidationException("Validation Failure: Expected statement to be true, but was false. (" + msg + ")");
        }
    }

    /**
     * Ensure a boolean statement is false
     * @param statement
     */
    public static void isFalse(boolean statement) {
        if (statement) {
            throw new ValidationException("Validation Failure: Expected statement to be false, but was true.");
        }
    }

    /**
     * Ensure a boolean statement is false
     * @param statement
     * @param msg
     */
    public static void isFalse(boolean statement, String msg) {
        if (statement) {
            throw new ValidationException("Validation Failure: Expected statement to be false, but was true. (" + msg + ")");
        }
    }
}
