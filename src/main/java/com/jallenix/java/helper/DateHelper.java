package com.jallenix.java.helper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;

/**
 * Helper for date and time management.
 */
public class DateHelper {

	/** Special timezone for GMT time */
	public final static TimeZone TIME_ZONE_GMT = TimeZone.getTimeZone("GMT");

	/** Name of the GMT timezone */
	public final static String TIME_ZONE_GMT_NAME = "GMT";
	
	/**
	 * Available formats for dates and times.
	 */
	public enum Format {
		/** Month / Day / Year (or US) */
		MDY("MM-DD-YYYY", "MM*dd*yy", "MM*dd*yyyy"),
		/** Day / Month / Year (or UK) */
		DMY("DD-MM-YYYY", "dd*MM*yy", "dd*MM*yyyy"),
		/** Year / Month / Day (or ISO) */
		YMD("YYYY-MM-DD", "yy*MM*dd", "yyyy*MM*dd");

		/** The list of available date formats, used for parsing */
		private String dateFormat[];
		/** The list of available date and time formats, used for parsing */
		private String timeFormat[];
		/** The format displayable by humans */
		private String display;
		
		/**
		 * Build the date and time formats.
		 * @param display The format for display.
		 * @param preformat The raw formats of the date.
		 */
		private Format(String display, String... preformat) {
			// Format's constructor reads DateHelper's static DATE_DELIMITERS and TIME, so
			// DateHelper must be initialized first. Nothing in DateHelper's own static setup
			// touches Format, so that order holds.
			dateFormat = DateHelper._replace(DATE_DELIMITERS, preformat);
			this.display = display;
			// One entry per date pattern and time pattern pair. For example, 3 raw patterns × 2
			// delimiters give 6 date patterns, and 18 × 2 give 36 time patterns, so there are 216
			// entries.
			timeFormat = new String[dateFormat.length * TIME.length];
			for (int i=0; i<dateFormat.length; i++) {
				for (int j=0; j<TIME.length; j++) {
					// Entries are grouped by date pattern, each followed by every time pattern in
					// TIME order. Parsing takes the first match, so this order sets the priority.
					timeFormat[TIME.length * i + j] = dateFormat[i] + " " + TIME[j];
				}
			}
		}
		
		/**
		 * Get all the combinations of date formats.
		 * @return All the combinations of date formats.
		 */
		public String[] getDateFormat() {
			// The enum's own array is returned, so a caller writing into it changes later parses
			// everywhere.
			return dateFormat;
		}

		/**
		 * Get all the combinations of date and time formats.
		 * @return All the combinations of date and time formats.
		 */
		public String[] getTimeFormat() {
			return timeFormat;
		}
		
		/**
		 * Get the current format for display.
		 * @return The date format for display.
		 */
		public String getDisplay() {
			return display;
		}
	}
	
	/** The raw time format */
	private static final String TIME_PRE[] = {
		"hh:mm*ss.SSS a Z",
		"hh:mm*ss.SSS a z",
		"hh:mm*ss.SSS a",
		"HH:mm*ss.SSS Z",
		"HH:mm*ss.SSS z",
		"HH:mm*ss.SSS",
		"hh:mm*ss a Z",
		"hh:mm*ss a z",
		"hh:mm*ss a",
		"HH:mm*ss Z",
		"HH:mm*ss z",
		"HH:mm*ss",
		"hh:mm a Z",
		"hh:mm a z",
		"hh:mm a",
		"HH:mm Z",
		"HH:mm z",
		"HH:mm"
	};
	
	/** The list of available delimiters for dates */
	private static final char DATE_DELIMITERS[] = {
		'/',
		'-'
	};
	
	/** The list of available delimiters for times */
	private static final char TIME_DELIMITERS[] = {
		'.',
		':'
	};
	
    /** Format for rfc 822 */
    public static final String RFC_822_FORMAT = "EEE, dd MMM yyyy HH:mm:ss ZZZZ";
    
	/** The rfc822 date formatter */
    private static SimpleDateFormat rfc822Format = new SimpleDateFormat(RFC_822_FORMAT, Locale.US);
    
