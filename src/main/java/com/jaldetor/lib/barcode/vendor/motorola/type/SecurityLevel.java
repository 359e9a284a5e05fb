package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameter Security Level.
 */
public enum SecurityLevel {
	Level0(0x00), Level1(0x01), Level2(0x02), Level3(0x03);

	private final byte code;

	private SecurityLevel(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static SecurityLevel valueOf(byte code) {
		for (SecurityLevel type : SecurityLevel.values()) {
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
