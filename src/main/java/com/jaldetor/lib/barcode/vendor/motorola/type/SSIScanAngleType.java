package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameter Scan Angle.
 */
public enum SSIScanAngleType {
	Narrow(0x05), Medium(0x06), Wide(0x07);

	private final byte code;

	private SSIScanAngleType(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static SSIScanAngleType valueOf(byte code) {
		for (SSIScanAngleType type : SSIScanAngleType.values()) {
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
