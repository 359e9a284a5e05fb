package com.jaldetor.lib.barcode.vendor.honeywell.type;

/** Image compression type
* 
* None(RAW) - no compression will be performed
* None(Default USE) - No Compression will be performed
* HModem - Apply HModem compression.
* HModem Compressed - Apply HModem compression. All the images are sent compressed as HModem images.
*/
public enum CompressionType {
 	/**
 	 * Code 1 is not used; the codes are 0, then 2 to 4.
 	 */
 	NONE(0, "None (RAW)"),
	USE(2, "None (Default USE)"),
	HModem(3, "HModem"),
	HModemCOmpressed (4, "HModem Compressed");

	private final int code;
	private final String label;

	private CompressionType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Find CompressionType by code, NONE if none matches
	 *
	 * @return CompressionType
	 *
	 */
	public static CompressionType fromCode(int code) {
		for (CompressionType type : CompressionType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		// Unknown codes, including 1, yield NONE, so an unrecognised value reads as no
		// compression.
		return NONE;
	}

	/**
	 * Get CompressionType code
	 *
	 * @return CompressionType code
	 *
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get CompressionType value
	 *
	 * @return CompressionType value
	 *
	 */
	public String getValue() {
		// Decimal text of the code: HModemCOmpressed gives "4".
		return "" + code;
	}

	/**
	 * Get CompressionType lable
	 *
	 * @return CompressionType lable
	 *
	 */
	@Override
	public String toString() {
		return label;
	}

}
