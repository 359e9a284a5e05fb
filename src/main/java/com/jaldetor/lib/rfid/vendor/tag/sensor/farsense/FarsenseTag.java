/*
 * Identifies Farsense sensor tags from their EPC text and builds selection criteria for them. The
 * Model table gives each model its code, its EPC mask, and the read and write parameters that
 * FarsenseReader uses. getModel pulls a two-hex-digit code out of an EPC that contains the shared
 * prefix and maps it through fromModelCode. getTagSelect turns a model's mask into
 * SelectionCriterias and falls back to MODEL_ALL for unknown models. All members are static, with
 * no shared mutable state.
 */
package com.jaldetor.lib.rfid.vendor.tag.sensor.farsense;

import com.jaldetor.lib.rfid.type.SelectionCriterias;
import com.jaldetor.lib.util.LogUtil;

public class FarsenseTag {

	private static final String TAG = "FarsenseTag";
	private static final boolean LOG_ENABLED = true;

	/**
	 * MODEL_ALL's mask is exactly this prefix; each numbered model's mask is this prefix plus its
	 * model code as two hex digits, e.g. code 10 gives a mask ending "0A".
	 */
	private static final String FARSENSE_EPC_PREFIX = "000000A93C00000000";
	
	public enum Model {
		/**
		 * Columns: display name, model code, EPC mask, read word pointer, read word count, write
		 * word pointer, write data. MODEL_UNKNOWN and MODEL_ALL both use code -1.
		 */
		MODEL_UNKNOWN				("Unkown Farsense Tag", 	-1, "", 	0, 	0, 		0, null),
		
		MODEL_IC_R					("Ic-R", 					0, "000000A93C0000000000", 			256,	5,		0, null), 
		MODEL_STELLA_R				("Stella-R", 				1, "000000A93C0000000001", 			256,	1,		145, "AAAA"),
		MODEL_KINEO_RM 				("Kineo-RM", 				2, "000000A93C0000000002", 			256,	5,		145, "AAAA"), 
		MODEL_R_METER_RM			("Rmeter-RM",				3, "000000A93C0000000003", 			256,	4, 		0, null),
		MODEL_KINEO_R				("Kineo-R",					4, "000000A93C0000000004",			256,	5,		0, null),
		MODEL_SPIDER_R 				("Spider-R", 				5, "000000A93C0000000005", 			256,	5,		0, null),
		MODEL_FENIX_VORTEX_RM 		("Fenix-Vortex-RM", 		6, "000000A93C0000000006", 			256,	6,		0, null),
		MODEL_FENIX_RM 				("Fenix-RM", 				7, "000000A93C0000000007", 			256,	4,		0, null),
		MODEL_HYGRO_FENIX_RM 		("Hygro-Fenix-RM", 			8, "000000A93C0000000008", 			256,	6,		0, null),
		MODEL_X5_R 					("X5-R", 					9, "000000A93C0000000009", 			146,	1,		0, null),
		MODEL_TITAN_R 				("Titan-R", 				10, "000000A93C000000000A", 			146,	1,		0, null),
		MODEL_MEDUSA_RM 			("Medusa-RM", 				11, "000000A93C000000000B", 			256,	5,		0, null), 
		MODEL_METEO_RM				("Meteo-RM", 				12, "000000A93C000000000C", 			256,	5,		0, null), 
		MODEL_MAGNETO_RM			("Magneto-RM", 				13, "000000A93C000000000D", 			256,	5,		0, null), 
		MODEL_C_METER_RM			("Cmeter-RM", 				14, "000000A93C000000000E", 			256,	4,		0, null), 
		MODEL_SPECTRE_RM 			("Spectre-RM", 				15, "000000A93C000000000F", 			256,	5,		0, null), 
		MODEL_CYCLON_RM				("Cyclon-RM", 				16, "000000A93C0000000010",				256,	5,		145, "AAAA"),
		MODEL_ZYGOS_RM				("Zygos-RM",				17, "000000A93C0000000011",				256,	5,		0, null),
		MODEL_FENIX_RML				("Fenix-RML",				18, "000000A93C0000000012",				256,	5,		0, null), 
		MODEL_HYGRO_FENIX_RML 		("Hygro-Fenix-RML", 		19, "000000A93C0000000013", 			256,	5,		0, null), 
		MDOEL_KINEO_RML 			("Kineo-RML", 				20, "000000A93C0000000014",				256,	5,		0, null), 
		MODEL_R_METER_RML 			("Rmeter-RML",				21, "000000A93C0000000015",				256,	5,		0, null), 
		MODEL_FENIX_VORTEX_RML		("Fenix-Vortex-RML",		22, "000000A93C0000000016",				256,	5,		0, null), 
		MODEL_MAGNETO_RML			("Magneto-RML",				23, "000000A93C0000000017",				256,	5,		0, null), 
		MODEL_SPECTRE_RML			("Spectre-RML",				24, "000000A93C0000000018",				256,	5,		0, null), 
		MODEL_CYCLON_RML			("Cyclon-RML",				25, "000000A93C0000000019",				256,	5,		0, null),
		MODEL_ROTOR_WT_RM			("Roter-Wt-RM",				27, "000000A93C000000001B",				256,	5,		0, null), 
		MODEL_ROTOR_WC_RM			("Roter-Wc-RM",				28, "000000A93C000000001C",				256,	5,		0, null), 
		MODEL_ROTOR_WV_RM			("Roter-Wv-RM",				29, "000000A93C000000001D",				256,	5,		0, null), 
		MODEL_ELECTRA_CT_RM			("Electra-Ct-RM",			30, "000000A93C000000001E",				256,	5,		0, null), 
		MODEL_OWELL					("Owell",					31, "000000A93C000000001F",				0,		1,		0, null),
		MODEL_ALL					("All Farsense Tag", 		-1, "000000A93C00000000", 			256,	5,		0, null);
		
