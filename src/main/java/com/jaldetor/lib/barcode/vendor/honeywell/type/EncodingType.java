/*
 * Encoding choices with byte codes 0 to 3. valueOf takes a byte, so int callers must cast, and an
 * unknown code gives Autodiscriminate. Unlike the other code enums here, there is no getValue.
 */
package com.jaldetor.lib.barcode.vendor.honeywell.type;

public enum EncodingType {
	Autodiscriminate(0, "Autodiscriminate"),
	RawFormat(1, "Raw Format"),
	AlphanumericEncoding(2, "Alphanumeric Encoding"),
	NumericEncoding(3, "Numeric Encoding"),
	;
	
	private final byte code;
	private final String label;
	
	private EncodingType(int code, String label) {
		this.code = (byte)code;
		this.label = label;
	}
	
	public static EncodingType valueOf(byte code) {
		EncodingType[] types = EncodingType.values();
		for (EncodingType type : types) {
			if (type.getCode() == code) {
				return type;
			}
		}
		
		return Autodiscriminate;
	}
	
	public byte getCode() {
		return code;
	}

	@Override
	public String toString() {
		return label;
	}
}
