package com.jallenix.java.helper;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableHelper {

	/**
	 * set cause if no cause is set.
	 */
	public static <E extends Throwable> E initCause(E throwable, Throwable cause) {
		// Throwable.initCause throws IllegalStateException once a cause is present. Checking first
		// turns that case into a no-op.
		if (throwable.getCause() == null)
			throwable.initCause(cause);
		return throwable;
	}

	/**
	 * get the root cause of a throwable - the last cause
	 */
	public static Throwable getRootCause(Throwable throwable) {
		// Follows getCause until it returns null; a throwable without a cause is its own root.
		while (true) {
			Throwable parent = throwable.getCause();
			if (parent == null)
				return throwable;
			throwable = parent;
		}
	}

	/**
	 * determines if a Throwable has a cause of the provided type.
	 * 
	 * @param throwable      Throwable
	 * @param causeClass Class (should be instanceof Throwable)
	 *
	 * @return boolean
	 * 
	 */
	public static boolean hasCause(Throwable throwable, Class<?> causeClass) {
		if (causeClass == null)
			return false;
		// The throwable itself is tested too, not only its causes.
		while (throwable != null) {
			if (causeClass.isInstance(throwable))
				return true;
			throwable = throwable.getCause();
		}
		return false;
	}

	/**
	 * returns true, if the root cause of the given throwable is an instance of
	 * the given class
	 */
	public static boolean isRootCause(Throwable throwable, Class<?> causeClass) {
		if (causeClass == null)
			return false;
		throwable = getRootCause(throwable);
		if (throwable == null)
			return false;
		return causeClass.isInstance(throwable);
	}

	/**
	 * get stack trace from given throwable
	 */
	public static String getStackTrace(Throwable throwable) {
		final StringWriter stringWriter = new StringWriter();
		// printStackTrace includes the cause chain, so the returned string holds the whole trace.
		throwable.printStackTrace(new PrintWriter(stringWriter));
		stringWriter.flush();
		return stringWriter.toString();
	}

}
