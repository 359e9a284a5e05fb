package com.jaldetor.lib.barcode.vendor.honeywell.type;

/**
 * Each constant carries one code from 0 to 4, and a value holds exactly one of them.
 */
public enum GS1EmulationType {
	GS1EmulationOff(0, "GS1 Emulation Off"),
	GS1128Emulation (1, "GS1-128 Emulation"),
	GS1DataBarEmulation(2, "GS1 DataBar Emulation"),
	GS1CodeExpansionOff(3, "GS1 Code Expansion Off"),
	EAN8toEAN13Conversion(4, "EAN8 to EAN13 Conversion");

	private final int code;
	private final String label;

	private GS1EmulationType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Find GS1EmulationType by code, GS1EmulationOff if none matches
	 *
	 * @return GS1EmulationType
	 *
	 */
	public static GS1EmulationType fromCode(int code) {
		for (GS1EmulationType type : GS1EmulationType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		// Unknown codes, such as 5, yield GS1EmulationOff.
		return GS1EmulationOff;
	}

	/**
	 * Get GS1EmulationType code
	 *
	 * @return GS1EmulationType code
	 *
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get GS1EmulationType value
	 *
	 * @return GS1EmulationType value
	 *
	 */
	public String getValue() {
		// Decimal text of the code: EAN8toEAN13Conversion gives "4".
		return "" + code;
	}

	/**
	 * Get GS1EmulationType lable
	 *
	 * @return GS1EmulationType lable
	 *
	 */
	@Override
	public String toString() {
		return label;
	}

}
