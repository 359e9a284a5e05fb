/*
 * Pairs a fixed SSIParamName with an untyped value, which starts null unless passed in and can be
 * replaced later with setValue.
 */
package com.jaldetor.lib.barcode.vendor.motorola.param;

public class SSIParamValue {

	private final SSIParamName name;
	private Object value;

	public SSIParamValue(SSIParamName name) {
		super();

		this.name = name;
		this.value = null;
	}

	public SSIParamValue(SSIParamName name, Object value) {
		super();

		this.name = name;
		this.value = value;
	}
	
	/**
	 * Compares only the name, by enum identity, and ignores the value; it takes an SSIParamName,
	 * so it overloads rather than overrides Object.equals.
	 */
	public boolean equals(SSIParamName name) {
		return this.name == name;
	}
	
	public SSIParamName getName() {
		return this.name;
	}
	
	public Object getValue() {
		return this.value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
	
}
