package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameter UPC Composite Mode.
 */
public enum UpcCompositeMode {
	NeverLinked(0x00), AlwaysLinked(0x01), Autodiscriminate(0x02);

	private final byte code;

	private UpcCompositeMode(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static UpcCompositeMode valueOf(byte code) {
		for (UpcCompositeMode type : UpcCompositeMode.values()) {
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