	/** The time format list */
	private static String TIME[] = _replace(TIME_DELIMITERS, TIME_PRE);
	
	/**
	 * Replace all variables in an array by combinations of variables and delimiters.
	 * @param delims The delimiters.
	 * @param vars The raw variables.
	 * @return The variables formatted.
	 */
	private static String[] _replace(char delims[], String vars[]) {
		// Each pattern gives one entry per delimiter, with every '*' taking that same delimiter.
		// "MM*dd*yyyy" gives "MM/dd/yyyy" then "MM-dd-yyyy", so mixed input such as "01/02-2020"
		// never matches.
		String newVars[] = new String[vars.length * delims.length];
		for (int i=0; i<vars.length;i++) {
			for (int j=0; j<delims.length; j++) {
				// For times, only the '*' before the seconds varies. "hh:mm*ss" gives "hh:mm.ss"
				// and "hh:mm:ss", while the ':' after hh is fixed.
				newVars[delims.length * i + j] = vars[i].replace('*', delims[j]);
			}
		}
		return newVars;
	}
	
	/**
	 * Convert a date to RFC-822 string.
	 * @param date The date to convert.
	 * @return The RFC-822 respect string.
	 */
	public static String toRFC822(Date date) {
		// The formatter uses the JVM's default time zone and English day and month names. It is
		// shared, so one thread formats at a time.
		synchronized (rfc822Format) {
			return rfc822Format.format(date);
		}
	}

	/**
	 * Convert a string to datetime.
	 * @param type The type of date format.
	 * @param data The data to convert.
	 * @return The date conveted to timestamp.
	 * @throws DateHelperException The date time format is not found.
	 */
	public static long parseDateTime(Format type, String data)
			throws DateHelperException {
		return parseDateTime(type, data, false);
	}
	
	/**
	 * Convert a string to datetime.
	 * @param type The type of date format.
	 * @param data The data to convert.
	 * @param orDate Enable to parse with date format if the date time parsing have no result
	 * @return The date conveted to timestamp.
	 * @throws DateHelperException The date time format is not found.
	 */
	public static long parseDateTime(Format type, String data, boolean orDate)
			throws DateHelperException {
		return _parseDateTime(type, data, orDate, null, null);
	}
	
	/**
	 * Convert a string to datetime.
	 * @param type The type of date format.
	 * @param data The data to convert.
	 * @param orDate Enable to parse with date format if the date time parsing have no result
	 * @param calendar The calendar to store the values.
	 * @return The date conveted to timestamp.
	 * @throws DateHelperException The date time format is not found.
	 */
	public static long parseDateTime(Format type, String data, boolean orDate, Calendar calendar)
			throws DateHelperException {
		return _parseDateTime(type, data, orDate, calendar, null);
	}
	
	/**
	 * Convert a string to datetime.
	 * @param type The type of date format.
	 * @param data The data to convert.
	 * @param orDate Enable to parse with date format if the date time parsing have no result
	 * @param timezone The TimeZone.
	 * @return The date conveted to timestamp.
	 * @throws DateHelperException The date time format is not found.
	 */
	public static long parseDateTime(Format type, String data, boolean orDate, TimeZone timezone)
			throws DateHelperException {
		return _parseDateTime(type, data, orDate, null, timezone);
	}

	/**
	 * @param type The type of date format.
	 * @param data The data to convert.
	 * @param orDate Enable to parse with date format if the date time parsing have no result
	 * @param calendar The calendar to store the values.
	 * @param timezone The TimeZone.
	 * @return The date conveted to timestamp.
	 * @throws DateHelperException The date time format is not found.
	 */
	private static long _parseDateTime(Format type, String data, boolean orDate, Calendar calendar, TimeZone timezone)
			throws DateHelperException {
		try {
			// Date-time patterns are tried before date-only ones. A date-only pattern would also
			// match the leading date of a date-time string and drop its time.
			return _parse("The date time string is invalid.", type.getTimeFormat(), data, calendar, timezone);
		} catch(DateHelperException e) {
			if(orDate) {
				return _parseDate(type, data, calendar, timezone);
			}
			// Without orDate the date-time failure is rethrown unchanged. With orDate, a failure
			// reports the date-only message.
			throw e;
		}
	}
	
