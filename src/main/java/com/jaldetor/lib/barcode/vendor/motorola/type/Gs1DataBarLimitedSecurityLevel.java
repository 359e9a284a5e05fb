package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameter GS1 DataBar Limited Security Level.
 */
public enum Gs1DataBarLimitedSecurityLevel {
	Level1(0x01), Level2(0x02), Level3(0x03), Level4(0x04);

	private final byte code;

	private Gs1DataBarLimitedSecurityLevel(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static Gs1DataBarLimitedSecurityLevel valueOf(byte code) {
		for (Gs1DataBarLimitedSecurityLevel type : Gs1DataBarLimitedSecurityLevel.values()) {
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
