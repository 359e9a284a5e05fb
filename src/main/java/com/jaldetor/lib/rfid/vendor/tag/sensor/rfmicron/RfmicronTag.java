/*
 * Classifies RFMicron sensor tags from a four-hex-digit code and builds SelectionCriterias for
 * them. One builder matches a model's EPC prefix, one a temperature code, and one an RSSI code
 * with a lock flag. Each builder creates a fresh criteria object and fills it with one
 * makeCriteria call, whose result is logged but not checked.
 */
package com.jaldetor.lib.rfid.vendor.tag.sensor.rfmicron;

import com.jaldetor.lib.rfid.type.SelectionCriterias;
import com.jaldetor.lib.util.LogUtil;

public class RfmicronTag {
	private static final String TAG = "RfmicronTag";
	private static final boolean LOG_ENABLED = true;
	
	/**
	 * Each model prefix is COMMON_PREFIX followed by a two-digit model suffix.
	 */
	private static final String MODEL_401_PREFIX = "E2824010";
	private static final String MODEL_402_PREFIX = "E2824020";
	private static final String MODEL_403_PREFIX = "E2824030";
	
	private static final String COMMON_PREFIX = "E28240";
	
	public enum Model {
		MODEL_INVALID,
		MODEL_401,
		MODEL_402,
		MODEL_403,
		MODEL_ALL
	};
	
	/**
	 * code must be exactly four characters, and only the first three are parsed as hex, e.g.
	 * "4031" gives "403", then 1027, then MODEL_403. Other values give MODEL_INVALID, and non-hex
	 * text throws NumberFormatException.
	 */
	public static Model getModel(String code) {
		if (code == null || code.length() != 4) {
			return Model.MODEL_INVALID;
		}
		
		/* 
		 * 1025: 0x401
		 * 1026: 0x402
		 * 1027: 0x403
		 */
		final String prefix = code.substring(0, 3);
		final int prefixInt = Integer.valueOf(prefix, 16);
		
		Model model = Model.MODEL_INVALID;
		
		switch (prefixInt) {
		case 1025:		/* 0x401 */
			model = Model.MODEL_401;
			break;
			
		case 1026:		/* 0x402 */
			model = Model.MODEL_402;
			break;
			
		case 1027:		/* 0x403 */
			model = Model.MODEL_403;
			break;
			
		default:
			LogUtil.log(3, LOG_ENABLED, TAG, "Invalid model code! (" + prefix + ")");
			break;
		}
		
		return model;
	}
	
	/**
	 * Builds selection criteria matching the EPC prefix of the given Micron tag model.
	 */
	public static SelectionCriterias getTagSelect(Model model) {
		final SelectionCriterias selectionCriterias = new SelectionCriterias();
		
		String data;
		int length;
		
		// Each model prefix of 8 hex digits gets a 28-bit length; MODEL_INVALID and MODEL_ALL take
		// the 6-digit shared prefix with 20 bits. model must be non-null because model.name() is
		// logged.
		if (model == Model.MODEL_401) {
			data = MODEL_401_PREFIX;
			length = 28;
		} else if (model == Model.MODEL_402) {
			data = MODEL_402_PREFIX;
			length = 28;
		} else if (model == Model.MODEL_403) {
			data = MODEL_403_PREFIX;
			length = 28;
		} else {
			data = COMMON_PREFIX;
			length = 20;
		}
		
		final int result = selectionCriterias.makeCriteria(
				4, 2,
				data,
				0, 
				length, 
				0);
		
		LogUtil.log(3, LOG_ENABLED, TAG, "getTagSelect() model=" + model.name() + ", result=" + result);
		
		LogUtil.log(3, LOG_ENABLED, TAG, selectionCriterias.toString());
		
		return selectionCriterias;
	}
	
	public static SelectionCriterias getTagTemperatureCodeSelect(Model model) {
		if (model != Model.MODEL_403) {
			/* Only MODEL_403 supports temperature code selection */
			return null;
		}
		
		final SelectionCriterias selectionCriterias = new SelectionCriterias();
		
		final int result = selectionCriterias.makeCriteria(
				4, 
				3,
				null, 
				224, 
				0, 
				0);
		
		LogUtil.log(3, LOG_ENABLED, TAG, "getTagSelect() model=" + model.name() + ", result=" + result);
		
		LogUtil.log(3, LOG_ENABLED, TAG, selectionCriterias.toString());
		
		return selectionCriterias;
	}
	
	/**
	 * Builds an 8-bit mask at pointer 208 for MODEL_403, and at 160 for every other model,
	 * MODEL_INVALID included.
	 */
	public static SelectionCriterias getTagRssiCodeSelect(Model model, boolean lockStatus, int rssiCode) {
		final SelectionCriterias selectionCriterias = new SelectionCriterias();
		
		final int pointer = (model == Model.MODEL_403) ? 208 : 160;
		
		/* rssi code: 0x00 ~ 0x1F */
		rssiCode = Math.min(rssiCode, 31);
		
		// Bit 0x20 carries the lock flag above the five code bits; e.g. rssiCode 40 with
		// lockStatus true clamps to 31 and gives 0x3F, formatted "3F", while 5 unlocked gives
		// "05". Only the upper bound is clamped.
		final int rssiCodeLockStatus = lockStatus ? (rssiCode | 0x20) : rssiCode;
		
		final String rssiCodeLockStatusMask = String.format("%02X", rssiCodeLockStatus);
		
		final int result = selectionCriterias.makeCriteria(
				4, 
				3,
				rssiCodeLockStatusMask, 
				pointer, 
				8, 
				0);
		
		LogUtil.log(3, LOG_ENABLED, TAG, "getTagSelect() model=" + model.name() + ", result=" + result);
		
		LogUtil.log(3, LOG_ENABLED, TAG, selectionCriterias.toString());

		return selectionCriterias;
	}
	
	enum RfmicronChipV3 {
		RFM3200,
		RFM3240,
		RFM3250,		
		RFM3254,
		RFM3260
	}
	
	enum RfmicronChipV2 {
		RFM2100,
		RFM2110,
		RFM2120
	}
}
