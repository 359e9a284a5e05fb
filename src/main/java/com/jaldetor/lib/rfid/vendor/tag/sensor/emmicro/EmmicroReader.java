/*
 * Reads data from one tag identified by its EPC string, or selects these sensor tags in general,
 * by setting a selection mask and selection target on a shared Reader and then issuing a memory
 * read or a dedicated sensor command. Every reader call that may report OTHER_CMD_RUNNING_ERROR
 * sits in the same loop: sleep 10 ms, make the call, and repeat while the reader is busy, for at
 * most MAX_RETRIES calls. Each method returns 0 or the first nonzero reader code. None of them
 * removes the mask or resets the target afterwards; SensorReader.unselectSensor and
 * finalizeSensorAccess do that.
 */
package com.jaldetor.lib.rfid.vendor.tag.sensor.emmicro;

import com.jaldetor.lib.rfid.Reader;
import com.jaldetor.lib.rfid.type.RfidResult;
import com.jaldetor.lib.rfid.type.SelectionCriterias;
import com.jaldetor.lib.util.DeviceInfo;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;

public class EmmicroReader {

    private final static String TAG = "EmmicroReader";
    private final static boolean DEBUG = true;

    private static final int MAX_RETRIES = 50;

    private final Reader reader;

    public EmmicroReader(Reader reader) throws NullPointerException {
        if (reader == null) throw new NullPointerException();

        this.reader = reader;
    }

    public int readSensorCalibrationData(String epc) {
        LogUtil.log(3, EmmicroReader.DEBUG, EmmicroReader.TAG, "readSensorCalibrationData() epc=" + epc);

        SelectionCriterias selCriteria = new SelectionCriterias();
        // The mask is built from the whole epc with a length of four per character, so a
        // 24-character EPC gives 96. The makeCriteria result is only logged, so a failed build
        // still goes on to setSelectionMask.
        LogUtil.log(3, EmmicroReader.DEBUG, EmmicroReader.TAG, "makeCriteria() result=" + selCriteria.makeCriteria(4, 1, epc, 16, epc.length() * 4, 0));
        int res;

        // Retry while the reader reports -4 (busy).
        int remains = EmmicroReader.MAX_RETRIES;
        do {
            SysUtil.sleep(10);
            res = reader.setSelectionMask(selCriteria);
        } while (res == RfidResult.OTHER_CMD_RUNNING_ERROR && --remains > 0);

        if (res != 0) {
            LogUtil.log(3, EmmicroReader.DEBUG, EmmicroReader.TAG, "Failed to set selection mask! (" + res + ")");
            return res;
        }
        // Unlike the mask and read calls, this call is not retried on a busy result.
        res = reader.setInventorySelectionTarget(2);
        if (res != 0) {
            LogUtil.log(3, EmmicroReader.DEBUG, EmmicroReader.TAG, "Failed to set invenotry selection target! (" + res + ")");
            return res;
        }

        remains = EmmicroReader.MAX_RETRIES;
        do {
            SysUtil.sleep(10);
            // The read goes to whichever tag the mask just selected; a nonzero result is logged
            // and still returned to the caller.
            res = reader.read(2, 13, 1);
        } while (res == RfidResult.OTHER_CMD_RUNNING_ERROR && --remains > 0);

        if (res != 0) {
            LogUtil.log(3, EmmicroReader.DEBUG, EmmicroReader.TAG, "Failed to read model and serial number from TID memory! (" + res + ")");
        }

        return res;
    }

    /**
     * Selects by the fixed prefix from EmmicroTag rather than by one EPC; both reader results are
     * ignored.
     */
    public void selectSensor() {
        LogUtil.log(1, EmmicroReader.DEBUG, EmmicroReader.TAG, "selectSensor()");
        SelectionCriterias selCriteria = EmmicroTag.getTagSelect();
        reader.setSelectionMask(selCriteria);
        reader.setInventorySelectionTarget(2);
    }