	/**
	 * Convert a string to date.
	 * @param type The type of date format.
	 * @param data The data to convert.
	 * @return The date conveted to timestamp.
	 * @throws DateHelperException The date format is not found.
	 */
	public static long parseDate(Format type, String data)
			throws DateHelperException {
		return _parseDate(type, data, null, null);
	}
	
	/**
	 * Convert a string to date.
	 * @param type The type of date format.
	 * @param data The data to convert.
	 * @param calendar The calendar to store the values.
	 * @return The date conveted to timestamp.
	 * @throws DateHelperException The date format is not found.
	 */
	public static long parseDate(Format type, String data, Calendar calendar)
			throws DateHelperException {
		return _parseDate(type, data, calendar, null);
	}
	
	/**
	 * Convert a string to date.
	 * @param type The type of date format.
	 * @param data The data to convert.
	 * @param timezone The Timezone of the date.
	 * @return The date conveted to timestamp.
	 * @throws DateHelperException The date format is not found.
	 */
	public static long parseDate(Format type, String data, TimeZone timezone)
			throws DateHelperException {
		return _parseDate(type, data, null, timezone);
	}
	
	/**
	 * @param type The type of date format.
	 * @param data The data to convert.
	 * @param calendar The calendar to store the values.
	 * @param timezone The Timezone of the date.
	 * @return The date conveted to timestamp.
	 * @throws DateHelperException The date format is not found.
	 */
	private static long _parseDate(Format type, String data, Calendar calendar, TimeZone timezone)
			throws DateHelperException {
		return _parse("The date string is invalid.", type.getDateFormat(), data, calendar, timezone);
	}

	/**
	 * Convert a string to time.
	 * @param data The data to convert.
	 * @return The time conveted to timestamp.
	 * @throws DateHelperException The time format is not found.
	 */
	public static long parseTime(String data)
			throws DateHelperException {
		return _parseTime(data, null, null);
	}
	
	/**
	 * Convert a string to time.
	 * @param data The data to convert.
	 * @param calendar The calendar to store the values.
	 * @return The time conveted to timestamp.
	 * @throws DateHelperException The time format is not found.
	 */
	public static long parseTime(String data, Calendar calendar)
			throws DateHelperException {
		return _parseTime(data, calendar, null);
	}
	
	/**
	 * Convert a string to time.
	 * @param data The data to convert.
	 * @param timezone The Timezone of the date.
	 * @return The time conveted to timestamp.
	 * @throws DateHelperException The time format is not found.
	 */
	public static long parseTime(String data, TimeZone timezone)
			throws DateHelperException {
		return _parseTime(data, null, timezone);
	}

	/**
	 * @param data The data to convert.
	 * @param calendar The calendar to store the values.
	 * @param timezone The Timezone of the date.
	 * @return The time conveted to timestamp.
	 * @throws DateHelperException The time format is not found.
	 */
	private static long _parseTime(String data, Calendar calendar, TimeZone timezone)
			throws DateHelperException {
		// Only time patterns are used, so the date fields default to 1 January 1970. "06:00" in
		// GMT gives 21600000, while with no timezone the JVM default zone shifts that value.
		return _parse("The time string is invalid.", TIME, data, calendar, timezone);
	}
	
