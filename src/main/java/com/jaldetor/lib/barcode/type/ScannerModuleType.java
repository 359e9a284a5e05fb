/*
 * Lists scanner module kinds, each with an explicit code that is independent of its ordinal.
 * valueOf scans for a matching code and falls back to NONE. REMOTE is code 50, so valueOf(50)
 * gives REMOTE while valueOf(7) gives NONE.
 */
package com.jaldetor.lib.barcode.type;

public enum ScannerModuleType {
	NONE(0, "NONE"),
	BC1D955M(1, "BC1D955M"),
	BC2D5X80I(2, "BC2D5X80I"),
	BC2D4710M(3, "BC2D4710M"),
	BC2D4710S(4, "BC2D4710S"),
	BC2DMDI3x00(5, "BC2DMDI3x00"),
	BC2DN3600(6, "BC2DN3600"),
	REMOTE(50, "REMOTE"),
	;
	
	private final int code;
	private final String label;
	
	private ScannerModuleType(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	public static ScannerModuleType valueOf(int code) {
		ScannerModuleType[] modules = ScannerModuleType.values();
		
		for (ScannerModuleType module : modules) {
			if (module.getCode() == code) {
				return module;
			}
		}
		
		return NONE;
	}
	
	public int getCode() {
		return this.code;
	}
	
	@Override
	public String toString() {
		return this.label;
	}
}
