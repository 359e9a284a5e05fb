package com.jaldetor.lib.barcode.vendor.honeywell.type;

public enum InverseModeType {
	Regular(0x00, "Regular"),
	InverseOnly(0x01, "Inverse Only"),
	InverseAutodetect(0x02, "Inverse Autodetect");

	/**
	 * The code is stored as a byte, and fromCode takes a byte too, so an int code must be cast
	 * before lookup.
	 */
	private final byte code;
	private final String label;

	private InverseModeType(int code, String label) {
		this.code = (byte)code;
		this.label = label;
	}

	/**
	 * Find InverseModeType by code, Regular if none matches
	 *
	 * @return InverseModeType
	 *
	 */
	public static InverseModeType fromCode(byte code) {
		for (InverseModeType type : InverseModeType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		// Codes other than 0 to 2 yield Regular.
		return Regular;
	}

	/**
	 * Get InverseModeType code
	 *
	 * @return InverseModeType code
	 *
	 */
	public byte getCode() {
		return code;
	}

	/**
	 * Get InverseModeType lable
	 *
	 * @return InverseModeType lable
	 *
	 */
	@Override
	public String toString() {
		return label;
	}

}
