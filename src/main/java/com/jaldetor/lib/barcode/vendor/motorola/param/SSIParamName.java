package com.jaldetor.lib.barcode.vendor.motorola.param;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public enum SSIParamName {
	//==============================================================
	// Commonly Problem Solvers
	//==============================================================
	/** Beeper Volume */
	BeeperVolume							(new byte[] { (byte) 0x8C },							"Beeper Volume"),
	/** Beeper Tone */
	BeeperTone							(new byte[] { (byte) 0x91 },							"Beeper Tone"),
	/** Beeper Frequency Adjustment */
	BeeperFrequencyAdjustment			(new byte[] { },										"Beeper Frequency Adjustment"),
	/** Laser On Time */
	LaserOnTime						(new byte[] { (byte) 0x88 },							"Laser On Time"),
	/** Aim Duration */
	AimDuration							(new byte[] { (byte) 0xED },							"Aim Duration"),
	/** Scan Angle */
	ScanAngle								(new byte[] { (byte) 0xBF },							"Scan Angle"),
	/** Power Mode */
	PowerMode								(new byte[] { (byte) 0x80 },							"Power Mode"),
	/** Triggering Mode */
	TriggerMode							(new byte[] { (byte) 0x8A },							"Triggering Mode"),
	/** Time-out Between Same Symbol */
	TimeoutBetweenSameSymbol				(new byte[] { (byte) 0x89 },							"Time-out Between Same Symbol"),
	/** Beep After Good Decode */
	BeepAfterGoodDecode					(new byte[] { (byte) 0x38 },							"Beep After Good Decode"),
	/** Transmit "No Read" Message */
	TransmitNoReadMessage					(new byte[] { (byte) 0x5E },							"Transmit \"No Read\" Message"),
	/** Parameter Scanning */
	ParameterScanning						(new byte[] { (byte) 0xEC },							"Parameter Scanning"),
	/** Bi-directional Redundancy */
	BidirectionalRedundancy				(new byte[] { (byte) 0x43 },							"Bi-directional Redundancy"),
	/** Time Delay to Low Power Mode */
	TimeDelayToLowPowerMode				(new byte[] { (byte) 0x92 },							"Time Delay to Low Power Mode"),
	/** Fuzzy 1D Processing */
	Fuzzy1DProcessing						(new byte[] { (byte) 0xF1, (byte) 0x02 },				"Fuzzy 1D Processing"),
	/** Mobile Phone/Display Mode */
	MobilePhoneDisplayMode				(new byte[] { },										"Mobile Phone/Display Mode"),
	/** Illumination Power Level */
	IlluminationPowerLevel				(new byte[] { (byte) 0xF1, (byte) 0xfc },				"Illumination Power Level"),

	/******************************************
	 * I 1D Symbologies
	 ******************************************/
	
	/** UPC-A Enable */
	UPC_A									(new byte[] { 0x01 },									""),
	/** UPC-E Enable */
	UPC_E									(new byte[] { 0x02 },									""),
	/** UPC-E1 Enable */
	UPC_E1								(new byte[] { 0x0C },									""),
	/** EAN-8(JAN 8) Enable */
	EAN_8									(new byte[] { 0x04 },									""),
	/** EAN-13(JAN-13) Enable */
	EAN_13									(new byte[] { 0x03 },									""),
	
	/** Bookland EAN */
	BOOKLAND_EAN							(new byte[] { (byte) 0x53 },							"Bookland EAN"),
	/** Bookland ISBN Format */
	Bookland_ISBN_Format					(new byte[] { (byte) 0xF1, (byte) 0x40 },				"Bookland ISBN Format"),
	
	/** Decode UPC/EAN/JAN Supplementals */
	Decode_UPC_EAN_Supplementals			(new byte[] { (byte) 0x10 },							"Decode UPC/EAN Supplementals"),
	/** Decode UPC/EAN/JAN Supplemental redundancy */
	Decode_UPC_EAN_SupplementalRedundancy	(new byte[] { (byte) 0x50 },							"Decode UPC/EAN Supplementals Redundancy"),
	/** Decode UPC/EAN/JAN Supplemental AIM ID */
	Decode_UPC_EAN_Supplemental_AIM_ID	(new byte[] { },										"Decode UPC/EAN Supplemental AIM ID"),
	
	/** Transmit UPC-A Check Digit */
	Transmit_UPC_A_CheckDigit				(new byte[] { (byte) 0x28 },							"Transmit UPC-A Check Digit"),
	/** Transmit UPC-E Check Digit */
	Transmit_UPC_E_CheckDigit				(new byte[] { (byte) 0x29 },							"Transmit UPC-E Check Digit"),
	/** Transmit UPC-E1 Check Digit */
	Transmit_UPC_E1_CheckDigit			(new byte[] { (byte) 0x2A },							"Transmit UPC-E1 Check Digit"),
	/** UPC-A Preamble */
	UPC_A_Preamble						(new byte[] { (byte) 0x22 },							"UPC-A Preamble"),
	/** UPC-E Preamble */
	UPC_E_Preamble						(new byte[] { (byte) 0x23 },							"UPC-E Preamble"),
	/** UPC-E1 Preamble */
	UPC_E1_Preamble						(new byte[] { (byte) 0x24 },							"UPC-E1 Preamble"),

	/** Convert UPC-E to UPC-A */
	Convert_UPC_E_To_A					(new byte[] { (byte) 0x25 },							""),
	/** Convert UPC-E1 to UPC-A */
	Convert_UPC_E1_To_A					(new byte[] { (byte) 0x26 },							""),
	/** EAN-8 Zero Extend */
	EAN_8_ZeroExtend						(new byte[] { (byte) 0x27 },							"EAN Zero Extend"),
	/** UCC Coupon Extended Code */
	UCC_CouponExtendedCode					(new byte[] { (byte) 0x55 },							"UCC Coupon Extended Code"),
	/** Convert EAN 8 to EAN 13 type */
	Convert_EAN_8_To_EAN_13_Type			(new byte[] { (byte) 0xE0 },							"Convert EAN-8 to EAN-13 Type"),
	/** Coupon Report */
	Coupon_Report							(new byte[] { },										"Coupon Report"),
	/** ISSN EAN */
	ISSN_EAN								(new byte[] { (byte) 0xF1, (byte) 0x69 },				""),
	
	/** CODE128 Enable */
	CODE128								(new byte[] { 0x08 },									"Code 128"),
	/** Code 128 Length Min */
	Code128_Length_Min					(new byte[] { (byte) 0xD1 },							"Length Min for Code 128"),
	/** Code 128 Length Max */
	Code128_Length_Max					(new byte[] { (byte) 0xD2 },							"Length Max for Code 128"),

	/** UCC/EAN-128 Enable */
	UCC_EAN_128					(new byte[] { 0x0E },									""),
	/** ISBT-128 Enable */
	ISBT128								(new byte[] { (byte) 0x54 },							""),
	/** ISBT Concatenation */
	ISBT_Concatenation					(new byte[] { (byte) 0xF1, (byte) 0x41 },				"ISBT Concatenation"),
	/** Check ISBT Table */
	Check_ISBT_Table					(new byte[] { (byte) 0xF1, (byte) 0x42 },				"Check ISBT Table"),
	/** ISBT Concatenation Redundancy */
	ISBT_Concatenation_Redundancy		(new byte[] { (byte) 0xDF },							"ISBT Concatenation Redundancy"),
	
	/** Code 39 Enable */
	CODE39								(new byte[] { 0x00 },									"Code 39"),
	/** Trioptic Code 39 Enable */
	Trioptic_Code39					(new byte[] { 0x0D },									"Trioptic Code 39"),
	/** Convert Code 39 to Code 32 */
	Convert_Code39_To_Code32			(new byte[] { (byte) 0x56 },							"Convert Code 39 to Code 32(Italian Pharmacy Code)"),
	/** Code 32 Prefix Enable */
	Code32_Prefix						(new byte[] { (byte) 0xE7 },							"Code 32 Prefix"),
	/** Code 39 Length Min */
	Code39_Length_Min					(new byte[] { 0x12 },									"Length Min for Code 39"),
	/** Code 39 Length Max */
	Code39_Length_Max					(new byte[] { 0x13 },									"Length Max for Code 39"),
	/** Code 39 Check Digit Verification */
	Code39_CheckDigitVerification			(new byte[] { 0x30 },									"Code 39 Check Digit Verification"),
	/** Transmit Code 39 Check Digit */
	Transmit_Code39_CheckDigit				(new byte[] { 0x2B },									"Transmit Code 39 Check Digit"),
	/** Code 39 Full ASCII Conversion */
	Code39_Full_ASCII_Conversion			(new byte[] { 0x11 },									"Code 39 Full ASCII"),
	/** Buffer Code 39 */
	Buffer_Code39						(new byte[] { 0x71 },									"Buffer Code 39"),
	
	/** CODE93 Enable */
	CODE93								(new byte[] { 0x09 },									"Code 93"),
	/** Code 93 Length Min */
	Code93_Length_Min					(new byte[] { 0x1A },									"Length Min for Code 93"),
	/** Code 93 Length Max */
	Code93_Length_Max					(new byte[] { 0x1B },									"Length Max for Code 93"),

	/** CODE11 Enable */
	CODE11								(new byte[] { 0x0A },									"Code 11"),
	/** Code 11 Length Min */
	Code11_Length_Min					(new byte[] { 0x1C },									"Length Min for Code 11"),
	/** Code 11 Length Max */
	Code11_Length_Max					(new byte[] { 0x1D },									"Length Max for Code 11"),
	/** Code 11 Check Digit Verification */
	Code11_CheckDigitVerification			(new byte[] { 0x34 },									"Code 11 Check Digit Verification"),
	/** Transmit Code 11 Check Digits */
	Transmit_Code11_CheckDigit			(new byte[] { 0x2F },									"Transmit Code 11 Check Digits"),

	/** Interleaved 2 of 5 Enable */
	I2OF5					(new byte[] { 0x06 },									"Interleaved 2 of 5"),
	/** Interleaved 2 of 5 Length Min */
	I2of5_Length_Min					(new byte[] { 0x16 },									"Length Min for Interleaved 2 of 5"),
	/** Interleaved 2 of 5 Length Max */
	I2of5_Length_Max					(new byte[] { 0x17 },									"Length Max for Interleaved 2 of 5"),
	/** I 2 of 5 Check Digit Verification */
	I2of5_CheckDigitVerification			(new byte[] { 0x31 },									"I 2 of 5 Check Digit Verification"),
	/** Transmit I 2 of 5 Check Digit */
	Transmit_I2of5_CheckDigit				(new byte[] { 0x2C },									"Transmit I 2 of 5 Check Digit"),
	/** Convert I 2 of 5 to EAN-13 */
	Convert_I2of5_To_EAN_13				(new byte[] { 0x52 },									"Convert I 2 of 5 to EAN-13"),

	/** Discrete 2 of 5 Enable */
	D2OF5					(new byte[] { 0x05 },									"Discrete 2 of 5"),
	/** Discrete 2 of 5 Length Min */
	D2of5_Length_Min					(new byte[] { 0x14 },									"Length Min for Discrete 2 of 5"),
	/** Discrete 2 of 5 Length Max */
	D2of5_Length_Max					(new byte[] { 0x15 },									"Length Max for Discrete 2 of 5"),
	
	/** CODABAR Enable */
	CODABAR							(new byte[] { 0x07 },									"Codabar"),
	/** Codabar Length Min */
	Codabar_Length_Min					(new byte[] { 0x18 },									"Length Min for Codabar"),
	/** Codabar Length Max */
	Codabar_Length_Max					(new byte[] { 0x19 },									"Length Max for Codabar"),
	/** CLSI Editing */
	CLSI_Editing						(new byte[] { 0x36 },									"CLSI Editing"),
	/** NOTIS Editing */
	NOTIS_Editing						(new byte[] { 0x37 },									"NOTIS Editing"),
	/** Codabar Upper or Lower Case Start/Stop Characters Detection */
	Codabar_Upper_or_Lower_Case_StartStop_Characters_Detection(new byte[] { (byte) 0xF2, (byte) 0x57 },"Codabar Upper or Lower Case Start/Stop Characters Detection"),
	
	/** MSI Enable */
	MSI								(new byte[] { 0x0B },									""),
	/** MSI Length Min */
	MSI_Length_Min						(new byte[] { 0x1E },									"Length Min for MSI"),
	/** MSI Length Max */
	MSI_Length_Max						(new byte[] { 0x1F },									"Length Max for MSI"),
	/** MSI Check Digit */
	MSI_CheckDigit							(new byte[] { 0x32 },									"MSI Check Digits"),
	/** Transmit MSI Check Digit */
	Transmit_MSI_CheckDigit				(new byte[] { 0x2E },									"Transmit MSI Check Digit"),
	/** MSI Check Digit Algorithm */
	MSI_CheckDigitAlgorithm				(new byte[] { 0x33 },									"MSI Check Digit Algorithm"),
	
	/** Chinese 2 of 5 Enable */
	CH2OF5							(new byte[] { },										"Chinese 2 of 5"),
	
	/** MATRIX 2 of 5 Enable */
	MATRIX_2OF5								(new byte[] { (byte) 0xF1, 0x6A },						"Matrix 2 of 5"),
	/** Matrix 2 of 5 Length Min */
	Matrix2of5_Length_Min					(new byte[] { (byte) 0xF1, 0x6B },						"Length Min for Matrix 2 of 5"),
	/** Matrix 2 of 5 Length Max */
	Matrix2of5_Length_Max					(new byte[] { (byte) 0xF1, 0x6C },						"Length Max for Matrix 2 of 5"),
	/** Matrix 2 of 5 Check Digit */
	Matrix2of5_Check_Digit					(new byte[] { (byte) 0xF1, 0x6E },						"Matrix 2 of 5 Check Digit"),
	/** Transmit Matrix 2 of 5 Check Digit */
	Transmit_Matrix2of5_Check_Digit		(new byte[] { (byte) 0xF1, 0x6F },						"Transmit Matrix 2 of 5 Check Digit"),

	/** Korea 3 of 5 Enable */
	KOREA_3OF5								(new byte[] { (byte) 0xF1, 0x45 },						"Korea 3 of 5"),

	/** Inverse 1D */
	Inverse_1D								(new byte[] { (byte) 0xF1, 0x4A },						"Inverse 1D"),
				
	/** US Postnet Enable */
	US_POSTNET							(new byte[] { 0x59 },									"US Postnet"),
	/** US Planet Enable */
	US_PLANET								(new byte[] { 0x5A },									"US Planet"),
	/** Transmit US Postal Check Digit */
	Transmit_US_Postal_Check_Digit			(new byte[] { 0x5F },									"Transmit US Postal Check Digit"),
	/** UK Postal Enable */
	UK_POSTAL								(new byte[] { 0x5B },									"UK Postal"),
	/** Transmit UK Postal Check Digit */
	Transmit_UK_Postal_Check_Digit			(new byte[] { 0x60 },									"Transmit UK Postal Check Digit"),

	/** Japan Postal Enable */
	JAPAN_POSTAL							(new byte[] { (byte) 0xF0, 0x22 },						"Japan Postal"),
	/** Australia Post Enable */
	AUSTRALIA_POST							(new byte[] { (byte) 0xF0, 0x23 },						"Australia Post"),
	/** Australia Post Format */
	Australia_Post_Format					(new byte[] { },										"Australia Post Format"),
	/** Netherlands KIX Code Enable */
	NETHERLANDS_KIX_CODE					(new byte[] { (byte) 0xF0, 0x46 },						"Netherlands KIX Code"),		
	/** USPS 4CB/One Code/Intelligent Mail Enable */
	USPS_4CB_ONECODE_INTELLIGENT_MAIL		(new byte[] { (byte) 0xF1, 0x50 },						"USPS 4CB One Code Intelligent Mail"),
	/** UPU FICS Postal Enable */
	UPU_FICS_POSTAL						(new byte[] { (byte) 0xF1, 0x63 },						"UPU FICS Postal"),

	/** RSS-14 Enable */
	RSS_14								(new byte[] { (byte) 0xF0, 0x52 },						""),
	/** RSS-Limited Enable */
	RSS_LIMITED							(new byte[] { (byte) 0xF0, 0x53 },						"RSS-Limited(GS1 DataBar Limited)"),
	/** RSS-Limited Security Level */
	RSS_Limited_Security_Level				(new byte[] { },										"RSS-Limited(GS1 DataBar Limited) Security Level"),
	/** RSS-Expanded Enable */
	RSS_EXPANDED							(new byte[] { (byte) 0xF0, 0x54 },						"RSS-Expanded(GS1 DataBar Expanded)"),
	/** Convert GS1 DataBar to UPC/EAN/JAN */
	Convert_GS1_DataBar_to_UPC_EAN			(new byte[] { },										"Convert GS1 DataBar to UPC/EAN"),

	/** Composite CC-C Enable */
	COMPOSITE_CC_C						(new byte[] { (byte) 0xF0, 0x55 },						"Composite CC-C"),
	/** Composite CC-A/B Enable */
	COMPOSITE_CC_AB					(new byte[] { (byte) 0xF0, 0x56 },						"Composite CC-A/B"),
	/** Composite TLC 39 Enable */
	COMPOSITE_TLC_39						(new byte[] { (byte) 0xF0, 0x73 },						"Composite TLC 39"),
	/** UPC Composite Mode */
	UPC_Composite_Mode					(new byte[] { (byte) 0xF0, 0x58 },						"UPC Composite Mode"),
	/** Composite Beep Mode */
	Composite_Beep_Mode					(new byte[] { },										"Composite Beep Mode"),
	/** GS1-128 Emulation Mode for Composite Codes */
	GS1_128_Emulation_Mode_for_Composite_Codes	(new byte[] { },								"GS1-128 Emulation Mode for Composite Codes"),
	
	/** PDF417 Enable */
	PDF417								(new byte[] { 0x0F },									"PDF417"),
	/** MicroPDF417 Enable */
	MICRO_PDF417							(new byte[] { (byte) 0xE3 },							"MicroPDF417"),
	/** Code128 Emulation */
	Code128_Emulation						(new byte[] { 0x7B },									"Code128 Emulation"),
	
	/** Data Matrix Enable */
	DATA_MATRIX							(new byte[] { (byte) 0xF0, 0x24 },						"Data Matrix"),
	/** Data Matrix Inverse Enable */
	Data_Matrix_Inverse					(new byte[] { (byte) 0xF1, 0x4C },						"Data Matrix Inverse"),
	/** Decode Mirror Image (Data Matrix Only) */
	Decode_Mirror_Image						(new byte[] { (byte) 0xF1, 0x19 },						"Decode Mirror Image(Data Matrix Only)"),
	
	/** Maxicode Enable */
	MAXI_CODE								(new byte[] { (byte) 0xF0, 0x26 },						"Maxicode"),
	
	/** QR Code Enable */
	QR_CODE								(new byte[] { (byte) 0xF0, 0x25 },						"QR Code"),
	/** QR Code Inverse Enable */
	QR_Inverse								(new byte[] { (byte) 0xF1, 0x4B },						"QR Code Inverse"),
	/** MicroQR Enable */
	MICRO_QR								(new byte[] { (byte) 0xF1, 0x3D },						"MicroQR"),
	/** AZTEC Enable */
	AZTEC									(new byte[] { (byte) 0xF1, 0x3E },						""),
	/** Aztec Inverse Enable */
	Aztec_Inverse							(new byte[] { (byte) 0xF1, 0x4D },						""),
	/** Han Xin Code Enable */
	HANXIN									(new byte[] { },										"Han Xin(Chinese-Sensible Code)"),
	/** Han Xin Code Inverse Enable */
	HanXinInverse							(new byte[] { },										""),
	
	/******************************************
	 * II Additional IDs and Parameters
	 ******************************************/
	
	/** Linear Code Type Security Level */
	LinearCodeTypeSecurityLevels			(new byte[] { 0x4E },									"Linear Code Type Security Level"),
	/** UPC/EAN Security Level */
	UPC_EAN_SecurityLevel					(new byte[] { 0x4D },									"UPC/EAN Security Level"),
	/** Redundancy Level */
	RedundancyLevel						(new byte[] { 0x4E },									"Redundancy Level"),
	/** Security Level */
	SecurityLevel							(new byte[] { 0x4D },									"Security Level(UPC/EAN and CODE93)"),
	/** Intercharacter Gap Size */
	Intercharacter_Gap_Size				(new byte[] { (byte) 0xF0, 0x7D },						"Intercharacter Gap Size"),
	/** Macro PDF Transmit Decode Mode Symbols */
	Macro_PDF_Transmit_Decode_Mode_Symbols	(new byte[] { (byte) 0xBC },							"Macro PDF Transmit Decode Mode Symbols"),
	/** Transmit Macro PDF Control Header */
	Transmit_Macro_PDF_Control_Header			(new byte[] { (byte) 0xB8 },							"Transmit Macro PDF Control Header"),	
	/** Escape Characters */
	Escape_Characters						(new byte[] { (byte) 0xE9 },							"Escape Characters"),	
	/** Transmit Code ID Character */
	TransmitCodeIDCharacter				(new byte[] { 0x2D },									"Transmit Code ID Character"),
	
	/******************************************
	 * III Data Format Parameters
	 ******************************************/
	
	/** Scan Prefix */
	Prefix								(new byte[] { 0x69 },									"Scan Prefix"),
	/** Scan Suffix 1 */
	Suffix1								(new byte[] { 0x68 },									"Scan Suffix 1"),
	/** Scan Suffix 2 */
	Suffix2								(new byte[] { 0x6A },									"Scan Suffix 2"),
	/** Scan Data Transmission Format */
	ScanDataTransmissionFormat				(new byte[] { (byte) 0xEB },							"Scan Data Transmission Format"),

	/******************************************
	 * IV RS232 Interface Parameters
	 ******************************************/

	/** Baud Rate */
	BaudRate								(new byte[] { (byte) 0x9C },							"Baud Rate"),
	/** Parity */
	Parity									(new byte[] { (byte) 0x9E },							"Parity"),
	/** Software Handshaking */			
	SoftwareHandshaking					(new byte[] { (byte) 0x9F },							"Software Handshaking"),
	/** Decode Data Packet Format */	
	DecodeDataPacketFormat					(new byte[] { (byte) 0xEE },							"Decode Data Packet Format"),
	/** Host Serial Response Time-out */
	HostSerialResponseTimeout				(new byte[] { (byte) 0x9B },							"Host Serial Response Time-out"),
	/** Stop Bit Select */			
	StopBitSelect							(new byte[] { (byte) 0x9D },							"Stop Bit Select"),
	/** Inter-character Delay */		
	InterchracterDelay					(new byte[] { (byte) 0x6E },							"Intercharacter Delay"),
	/** Host Character Time-out */		
	HostCharacterTimeout					(new byte[] { (byte) 0xEF },							"Host Character Time-out"),
	

	/******************************************
	 * V Event ID
	 ******************************************/

	/** Decode Event */
	DecodeEvent							(new byte[] { (byte) 0xF0, 0x00 },						"Decode Event"),
	/** Boot Up Event */
	BootUpEvent							(new byte[] { (byte) 0xF0, 0x02 },						"Boot Up Event"),
	/** Parameter Event */
	ParameterEvent							(new byte[] { (byte) 0xF0, 0x03 },						"Parameter Event");

	private final byte[] code;
	private final String label;
	
	private SSIParamName(byte[] code, String label) {
		this.code = code;
		this.label = label;
	}

	public static SSIParamName[] parseFrom(byte[] codes) {
		List<SSIParamName> names = new ArrayList<SSIParamName>();
		
		int idx = 0;
		while (idx < codes.length) {
			SSIParamName name = SSIParamName.valueOf(codes, idx);
			if (name != null) {
				idx += name.toBytes().length;
				names.add(name);
			} else {
				idx++;
			}
		}
		
		return names.toArray(new SSIParamName[0]);
	}
	
	public static byte[] toBytes(SSIParamName[] names) {
		if ((names != null) && (names.length != 0)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			
			try {
				for (SSIParamName name : names) {
					byte[] code = name.toBytes();
					out.write(code);
				}
			} catch (IOException e) {
				return null;
			}
			
			return out.toByteArray(); 
		} else {
			return null;
		}
	}
	
	public static SSIParamName valueOf(byte[] codes, int idx) {
		for (SSIParamName state : SSIParamName.values()) {
			byte[] code = state.toBytes();
			
			// Entries without a code cannot be matched
			if (code.length == 0) {
				continue;
			}
			
			boolean found = true;
			for (int i = 0; i < code.length; i++) {
				if ((idx + i) < codes.length) {
					found &= (code[i] == codes[idx + i]);
				} else {
					found = false;
				}
			}
			
			if (found) {
				return state;
			}
		}
		
		return null;
	}

	public byte[] toBytes() {
		return this.code;
	}

	@Override
	public String toString() {
		return this.label;
	}
	
}
