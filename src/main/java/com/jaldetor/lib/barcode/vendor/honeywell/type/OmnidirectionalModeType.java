package com.jaldetor.lib.barcode.vendor.honeywell.type;

/**
 * Mode codes run 0 to 2. Matching uses the code field, so reordering the constants keeps lookups
 * intact.
 */
public enum OmnidirectionalModeType {
	FullOmnidirectional(0, "Full Omnidirectional"),
	QuickOmnidirectional(1, "Quick Omnidirectional"),
	AdvancedLinearDecoding(2, "Advanced Linear Decoding");

	private final int code;
	private final String label;

	private OmnidirectionalModeType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Find OmnidirectionalModeType by code, FullOmnidirectional if none matches
	 *
	 * @return OmnidirectionalModeType
	 *
	 */
	public static OmnidirectionalModeType fromCode(int code) {
		for (OmnidirectionalModeType type : OmnidirectionalModeType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		// Codes outside 0 to 2 yield FullOmnidirectional.
		return FullOmnidirectional;
	}

	/**
	 * Get OmnidirectionalModeType code
	 *
	 * @return OmnidirectionalModeType code
	 *
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get OmnidirectionalModeType value
	 *
	 * @return OmnidirectionalModeType value
	 *
	 */
	public String getValue() {
		// Decimal text of the code: AdvancedLinearDecoding gives "2".
		return "" + code;
	}

	/**
	 * Get OmnidirectionalModeType lable
	 *
	 * @return OmnidirectionalModeType lable
	 *
	 */
	@Override
	public String toString() {
		return label;
	}

}
