/*
 * Maps the SSI code-type byte of decoded data to a symbology constant, comparing raw bytes so a
 * value read from the engine can be looked up directly.
 */
package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * SSI code type of decoded data (the byte before the data in DECODE_DATA).
 */
public enum SSIBarcodeType {
	CODE39(0x01), CODABAR(0x02), CODE128(0x03), D2OF5(0x04), IATA(0x05), I2OF5(0x06), CODE93(0x07),
	UPCA(0x08), UPCE(0x09), EAN8(0x0A), EAN13(0x0B), CODE11(0x0C), MSI(0x0E), EAN128(0x0F),
	UPCE1(0x10), PDF417(0x11), CODE39_FULL_ASCII(0x13), TRIOPTIC_CODE39(0x15), BOOKLAND_EAN(0x16),
	COUPON_CODE(0x17), ISBT128(0x19), MICRO_PDF(0x1A), DATA_MATRIX(0x1B), QR_CODE(0x1C),
	POSTNET(0x1E), PLANET(0x1F), CODE32(0x20), ISBT128_CONCAT(0x21), POSTAL_JAPAN(0x22),
	POSTAL_AUSTRALIA(0x23), POSTAL_DUTCH(0x24), MAXI_CODE(0x25), POSTBAR_CA(0x26), POSTAL_UK(0x27),
	MACRO_PDF417(0x28), MICRO_QR(0x2C), AZTEC_CODE(0x2D), RSS14(0x30), RSS_LIMITED(0x31),
	RSS_EXPANDED(0x32), PARAMETER_FNC3(0x33), USPS_4CB_ONE_CODE_INTELIGENT_MAIL(0x34),
	UPUFICS_POSTAL(0x35), SCANLET_WEB_CODE(0x37), MATRIX_2OF5(0x39), UPCA_2(0x48), UPCE_2(0x49),
	EAN8_2(0x4A), EAN13_2(0x4B), UPCE1_2(0x50), CCA_EAN128(0x51), CCA_EAN13(0x52), CCA_EAN8(0x53),
	CCA_RSS_EXPANDED(0x54), CCA_RSS_LIMITED(0x55), CCA_RSS14(0x56), CCA_UPCA(0x57), CCA_UPCE(0x58),
	CCC_EAN128(0x59), TLC39(0x5A), CCB_EAN128(0x61), CCB_EAN13(0x62), CCB_EAN8(0x63),
	CCB_RSS_EXPANDED(0x64), CCB_RSS_LIMITED(0x65), CCB_RSS14(0x66), CCB_UPCA(0x67), CCB_UPCE(0x68),
	/**
	 * Codes above 0x7F turn negative in the byte cast: 0x88 is stored as -120, the same value a
	 * received byte 0x88 has, so lookup still matches.
	 */
	UPCA_5(0x88), UPCE_5(0x89), EAN8_5(0x8A), EAN13_5(0x8B), UPCE1_5(0x90),
	/**
	 * UNKNOWN holds 0x00, so a zero byte maps to UNKNOWN while any other unlisted byte, such as
	 * 0x0D, makes valueOf return null.
	 */
	MULTI_PACKET_FORMAT(0x99), MACRO_MICRO_PDF(0x9A), HANXIN(0xB7), UNKNOWN(0x00);

	private final byte code;

	private SSIBarcodeType(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static SSIBarcodeType valueOf(byte code) {
		// Overloads the enum's built-in valueOf(String) and scans every constant in declaration
		// order.
		for (SSIBarcodeType type : SSIBarcodeType.values()) {
			if (type.code == code) {
				return type;
			}
		}

		return null;
	}
}