    /**
     * The order matters: carrier on, per-EPC mask, selection target 2, mask state forced on, then
     * the read. The carrier stays on at every return, including the early ones, until
     * SensorReader.finalizeSensorAccess switches it off.
     */
    public int readSensorData(String epc) {
        LogUtil.log(1, EmmicroReader.DEBUG, EmmicroReader.TAG, "readSensorData() epc=" + epc);
        int res;
        int remains;

        remains = EmmicroReader.MAX_RETRIES;
        do {
            SysUtil.sleep(10);
            res = reader.Rfmicron_enableContinuousCarrier(true);
        } while (res == RfidResult.OTHER_CMD_RUNNING_ERROR && --remains > 0);

        if (res != 0) {
            LogUtil.log(1, EmmicroReader.DEBUG, EmmicroReader.TAG, "Failed to set set rfmicron energizing carrier! (" + res + ")");
            return res;
        }

        SelectionCriterias selCriteria = new SelectionCriterias();
        LogUtil.log(1, EmmicroReader.DEBUG, EmmicroReader.TAG, "makeCriteria() result=" + selCriteria.makeCriteria(4, 1, epc, 16, epc.length() * 4, 0));

        remains = EmmicroReader.MAX_RETRIES;
        do {
            SysUtil.sleep(10);
            res = reader.setSelectionMask(selCriteria);
        } while (res == RfidResult.OTHER_CMD_RUNNING_ERROR && --remains > 0);

        if (res != 0) {
            LogUtil.log(3, EmmicroReader.DEBUG, EmmicroReader.TAG, "Failed to set selection mask! (" + res + ")");
            return res;
        }
        res = reader.setInventorySelectionTarget(2);
        if (res != 0) {
            LogUtil.log(3, EmmicroReader.DEBUG, EmmicroReader.TAG, "Failed to set invenotry selection target! (" + res + ")");
            return res;
        }

        final int savedSelectionMaskState;

        savedSelectionMaskState = reader.getSelectionMaskState();
        // Any state other than 0 or 1 is treated as a reader error code and returned before the
        // read.
        if (savedSelectionMaskState != 0 && savedSelectionMaskState != 1) {
            LogUtil.log(3, EmmicroReader.DEBUG, EmmicroReader.TAG, "Failed to get selection mask state! (" + savedSelectionMaskState + ")");
            return savedSelectionMaskState;
        }

        // Enable the selection mask for this read and disable it again afterwards.
        final boolean isSelectionMaskStateDisabled = (savedSelectionMaskState == 0);
        if (isSelectionMaskStateDisabled) {
            res = reader.setSelectionMaskState(1);
            if (res != 0) {
                LogUtil.log(3, EmmicroReader.DEBUG, EmmicroReader.TAG, "Failed to set selection mask state! (" + res + ")");
                return res;
            }
        }

        // On supported hardware models the dedicated sensor command is used; otherwise the value
        // comes from a plain memory read.
        if (DeviceInfo.isHwModelSupported()) {
            remains = EmmicroReader.MAX_RETRIES;
            do {
                SysUtil.sleep(10);
                res = reader.Emmicron_getSensorData();
            } while (res == RfidResult.OTHER_CMD_RUNNING_ERROR && --remains > 0);
        } else {
            remains = EmmicroReader.MAX_RETRIES;
            do {
                SysUtil.sleep(10);
                res = reader.read(3, 256, 2);
            } while (res == RfidResult.OTHER_CMD_RUNNING_ERROR && --remains > 0);
        }

        if (res != 0) {
            LogUtil.log(1, EmmicroReader.DEBUG, EmmicroReader.TAG, "Failed to read sensor code! (" + res + ")");
        }

        // Runs whether or not the read succeeded, so a mask state that was 0 before the read is 0
        // again afterwards; this call's result is not checked.
        if (isSelectionMaskStateDisabled) {
            reader.setSelectionMaskState(0);
        }

        return res;
    }

    /**
     * Follows the same steps as readSensorCalibrationData and differs only in the read arguments.
     */
    public int readSensorModelSerialNumber(String epc) {
        LogUtil.log(3, EmmicroReader.DEBUG, EmmicroReader.TAG, "readSensorModelSerialNumber() epc=" + epc);

        SelectionCriterias selCriteria = new SelectionCriterias();
        LogUtil.log(3, EmmicroReader.DEBUG, EmmicroReader.TAG, "makeCriteria() result=" + selCriteria.makeCriteria(4, 1, epc, 16, epc.length() * 4, 0));
        int res;

        int remains = EmmicroReader.MAX_RETRIES;
        do {
            SysUtil.sleep(10);
            res = reader.setSelectionMask(selCriteria);
        } while (res == RfidResult.OTHER_CMD_RUNNING_ERROR && --remains > 0);

        if (res != 0) {
            LogUtil.log(3, EmmicroReader.DEBUG, EmmicroReader.TAG, "Failed to set selection mask! (" + res + ")");
            return res;
        }
        res = reader.setInventorySelectionTarget(2);
        if (res != 0) {
            LogUtil.log(3, EmmicroReader.DEBUG, EmmicroReader.TAG, "Failed to set invenotry selection target! (" + res + ")");
            return res;
        }

        remains = EmmicroReader.MAX_RETRIES;
        do {
            SysUtil.sleep(10);
            res = reader.read(2, 3, 3);
        } while (res == RfidResult.OTHER_CMD_RUNNING_ERROR && --remains > 0);

        if (res != 0) {
            LogUtil.log(3, EmmicroReader.DEBUG, EmmicroReader.TAG, "Failed to read model and serial number from TID memory! (" + res + ")");
        }

        return res;
    }

}
