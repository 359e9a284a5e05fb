package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameter Power Mode.
 */
public enum PowerModeType {
	Continuous(0x00), Low(0x01);

	private final byte code;

	private PowerModeType(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static PowerModeType fromByte(byte code) {
		for (PowerModeType type : PowerModeType.values()) {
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
