/*
 * Lists the barcode symbologies a decode can report, each with a display label. A symbology is
 * identified by its declaration position: `from` turns an int back into a constant, and `toString`
 * returns the label. Inserting, removing or reordering constants changes the number that every
 * existing value resolves to. The trailing index comments must therefore stay in step with the
 * declaration order.
 */
package com.jaldetor.lib.barcode.type;

public enum BarcodeType {
	/**
	 * Each trailing number is the constant's ordinal, which is the value `from` compares against.
	 */
	NO_READ("No Read"),						// 0
	UNKNOWN("Unknown type"),		// 1
	AUSTRALIAN_POST("Australian Post"),		// 2
	AZTEC_CODE("Aztec Code"),				// 3
	BOOKLAND_EAN("Bookland EAN"),			// 4
	BRITISH_POST("British Post"),			// 5
	CANADIAN_POST("Canadian Post"),			// 6
	CHINA_POST("China Post"),				// 7
	CODABAR("Codabar"),						// 8
	CODABLOCK_F("Codablock F"),				// 9
	CODA_BLOCK_A("Codablock A"),			// 10
	CODE11("Code 11"),						// 11
	CODE128("Code 128"),					// 12
	CODE_16K("Code 16K"),                    // 13
	CODE32("Code 32"),						// 14
	CODE39("Code 39"),						// 15
	CODE49("Code 49"),                    // 16
	CODE93("Code 93"),						// 17
	COM_CODE("EAN-UCC Composite Code"),		// 18
	COM_CODE_CCAB("Composite CC-A/B"),		// 19
	COM_CODE_CCC("Composite CC-C"),			// 20
	D2OF5("Discreate 2 of 5"),				// 21
	DATA_MATRIX("Data Matrix"),				// 22
	EAN128("UCC/EAN-128"),					// 23
	EAN13("EAN-13"),						// 24
	EAN13_COUPON_CODE("EAN-13 with Extended Coupon Code"),    // 25
	EAN8("EAN-8"),							// 26
	I2OF5("Interleaved 2 of 5"),			// 27
	IATA("IATA 2 of 5"),					// 28
	ISBT128("ISBT 128"),                    // 29
	ISBT128_CONCAT("ISBT-128 Concat."),		// 30
	JAPANESE_POST("Japanese Post"),			// 31
	KIX_POST("Kix (Netherlands) Post"),		// 32
	KOREA_POST("Korea Post"),				// 33
	MACRO_MICRO_PDF("Macro Micro PDF"),		// 34
	MAXI_CODE("MaxiCode"),					// 35
	MICRO_PDF("Micro PDF 417"),				// 36
	MSI("MSI"),								// 37
	MULTI_PACKET_FORMAT(""),	// 38
	OCR("OCR"),								// 39
	PARAMETER_FNC3("Parameter (FNC3)"),						// 40
	PDF417("PDF-417"),						// 41
	PLANET_CODE("Planet Code"),				// 42
	PLESSEY_CODE("Plessey Code"),           // 43
	POSICODE("PosiCode"),		// 44
	POSTNET("Postnet"),						// 45
	QR_CODE("QR Code"),						// 46
	MICRO_QR("Micro QR"),					// 47
	R2OF5("Straight 2 of 5"),				// 48
	RSS("RSS"),								// 49
	SCANLET_WEB_CODE("Scanlet Webcode"),	// 50
	TELEPEN("Telepen"),						// 51
	TLC39("TCIF Linked Code 39"),			// 52
	TRIOPTIC_CODE("Trioptic Code 39"),		// 53
	UPCA("UPC-A"),							// 54
	UPCE("UPC-E"),							// 55
	VERI_CODE("VeriCode"),		// 56
	X2OF5("Matrix 2 of 5"),					// 57
	USPS_4CB_ONE_CODE_INTELIGENT_MAIL("USPS 4CB One Code Inteligent Mail"), // 58
	HANXIN("Han Xin(Chinese-Sensible Code)"),    // 59
	INDUSTRIAL_2OF5("Industrial 2 of 5"),		// 60	
	UPUFICS_POSTAL("UPU FICS Postal"),			// 61	
	NEC_2OF5("NEC 2of 5"),						// 62
	INFO_MAIL("Info Mail"),						// 63	
	POSTAL_4I("Postal-4i"),						// 64	
	INTELLIGENT_MAIL_BARCODE("Intelligent Mail Bar Code"),	// 65
	SCODE("S-Code"),							// 66
	CONFIGURATION_CODE("Configuration Code"),	// 67

	;

	/**
	 * Human-readable text returned by toString; it is not the constant name.
	 */
	private final String label;
	
	private BarcodeType(String label) {
		this.label = label;
	}

	/**
	 * Scans `values()` and compares ordinals, so it never throws. Any int outside 0..67, negatives
	 * included, yields UNKNOWN rather than null. For example, from(12) gives CODE128, while
	 * from(68) and from(-1) give UNKNOWN.
	 */
	public static BarcodeType from(int ordinal) {
		BarcodeType[] types = BarcodeType.values();
		for (BarcodeType type : types) {
			if (type.ordinal() == ordinal) {
				return type;
			}
		}
		
		return UNKNOWN;
	}
	
	@Override
	public String toString() {
		return label;
	}
}
