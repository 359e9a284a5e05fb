/*
 * Puts a shared Reader into a sensor-reading configuration and routes sensor operations to one
 * vendor-specific helper. enable(true) saves the reader's inventory, session, selection and filter
 * settings in the saved fields before overwriting them, and a later call writes that snapshot
 * back. setSensorVendor must run first: it builds the helper for the chosen vendor on the same
 * Reader and nulls the other two, so a call for a different vendor reaches a null field.
 * finalizeSensorAccess and unselectSensor undo the carrier and selection changes that the helpers
 * make during a read.
 */
package com.jaldetor.lib.rfid.vendor.tag.sensor;

import com.jaldetor.lib.rfid.Reader;
import com.jaldetor.lib.rfid.type.RfidResult;
import com.jaldetor.lib.rfid.type.SelectionCriterias;
import com.jaldetor.lib.rfid.vendor.tag.sensor.emmicro.EmmicroReader;
import com.jaldetor.lib.rfid.vendor.tag.sensor.farsense.FarsenseReader;
import com.jaldetor.lib.rfid.vendor.tag.sensor.farsense.FarsenseTag;
import com.jaldetor.lib.rfid.vendor.tag.sensor.rfmicron.RfmicronReader;
import com.jaldetor.lib.rfid.vendor.tag.sensor.rfmicron.RfmicronTag;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;

public class SensorReader {
    private static final String TAG = "SensorReader";
    private static final boolean DEBUG = true;

    /**
     * Upper bound on calls in each busy-retry loop; with a 10 ms sleep before every call, one loop
     * sleeps at most about 500 ms.
     */
    private static final int MAX_RETRIES = 50;

    private final Reader reader;

    private RfmicronReader rfmicronReader;
    private FarsenseReader farsenseReader;
    private EmmicroReader emmicroReader;

    /**
     * Snapshot written by backupSettings and read back by restoreSettings; each boolean records
     * whether the reader's getter returned exactly 1.
     */
    private boolean savedInventoryMode = false;
    private boolean savedToggle = false;
    private boolean savedEpcFilterState = false;
    private boolean savedRssiReportState = false;
    private SelectionCriterias savedSelectionMask;
    private boolean savedSelectionMaskState = false;
    private int savedSession;
    private int savedSessionTarget;
    private int savedSelectionTarget;
    /**
     * True from a backing-up enable(true) until the next restore; it stops a second enable(true)
     * from backing up settings that have already been changed.
     */
    private boolean enabled = false;

    public SensorReader(Reader reader) throws NullPointerException {
        if (reader == null) throw new NullPointerException();

        this.reader = reader;
    }

    /**
     * A getter result other than 1, such as 0 or an error code, is saved as false and later
     * restored as 0.
     */
    private void backupSettings() {
        LogUtil.log(3, SensorReader.DEBUG, SensorReader.TAG, "backupSettings()");

        savedInventoryMode = (reader.getInventoryMode() == 1);
        savedSelectionMask = reader.getSelectionMask();
        savedSession = reader.getSession();
        savedSessionTarget = reader.getInventorySessionTarget();
        savedSelectionTarget = reader.getInventorySelectionTarget();
        savedSelectionMaskState = (reader.getSelectionMaskState() == 1);
        savedToggle = (reader.getToggle() == 1);
        savedEpcFilterState = (reader.getInventoryEpcFilterState() == 1);
        savedRssiReportState = (reader.getInventoryRssiReportState() == 1);
    }

