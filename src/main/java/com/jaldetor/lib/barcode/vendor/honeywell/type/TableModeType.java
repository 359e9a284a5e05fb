package com.jaldetor.lib.barcode.vendor.honeywell.type;

/**
 *
 * Table output mode
 * 
 * 
 */
public enum TableModeType {
	/**
	 * Codes run 0 to 3 and each must stay unique, because a duplicate would be shadowed by the
	 * first match.
	 */
	BarOutput(0, "Bar Output" ),
	NumericNTable(1, "Numeric N Table"),
	AlphanumericCTable(2, "Alphanumeric C Table"),
	CombinationNandCTables(3, "Combination N and C Tables");

	private final int code;
	private final String label;

	private TableModeType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Find TableModeType by code, BarOutput if none matches
	 *
	 * @return TableModeType
	 *
	 */
	public static TableModeType fromCode(int code) {
		for (TableModeType type : TableModeType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		// Unknown codes such as 4 yield BarOutput, not an exception.
		return BarOutput;
	}

	/**
	 * Get TableModeType code
	 *
	 * @return TableModeType code
	 *
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get TableModeType value
	 *
	 * @return TableModeType value
	 *
	 */
	public String getValue() {
		// Returns the code as decimal text, e.g. "3" for CombinationNandCTables.
		return "" + code;
	}

	/**
	 * Get TableModeType lable
	 *
	 * @return TableModeType lable
	 *
	 */
	@Override
	public String toString() {
		return label;
	}

}
