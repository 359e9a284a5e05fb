package com.jaldetor.lib.util;

public class PaddingUtil {

	/**
	 * Pads s on the left with c up to len characters; longer text is returned as it is.
	 */
	public static String pad(String s, int len, char c) {
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < len; i++) {
			sb.append(c);
		}
		return sb.append(s).toString();
	}
}
