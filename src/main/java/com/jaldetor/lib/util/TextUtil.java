package com.jaldetor.lib.util;

import java.util.Locale;

public class TextUtil {

	/**
	 * Shows control characters as their hex code in angle brackets, so "A\r\n" gives
	 * "A<0D><0A>". null gives an empty string.
	 */
	public static String toPrintable(String s) {
		if (s == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x20 || c == 0x7F) {
				sb.append(String.format(Locale.US, "<%02X>", (int) c));
			} else {
				sb.append(c);
			}
		}

		return sb.toString();
	}
}
