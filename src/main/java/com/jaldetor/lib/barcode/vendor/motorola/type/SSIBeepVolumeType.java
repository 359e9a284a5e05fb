package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameter Beeper Volume.
 */
public enum SSIBeepVolumeType {
	High(0x00), Medium(0x01), Low(0x02);

	private final byte code;

	private SSIBeepVolumeType(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static SSIBeepVolumeType valueOf(byte code) {
		for (SSIBeepVolumeType type : SSIBeepVolumeType.values()) {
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
