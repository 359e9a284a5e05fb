package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameter MSI Check Digits.
 */
public enum MsiCheckDigits {
	OneCheckDigit(0x00), TwoCheckDigits(0x01);

	private final byte code;

	private MsiCheckDigits(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static MsiCheckDigits valueOf(byte code) {
		for (MsiCheckDigits type : MsiCheckDigits.values()) {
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
