package com.jaldetor.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static Date getCurrent() {
		return new Date();
	}

	/**
	 * Formats date as "yyyy-MM-dd HH:mm:ss"; null gives an empty string.
	 */
	public static String toString(Date date) {
		return format(date, DEFAULT_FORMAT);
	}

	/**
	 * Formats date with pattern in the device's time zone; null gives an empty string.
	 */
	public static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * Parses text with pattern; text that does not match gives null.
	 */
	public static Date parse(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
