/*
 * OCR font choices with codes 0 to 5. valueOf maps a code back to its font and returns OffAll for
 * an unknown code. getValue gives decimal text and toString gives the label.
 */
package com.jaldetor.lib.barcode.vendor.honeywell.type;

public enum OcrType {
	OffAll(0, "All OCR Off"),
	OcrA(1, "OCR-A"),
	OcrB(2, "OCR-B"),
	USCurrency(3, "U.S. Currency"),
	MicrE13B(4, "MICR E-13B"),
	SemiFont(5, "SEMI Font"),
	;
	
	private final int code;
	private final String label;
	
	private OcrType(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	public static OcrType valueOf(int code) {
		OcrType[] types = OcrType.values();
		for (OcrType type : types) {
			if (type.getCode() == code) {
				return type;
			}
		}
		
		return OffAll;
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
