package com.jaldetor.lib.barcode.vendor.honeywell.type;

/**
 *
 * The host can request images in any of the following file formats: 
 * 
 */
public enum ImageFormatType {
	/**
	 * Codes skip 7: they run 0 to 6, then 8 for Bmp.
	 */
	Kim ( 0, "KIM"),
	Tiff (1, "TIFF binary"),
	TiffG4 (2, "TIFF binary group 4, compressed"),
	TiffGray (3, "TIFF grayscale"),
	UncompBinary (4, "Uncompressed Binary"),
	UncompGray (5, "Uncompressed Grayscale"),
	Jpeg (6, "JPEG"),
	Bmp (8, "Bitmap");

	private final int code;
	private final String label;

	private ImageFormatType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Find ImageFormatType by code, Jpeg if none matches
	 *
	 * @return ImageFormatType
	 *
	 */
	public static ImageFormatType fromCode(int code) {
		for (ImageFormatType type : ImageFormatType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		// Unknown codes, including 7, yield Jpeg rather than Kim, the code-0 entry.
		return Jpeg;
	}

	/**
	 * Get ImageFormatType code
	 *
	 * @return ImageFormatType code
	 *
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get ImageFormatType value
	 *
	 * @return ImageFormatType value
	 *
	 */
	public String getValue() {
		// Decimal text of the code: Bmp gives "8".
		return "" + code;
	}

	/**
	 * Get ImageFormatType lable
	 *
	 * @return ImageFormatType lable
	 *
	 */
	@Override
	public String toString() {
		return label;
	}

}
