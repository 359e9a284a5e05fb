package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameter Beeper Tone.
 */
public enum BeeperToneType {
	High(0x00), Medium(0x01), Low(0x02), Off(0x03), MediumToHigh(0x04);

	private final byte code;

	private BeeperToneType(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static BeeperToneType fromByte(byte code) {
		for (BeeperToneType type : BeeperToneType.values()) {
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
