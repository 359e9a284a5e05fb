package com.jaldetor.lib.barcode.vendor.honeywell.type;

/**
 *
 * Length mode
 * 
 * 
 */
public enum LengthModeType {
	/**
	 * Only codes 0 and 1 exist, and lookup goes by code, not by ordinal.
	 */
	Noraml(0, "Normal"),
	Short(1, "Short");

	private final int code;
	private final String label;

	private LengthModeType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Find LengthModeType by code, Noraml if none matches
	 *
	 * @return LengthModeType
	 *
	 */
	public static LengthModeType fromCode(int code) {
		for (LengthModeType type : LengthModeType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		// Any other code, such as 2, yields Noraml.
		return Noraml;
	}

	/**
	 * Get LengthModeType code
	 *
	 * @return LengthModeType code
	 *
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get LengthModeType value
	 *
	 * @return LengthModeType value
	 *
	 */
	public String getValue() {
		// Decimal text of the code: Short gives "1".
		return "" + code;
	}

	/**
	 * Get LengthModeType lable
	 *
	 * @return LengthModeType lable
	 *
	 */
	@Override
	public String toString() {
		return label;
	}

}
