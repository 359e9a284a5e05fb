package com.jaldetor.lib.barcode.vendor.honeywell.type;

public enum TriggerModeType {
	/**
	 * Code 1 is not used; the codes are 0, then 2 to 6.
	 */
	Manual(0, "Manual/Serial"),
	LowPower(2, "Manual/Low Power"),
	PresentationMode(3, "Presentaion Mode"),
	ScanStarnd(4, "Scan Stand Mode"),
	HostNotify( 5, "Host Notify"),
	SnapAndShip(6, "Snap and Ship" );


	private final int code;
	private final String label;

	private TriggerModeType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Find TriggerModeType by code, Manual if none matches
	 *
	 * @return TriggerModeType
	 *
	 */
	public static TriggerModeType fromCode(int code) {
		for (TriggerModeType type : TriggerModeType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		// Unknown codes, including 1, yield Manual.
		return Manual;
	}

	/**
	 * Get TriggerModeType code
	 *
	 * @return TriggerModeType code
	 *
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get TriggerModeType value
	 *
	 * @return TriggerModeType value
	 *
	 */
	public String getValue() {
		// Decimal text of the code: SnapAndShip gives "6".
		return "" + code;
	}

	/**
	 * Get TriggerModeType lable
	 *
	 * @return TriggerModeType lable
	 *
	 */
	@Override
	public String toString() {
		return label;
	}

}