    private void restoreSettings() {
        LogUtil.log(3, SensorReader.DEBUG, SensorReader.TAG, "restoreSettings()");

        // A missing or empty saved mask is restored by removing the mask, because there are no
        // criteria to set.
        if ((savedSelectionMask == null) || (savedSelectionMask.size() == 0)) {
            reader.removeSelectionMask();
        } else {
            reader.setSelectionMask(savedSelectionMask);
        }
        reader.setInventoryMode(savedInventoryMode ? 1 : 0);
        reader.setSession(savedSession);
        reader.setInventorySessionTarget(savedSessionTarget);
        reader.setInventorySelectionTarget(savedSelectionTarget);
        reader.setSelectionMaskState(savedSelectionMaskState ? 1 : 0);
        reader.setToggle(savedToggle ? 1 : 0);
        reader.setInventoryEpcFilterState(savedEpcFilterState ? 1 : 0);
        reader.setInventoryRssiReportState(savedRssiReportState ? 1 : 0);
    }

    /**
     * Only enable(true) while not enabled backs up and reconfigures; every other call, including
     * enable(true) while already enabled, restores the snapshot and clears the flag. The RSSI
     * report state is saved and restored but not changed here.
     */
    public void enable(boolean enable) {
        LogUtil.log(3, SensorReader.DEBUG, SensorReader.TAG, "enable() enabled=" + enable);

        if (enable && !enabled) {
            backupSettings();

            reader.setInventoryMode(1);
            reader.setSession(0);
            reader.setInventorySessionTarget(0);
            reader.setInventorySelectionTarget(0);
            reader.setSelectionMaskState(1);
            reader.setToggle(1);
            reader.setInventoryEpcFilterState(1);

            enabled = true;
        } else {
            restoreSettings();

            enabled = false;
        }
    }

    /**
     * Returns 0 when the continuous carrier is off and the selection target is back to 0,
     * otherwise the first nonzero reader code; EmmicroReader.readSensorData is what switches that
     * carrier on.
     */
    public int finalizeSensorAccess() {
        LogUtil.log(3, SensorReader.DEBUG, SensorReader.TAG, "finalizeSensorAccess()");

        int res;

        // Retry while the reader reports -4 (busy).
        int remains = SensorReader.MAX_RETRIES;
        // remains starts at 50 and drops only after a busy result, so the reader is called at most
        // 50 times; a busy result on the 50th call ends the loop and is returned as the failure.
        do {
            SysUtil.sleep(10);
            res = reader.Rfmicron_enableContinuousCarrier(false);
        } while (res == RfidResult.OTHER_CMD_RUNNING_ERROR && --remains > 0);

        if (res != 0) {
            LogUtil.log(3, SensorReader.DEBUG, SensorReader.TAG, "Failed to set set rfmicron energizing carrier! (" + res + ")");
            return res;
        }

        res = reader.setInventorySelectionTarget(0);
        if (res != 0) {
            LogUtil.log(3, SensorReader.DEBUG, SensorReader.TAG, "Failed to reset invenotry selection target! (" + res + ")");
            return res;
        }

        return res;
    }

    public int readEmmicroSensorCalibrationData(String epc) {
        LogUtil.log(3, SensorReader.DEBUG, SensorReader.TAG, "readEmmicroSensorCalibrationData() epc=" + epc);
        // emmicroReader is non-null only after setSensorVendor(EMMICRON).
        return emmicroReader.readSensorCalibrationData(epc);
    }

    public int readEmmicroSensorData(String epc) {
        LogUtil.log(3, SensorReader.DEBUG, SensorReader.TAG, "readEmmicroSensorData() epc=" + epc);
        return emmicroReader.readSensorData(epc);
    }

    public int readEmmicroSensorModelSerialNumber(String epc) {
        LogUtil.log(3, SensorReader.DEBUG, SensorReader.TAG, "readEmmicroSensorModelSerialNumber() epc=" + epc);
        return emmicroReader.readSensorModelSerialNumber(epc);
    }

    public int readFarsenseSensorData(String epc, FarsenseTag.Model model) {
        LogUtil.log(3, SensorReader.DEBUG, SensorReader.TAG, "readFarsenseSensorData() epc=" + epc + ", model=" + model);
        // farsenseReader is non-null only after setSensorVendor(FARSENSE).
        return farsenseReader.readSensorCode(epc, model);
    }

