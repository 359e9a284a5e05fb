package com.jaldetor.lib.barcode.vendor.honeywell.type;

public enum OrientationType {
	/**
	 * Codes 0 to 3 equal the declaration order here, but lookup goes by code, so inserting a
	 * constant does not shift them.
	 */
	Upright(0, "Upright"),
	RotateClockWise90(1, "Rotate Clockwise 90"),
	UpsideDown(2, "Upside Down"),
    RotateCounterClockWise90(3, "Rotate Counterclockwise 90");

	private final int code;
	private final String label;

	private OrientationType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Find OrientationType by code, Upright if none matches
	 *
	 * @return OrientationType
	 *
	 */
	public static OrientationType fromCode(int code) {
		for (OrientationType type : OrientationType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		// Unknown codes, such as 4, yield Upright.
		return Upright;
	}

	/**
	 * Get OrientationType code
	 *
	 * @return OrientationType code
	 *
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get OrientationType value
	 *
	 * @return OrientationType value
	 *
	 */
	public String getValue() {
		// Decimal text of the code: RotateCounterClockWise90 gives "3".
		return "" + code;
	}

	/**
	 * Get OrientationType lable
	 *
	 * @return OrientationType lable
	 *
	 */
	@Override
	public String toString() {
		return label;
	}

}
