package com.jaldetor.lib.barcode.vendor.honeywell.type;

public enum PixelPositionType {
	/**
	 * Codes run 1 to 3, following the pixel position, and 0 is not a valid code.
	 */
	First(1, "First Pixel"),
	Second(2, "2nd Pixel"),
	Third(3, "3nd Pixel");

	private final int code;
	private final String label;

	private PixelPositionType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Find PixelPositionType by code, First if none matches
	 *
	 * @return PixelPositionType
	 *
	 */
	public static PixelPositionType fromCode(int code) {
		for (PixelPositionType type : PixelPositionType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		// Code 0 or anything above 3 yields First.
		return First;
	}

	/**
	 * Get PixelPositionType code
	 *
	 * @return PixelPositionType code
	 *
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get PixelPositionType value
	 *
	 * @return PixelPositionType value
	 *
	 */
	public String getValue() {
		// Decimal text of the code: Third gives "3".
		return "" + code;
	}

	/**
	 * Get PixelPositionType lable
	 *
	 * @return PixelPositionType lable
	 *
	 */
	@Override
	public String toString() {
		return label;
	}

}
