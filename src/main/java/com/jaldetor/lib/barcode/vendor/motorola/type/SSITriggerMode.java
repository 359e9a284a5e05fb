package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameter Triggering Mode.
 */
public enum SSITriggerMode {
	Level(0x00), Pulse(0x02), Continuous(0x04), Blink(0x05), Presentation(0x07), Host(0x08),
	AutoAim(0x09);

	private final byte code;

	private SSITriggerMode(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static SSITriggerMode valueOf(byte code) {
		for (SSITriggerMode type : SSITriggerMode.values()) {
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
