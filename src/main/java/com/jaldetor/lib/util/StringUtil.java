package com.jaldetor.lib.util;

public class StringUtil {

	/**
	 * The text for a log line, with control characters shown as in TextUtil.toPrintable.
	 */
	public static String toLogString(String s) {
		return TextUtil.toPrintable(s);
	}
}
