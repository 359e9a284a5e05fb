package com.jaldetor.lib.barcode.vendor.honeywell.type;

public enum RotationType {
	/**
	 * Codes start at 1, and no constant has code 0.
	 */
	Right90(1, "90 Right"),
	Right180(2, "180 Right"),
	Left90(3, "90 Left");

	private final int code;
	private final String label;

	private RotationType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Find RotationType by code, Right90 if none matches
	 *
	 * @return RotationType
	 *
	 */
	public static RotationType fromCode(int code) {
		for (RotationType type : RotationType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		// Code 0 or any other unknown code yields Right90.
		return Right90;
	}

	/**
	 * Get RotationType code
	 *
	 * @return RotationType code
	 *
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get RotationType value
	 *
	 * @return RotationType value
	 *
	 */
	public String getValue() {
		// Decimal text of the code: Left90 gives "3".
		return "" + code;
	}

	/**
	 * Get RotationType lable
	 *
	 * @return RotationType lable
	 *
	 */
	@Override
	public String toString() {
		return label;
	}

}
