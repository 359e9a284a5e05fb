package com.jaldetor.lib.util;

public class StrUtil {

	/**
	 * True for null and for the empty string.
	 */
	public static boolean isNullOfEmpty(String s) {
		return (s == null) || s.isEmpty();
	}

	/**
	 * Returns s, or an empty string for null.
	 */
	public static String safe(String s) {
		return (s == null) ? "" : s;
	}
}
