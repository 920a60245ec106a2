package com.jallenix.java.util;

import com.jallenix.java.concurrency.ConcurrentSimpleDateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DateParser
{
	/**
	 * Order matters: getDate stops at the first format that parses, and parse need not consume the
	 * whole string, so earlier entries win over later ones. Fields out of range fail a format, and
	 * a yy year of more than two digits is read as written, so "2020-12-25" is taken by "yy-MM-dd".
	 */
	private static final List<String> DATE_FORMATS = new ArrayList<String>();
	
	static
	{
		DATE_FORMATS.add("MM/dd/yy");
		DATE_FORMATS.add("MM-dd-yy");
		DATE_FORMATS.add("MMM dd, yyyy");
		DATE_FORMATS.add("MMM. dd, yyyy");
		DATE_FORMATS.add("yy/MM/dd");
		DATE_FORMATS.add("yy-MM-dd");
		DATE_FORMATS.add("yyyy-MM-dd");
		DATE_FORMATS.add("EEEE, MMM dd, yyyy");
		DATE_FORMATS.add("EEEE, MMM. dd, yyyy");
		DATE_FORMATS.add("yyyyMMddHHmmss");
		DATE_FORMATS.add("yyyyMMdd");
	}
	
	/**
	 * 
	 * @param date
	 * @return
	 */
	public static Date getDate(String date)
	{
		Date result = null;
		
		// Returns null when no format matches.
		for (String format : DATE_FORMATS)
		{
			result = parseDate(date, format);
			
			if (result != null)
			{
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * 
	 * @param date
	 * @return
	 */
	public static Date parseDate(String date, String format)
	{
		SimpleDateFormat formatter = ConcurrentSimpleDateFormat.getThreadLocalInstance(format);
		// Always UTC, so a date-only string such as 2020-01-31 maps to midnight UTC, not local
		// midnight.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		formatter.setLenient(false);
		
		Date output = null;
		
		try
		{		
			// A ParseException leaves output null, which getDate reads as "try the next format".
			output = formatter.parse(date);
		}
		catch (ParseException e)
		{
			// We don't handle
		}
		
		return output;
	}
	
	/**
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	public static String formatDate(Date date, String format)
	{
		SimpleDateFormat formatter = ConcurrentSimpleDateFormat.getThreadLocalInstance(format);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		return formatter.format(date); 
	}

	/**
	 * 
	 * @param format
	 */
	public void addDateFormat(String format)
	{
		// The list is static, so an added format affects every caller and is tried after all
		// built-in ones.
		DATE_FORMATS.add(format);
	}
}
