package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameter Decode UPC/EAN Supplementals.
 */
public enum DecodeUpcEanSupplementals {
	Ignore(0x00), Decode(0x01), Autodiscriminate(0x02), SmartSupplementals(0x03),
	Enable378_379(0x04), Enable978_979(0x05), Enable414_419_434_439(0x06), Enable977(0x07),
	Enable491(0x08);

	private final byte code;

	private DecodeUpcEanSupplementals(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static DecodeUpcEanSupplementals valueOf(byte code) {
		for (DecodeUpcEanSupplementals type : DecodeUpcEanSupplementals.values()) {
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
