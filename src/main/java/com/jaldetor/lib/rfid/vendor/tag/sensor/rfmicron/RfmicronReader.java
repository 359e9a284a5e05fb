/*
 * Runs read sequences against a shared Reader. Each public read builds a selection mask around one
 * EPC, applies it, sets inventory selection target 2, then issues a single memory read and returns
 * the reader's status code, where 0 means success. The RSSI and temperature-code reads first
 * enable a continuous carrier, then append extra model-specific criteria to the mask before
 * applying it. In the read methods every reader command except setInventorySelectionTarget is
 * retried while it reports OTHER_CMD_RUNNING_ERROR, and any other non-zero code ends the sequence.
 * Only status codes leave these methods; the read data is not returned here.
 */
package com.jaldetor.lib.rfid.vendor.tag.sensor.rfmicron;

import com.jaldetor.lib.rfid.Reader;
import com.jaldetor.lib.rfid.type.RfidResult;
import com.jaldetor.lib.rfid.type.SelectionCriterias;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;

public class RfmicronReader {
    private final static String LOG_TAG = RfmicronReader.class.getSimpleName();

    /**
     * Passed to every LogUtil.log call as its enable flag, so all debug traces in this class
     * switch together.
     */
    private final static boolean DEBUG_ENABLED = true;
    /**
     * Upper bound on attempts per retried command: each do-while runs once, then repeats while the
     * pre-decremented count stays positive, giving at most 50 attempts with a sleep before each
     * one.
     */
    private final static int MAX_RETRIES = 50;

    private final Reader reader;

    /**
     * Rejects null here so the methods can use reader without further checks.
     */
    public RfmicronReader(Reader reader) throws NullPointerException {
        if (reader == null) {
            throw new NullPointerException();
        }
        this.reader = reader;
    }

    /**
     * Unlike the other reads, selects with the MODEL_ALL criteria rather than a caller-given
     * model, then reads five words from bank 2 starting at word 0x01.
     */
    public int readSensorModelNumber(String epc) {
        LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "readSensorModelNumber() " + "epc=" + epc);

