/*
 * Turns loosely typed values into booleans and orders them. getBoolean accepts Boolean objects or
 * known words in a value's text and otherwise falls back to a default; isBoolean and compareStatic
 * build on it, treating unrecognized values as null.
 */
package com.jallenix.java.helper;

public class BooleanHelper {

	public static final String TRUE = "true";
	public static final String FALSE = "false";

	public static boolean getRandom() {
		if (IntHelper.getRandom(0, 10) > 5) {
			return true;
		}
		return false;
	}

	public static boolean getBoolean(Object b) {
		return getBoolean(b, false);
	}

	public static boolean getBoolean(Object b, boolean defaultV) {

		if (b == null) {
			return defaultV;
		}

		if (b instanceof Boolean) {
			return (Boolean) b;
		}

		// Matching uses the lower-cased, trimmed text, so " YES " and "On" both read true.
		String str = b.toString().toLowerCase().trim();

		if (str.equals(TRUE)) {
			return true;
		}

		if (str.equals("start")) {
			return true;
		}

		if (str.equals("up")) {
			return true;
		}

		if (str.equals("positive")) {
			return true;
		}

		if (str.equals("1")) {
			return true;
		}

		if (str.equals("one")) {
			return true;
		}

		if (str.equals("on")) {
			return true;
		}

		if (str.equals("enable")) {
			return true;
		}

		if (str.equals("enabled")) {
			return true;
		}

		if (str.equals("yes")) {
			return true;
		}

		if (str.equals(FALSE)) {
			return false;
		}

		if (str.equals("stop")) {
			return false;
		}

		if (str.equals("down")) {
			return false;
		}

		if (str.equals("negative")) {
			return false;
		}

		if (str.equals("0")) {
			return false;
		}

		if (str.equals("zero")) {
			return false;
		}

		if (str.equals("off")) {
			return false;
		}

		if (str.equals("disable")) {
			return false;
		}

		if (str.equals("disabled")) {
			return false;
		}

		if (str.equals("no")) {
			return false;
		}

		return defaultV;

	}

	public static boolean isBoolean(Object s) {

		// A recognized value gives the same answer under both defaults, while anything else, null
		// included, returns each default in turn and so differs; "maybe" gives true then false.
		final boolean testA = getBoolean(s, true);
		final boolean testB = getBoolean(s, false);

		if (testA == testB) {
			return true;
		}

		return false;
	}

	public static int compareStatic(Object a, Object b) {

		if (!isBoolean(a)) {
			a = null;
		}

		if (!isBoolean(b)) {
			b = null;
		}

		final int res = ObjectHelper.compareNull(a, b);

		if (res != 0) {
			return res;
		}

		if (a == null) {
			return 0;
		}

		return compareStatic(getBoolean(a), getBoolean(b));

	}

	public static int compareStatic(boolean a, boolean b) {

		if (a == b) {
			return 0;
		}

		// Orders true before false: (true, false) gives -1 and (false, true) gives 1.
		if (a == true) {
			return -1;
		}

		if (b == true) {
			return 1;
		}

		return 0;
	}

	public int compare(Object a, Object b) {
		return compareStatic(a, b);
	}

	@Override
	public boolean equals(Object a) {
		// Every BooleanHelper counts as equal to any other, since the class holds no instance
		// state.
		if (a instanceof BooleanHelper) {
			return true;
		}
		return false;

	}

}
