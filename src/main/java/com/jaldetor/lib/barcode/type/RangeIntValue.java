/*
 * Holds an integer min/max pair, either set directly or parsed from "min-max" text. The
 * no-argument constructor leaves both bounds at 0.
 */
package com.jaldetor.lib.barcode.type;

public class RangeIntValue {
	private int min;
	private int max;
	
	public RangeIntValue() {
		min = 0;
		max = 0;
	}
	
	public RangeIntValue(int min, int max) {
		this.min = min;
		this.max = max;
	}
	
	public int getMax() {
		return max;
	}
	public int getMin() {
		return min;
	}
	public void setMax(int max) {
		this.max = max;
	}
	public void setMin(int min) {
		this.min = min;
	}
	
	/**
	 * Splits on every "-" and reads only the first two parts. For example, "5-20" gives (5,20),
	 * "7" gives (0,0), and "a-9" gives (0,9). A leading minus breaks the split: "-5-10" becomes
	 * ["", "5", "10"], which gives (0,5).
	 */
	public static RangeIntValue parse(final String value) {
		String[] split = value.split("-");
		if (split.length < 2) return new RangeIntValue();
		
		int min = 0, max = 0;
		try {
			min = Integer.parseInt(split[0]);
		} catch (Exception e) {}
		
		try {
			max = Integer.parseInt(split[1]);					
		} catch (Exception e) {}
		
		return new RangeIntValue(min, max);
	}}