    public int readRfmicronSensorCode(String epc, RfmicronTag.Model model) {
        LogUtil.log(3, SensorReader.DEBUG, SensorReader.TAG, "readRfmicronSensorCode() epc=" + epc + ", model=" + model.name());
        // rfmicronReader is non-null only after setSensorVendor(RFMICRON).
        return rfmicronReader.readSensorCode(epc, model);
    }

    public int readRfmicronSensorModelNumber(String epc) {
        LogUtil.log(3, SensorReader.DEBUG, SensorReader.TAG, "readRfmicronSensorModelNumber() epc=" + epc);
        return rfmicronReader.readSensorModelNumber(epc);
    }

    public int readRfmicronSensorRssiCode(String epc, RfmicronTag.Model model) {
        LogUtil.log(3, SensorReader.DEBUG, SensorReader.TAG, "readRfmicronSensorRssiCode() epc=" + epc + ", model=" + model.name());
        return rfmicronReader.readSensorRssiCode(epc, model);
    }

    public int readRfmicronSensorTemperatureCalibrationData(String epc, RfmicronTag.Model model) {
        LogUtil.log(3, SensorReader.DEBUG, SensorReader.TAG, "readRfmicronSensorTemperatureCalibrationData() epc=" + epc + ", model=" + model.name());
        return rfmicronReader.readSensorTemperatureCalibrationData(epc, model);
    }

    public int readRfmicronSensorTemperatureCode(String epc, RfmicronTag.Model model) {
        LogUtil.log(3, SensorReader.DEBUG, SensorReader.TAG, "readRfmicronSensorTemperatureCode() epc=" + epc + ", model=" + model.name());
        return rfmicronReader.readSensorTemperatureCode(epc, model);
    }

    public void selectSensor(SensorVendor vendor) {
        LogUtil.log(3, SensorReader.DEBUG, SensorReader.TAG, "selectSensor() vendor=" + vendor);

        // Each branch calls the helper built by setSensorVendor, so vendor must match the last
        // vendor set; a value with no branch is only logged.
        switch(vendor) {
            case RFMICRON:
                rfmicronReader.selectSensor();
                break;

            case FARSENSE:
                farsenseReader.selectSensor();
                break;

            case EMMICRON:
                emmicroReader.selectSensor();
                break;

            default:
                LogUtil.log(1, SensorReader.DEBUG, SensorReader.TAG, vendor + " is not supported!");
                break;
        }
    }

    /**
     * After a successful call exactly one helper is non-null, and calling again replaces it with a
     * fresh helper bound to the same reader.
     */
    public void setSensorVendor(SensorVendor vendor) {
        switch(vendor) {
            case RFMICRON:
                rfmicronReader = new RfmicronReader(reader);
                farsenseReader = null;
                emmicroReader = null;
                break;

            case FARSENSE:
                rfmicronReader = null;
                farsenseReader = new FarsenseReader(reader);
                emmicroReader = null;
                break;

            case EMMICRON:
                rfmicronReader = null;
                farsenseReader = null;
                emmicroReader = new EmmicroReader(reader);
                break;

            default:
                // A value with no branch is rejected before any field changes, so the previous
                // helper stays in place.
                throw new NullPointerException();
        }
    }

    public int triggerFarsenseSensorPtlLedIndicator(String epc, FarsenseTag.Model model) {
        LogUtil.log(3, SensorReader.DEBUG, SensorReader.TAG, "triggerFarsenseSensorPtlLedIndicator() epc=" + epc + ", model=" + model);
        return farsenseReader.triggerSensorPtlIndicator(epc, model);
    }

    /**
     * Clears what a helper's selectSensor or per-EPC read leaves behind by putting the selection
     * target back to 0 and removing the mask.
     */
    public void unselectSensor() {
        LogUtil.log(3, SensorReader.DEBUG, SensorReader.TAG, "unselectSensor()");
        reader.setInventorySelectionTarget(0);
        reader.removeSelectionMask();
    }

}
