/*
 * Runs reader command sequences that read from or write to one Farsense sensor tag matched by its
 * EPC, and also selects all Farsense tags. The read and write methods share one order: enable the
 * Rfmicron continuous carrier, set a selection mask built from the EPC, set inventory selection
 * target 2, then read or write at the model's pointers. In those two methods the carrier, mask and
 * final command are retried while the reader returns OTHER_CMD_RUNNING_ERROR. The first nonzero
 * result ends the sequence and is returned.
 */
package com.jaldetor.lib.rfid.vendor.tag.sensor.farsense;

import com.jaldetor.lib.rfid.Reader;
import com.jaldetor.lib.rfid.type.RfidResult;
import com.jaldetor.lib.rfid.type.SelectionCriterias;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;

public class FarsenseReader {
	private static final String TAG = "FarsenseReader";
	private static final boolean LOG_ENABLED = true;

	/**
	 * Attempt limit for each retry loop; a command that still returns OTHER_CMD_RUNNING_ERROR
	 * after 50 tries ends with that code as its result.
	 */
	private static final int MAX_RETRIES = 50;
	
	private final Reader reader;
	
	public FarsenseReader(Reader reader) throws NullPointerException {
		if (reader == null) {
			throw new NullPointerException();
		}
		
		this.reader = reader;
	}
	
	/**
	 * Returns 0 on success, -3 for MODEL_UNKNOWN before any reader call, or the code of the first
	 * step that fails; epc must be non-null because its length is used.
	 */
	public int readSensorCode(String epc, FarsenseTag.Model model) {
		LogUtil.log(1, LOG_ENABLED, TAG, "readSensorCode() epc=" + epc + ", model=" + model);
		
		if (model == FarsenseTag.Model.MODEL_UNKNOWN) {
			return -3;
		}
		
		int result = 0;
		
		/* Retry while the reader reports busy (-4) */
		for (int i = MAX_RETRIES; i > 0; --i) {
			SysUtil.sleep(10);
			result = reader.Rfmicron_enableContinuousCarrier(true);
				
			if (result != RfidResult.OTHER_CMD_RUNNING_ERROR) {
				break;
			}
		}
		
		// A retry loop that ran out of attempts also stops here and returns the busy code.
		if (result != 0) {
			LogUtil.log(1, LOG_ENABLED, TAG, "Failed to set set rfmicron energizing carrier! (" + result + ")");
			return result;
		}
		
		final SelectionCriterias criterias = new SelectionCriterias();
		
		// Mask length is 4 bits per EPC character from pointer 16, e.g. a 24-character EPC gives
		// 96 bits; the makeCriteria result is only logged, not checked.
		result = criterias.makeCriteria(
				4, 
				1,
				epc, 
				16, 
				epc.length() * 4, 
				0);
		
		LogUtil.log(1, LOG_ENABLED, TAG, "makeCriteria() result=" + result);
		
		for (int i = MAX_RETRIES; i > 0; --i) {
			SysUtil.sleep(10);
			result = reader.setSelectionMask(criterias);
				
			if (result != RfidResult.OTHER_CMD_RUNNING_ERROR) {
				break;
			}
		}
		
		if (result != 0) {
			LogUtil.log(3, LOG_ENABLED, TAG, "Failed to set selection mask! (" + result + ")");
			return result;
		}
		
		// Not retried: a busy reply here is returned at once.
		result = reader.setInventorySelectionTarget(2);
		
		if (result != 0) {
			LogUtil.log(3, LOG_ENABLED, TAG, "Failed to set invenotry selection target! (" + result + ")");
			return result;
		}
		
		for (int i = MAX_RETRIES; i > 0; --i) {
			SysUtil.sleep(10);
			result = reader.read(
					3, 
					model.getReadWordPointer(), 
					model.getReadWordCount());
				
			if (result != RfidResult.OTHER_CMD_RUNNING_ERROR) {
				break;
			}
		}
		
		if (result != 0) {
			LogUtil.log(1, LOG_ENABLED, TAG, "Failed to read sensor code! (" + result + ")");
		}
		
		return result;
	}
	
	public int triggerSensorPtlIndicator(String epc, FarsenseTag.Model model) {
		LogUtil.log(1, LOG_ENABLED, TAG, "triggerSensorPtlIndicator() epc=" + epc + ", model=" + model);
		
		// Only Stella-R, Kineo-RM and Cyclon-RM have both write fields set, so every other model,
		// MODEL_UNKNOWN included, returns -3 here.
		if (!model.isWritable()) {
			return -3;
		}
		
		int result = 0;
		
		for (int i = MAX_RETRIES; i > 0; --i) {
			SysUtil.sleep(10);
			result = reader.Rfmicron_enableContinuousCarrier(true);
				
			if (result != RfidResult.OTHER_CMD_RUNNING_ERROR) {
				break;
			}
		}
		
		if (result != 0) {
			LogUtil.log(1, LOG_ENABLED, TAG, "Failed to set set rfmicron energizing carrier! (" + result + ")");
			return result;
		}
		
		final SelectionCriterias criterias = new SelectionCriterias();
		
		result = criterias.makeCriteria(
				4, 
				1,
				epc, 
				16, 
				epc.length() * 4, 
				0);
		
		LogUtil.log(1, LOG_ENABLED, TAG, "makeCriteria() result=" + result);
		
		for (int i = MAX_RETRIES; i > 0; --i) {
			SysUtil.sleep(10);
			result = reader.setSelectionMask(criterias);
				
			if (result != RfidResult.OTHER_CMD_RUNNING_ERROR) {
				break;
			}
		}
		
		if (result != 0) {
			LogUtil.log(3, LOG_ENABLED, TAG, "Failed to set selection mask! (" + result + ")");
			return result;
		}
		
		result = reader.setInventorySelectionTarget(2);
		
		if (result != 0) {
			LogUtil.log(3, LOG_ENABLED, TAG, "Failed to set invenotry selection target! (" + result + ")");
			return result;
		}
		
		for (int i = MAX_RETRIES; i > 0; --i) {
			SysUtil.sleep(10);
			result = reader.write(
					3, 
					model.getWriteWordPointer(), 
					model.getWriteData());
				
			if (result != RfidResult.OTHER_CMD_RUNNING_ERROR) {
				break;
			}
		}
		
		if (result != 0) {
			LogUtil.log(1, LOG_ENABLED, TAG, "Failed to read sensor code! (" + result + ")");
		}
		
		return result;
	}
	
	/**
	 * Selects every Farsense tag through the MODEL_ALL mask; the return codes of both reader calls
	 * are discarded.
	 */
	public void selectSensor() {
		LogUtil.log(1, LOG_ENABLED, TAG, "selectSensor()");
		final SelectionCriterias criterias = FarsenseTag.getTagSelect(FarsenseTag.Model.MODEL_ALL);
		reader.setSelectionMask(criterias);
		reader.setInventorySelectionTarget(2);
	}
}
