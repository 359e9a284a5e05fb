package com.jaldetor.lib.barcode.vendor.honeywell.type;

/**
 *
 * Code pages for barcode data, based on ISO/IEC 646 and ISO/IEC 2022.
 * 
 */
public enum CodePageType2 {
	/**
	 * Codes are hex and not in order. Lookup scans every constant, so order does not matter, but
	 * each code must stay unique.
	 */
	ISO646( 0x01, "ISO/IEC 646"),
	ISO2022(0x02, "ISO/IEC 2022"),
	CP_Binary(0x03, "Binary Code page"),
	ISO646_121_CAN(0x5F , "ISO /IEC 646-121 CAN"),
	ISO646_122_CAN(0x60 , "ISO /IEC 646-122 CAN"),
	ISO646_14_JPN( 0x62, "ISO /IEC 646-14 JPN"),
	ISO646_57_CHN(0x63, "ISO /IEC 646-57 CHN"),
	ISO646_04_GBR(0x57, "ISO /IEC 646-04 GBR"),
	ISO646_69_FRA(0x53, "ISO /IEC 646-69 FRA"),
	ISO646_21_DEU(0x54, "ISO /IEC 646-21 DEU"),
	ISO646_CH_CHE(0x56, "ISO /IEC 646-CH CHE"),
	ISO646_11_SWE(0x52, "ISO /IEC 646-11 SWE"),
	ISO646_207_IRL(0x61, "ISO /IEC 646-207 IRL"),
	ISO646_08_DNK(0x58, "ISO /IEC 646-08 DNK"),
	ISO646_60_NOR(0x5E, "ISO /IEC 646-60 NOR"),
	ISO646_15_ITA(0x55, "ISO /IEC 646-15 ITA"),
	ISO646_16_PRT(0x5C, "ISO /IEC 646-16 PRT"),
	ISO646_17_ESP(0x5A, "ISO /IEC 646-17 ESP"),
	ISO646_85_ESP(0x5B, "ISO /IEC 646-85 ESP");
	

	private final int code;
	private final String label;

	private CodePageType2(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Find CodePageType2 by code, ISO2022 if none matches
	 *
	 * @return CodePageType2 type
	 *
	 */
	public static CodePageType2 fromCode(int code) {
		for (CodePageType2 type : CodePageType2.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		// Unknown codes yield ISO2022 (0x02), not the first constant ISO646.
		return ISO2022;
	}

	/**
	 * Get CodePageType2 type code
	 *
	 * @return CodePageType2 type code
	 *
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get CodePageType2 type value
	 *
	 * @return CodePageType2 type value
	 *
	 */
	public String getValue() {
		// The text is decimal, not hex: ISO646_121_CAN (0x5F) gives "95" and ISO646_85_ESP (0x5B)
		// gives "91".
		return "" + code;
	}

	/**
	 * Get CodePageType2 type lable
	 *
	 * @return CodePageType2 type lable
	 *
	 */
	@Override
	public String toString() {
		return label;
	}

}