		private final String mName;
		private final int mModelCode;
		
		private final String mEpcMask;
		private final int mReadWordPointer;
		private final int mReadWordCount;
		
		private final String mWriteData;
		private final int mWriteWordPointer;
		
		private Model(String name, int modelCode, String epcMask, int readWordPointer, int readWordCount, int writeWordPointer, String writeData) {
			mName = name;
			mModelCode = modelCode;
			mEpcMask = epcMask;
			mReadWordPointer = readWordPointer;
			mReadWordCount = readWordCount;
			mWriteWordPointer = writeWordPointer;
			mWriteData = writeData;
		}
		
		/**
		 * Scans in declaration order, so -1 resolves to MODEL_UNKNOWN, which precedes MODEL_ALL;
		 * codes missing from the table, such as 26, also give MODEL_UNKNOWN.
		 */
		public static Model fromModelCode(int modelCode) {
			for (Model model : Model.values()) {
				if (model.mModelCode == modelCode) {
					return model;
				}
			}
			return Model.MODEL_UNKNOWN;
		}
		
		public String getEpcMask() {
			return mEpcMask;
		}
		
		public int getModelCode() {
			return mModelCode;
		}
		
		public int getReadWordCount() {
			return mReadWordCount;
		}
		
		public int getReadWordPointer() {
			return mReadWordPointer;
		}
		
		public String getWriteData() {
			return mWriteData;
		}
		
		public int getWriteWordPointer() {
			return mWriteWordPointer;
		}
		
		/**
		 * Needs both fields; in the table only the rows with pointer 145 and data "AAAA" qualify.
		 */
		public boolean isWritable() {
			return (mWriteWordPointer != 0 && mWriteData != null);
		}
		
		@Override
		public String toString() {
			return mName;
		}
	}
	
	public static Model getModel(String epc) {
		// An EPC containing the 18-character prefix has at least 18 characters, so both substring
		// ranges below stay in bounds.
		if (epc != null && epc.contains(FARSENSE_EPC_PREFIX)) {
			
			int beginIndex;
			int endIndex;
			
			// A 32-character EPC carries the code in characters 18–19 and any other length in
			// 10–11; e.g. "09" at 18–19 parses as hex to 9, MODEL_X5_R.
			if(epc.length() == 32) {
				beginIndex = 18;
				endIndex = 20;
			} else {
				beginIndex = 10;
				endIndex = 12;
			}
			
			final String modelCodeStr = epc.substring(beginIndex, endIndex);
			
			// Non-hex characters here make Integer.valueOf throw NumberFormatException instead of
			// yielding MODEL_UNKNOWN.
			final Model model = Model.fromModelCode(Integer.valueOf(modelCodeStr, 16));
			
			if (model == Model.MODEL_UNKNOWN) {
				LogUtil.log(1, LOG_ENABLED, TAG, "Invalid model code! (" + modelCodeStr + ")");
			}
			
			return model;
		}
		
		return Model.MODEL_UNKNOWN;
	}
	
	/**
	 * Returns characters 10–19 of a 32-character EPC, otherwise 10–11. Returns null when epc is
	 * null or lacks the prefix.
	 */
	public static String getProductId(String epc) {
		if(epc != null && epc.contains(FARSENSE_EPC_PREFIX)) {
			
			int beginIndex;
			int endIndex;
			
			beginIndex = 10;
			
			if(epc.length() == 32) {
				endIndex = 20;
			} else {
				endIndex = 12;
			}
			
			final String productId = epc.substring(beginIndex, endIndex);
			
			LogUtil.log(1, LOG_ENABLED, TAG, "Product ID: " + productId);
			
			return productId;
		}
		
		return null;
	}
	
	/**
	 * model must be non-null. Unknown models are swapped for MODEL_ALL before the mask is read.
	 */
	public static SelectionCriterias getTagSelect(Model model) {
		if (model == Model.MODEL_UNKNOWN) {
			LogUtil.log(1, LOG_ENABLED, TAG, "Unknown Farsense sensor tag model!");
			model = Model.MODEL_ALL;
		}
		
		final SelectionCriterias selectionCriterias = new SelectionCriterias();
		final String mask = model.getEpcMask();
		
		// Mask bits are 4 per character from pointer 32, e.g. a 20-character model mask gives 80
		// bits and MODEL_ALL's 18 characters give 72; FarsenseReader matches a full EPC from
		// pointer 16 instead.
		final int result = selectionCriterias.makeCriteria(
				4, 1,
				mask,
				32, 
				mask.length() * 4, 
				0);
		
		LogUtil.log(1, LOG_ENABLED, TAG, "getTagSelect() model=" + model.name() + ", result=" + result);
		
		LogUtil.log(1, LOG_ENABLED, TAG, selectionCriterias.toString());
		
		return selectionCriterias;
	}

}
