package com.jaldetor.lib.util;

public class AConvert {

	/**
	 * Decimal text to int; surrounding blanks are ignored. Null, empty or non-numeric text gives 0.
	 */
	public static int toInteger(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
