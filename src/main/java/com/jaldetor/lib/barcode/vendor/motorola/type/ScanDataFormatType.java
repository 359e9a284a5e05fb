package com.jaldetor.lib.barcode.vendor.motorola.type;

/**
 * Values of the SSI parameter Scan Data Transmission Format.
 */
public enum ScanDataFormatType {
	Data(0x00), DataSuffix1(0x01), DataSuffix2(0x02), DataSuffix1Suffix2(0x03), PrefixData(0x04),
	PrefixDataSuffix1(0x05), PrefixDataSuffix2(0x06), PrefixDataSuffix1Suffix2(0x07);

	private final byte code;

	private ScanDataFormatType(int code) {
		this.code = (byte) code;
	}

	/**
	 * Finds the constant by its SSI code, null if none matches.
	 */
	public static ScanDataFormatType fromByte(byte code) {
		for (ScanDataFormatType type : ScanDataFormatType.values()) {
			if (type.code == code) {
				return type;
			}
		}

		return null;
	}

	public byte getCode() {
		return code;
	}
}
