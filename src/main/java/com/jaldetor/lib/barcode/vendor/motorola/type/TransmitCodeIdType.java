package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameter Transmit Code ID Character.
 */
public enum TransmitCodeIdType {
	None(0x00), AimCodeId(0x01), SymbolCodeIdCharacter(0x02);

	private final byte code;

	private TransmitCodeIdType(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static TransmitCodeIdType fromByte(byte code) {
		for (TransmitCodeIdType type : TransmitCodeIdType.values()) {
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
