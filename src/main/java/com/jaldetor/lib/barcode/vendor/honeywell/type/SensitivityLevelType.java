package com.jaldetor.lib.barcode.vendor.honeywell.type;

/**
 *
 * Digimarc Sensitivity Level
 * 
 * A low sensitivity level requires better image quality, but renders fewer invalid results. A high sensitivity level
 * allows for some lower quality images (or Digimarc Barcodes on undesirable surfaces or shapes), but may render
 * more invalid results.
 * Default=3 (High)
 * 
 */
public enum SensitivityLevelType {
	/**
	 * Off is code 0, and the levels rise with the code up to High at 3.
	 */
	Off(0, "Off"),
	Low(1, "Low"),
	Medium (2, "Medium"),
	High(3, "High");

	private final int code;
	private final String label;

	private SensitivityLevelType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Find SensitivityLevelType by code, High if none matches
	 *
	 * @return SensitivityLevelType
	 *
	 */
	public static SensitivityLevelType fromCode(int code) {
		for (SensitivityLevelType type : SensitivityLevelType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		// Unknown codes fall back to High, the default named in the class comment, not to Off.
		return High;
	}

	/**
	 * Get SensitivityLevelType code
	 *
	 * @return SensitivityLevelType code
	 *
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get SensitivityLevelType value
	 *
	 * @return SensitivityLevelType value
	 *
	 */
	public String getValue() {
		// Decimal text of the code, e.g. "3" for High.
		return "" + code;
	}

	/**
	 * Get SensitivityLevelType lable
	 *
	 * @return SensitivityLevelType lable
	 *
	 */
	@Override
	public String toString() {
		return label;
	}

}
