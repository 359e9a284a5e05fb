package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameters Inverse 1D and Han Xin Inverse.
 */
public enum SSIInverseType {
	Regular(0x00), InverseOnly(0x01), InverseAutodetect(0x02);

	private final byte code;

	private SSIInverseType(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static SSIInverseType valueOf(byte code) {
		for (SSIInverseType type : SSIInverseType.values()) {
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
