/*
 * Checks date and time parsing and formatting in DateHelper and Java8DateHelper. Expected values
 * are built as GMT epoch millis by utc so results do not depend on the machine's zone, except for
 * toDayStart, which is checked in the default zone. Covered are strict parsing, 12-hour input,
 * two-digit years, uptime formatting, range and min/max helpers, and concurrent RFC 822
 * formatting.
 */
package com.jallenix.java.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jallenix.java.helper.DateHelper.Format;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class DateHelperTest {

	private static final TimeZone GMT = DateHelper.TIME_ZONE_GMT;

	/**
	 * Takes a 1-based month and converts it to Calendar's 0-based month. clear() zeros the seconds
	 * and millis, which a new calendar would otherwise take from the current time.
	 */
	private static long utc(int year, int month, int day, int hour, int minute) {
		GregorianCalendar calendar = new GregorianCalendar(GMT);
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute);
		return calendar.getTimeInMillis();
	}

	@Test
	void parsesAndFormatsDates() throws Exception {
		assertEquals(utc(2020, 1, 2, 0, 0), DateHelper.parseDate(Format.MDY, "01/02/2020", GMT));
		// DMY reads "01-02-2020" as 1 February, the same digits that MDY reads as 2 January. A
		// dash separator is accepted as well as a slash.
		assertEquals(utc(2020, 2, 1, 0, 0), DateHelper.parseDate(Format.DMY, "01-02-2020", GMT));
		assertEquals(utc(2020, 1, 2, 0, 0), DateHelper.parseDate(Format.YMD, "2020/01/02", GMT));
		// "01:45 PM" becomes 13:45. With true, as on the next line, a date with no time part
		// parses to midnight.
		assertEquals(utc(2020, 1, 2, 13, 45), DateHelper.parseDateTime(Format.MDY, "01/02/2020 01:45 PM", false, GMT));
		assertEquals(utc(2020, 1, 2, 0, 0), DateHelper.parseDateTime(Format.MDY, "01/02/2020", true, GMT));
		// parseTime gives millis since midnight: 6 × 3,600,000 = 21,600,000 for 06:00.
		assertEquals(6 * 3600000L, DateHelper.parseTime("06:00", GMT));
		// Month 13 and day 45 are rejected rather than rolled over into a later date.
		assertThrows(DateHelperException.class, () -> DateHelper.parseDate(Format.MDY, "13/45/2020"));
		assertThrows(DateHelperException.class, () -> DateHelper.parseTime(null));

		Date date = new Date(utc(2020, 1, 2, 13, 45));
		assertEquals(date, new SimpleDateFormat(DateHelper.RFC_822_FORMAT, Locale.US).parse(DateHelper.toRFC822(date)));
		GregorianCalendar local = new GregorianCalendar();
		local.setTime(DateHelper.toDayStart(date));
		assertEquals(0, local.get(GregorianCalendar.HOUR_OF_DAY) + local.get(GregorianCalendar.MINUTE) + local.get(GregorianCalendar.MILLISECOND));
		assertEquals("00 00 06:00:00", DateHelper.toUptime(21600000L));
		// utc(1971,1,2,1,1) plus 1000 ms is 365 days + 1 day + 1 h 1 min 1 s after the epoch and
		// prints as "01 01 01:01:01". The fields are therefore years, days, then
		// hours:minutes:seconds, and 21,600,000 ms gives "00 00 06:00:00".
		assertEquals("01 01 01:01:01", DateHelper.toUptime(utc(1971, 1, 2, 1, 1) + 1000));
		assertTrue(DateHelper.isBetween(new Date(1), new Date(3), new Date(2)));
		// The end date itself is outside the range.
		assertFalse(DateHelper.isBetween(new Date(1), new Date(3), new Date(3)));
		assertEquals(new Date(3), DateHelper.getLatestDate(new Date(3), new Date(1)));
		assertEquals(new Date(1), DateHelper.getEarliestDate(null, new Date(1)));
		// 2020 is a leap year, so 27 February to 1 March at the same hour is 3 days: the 28th, the
		// 29th and the 1st.
		assertEquals(3, Java8DateHelper.getDaysBetween(new Date(utc(2020, 2, 27, 12, 0)), new Date(utc(2020, 3, 1, 12, 0))));
	}

	@Test
	void hourZeroParses() throws Exception {
		// Hour 00 must parse: 30 × 60,000 = 1,800,000 ms.
		assertEquals(30 * 60000L, DateHelper.parseTime("00:30", GMT));
		assertEquals(utc(2020, 1, 2, 0, 30), DateHelper.parseDateTime(Format.MDY, "01/02/2020 00:30", false, GMT));
	}

	@Test
	void twoDigitYearIsInThisCentury() throws Exception {
		assertEquals(utc(2020, 1, 2, 0, 0), DateHelper.parseDate(Format.MDY, "01/02/20", GMT));
	}

	@Test
	void callersCalendarIsParsedStrictly() {
		// A GregorianCalendar is lenient by default. Passing one in must still reject month 13.
		assertThrows(DateHelperException.class, () -> DateHelper.parseDate(Format.MDY, "13/45/2020", new GregorianCalendar()));
	}

	@Test
	void rfc822FromManyThreadsAtOnce() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<Boolean>> same = new ArrayList<>();
		for (int i = 0; i < 4000; i++) {
			// Dates are spaced about 90 days apart across many years. Each result is compared with
			// a fresh SimpleDateFormat, so output mixed between the 8 threads would show as a
			// mismatch.
			Date date = new Date(i * 7_777_777_777L);
			same.add(pool.submit(() -> new SimpleDateFormat(DateHelper.RFC_822_FORMAT, Locale.US).format(date).equals(DateHelper.toRFC822(date))));
		}
		for (Future<Boolean> result : same) {
			assertTrue(result.get());
		}
		pool.shutdown();
	}
}
