/*
 * PosiCode limit choices with codes 0 to 2. valueOf maps a code back to its choice and returns B,
 * code 2, for an unknown code, not AB. getValue gives decimal text and toString gives the label.
 */
package com.jaldetor.lib.barcode.vendor.honeywell.type;

public enum PosiCodeLimitType {
	AB(0, "A and B On"),
	A(1, "A and B and Limited A On"),
	B(2, "A and B and Limited B On"),
	;
	
	private final int code;
	private final String label;
	
	private PosiCodeLimitType(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	public static PosiCodeLimitType valueOf(int code) {
		PosiCodeLimitType[] types = PosiCodeLimitType.values();
		for (PosiCodeLimitType type : types) {
			if (type.getCode() == code) {
				return type;
			}
		}
		
		return B;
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
