package com.jaldetor.lib.barcode.vendor.honeywell.type;

/**
 *
 * ACK (0x06), Success
 * (0x05), Invalid tag
 * (0x15), Invalid parameter value
 * 
 */
public enum ResultCodeType {
	/**
	 * UNKNOWN holds code 0, so a received 0 also maps to UNKNOWN.
	 */
	UNKNOWN(0, "Unknown"),
	Success(0x06, "Success"),
	InvalidTag(0x05, "Invalid Tag"),
	InvalidValue (0x15, "Invalid Value");


	/**
	 * The code is stored as a char, and fromCode takes a char, so a received byte 0x06 must be
	 * cast to char to match Success.
	 */
	private final char code;
	private final String label;

	private ResultCodeType(int code, String label) {
		this.code = (char)code;
		this.label = label;
	}

	/**
	 * Find ResultCodeType by code, UNKNOWN if none matches
	 *
	 * @return ResultCodeType
	 *
	 */
	public static ResultCodeType fromCode(char code) {
		for (ResultCodeType type : ResultCodeType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		// Any other reply code yields UNKNOWN.
		return UNKNOWN;
	}

	/**
	 * Get ResultCodeType code
	 *
	 * @return ResultCodeType code
	 *
	 */
	public char getCode() {
		return code;
	}

	/**
	 * Get ResultCodeType lable
	 *
	 * @return ResultCodeType lable
	 *
	 */
	@Override
	public String toString() {
		return label;
	}

}
