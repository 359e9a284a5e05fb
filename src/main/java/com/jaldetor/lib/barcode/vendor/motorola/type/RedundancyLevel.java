package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameter Redundancy Level.
 */
public enum RedundancyLevel {
	Level1(0x01), Level2(0x02), Level3(0x03), Level4(0x04);

	private final byte code;

	private RedundancyLevel(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static RedundancyLevel valueOf(byte code) {
		for (RedundancyLevel type : RedundancyLevel.values()) {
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