        SelectionCriterias criterias = RfmicronTag.getTagSelect(RfmicronTag.Model.MODEL_ALL);
        // The second-to-last argument counts four bits per EPC character, so a 24-character EPC
        // gives 96. The returned code is only logged.
        int result = criterias.makeCriteria(4, 1, epc, 16, epc.length() * 4, 0);
        LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "makeCriteria() result=" + result);

        int retryCount = MAX_RETRIES;
        do {
            // Sleeps before every attempt, including the first; only OTHER_CMD_RUNNING_ERROR leads
            // to another attempt.
            SysUtil.sleep(10);
            result = this.reader.setSelectionMask(criterias);
        } while (result == RfidResult.OTHER_CMD_RUNNING_ERROR && --retryCount > 0);
        if (result != 0) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to set selection mask! (" + result + ")");
            return result;
        }

        // Not retried, so a busy reply here fails the call directly.
        result = this.reader.setInventorySelectionTarget(2);
        if (result != 0) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to set invenotry selection target! (" + result + ")");
            return result;
        }

        retryCount = MAX_RETRIES;
        do {
            SysUtil.sleep(10);
            result = this.reader.read(2, 0x01, 5);
        } while (result == RfidResult.OTHER_CMD_RUNNING_ERROR && --retryCount > 0);
        if (result != 0) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to read model number from TID memory! (" + result + ")");
        }

        return result;
    }

    /**
     * Same select-then-read sequence as readSensorModelNumber, but selects with the caller's model
     * and reads one word at a model-dependent location. model must not be null, because its name
     * is logged first.
     */
    public int readSensorCode(String epc, RfmicronTag.Model model) {
        LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "readSensorCode() " + "epc=" + epc + ", model=" + model.name());

        SelectionCriterias criterias = RfmicronTag.getTagSelect(model);
        int result = criterias.makeCriteria(4, 1, epc, 16, epc.length() * 4, 0);
        LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "makeCriteria() result=" + result);

        int retryCount = MAX_RETRIES;
        do {
            SysUtil.sleep(10);
            result = this.reader.setSelectionMask(criterias);
        } while (result == RfidResult.OTHER_CMD_RUNNING_ERROR && --retryCount > 0);
        if (result != 0) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to set selection mask! (" + result + ")");
            return result;
        }

        result = this.reader.setInventorySelectionTarget(2);
        if (result != 0) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to set invenotry selection target! (" + result + ")");
            return result;
        }

        // memory bank and word address of the sensor code depend on the model
        int memBank = 0;
        int addr = 0x00;
        // MODEL_401 reads bank 3 word 0x0B, MODEL_402 bank 0 word 0x0B, MODEL_403 bank 0 word
        // 0x0C. This check runs after the mask and target are applied, so an unsupported model
        // such as MODEL_ALL returns -3 with them still in place.
        if (model == RfmicronTag.Model.MODEL_401) {
            memBank = 3;
            addr = 0x0B;
        }
        else if (model == RfmicronTag.Model.MODEL_402) {
            addr = 0x0B;
        }
        else if (model == RfmicronTag.Model.MODEL_403) {
            addr = 0x0C;
        }
        else {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Unsupported model type!");
            return -3;
        }

        retryCount = MAX_RETRIES;
        do {
            SysUtil.sleep(10);
            result = this.reader.read(memBank, addr, 1);
        } while (result == RfidResult.OTHER_CMD_RUNNING_ERROR && --retryCount > 0);
        if (result != 0) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to read sensor code! (" + result + ")");
        }

        return result;
    }

    /**
     * Applies the MODEL_ALL criteria and target 2 with no EPC criterion and no retries. Neither
     * status is checked, so this method cannot report a failure.
     */
    public void selectSensor() {
        LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "selectSensor()");

        SelectionCriterias criterias = RfmicronTag.getTagSelect(RfmicronTag.Model.MODEL_ALL);
        this.reader.setSelectionMask(criterias);
        this.reader.setInventorySelectionTarget(2);
    }

    public int readSensorRssiCode(String epc, RfmicronTag.Model model) {
        LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "readSensorRssiCode() " + "epc=" + epc + ", model=" + model.name());

        int result = 0;

        int retryCount = MAX_RETRIES;
        do {
            SysUtil.sleep(10);
            // The carrier is enabled before any selection work. If it fails, nothing else is sent
            // to the reader.
            result = this.reader.Rfmicron_enableContinuousCarrier(true);
        } while (result == RfidResult.OTHER_CMD_RUNNING_ERROR && --retryCount > 0);
        if (result != 0) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to set set rfmicron energizing carrier! (" + result + ")");
            return result;
        }

        SelectionCriterias criterias = RfmicronTag.getTagSelect(model);
        result = criterias.makeCriteria(4, 1, epc, 16, epc.length() * 4, 0);
        LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "makeCriteria() result=" + result);

        // Appends the RSSI-code criteria after the EPC criterion so that both go out in one
        // setSelectionMask call. The true and 0 arguments are the same for every model.
        criterias.addAll(RfmicronTag.getTagRssiCodeSelect(model, true, 0));

        retryCount = MAX_RETRIES;
        do {
            SysUtil.sleep(10);
            result = this.reader.setSelectionMask(criterias);
        } while (result == RfidResult.OTHER_CMD_RUNNING_ERROR && --retryCount > 0);
        if (result != 0) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to set selection mask! (" + result + ")");
            return result;
        }

        result = this.reader.setInventorySelectionTarget(2);
        if (result != 0) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to set invenotry selection target! (" + result + ")");
            return result;
        }

        // memory bank and word address of the RSSI code depend on the model
        int memBank = 0;
        int addr = 0x00;
        // MODEL_401 reads bank 3 word 0x09, and MODEL_402 and MODEL_403 share bank 0 word 0x0D. As
        // in readSensorCode, the carrier, mask and target are already set when -3 is returned.
        if (model == RfmicronTag.Model.MODEL_401) {
            memBank = 3;
            addr = 0x09;
        }
        else if (model == RfmicronTag.Model.MODEL_402 || model == RfmicronTag.Model.MODEL_403) {
            addr = 0x0D;
        }
        else {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Unsupported model type!");
            return -3;
        }

        retryCount = MAX_RETRIES;
        do {
            SysUtil.sleep(10);
            result = this.reader.read(memBank, addr, 1);
        } while (result == RfidResult.OTHER_CMD_RUNNING_ERROR && --retryCount > 0);
        if (result != 0) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to read rssi code! (" + result + ")");
        }

        return result;
    }

    public int readSensorTemperatureCalibrationData(String epc, RfmicronTag.Model model) {
        LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "readSensorTemperatureCalibrationData() " + "epc=" + epc + ", model=" + model.name());

        // Only MODEL_403 is supported. The check comes before any reader call, so other models
        // return -3 with no reader state changed.
        if (model != RfmicronTag.Model.MODEL_403) {
            return -3;
        }

        SelectionCriterias criterias = RfmicronTag.getTagSelect(model);
        int result = criterias.makeCriteria(4, 1, epc, 16, epc.length() * 4, 0);
        LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "makeCriteria() result=" + result);

        int retryCount = MAX_RETRIES;
        do {
            SysUtil.sleep(10);
            result = this.reader.setSelectionMask(criterias);
        } while (result == RfidResult.OTHER_CMD_RUNNING_ERROR && --retryCount > 0);
        if (result != 0) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to set selection mask! (" + result + ")");
            return result;
        }

        result = this.reader.setInventorySelectionTarget(2);
        if (result != 0) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to set invenotry selection target! (" + result + ")");
            return result;
        }

        retryCount = MAX_RETRIES;
        do {
            SysUtil.sleep(10);
            // Reads four words from bank 3 starting at word 0x08.
            result = this.reader.read(3, 0x08, 4);
        } while (result == RfidResult.OTHER_CMD_RUNNING_ERROR && --retryCount > 0);
        if (result != 0) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to read temperature calibration code! (" + result + ")");
        }

        return result;
    }

    public int readSensorTemperatureCode(String epc, RfmicronTag.Model model) {
        LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "readSensorTemperatureCode() " + "epc=" + epc + ", model=" + model.name());

        // Rejected before the carrier is turned on, unlike readSensorRssiCode, whose model check
        // comes last.
        if (model != RfmicronTag.Model.MODEL_403) {
            return -3;
        }

        int result = 0;

        int retryCount = MAX_RETRIES;
        do {
            SysUtil.sleep(10);
            result = this.reader.Rfmicron_enableContinuousCarrier(true);
        } while (result == RfidResult.OTHER_CMD_RUNNING_ERROR && --retryCount > 0);
        if (result != 0) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to set set rfmicron energizing carrier! (" + result + ")");
            return result;
        }

        SelectionCriterias criterias = RfmicronTag.getTagSelect(model);
        result = criterias.makeCriteria(4, 1, epc, 16, epc.length() * 4, 0);
        LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "makeCriteria() result=" + result);

        SelectionCriterias temperatureCodeCriterias = RfmicronTag.getTagTemperatureCodeSelect(model);
        // A null from getTagTemperatureCodeSelect leaves only the EPC criterion in the mask.
        if (temperatureCodeCriterias != null) {
            criterias.addAll(temperatureCodeCriterias);
        }

        retryCount = MAX_RETRIES;
        do {
            SysUtil.sleep(10);
            result = this.reader.setSelectionMask(criterias);
        } while (result == RfidResult.OTHER_CMD_RUNNING_ERROR && --retryCount > 0);
        if (result != 0) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to set selection mask! (" + result + ")");
            return result;
        }

        result = this.reader.setInventorySelectionTarget(2);
        if (result != 0) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to set invenotry selection target! (" + result + ")");
            return result;
        }

        retryCount = MAX_RETRIES;
        do {
            SysUtil.sleep(10);
            // Fixed location, bank 0 word 0x0E, because only MODEL_403 reaches this point.
            result = this.reader.read(0, 0x0E, 1);
        } while (result == RfidResult.OTHER_CMD_RUNNING_ERROR && --retryCount > 0);
        if (result != 0) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to read temperature code! (" + result + ")");
        }

        return result;
    }

}
