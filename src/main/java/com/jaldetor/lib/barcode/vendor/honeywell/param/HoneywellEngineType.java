/*
 * Names Honeywell engine series with numeric codes. valueOf maps a code back to its constant, and
 * an unknown code gives NONE. getValue renders the code as decimal text, for example "2" for
 * N3600. N3600 is the value HoneywellParamTags checks when dropping parameters.
 */
package com.jaldetor.lib.barcode.vendor.honeywell.param;

public enum HoneywellEngineType {
	NONE(0,"None"),
	IT5x00(1,"IT5x00 Series"),
	N3600(2,"N3600 Series"),
	;
	
	private final int code;
	private final String label;
	
	private HoneywellEngineType(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	public static HoneywellEngineType valueOf(int code) {
		HoneywellEngineType[] types = HoneywellEngineType.values();
		for (HoneywellEngineType type : types) {
			if (type.getCode() == code) {
				return type;
			}
		}
		
		return NONE;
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
