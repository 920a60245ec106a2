/*
 * Gives each thread its own SimpleDateFormat per pattern string, created on first request and
 * cached in that thread's map, so threads never share one formatter.
 */
package com.jallenix.java.concurrency;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class ConcurrentSimpleDateFormat {
	private static final ThreadLocal<Map<String, SimpleDateFormat>> formats = new ThreadLocal<Map<String, SimpleDateFormat>>() {
		@Override
		protected Map<String, SimpleDateFormat> initialValue() {
			return new HashMap<String, SimpleDateFormat>();
		}
	};

	public static SimpleDateFormat getThreadLocalInstance(final String format) {
		Map<String, SimpleDateFormat> formatters = formats.get();
		if (!formatters.containsKey(format)) {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			formatters.put(format, formatter);
		}
		return formatters.get(format);
	}
}