	/**
	 * @param exception The message of the exception to throw if the parsing failed.
	 * @param formats The variable formats available for the parsing.
	 * @param data The data to parse.
	 * @param calendar The calendar to store the values.
	 * @param timezone The Timezone of the date.
	 * @return The date conveted to timestamp.
	 * @throws DateHelperException No format matches the data.
	 */
	private static long _parse(String exception, String formats[], String data, Calendar calendar, TimeZone timezone) 
			throws DateHelperException {
		// One position object is shared by all attempts and reset before each one.
		ParsePosition pos = new ParsePosition(0);
		// A null input fails with the same message as an unmatched one. An empty string matches no
		// pattern and fails too.
		if(data == null) {
			throw new DateHelperException(exception);
		}
		for(int i=0; i<formats.length; i++) {
			if(formats[i] != null) {
				SimpleDateFormat format = new SimpleDateFormat(formats[i]);
				if(calendar != null) {
					format.setCalendar(calendar);
				}
				// Strict mode rejects out-of-range fields, such as month 13, so the next pattern
				// is tried instead of the value rolling over. It is set after the calendar, which
				// carries the leniency.
				format.setLenient(false);
				if(timezone != null) {
					// DateFormat.setTimeZone sets the zone on the format's calendar. When both are
					// given, the timezone overrides the supplied calendar's zone and is left on
					// that calendar.
					format.setTimeZone(timezone);
				}
				pos.setIndex(0);
				// Text after a match is ignored, so a shorter pattern listed earlier would match a
				// prefix and lose the rest. TIME_PRE therefore lists milliseconds, then seconds,
				// then minutes, each with a zone before without.
				Date date = format.parse(data, pos);
				if(date != null) {
					// The first matching pattern wins, and the result is in milliseconds since the
					// epoch.
					return date.getTime();
				}
			}
		}
		throw new DateHelperException(exception);
	}

	/**
	 * Get the start of the day for a date.
	 * @param dateTime The date to use to get its beginning.
	 * @return The beginning of the date.
	 */
	public static Date toDayStart(Date dateTime) {
		// A fresh calendar uses the JVM default zone, so the day start is local midnight.
		return toDayStart(new GregorianCalendar(), dateTime);
	}

	/**
	 * Get the start of the day for a date.
	 * @param calendar The calendar to use.
	 * @param dateTime The date to use to get its beginning.
	 * @return The beginning of the date.
	 */
	public static Date toDayStart(GregorianCalendar calendar, Date dateTime) {
		// Save the original timestamp
		Date originalTime = calendar.getTime();
		// Set the new timestamp to get
		calendar.setTime(dateTime);
		// Compute to get the start of the day
		toDayStart(calendar);
		// Get the start of the date
		Date zeroDate = calendar.getTime();
		// Revert back the original time
		calendar.setTime(originalTime);
		// Return the new Date value
		return zeroDate;
	}

