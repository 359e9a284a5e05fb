package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameter Code 11 Check Digit Verification.
 */
public enum Code11CheckDigitVerification {
	Disable(0x00), OneCheckDigit(0x01), TwoCheckDigits(0x02);

	private final byte code;

	private Code11CheckDigitVerification(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static Code11CheckDigitVerification valueOf(byte code) {
		for (Code11CheckDigitVerification type : Code11CheckDigitVerification.values()) {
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
