package com.jaldetor.lib.barcode.vendor.honeywell.type;

public enum CaptureModeType {
	/**
	 * Codes run 0 to 2.
	 */
	Decoding(0, "Decoding"),
	Photo(1, "Photo"),
	Manual(2, "Manual");

	private final int code;
	private final String label;

	private CaptureModeType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Find CaptureModeType by code, Photo if none matches
	 *
	 * @return CaptureModeType
	 *
	 */
	public static CaptureModeType fromCode(int code) {
		for (CaptureModeType type : CaptureModeType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		// Unknown codes yield Photo, not Decoding, which holds code 0.
		return Photo;
	}

	/**
	 * Get CaptureModeType code
	 *
	 * @return CaptureModeType code
	 *
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get CaptureModeType value
	 *
	 * @return CaptureModeType value
	 *
	 */
	public String getValue() {
		// Decimal text of the code: Manual gives "2".
		return "" + code;
	}

	/**
	 * Get CaptureModeType lable
	 *
	 * @return CaptureModeType lable
	 *
	 */
	@Override
	public String toString() {
		return label;
	}

}
