/*
 * Couples a parameter name with a value and the result of a set or query. The name is fixed at
 * construction, while the value and result can be filled in later as a reply arrives. Result
 * starts as UNKNOWN unless it is given.
 */
package com.jaldetor.lib.barcode.vendor.honeywell.param;

import com.jaldetor.lib.barcode.vendor.honeywell.type.ResultCodeType;

/*
 * Honeywell Parameter Command 결과 데이터 클래스
 * 
 * 옵션 데이터 Set 또는 Query 이후에 동작 결과 및 결과 값에 대한
 * 데이터 처리를 위해 사용 됨
 * 
 */
public class HoneywellParamValue {
	private final HoneywellParamName name;
	private Object value;
	private ResultCodeType result;
	
	public HoneywellParamValue(HoneywellParamName name) {
		this.name = name;
		this.value = "";
		this.result = ResultCodeType.UNKNOWN;
	}
	
	public HoneywellParamValue(HoneywellParamName name, Object value) {
		this.name = name;
		this.value = value;
		this.result = ResultCodeType.UNKNOWN;
	}
	
	public HoneywellParamValue(HoneywellParamName name, Object value, ResultCodeType result) {
		this.name = name;
		this.value = value;
		this.result = result;
	}
	
	/**
	 * Overloads `equals` instead of overriding `Object.equals`, and compares enum constants by
	 * identity. Collection lookups such as `List.contains` still use the identity of this object.
	 */
	public boolean equals(HoneywellParamName name) {
		return (this.name == name);
	}
	
	public HoneywellParamName getName() {
		return name;
	}
	
	public ResultCodeType getResult() {
		return result;
	}

	public Object getValue() {
		return value;
	}

	public void setResult(ResultCodeType result) {
		this.result = result;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("[").append(name.toString()).append("], [").append(value).append("], [")
				.append(result).append("]").toString();
	}
	

}
