/*
 * Aimer modes with numeric codes 0 to 2. valueOf maps a code back to its mode and returns
 * Interlaced, not Off, for an unknown code. getValue renders the code as decimal text.
 */
package com.jaldetor.lib.barcode.vendor.honeywell.type;

/*
 * Aimer 동작 모드
 */
public enum AimerMode {
	Off(0, "Off"),
	Concurrent(1, "Concurrent"),
	Interlaced(2, "Interlaced"),
	;
	
	private final int code;
	private final String label;
	
	private AimerMode(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	public static AimerMode valueOf(int code) {
		AimerMode[] mode = AimerMode.values();
		for (AimerMode aimer : mode) {
			if (aimer.getCode() == code) {
				return aimer;
			}
		}
		
		return Interlaced;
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
