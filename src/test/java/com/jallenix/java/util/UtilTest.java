/*
 * Checks date parsing, day-based DateRange arithmetic, root-domain rules, lock files, UUID parsing
 * and how Application picks its environment. Ranges are built in whole days from the epoch and
 * shown as [start..end] day numbers, so the expectations read as plain integers.
 */
package com.jallenix.java.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jallenix.java.configuration.Application;
import com.jallenix.java.util.Dates.DateRange;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilTest {

	/**
	 * Milliseconds per day; the long literal makes products such as first * DAY use long
	 * arithmetic.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	private static DateRange days(int first, int last) {
		return new DateRange(new Date(first * DAY), new Date(last * DAY));
	}

	private static String show(List<DateRange> ranges) {
		return ranges.stream().map(r -> "[" + r.getStart().getTime() / DAY + ".." + r.getEnd().getTime() / DAY + "]")
				.collect(Collectors.joining(","));
	}

	@Test
	void dateParserReadsListedFormats() {
		// Each listed form, whether ISO, US slashes, a month name, or either dash order with a
		// two-digit year, parses to the same day; unknown text gives null.
		assertEquals("2020-01-31", DateParser.formatDate(DateParser.getDate("2020-01-31"), "yyyy-MM-dd"));
		assertEquals("2020-01-31", DateParser.formatDate(DateParser.getDate("01/31/20"), "yyyy-MM-dd"));
		assertEquals("2020-01-31", DateParser.formatDate(DateParser.getDate("Jan 31, 2020"), "yyyy-MM-dd"));
		assertEquals("2020-12-25", DateParser.formatDate(DateParser.getDate("12-25-20"), "yyyy-MM-dd"));
		assertEquals("2020-12-25", DateParser.formatDate(DateParser.getDate("20-12-25"), "yyyy-MM-dd"));
		assertNull(DateParser.getDate("not a date"));
	}

	@Test
	void dateParserReadsTwentyFourHourTime() {
		// Fourteen digits read as yyyyMMddHHmmss, with 12 taken as noon.
		assertEquals("2020-01-31 12:00", DateParser.formatDate(DateParser.getDate("20200131120000"), "yyyy-MM-dd HH:mm"));
	}

	@Test
	void dateRanges() {
		DateRange range = days(3, 8);
		// The end day counts as inside, so day 8 is within [3..8]; day 9 lies after it, and
		// [9..10] does not overlap.
		assertTrue(range.isDateWithin(new Date(8 * DAY)));
		assertTrue(range.isDateBefore(new Date(2 * DAY)));
		assertTrue(range.isDateAfter(new Date(9 * DAY)));
		assertFalse(range.hasOverlap(days(9, 10)));
		// normalize merges [1..3] and [2..6] into [1..6] but keeps [8..9] apart, because day 7
		// lies between.
		assertEquals("[1..6],[8..9]", show(Dates.normalize(new ArrayList<>(List.of(days(1, 3), days(2, 6), days(8, 9))))));
		// exclusive removes the excluded days themselves, so cutting [4..5] from [1..10] leaves
		// [1..3] and [6..10].
		assertEquals("[1..3],[6..10]", show(Dates.exclusive(days(1, 10), List.of(days(4, 5)))));
	}

	@Test
	void overlapIsFoundEitherWayRound() {
		assertTrue(days(3, 8).hasOverlap(days(1, 5)));
		assertTrue(days(1, 5).hasOverlap(days(3, 8)));
		assertTrue(days(1, 9).hasOverlap(days(3, 4)));
		// Input order does not matter; in the second case [1..2] and [5..6] join only through
		// [2..5], which shares a day with each.
		assertEquals("[1..8]", show(Dates.normalize(new ArrayList<>(List.of(days(3, 8), days(1, 5))))));
		assertEquals("[1..6]", show(Dates.normalize(new ArrayList<>(List.of(days(1, 2), days(5, 6), days(2, 5))))));
	}

	@Test
	void exclusiveKeepsOnlyDaysOutsideEveryRange() {
		// Exclusions may come in any order; one covering the start, one overlapping the end, or
		// one sharing only day 10 trims just that side.
		assertEquals("[1..3],[8..10]", show(Dates.exclusive(days(1, 10), List.of(days(6, 7), days(4, 5)))));
		assertEquals("[1..3],[8..10]", show(Dates.exclusive(days(1, 10), List.of(days(4, 5), days(6, 7)))));
		assertEquals("[4..10]", show(Dates.exclusive(days(1, 10), List.of(days(1, 3)))));
		assertEquals("[1..7]", show(Dates.exclusive(days(1, 10), List.of(days(8, 12)))));
		assertEquals("[1..9]", show(Dates.exclusive(days(1, 10), List.of(days(10, 12)))));
	}

	@Test
	void domains() {
		// A two-label suffix such as co.uk keeps one more label; otherwise the last two labels are
		// kept.
		assertEquals("example.co.uk", DomainUtil.getRootDomain("mail.shop.example.co.uk"));
		assertEquals("b.c", DomainUtil.getRootDomain("a.b.c"));
		assertTrue(DomainUtil.isRootDomain("example.com"));
		assertFalse(DomainUtil.isRootDomain("www.example.com"));
		assertTrue(DomainUtil.isValidDomain("shop.example.com"));
		// A single label is invalid, and null gives false instead of throwing.
		assertFalse(DomainUtil.isValidDomain("localhost"));
		assertFalse(DomainUtil.isValidDomain(null));
	}

	@Test
	void lockFilesInFolder(@TempDir File folder) throws IOException {
		File[] files = new File[4];
		for (int i = 0; i < files.length; i++) {
			files[i] = new File(folder, "f" + i + ".csv");
			assertTrue(files[i].createNewFile());
		}
		LockFileFilter.lock(files[0], LockFileFilter.DEFAULT_LOCK);
		assertTrue(LockFileFilter.isLocked(files[0], LockFileFilter.DEFAULT_LOCK));
		// A second lock on a file that is already locked throws IOException.
		assertThrows(IOException.class, () -> LockFileFilter.lock(files[0], LockFileFilter.DEFAULT_LOCK));

		LockFileFilter filter = new LockFileFilter();
		// The default filter rejects the locked file, leaving f1 to f3.
		List<String> accepted = Arrays.stream(folder.listFiles(filter)).map(File::getName).sorted().collect(Collectors.toList());
		assertEquals(List.of("f1.csv", "f2.csv", "f3.csv"), accepted);

		LockFileFilter capped = new LockFileFilter(2);
		// With a cap of 2, listing throws once the cap is passed, and getFiles keeps the two files
		// accepted before that.
		assertThrows(LockFileFilterException.class, () -> folder.listFiles(capped));
		assertEquals(2, capped.getFiles().length);

		filter.unlock(files[0]);
		assertFalse(filter.isLocked(files[0]));
		// Unlocking a file that is no longer locked throws.
		assertThrows(IOException.class, () -> filter.unlock(files[0]));
	}

	@Test
	void uuids(@TempDir File folder) {
		String text = "123e4567-e89b-12d3-a456-426614174000";
		assertEquals(text, UUID.fromString(text).toString());
		// parse reads a UUID only when the whole file name is one; a .txt suffix gives null.
		assertEquals(text, UUID.parse(new File(folder, text)).toString());
		assertNull(UUID.parse(new File(folder, text + ".txt")));
		// Upper case is accepted, a leading space is not.
		assertTrue(UUID.isLikelyValid(text.toUpperCase()));
		assertFalse(UUID.isLikelyValid(" " + text));
		assertThrows(IllegalArgumentException.class, () -> UUID.fromString("nope"));
	}

	@Test
	void environmentFollowsDevelopmentProperty() throws Exception {
		URL classes = Application.class.getProtectionDomain().getCodeSource().getLocation();
		System.setProperty("eds.development", "");
		// A fresh loader with no parent loads Application again, so its static state is built anew
		// under the current system property; the copy in the test's own loader would keep whatever
		// value it first saw.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, null)) {
			Class<?> application = loader.loadClass(Application.class.getName());
			assertEquals("Development", application.getField("Environment").get(null).toString());
		} finally {
			System.clearProperty("eds.development");
		}
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, null)) {
			Class<?> application = loader.loadClass(Application.class.getName());
			assertEquals("Production", application.getField("Environment").get(null).toString());
		}
	}
}
