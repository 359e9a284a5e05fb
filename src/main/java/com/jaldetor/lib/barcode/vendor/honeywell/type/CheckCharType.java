/*
 * Check-character handling options with codes 0 to 2. valueOf maps a code back to its option and
 * returns NoCheck for an unknown code. getValue gives decimal text and toString gives the label.
 */
package com.jaldetor.lib.barcode.vendor.honeywell.type;

public enum CheckCharType {
	NoCheck(0, "No Checked"),
	ValidateNoTransmit(1, "Validate, But Don't Transmit"),
	validateTransmit(2, "Validate, and Transmit"),
	
	;
	private final int code;
	private final String label;
	
	private CheckCharType(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	public static CheckCharType valueOf(int code) {
		CheckCharType[] types = CheckCharType.values();
		for (CheckCharType type : types) {
			if (type.getCode() == code) {
				return type;
			}
		}
		
		return NoCheck;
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
