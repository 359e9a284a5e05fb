package com.jaldetor.lib.barcode.vendor.honeywell.type;

/**
 * Codes jump from 3 to 81, and nothing between them is defined. Lookup is by these explicit codes,
 * not by ordinal.
 */
public enum CodePageType {
	CP_ISO646(1, "CP ISO646"),			// (CP_ISO646)
	ISO2022(2, "ISO 2022"),				// (ISO 2022)
	CP_Binary(3, "CP Binary"),			// (CP_Binary)
	ISO2022_25_Fra(81, "ISO 2022 25 Fra"),		// (ISO 2022 25 Fra)
	ISO2022_11_Swe(82, "ISO 2022 11 Swe"),		// (ISO 2022 11 Swe)
	ISO2022_69_Fra(83, "ISO 2022 69 Fra"),		// (ISO 2022 69 Fra)
	ISO2022_11_Ger(84, "ISO 2022 11 Ger"),		// (ISO 2022 11 Ger)
	ISO2022_11_Ita(85, "ISO 2022 11 Ita"),		// (ISO 2022 11 Ita)
	ISO2022_11_Swi(86, "ISO 2022 11 Swi"),		// (ISO 2022 11 Swi)
	ISO2022_11_UK(87, "ISO 2022 11 UK"),		// (ISO 2022 11 UK)
	ISO2022_11_Dan(88, "ISO 2022 11 Dan"),		// (ISO 2022 11 Dan)
	ISO2022_11_Nor(89, "ISO 2022 11 Nor"),		// (ISO 2022 11 Nor)
	ISO2022_11_Spa(90, "ISO 2022 11 Spa"),		// (ISO 2022 11 Spa)

	// ISO 8859-1 항목 없음
	;
	
	private final int code;
	private final String label;
	
	private CodePageType(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	/**
	 * Unmatched codes, including 0 and 4 to 80, fall back to ISO2022 (code 2) rather than the
	 * first constant.
	 */
	public static CodePageType valueOf(int code) {
		CodePageType[] types = CodePageType.values();
		for (CodePageType type : types) {
			if (type.getCode() == code) {
				return type;
			}
		}
		
		return ISO2022;
	}
	
	public int getCode() {
		return code;
	}
	
	public String getValue() {
		return ""+code;
	}
	
	@Override
	public String toString() {
		return label;
	}
}
