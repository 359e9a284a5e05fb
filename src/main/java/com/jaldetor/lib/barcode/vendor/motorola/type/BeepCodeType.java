package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Beep code byte of PARAM_SEND; 0xFF leaves the beeper silent.
 */
public enum BeepCodeType {
	OneShortHigh(0x00), TwoShortHigh(0x01), ThreeShortHigh(0x02), FourShortHigh(0x03),
	FiveShortHigh(0x04), OneShortLow(0x05), TwoShortLow(0x06), ThreeShortLow(0x07),
	FourShortLow(0x08), FiveShortLow(0x09), OneLongHigh(0x0A), TwoLongHigh(0x0B),
	ThreeLongHigh(0x0C), FourLongHigh(0x0D), FiveLongHigh(0x0E), OneLongLow(0x0F),
	TwoLongLow(0x10), ThreeLongLow(0x11), FourLongLow(0x12), FiveLongLow(0x13), FastWarble(0x14),
	SlowWarble(0x15), HighLow(0x16), LowHigh(0x17), HighLowHigh(0x18), LowHighLow(0x19),
	HighHighLowLow(0x1A), NoChange(0xFF);

	private final byte code;

	private BeepCodeType(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static BeepCodeType fromByte(byte code) {
		for (BeepCodeType type : BeepCodeType.values()) {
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
