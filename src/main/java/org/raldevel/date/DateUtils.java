/*
 * Static conversions between Date and slash-separated numeric date text in the device's default
 * time zone, with a new SimpleDateFormat per call so no formatter state is shared between calls.
 * getStringFromDate writes day/month/year; the three parsers differ only in field order and throw
 * ParseException when the text does not start with a date.
 */
package org.raldevel.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

	public static String getStringFromDate(Date date) {
		
		TimeZone tz = TimeZone.getDefault();
		
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		formatter.setTimeZone(tz);
		String dateString = formatter.format(date);
		
		return dateString;
	}
	
	/**
	 * SimpleDateFormat is lenient by default, so day 32 of month 01 rolls over to day 1 of month
	 * 02 instead of failing.
	 */
	public static Date getDateFromDayFirst(String dateText) throws ParseException {
		TimeZone tz = TimeZone.getDefault();
		
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		formatter.setTimeZone(tz);
		Date date = formatter.parse(dateText);
		
		return date;
	}
	
	public static Date getDateFromMonthFirst(String dateText) throws ParseException {
		TimeZone tz = TimeZone.getDefault();
		
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
		formatter.setTimeZone(tz);
		Date date = formatter.parse(dateText);
		
		return date;
	}
	
	public static Date getDateFromYearFirst(String dateText) throws ParseException {
		TimeZone tz = TimeZone.getDefault();
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		formatter.setTimeZone(tz);
		Date date = formatter.parse(dateText);
		
		return date;
	}
	
}
