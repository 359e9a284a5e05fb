package com.jaldetor.lib.barcode.vendor.honeywell.type;

/**
 *
 * Telepen Output define
 * 
 * Telepen output control is how the engine transmits Telepen data. There are two possible choices for Telepen output control:
 * 0=AIM Telepen Output
 * 1=Original Telepen Output
 *
 */
public enum TelepenOutputType {
	/**
	 * Codes 0 and 1 are what getCode and getValue hand on. Each code must stay unique, since
	 * lookup returns the first match.
	 */
	Aim(0, "AIM Telepen Output"),  
	Original(1, "Original Telepen Output");

	private final int code;
	private final String label;

	private TelepenOutputType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Find TelepenOutputType by code, Aim if none matches
	 *
	 * @return TelepenOutputType
	 *
	 */
	public static TelepenOutputType valueOf(int code) {
		// This overloads the enum's built-in valueOf(String) and matches by code instead, so
		// valueOf(1) gives Original.
		for (TelepenOutputType type : TelepenOutputType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		// Any other code, such as -1 or 2, falls back to Aim.
		return Aim;
	}

	/**
	 * Get TelepenOutputType code
	 *
	 * @return TelepenOutputType code
	 *
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get TelepenOutputType value
	 *
	 * @return TelepenOutputType value
	 *
	 */
	public String getValue() {
		// Decimal text of the code: Original gives "1".
		return "" + code;
	}

	/**
	 * Get TelepenOutputType lable
	 *
	 * @return TelepenOutputType lable
	 *
	 */
	@Override
	public String toString() {
		return label;
	}

}