	/**
	 * Set the given calendar to the start of its day.
	 * @param calendar The calendar to use to get the beginning of the day.
	 */
	public static void toDayStart(Calendar calendar) {
		// HOUR_OF_DAY is used because setting the 12-hour HOUR field would keep AM_PM and turn a
		// PM time into noon. The result is midnight in the calendar's own zone.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
	
	/**
	 * Get the uptime from a date in year, day, hour, min, sec format.
	 * @param date The date to convert to the uptime.
	 * @return The uptime at this date in format year(2) day(2) hour(2):min(2):sec(2).
	 * Example: 00 00 06:00:00 for JAN 1st 1970 6 AM.
	 */
	public static String toUptime(long date) {
		return toUptime(new Date(date));
	}
	
	/**
	 * Get the uptime from a date in year, day, hour, min, sec format.
	 * @param date The date to convert to the uptime.
	 * @return The uptime at this date in format year(2) day(2) hour(2):min(2):sec(2).
	 * Example: 00 00 06:00:00 for JAN 1st 1970 6 AM.
	 */
	public static String toUptime(Date date) {
		GregorianCalendar calendar = new GregorianCalendar();
		// GMT keeps an epoch-based duration free of the local offset. 21600000 ms gives "00 00
		// 06:00:00".
		calendar.setTimeZone(TIME_ZONE_GMT);
		return toUptime(calendar, date);
	}

	/**
	 * Get the uptime from a date in year, day, hour, min, sec format.
	 * @param calendar The calendar to use to get the uptime from a date.
	 * @param date The date to convert to the uptime.
	 * @return The uptime at this date in format year(2) day(2) hour(2):min(2):sec(2).
	 * Example: 00 00 06:00:00 for JAN 1st 1970 6 AM.
	 */
	public static String toUptime(GregorianCalendar calendar, long date) {
		return toUptime(calendar, new Date(date));
	}

	/**
	 * Get the uptime from a date in year, day, hour, min, sec format.
	 * @param calendar The calendar to use to get the uptime from a date.
	 * @param date The date to convert to the uptime.
	 * @return The uptime at this date in format year(2) day(2) hour(2):min(2):sec(2),
	 * or null if the calendar or the date is null.
	 * Example: 00 00 06:00:00 for JAN 1st 1970 6 AM.
	 */
	public static String toUptime(GregorianCalendar calendar, Date date) {
		if(calendar != null && date != null) {			
			// The caller's calendar is left at this date. It is not restored as toDayStart
			// restores it.
			calendar.setTime(date);
			
			StringBuffer dateBuffer = new StringBuffer();
			int value;
			
			// Counts years since 1970 in the calendar's zone. Dates before 1970 give a negative
			// value.
			value = calendar.get(Calendar.YEAR) - 1970;
			dateBuffer.append(StringHelper.leftPad(Integer.toString(value), "0", 2));
			dateBuffer.append(" ");
			
			// DAY_OF_YEAR starts at 1, so 1 January gives 0. The value can reach 365, which is
			// three digits.
			value = calendar.get(Calendar.DAY_OF_YEAR) -1;
			dateBuffer.append(StringHelper.leftPad(Integer.toString(value), "0", 2));
			dateBuffer.append(" ");
			
			value = calendar.get(Calendar.HOUR_OF_DAY);
			dateBuffer.append(StringHelper.leftPad(Integer.toString(value), "0", 2));
			dateBuffer.append(":");
			
			value = calendar.get(Calendar.MINUTE);
			dateBuffer.append(StringHelper.leftPad(Integer.toString(value), "0", 2));
			dateBuffer.append(":");
			
			value = calendar.get(Calendar.SECOND);
			dateBuffer.append(StringHelper.leftPad(Integer.toString(value), "0", 2));

			return dateBuffer.toString();
		}
		return null;
	}

	/**
	 * Get the best date, the latest or the earliest from two dates.
	 * @param date1 The first date to evaluate.
	 * @param date2 The second date to evaluate.
	 * @param latest Enable to get the latest date, else earliest date will be selected.
	 * @return The best date between the two dates.
	 */
	private static Date getBestDate(Date date1, Date date2, boolean latest) {
		Date best = date1;
		// Test if the date1 is null OR if the date2 is not null AND (the latest test AND date2 is ahead date1 OR the earliest test AND date1 is ahead date2)
		if(date1 == null || date2 != null && (latest && date2.after(date1) || !latest && date1.after(date2))) {
			best = date2;
		}
		return best;
	}
	
	/**
	 * Get the latest date between date1 and date2.
	 * @param date1 The first date to compare
	 * @param date2 The second date to compare
	 * @return The greatest date between date1 and date2.
	 */
	public static Date getLatestDate(Date date1, Date date2) {
		return getBestDate(date1, date2, true);
	}
	
	/**
	 * Get the earliest date between date1 and date2.
	 * @param date1 The first date to compare
	 * @param date2 The second date to compare
	 * @return The earliest date between date1 and date2.
	 */
	public static Date getEarliestDate(Date date1, Date date2) {
		return getBestDate(date1, date2, false);
	}
	
	/**
	 * Check if a date is strictly between starting date (start) and ending date (end).
	 * @param startingDate The starting date of the period.
	 * @param endingDate The ending date of the period.
	 * @param date The date to check if it is between these dates.
	 * @return True if the date is between these period, else false.
	 */
	public static boolean isBetween(Date startingDate, Date endingDate, Date date) {
		// The bounds are excluded, so a date equal to the start or the end gives false. Joda
		// treats a null argument as the current instant.
		if( new DateTime(startingDate).isBefore( new DateTime(date)) && 
				new DateTime(endingDate).isAfter( new DateTime(date)) )
		{
			return true;
		}
		return false;
		
	}
}
