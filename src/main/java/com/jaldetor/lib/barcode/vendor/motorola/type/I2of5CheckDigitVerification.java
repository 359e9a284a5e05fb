package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameter I 2 of 5 Check Digit Verification.
 */
public enum I2of5CheckDigitVerification {
	Disable(0x00), Uss(0x01), Opcc(0x02);

	private final byte code;

	private I2of5CheckDigitVerification(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static I2of5CheckDigitVerification valueOf(byte code) {
		for (I2of5CheckDigitVerification type : I2of5CheckDigitVerification.values()) {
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
