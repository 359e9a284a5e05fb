package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameter UPC/EAN Security Level.
 */
public enum UpcEanSecurityLevel {
	Level0(0x00), Level1(0x01), Level2(0x02), Level3(0x03);

	private final byte code;

	private UpcEanSecurityLevel(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static UpcEanSecurityLevel valueOf(byte code) {
		for (UpcEanSecurityLevel type : UpcEanSecurityLevel.values()) {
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
