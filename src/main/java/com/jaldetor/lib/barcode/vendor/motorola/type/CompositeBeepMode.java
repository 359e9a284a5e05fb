package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameter Composite Beep Mode.
 */
public enum CompositeBeepMode {
	SingleBeepAfterBoth(0x00), BeepAsEachDecoded(0x01), DoubleBeepAfterBoth(0x02);

	private final byte code;

	private CompositeBeepMode(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static CompositeBeepMode valueOf(byte code) {
		for (CompositeBeepMode type : CompositeBeepMode.values()) {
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
