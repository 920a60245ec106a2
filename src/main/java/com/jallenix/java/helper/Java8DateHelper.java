/*
 * Counts the whole days between two java.util.Date values with Joda-Time, reading each as a
 * DateTime in the default time zone.
 */
package com.jallenix.java.helper;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class Java8DateHelper {
  static public int getDaysBetween(Date startInclusive, Date endExclusive) {
    // A partial day is dropped, and an end before the start gives a negative count.
    return Days.daysBetween(new DateTime(startInclusive), new DateTime(endExclusive)).getDays();
  }
}
