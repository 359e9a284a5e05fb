/*
 * MSI check-character options with codes 0 to 6. Codes 0 to 5 come in pairs: an even code
 * validates without transmitting and the following odd code validates and transmits, across one
 * Type 10, two Type 10, and Type 11 then Type 10. Code 6 disables checking. valueOf returns code 0
 * for an unknown code, so an unrecognised value still validates Type 10.
 */
package com.jaldetor.lib.barcode.vendor.honeywell.type;

public enum MSICheckCharType {
	ValidateType10ButDontTransmit(0, "Validate Type 10, but Don’t Transmit"),
	ValidateType10AndTransmit(1, "Validate Type 10 and Transmit"),
	Validate2Type10CharsButDontTransmit(2, "Validate 2 Type 10 Chars, but Don’t Transmit"),
	Validate2Type10CharsAndTransmit(3, "Validate 2 Type 10 Chars and Transmit"),
	ValidateType11ThenType10CharButDontTransmit(4, "Validate Type 11 then Type 10 Char, but Don’t Transmit"),
	ValidateType11ThenType10CharAndTransmit(5, "Validate Type 11 then Type 10 Char and Transmit"),
	DisableMSICheckCharacters(6, "Disable MSI Check Characters"),
	;
	
	private final int code;
	private final String label;
	
	private MSICheckCharType(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	public static MSICheckCharType valueOf(int code) {
		MSICheckCharType[] types = MSICheckCharType.values();
		for (MSICheckCharType type : types) {
			if (type.getCode() == code) {
				return type;
			}
		}
		
		return ValidateType10ButDontTransmit;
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
