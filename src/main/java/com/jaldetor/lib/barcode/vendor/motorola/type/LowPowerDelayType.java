package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameter Time Delay to Low Power Mode.
 */
public enum LowPowerDelayType {
	_1Sec(0x11), _5Sec(0x15), _10Sec(0x1A), _1Min(0x21), _5Min(0x25), _15Min(0x2F), _1Hour(0x31);

	private final byte code;

	private LowPowerDelayType(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static LowPowerDelayType fromByte(byte code) {
		for (LowPowerDelayType type : LowPowerDelayType.values()) {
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
