package com.jaldetor.lib.barcode.vendor.honeywell.type;

public enum ExposureLevelType {
	/**
	 * Codes are 1, 2, 4 and 8, with no 0 and no 3.
	 */
	Light(1, "Light"),
	Medium (2, "Medium"),
	Heavy(4, "Heavy"),
	Maximum(8, "Maximum");

	private final int code;
	private final String label;

	private ExposureLevelType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Find ExposureLevelType by code, Light if none matches
	 *
	 * @return ExposureLevelType
	 *
	 */
	public static ExposureLevelType fromCode(int code) {
		for (ExposureLevelType type : ExposureLevelType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		// Any other code, such as 0 or 3, yields Light.
		return Light;
	}

	/**
	 * Get ExposureLevelType code
	 *
	 * @return ExposureLevelType code
	 *
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get ExposureLevelType value
	 *
	 * @return ExposureLevelType value
	 *
	 */
	public String getValue() {
		// Decimal text of the code: Maximum gives "8".
		return "" + code;
	}

	/**
	 * Get ExposureLevelType lable
	 *
	 * @return ExposureLevelType lable
	 *
	 */
	@Override
	public String toString() {
		return label;
	}

}
