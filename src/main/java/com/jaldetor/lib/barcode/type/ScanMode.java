/*
 * Two scan styles; valueOf maps position 0 or 1 to a constant and any other int to null.
 */
package com.jaldetor.lib.barcode.type;

public enum ScanMode {
	TRIGGER,		// 트리거 방식
	PRESENTATION;	// Presentation 방식
	
	public static ScanMode valueOf(int code) {
		ScanMode[] modes = ScanMode.values();
		for (ScanMode mode : modes) {
			if (mode.ordinal() == code) {
				return mode;
			}
		}
		
		return null;
	}
}
