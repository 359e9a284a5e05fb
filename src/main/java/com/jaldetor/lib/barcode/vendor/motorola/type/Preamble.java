package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameters UPC-A, UPC-E and UPC-E1 Preamble.
 */
public enum Preamble {
	None(0x00), SystemCharacter(0x01), SystemCharacterAndCountryCode(0x02);

	private final byte code;

	private Preamble(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static Preamble valueOf(byte code) {
		for (Preamble type : Preamble.values()) {
			if (type.code == code) {
				return type;
			}
		}

		return null;
	}

	public byte getCode() {
		return code;
	}
}
