package com.jaldetor.lib.barcode.vendor.honeywell.type;

public enum SignalLevelType {
	/**
	 * Low is code 0 and High is code 1.
	 */
	Low(0, "Low"),
	High(1, "High");

	private final int code;
	private final String label;

	private SignalLevelType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Find SignalLevelType by code, Low if none matches
	 *
	 * @return SignalLevelType
	 *
	 */
	public static SignalLevelType fromCode(int code) {
		for (SignalLevelType type : SignalLevelType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		// Any other code, such as 2, yields Low.
		return Low;
	}

	/**
	 * Get SignalLevelType code
	 *
	 * @return SignalLevelType code
	 *
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get SignalLevelType value
	 *
	 * @return SignalLevelType value
	 *
	 */
	public String getValue() {
		// Decimal text of the code: High gives "1".
		return "" + code;
	}

	/**
	 * Get SignalLevelType lable
	 *
	 * @return SignalLevelType lable
	 *
	 */
	@Override
	public String toString() {
		return label;
	}

}
