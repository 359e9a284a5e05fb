package com.jaldetor.lib.util;

public class AConvert {

	/**
	 * Decimal text to int. Null, empty or non-numeric text gives 0.
	 */
	public static int toInteger(String s) {
		return HexUtil.parseIntOrDefault(s, 0);
	}
}
