/*
 * Maps Honeywell symbology identifier characters to symbology constants with labels. Codes are
 * stored as bytes. valueOf casts the char to a byte and returns the first constant in declaration
 * order with that byte, or ALL_SYMBOL when none matches. getValue renders the code as two hex
 * digits.
 */
package com.jaldetor.lib.barcode.vendor.honeywell.type;

import java.util.Locale;

/*
 * 2D Baroce 종류를 설명하는 Code Type
 */
public enum Barcode2dType {
	ALL_SYMBOL(0x99, "All Symbologies"),
	AUSTRALIAN_POST(0x41, "Australian Post"),
	AZTEC_CODE(0x7a, "Aztex Code"),
	BRITISH_POST(0x42, "British Post"),
	CANADIAN_POST(0x43, "Canadian Post"),
	CHINA_POST(0x51, "China Post"),
	CODABAR(0x61, "Codabar"),
	CODABLOCK_F(0x71, "Codablcok F"),
	CODE11(0x68, "Code 11"),
	CODE128(0x6a, "Code 128"),
	CODE_16K(0x6f, "Code 16K"),
	CODE32(0x3c, "Code 32 Pharmaceutical"),
	CODE39(0x62, "Code 39"),
	CODE49(0x6c, "Code 49"),
	CODE93(0x69, "Code 93"),
	DATA_MATRIX(0x77, "Data Matrix"),
	EAN13(0x64, "EAN-13"),
	EAN8(0x44, "EAN-8"),
	COM_CODE(0x79, "EAN-UCC Composite"),
	/**
	 * Shares 0x64 with EAN13, which is declared earlier, so valueOf resolves that code to EAN13.
	 * This constant is reached only by direct reference; RSS stands in the same way behind
	 * COM_CODE at 0x79.
	 */
	EAN13_COUPON_CODE(0x64, "EAN-13 with Extended Coupon Code"),
	I2OF5(0x65, "Interleaved 2 of 5"),
	JAPANESE_POST(0x4a, "Japanese Post"),
	KIX_POST(0x4b, "KIX (Netherlands) Post"),
	KOREA_POST(0x3f, "Korea Post"),
	X2OF5(0x6d, "Matrix 2 of 5"),
	MAXI_CODE(0x78, "MaxiCode"),
	MICRO_PDF417(0x52, "MicroPDF417"),
	MSI(0x67, "MSI"),
	NO_READ(0x9c, "No Read"),
	OCR(0x4f, "OCR"),
	PDF417(0x72, "PDF417"),
	PLANET_CODE(0x4c, "Planet Code"),
	PLESSEY_CODE(0x6e, "Plessey Code"),
	POSICODE(0x57, "Posi Code"),
	POSTNET(0x50, "Postnet"),
	QR_CODE(0x73, "QR Code"),
	RSS(0x79, "RSS"),
	RSS_LIMITED(0x7b, "RSS Limited"),
	RSS_EXPANDED(0x7d, "RSS Expanded"),
	R2OF5(0x66, "Straight 2 of 5"),
	TLC39(0x54, "TCIF Linked Code 39"),
	TELEPEN(0x74, "Telepen"),
	TRIOPTIC_CODE(0x3d, "Trioptic Code"),
	EAN128(0x49, "UCC/EAN-128(GS1-128)"),
	UPCA(0x63, "UPC-A"),
	UPCE(0x45, "UPC-E"),
	NEC_2OF5(0x59, "NEC 2 of 5"),
	CHINESE_SENSIBLE(0x48, "Chinese Sensible Code (Han Xin Code)"),
	CODA_BLOCK_A(0x56, "Codablock A"),
	INFO_MAIL(0x2c, "InfoMail"),
	INTELLIGENT_MAIL_BARCODE(0x4d, "Intelligent Mail Bar Code"),
	POSTAL_4I(0x4e, "Postal-4i"),
	VERI_CODE(0x76, "VeriCode"),
	;
	
	private final byte code;
	private final String label;
	
	private Barcode2dType(int code, String label) {
		// The cast keeps only the low 8 bits, so 0x99 and 0x9c are stored as negative bytes (0x99
		// becomes -103).
		this.code = (byte) code;
		this.label = label;
	}
	
	/**
	 * Honeywell Barcode Type 코드값을 Type 으로 전환
	 * 주) Barcode Type 코드는 Character Type 이여서 char 타입을 파라미터로 정의 함. 
	 * 
	 * @param code : Barcode Type 코드 문자
	 * @return Barcode2dType, 일치하는 값이 없으면 ALL_SYMBOL
	 */
	public static Barcode2dType valueOf(char code) {
		Barcode2dType[] types = Barcode2dType.values();
		for (Barcode2dType type : types) {
			if (type.getCode() == (byte)code) {
				return type;
			}
		}
		
		return ALL_SYMBOL;
	}
	
	public byte getCode() {
		return code;
	}
	
	public String getValue() {
		// For a Byte argument, %X adds 2^8 to negative values, so a stored -103 prints as "99" and
		// EAN13 prints as "64".
		return String.format(Locale.US, "%02X", code);
	}
	
	@Override
	public String toString() {
		return label;
	}
}
