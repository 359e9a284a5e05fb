/*
 * Composite code emulation choices with codes 0 to 2. valueOf maps a code back to its choice and
 * returns Off for an unknown code. getValue gives decimal text and toString gives the label.
 */
package com.jaldetor.lib.barcode.vendor.honeywell.type;

public enum ComCodeEmulationType {
	Off(0, "EAN/UCC Emulation Off"),
	EAN128(1, "EAN/UCC-128 Emulation"),
	RSS(2, "RSS Emulation"),
	;
	
	private final int code;
	private final String label;
	
	private ComCodeEmulationType(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	public static ComCodeEmulationType valueOf(int code) {
		ComCodeEmulationType[] types = ComCodeEmulationType.values();
		for (ComCodeEmulationType type : types) {
			if (type.getCode() == code) {
				return type;
			}
		}
		
		return Off;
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
