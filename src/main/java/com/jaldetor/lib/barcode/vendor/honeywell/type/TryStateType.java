package com.jaldetor.lib.barcode.vendor.honeywell.type;

/**
 *
 * Try harder state
 * 
 * 
 */
public enum TryStateType {
	/**
	 * Codes run 0 to 2, and lookup matches on the code, not on declaration order.
	 */
	Off(0, "Off"), On(1, "On/Not Required"), Required(2, "Required");

	private final int code;
	private final String label;

	private TryStateType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Find TryStateType by code, Off if none matches
	 *
	 * @return TryStateType
	 *
	 */
	public static TryStateType valueOf(int code) {
		for (TryStateType type : TryStateType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		// Any other code, such as 3 or -1, yields Off rather than an error.
		return Off;
	}

	/**
	 * Get TryStateType code
	 *
	 * @return TryStateType code
	 *
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get TryStateType value
	 *
	 * @return TryStateType value
	 *
	 */
	public String getValue() {
		// Decimal text of the code: Required gives "2".
		return "" + code;
	}

	/**
	 * Get TryStateType lable
	 *
	 * @return TryStateType lable
	 *
	 */
	@Override
	public String toString() {
		return label;
	}

}
