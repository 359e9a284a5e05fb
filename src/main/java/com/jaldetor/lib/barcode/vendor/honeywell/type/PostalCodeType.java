/*
 * Maps each postal symbology setting to a numeric code and a display label. fromCode turns an
 * incoming code back into a constant, while getCode, getValue and toString give the code, its
 * decimal text and the label. Combined symbologies have codes of their own rather than sums or bit
 * ORs of the single ones: PlanetAndPostnet is 12, while Planet is 5 and Postnet is 6.
 */
package com.jaldetor.lib.barcode.vendor.honeywell.type;

/**
 * Postal symbology used for decoding.
 */
public enum PostalCodeType {
	/**
	 * The constants are not declared in code order, but the codes are unique and cover every value
	 * from 0 to 30, so a lookup never hits a duplicate.
	 */
	Off(0, "Off"),
	AUSTRALIAN_POST(1, "Australian Post"),
	BRITISH_POST(7, "British Post"),
	CANADIAN_POST(30,"Canadian Post"),
	INTELLIGENT_MAIL_BARCODE(10, "Intelligent Mail Bar Code"),
	JAPANESE_POST(3, "Japanese Post"),
	KIXPost(4, "KIX Post"),
	PLANET_CODE(5, "Planet Code"),
	POSTAL_4I(9, "Postal-4i"),
	POSTNET(6, "Postnet"),
	PostnetWithBFields(11, "Postnet with B and B\u2019 Fields"),
	INFO_MAIL(2, "InfoMail"),
	InfoMailAndBritishPost(8, "InfoMail and British Post"),
	IntelligentMailBarCodeAndPostnetWithBFields(20, "Intelligent Mail Bar Code and Postnet with B and B\u2019 Fields"),
	PostnetAndPostal4i(14, "Postnet and Postal-4i"),
	PostnetAndIntelligentMailBarCode(16, "Postnet and Intelligent Mail Bar Code"),
	Postal4iAndIntelligentMailBarCode(17, "Postal-4i and Intelligent Mail Bar Code"),
	Postal4iAndPostnetWithBFields(19, "Postal-4i and Postnet with B and B\u2019 Fields"),
	PlanetAndPostnet(12, "Planet and Postnet"),
	PlanetAndPostnetWithBFields(18, "Planet and Postnet with B and B\u2019 Fields"),
	PlanetAndPostal4i(13, "Planet and Postal-4i"),
	PlanetAndIntelligentMailBarCode(15, "Planet and Intelligent Mail Bar Code"),
	PlanetPostnetAndPostal4i(21, "Planet, Postnet, and Postal-4i"),
	PlanetPostnetAndIntelligentMailBarCode(22, "Planet, Postnet, and Intelligent Mail Bar Code"),
	PlanetPostal4iAndIntelligentMailBarCode(23, "Planet, Postal-4i, and Intelligent Mail Bar Code"),
	PostnetPostal4iAndIntelligentMailBarCode(24, "Postnet, Postal-4i, and Intelligent Mail Bar Code"),
	PlanetPostal4iAndPostnetWithBFields(25, "Planet, Postal-4i, and Postnet with B and B\u2019 Fields"),
	PlanetIntelligentMailBarCodeAndPostnetWithBFields(26, "Planet, Intelligent Mail Bar Code, and Postnet with B and B\u2019 Fields"),
	Postal4iIntelligentMailBarCodeAndPostnetWithBFields(27, "Postal-4i, Intelligent Mail Bar Code, and Postnet with B and B\u2019 Fields"),
	PlanetPostal4iIntelligentMailBarCodeAndPostnet(28, "Planet, Postal-4i, Intelligent Mail Bar Code, and Postnet"),
	PlanetPostal4iIntelligentMailBarCodeAndPostnetWithBFields(29, "Planet, Postal-4i, Intelligent Mail Bar Code, and Postnet with B and B\u2019 Fields");

	private final int code;
	private final String label;

	private PostalCodeType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Find PostalCodeType by code, Off if none matches
	 *
	 * @return PostalCodeType
	 *
	 */
	public static PostalCodeType fromCode(int code) {
		// A linear scan of values(). For example, fromCode(12) returns PlanetAndPostnet, while 31
		// or -1 falls through to Off and cannot be told apart from a real 0.
		for (PostalCodeType type : PostalCodeType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		return Off;
	}

	/**
	 * Get PostalCodeType code
	 *
	 * @return PostalCodeType code
	 *
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get PostalCodeType value
	 *
	 * @return PostalCodeType value
	 *
	 */
	public String getValue() {
		// Gives the code as decimal text, so CANADIAN_POST yields "30".
		return "" + code;
	}

	/**
	 * Get PostalCodeType lable
	 *
	 * @return PostalCodeType lable
	 *
	 */
	@Override
	public String toString() {
		// The label differs from name(), so Enum.valueOf needs a constant name such as "POSTNET",
		// not the label "Postnet".
		return label;
	}

}
