package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameter MSI Check Digit Algorithm.
 */
public enum MsiCheckDigitAlgorithm {
	Mod10Mod11(0x00), Mod10Mod10(0x01);

	private final byte code;

	private MsiCheckDigitAlgorithm(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static MsiCheckDigitAlgorithm valueOf(byte code) {
		for (MsiCheckDigitAlgorithm type : MsiCheckDigitAlgorithm.values()) {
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
