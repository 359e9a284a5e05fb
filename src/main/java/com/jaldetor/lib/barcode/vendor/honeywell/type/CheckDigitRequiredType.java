/*
 * Check-digit count options where each code is one less than the digit count. valueOf returns Two,
 * code 1, for an unknown code. getValue gives decimal text.
 */
package com.jaldetor.lib.barcode.vendor.honeywell.type;

public enum CheckDigitRequiredType {
	One(0, "1 Check Digit"),
	Two(1, "2 Check Digit"),
	;
	
	private final int code;
	private final String label;
	
	private CheckDigitRequiredType(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	public static CheckDigitRequiredType valueOf(int code) {
		CheckDigitRequiredType[] types = CheckDigitRequiredType.values();
		for (CheckDigitRequiredType type : types) {
			if (type.getCode() == code) {
				return type;
			}
		}
		
		return Two;
	}
	
	public int getCode() {
		return code;
	}
	
	public String getValue() {
		return ""+code;
	}
	
	@Override
	public String toString() {
		return label;
	}
}
