package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Event code of an SSI_EVENT message.
 */
public enum SSIEventType {
	DecodeEvent(0x01), BootUp(0x03), ParameterEntryError(0x07), ParameterStored(0x08),
	ParameterDefaults(0x0A), ParameterNumberExpected(0x0F), Unknown(0xFF);

	private final byte code;

	private SSIEventType(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, Unknown if none matches.
	 */
	public static SSIEventType valueOf(byte code) {
		for (SSIEventType type : SSIEventType.values()) {
			if (type.code == code) {
				return type;
			}
		}

		return Unknown;
	}
}
