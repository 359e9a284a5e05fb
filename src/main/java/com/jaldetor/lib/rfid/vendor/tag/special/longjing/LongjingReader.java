/*
 * Triggers the LED on one tag chosen by EPC. It temporarily appends an EPC criterion to the
 * reader's current selection mask and makes sure masking is enabled while the LED command runs.
 * Afterwards it puts back both the previous mask state and the original criteria. Busy replies
 * (-4) are retried, up to 1000 attempts per command.
 */
package com.jaldetor.lib.rfid.vendor.tag.special.longjing;

import com.jaldetor.lib.rfid.Reader;
import com.jaldetor.lib.rfid.type.SelectionCriterias;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;

public class LongjingReader {
    private final static String LOG_TAG = LongjingReader.class.getSimpleName();

    private final static boolean DEBUG_ENABLED = true;
    private final static int MAX_RETRIES = 1000;

    private final Reader reader;

    public LongjingReader(Reader reader) throws NullPointerException {
        if (reader == null) {
            throw new NullPointerException();
        }
        this.reader = reader;
    }

    public int triggerLed(String epc, int period) {
        LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "triggerTagLed() " + "epc=" + epc + ", period=" + period);

        // period must lie in 1..50 inclusive, so 0 or 51 returns -3 before the reader is touched.
        if (period < 1 || period > 50) {
            return -3;
        }

        SelectionCriterias criterias = null;
        int result = 0;
        int ledResult = 0;

        // Works on the reader's existing criteria so that other selections remain after the
        // restore. A null mask returns 10 with nothing changed.
        criterias = this.reader.getSelectionMask();
        if (criterias == null) {
            return 10;
        }

        // restoreSelectionMask later removes the last entry, so this EPC criterion must end up
        // last. Unlike the failures below, a non-zero result here returns without a restore.
        result = criterias.makeCriteria(4, 1, epc, 32, epc.length() * 4, 0);
        LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "makeCriteria() result=" + result);
        if (result != 0) {
            return result;
        }

        int retryCount = MAX_RETRIES;
        do {
            SysUtil.sleep(10);
            result = this.reader.setSelectionMask(criterias);
        } while (result == -4 && --retryCount > 0);
        if (result != 0) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to set selection mask! (" + result + ")");
            return result;
        }

        result = this.reader.setInventorySelectionTarget(2);
        if (result != 0) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to set invenotry selection target! (" + result + ")");
            // From here on, every exit path calls restoreSelectionMask to drop the appended EPC
            // criterion.
            restoreSelectionMask(criterias);
            return result;
        }

        // The state read here decides whether masking must be switched on now and off again after
        // the LED command.
        result = this.reader.getSelectionMaskState();
        // Only states 0 and 1 proceed. Any other value is returned after the extended mask is
        // removed again.
        if (result == 0 || result == 1) {
            // enable the selection mask for the LED command if it is currently disabled
            boolean enabled = (result == 1) ? true : false;
            if (!enabled) {
                result = this.reader.setSelectionMaskState(1);
                if (result != 0) {
                    LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to set selection mask state! (" + result + ")");
                    restoreSelectionMask(criterias);
                    return result;
                }
            }

            retryCount = MAX_RETRIES;
            do {
                SysUtil.sleep(10);
                result = this.reader.Longjing_ledTagSelect(period);
            } while (result == -4 && --retryCount > 0);
            if (result != 0) {
                LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to trigger tag LED! (" + result + ")");
                ledResult = result;
            }

            // Disables masking again only if this method enabled it; the status of this call is
            // not checked.
            if (!enabled) {
                this.reader.setSelectionMaskState(0);
            }
        }
        else {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to get selection mask state! (" + result + ")");
            restoreSelectionMask(criterias);
            return result;
        }

        // Runs even when the LED command failed, so a failed trigger still removes the EPC
        // criterion.
        result = restoreSelectionMask(criterias);

        // The returned code comes from the restore step, or from the LED trigger if the restore
        // succeeded.
        return result != 0 ? result : ledResult;
    }

    /**
     * Drops the last criterion and restores the remaining selection mask; returns the result of
     * that restore.
     */
    private int restoreSelectionMask(SelectionCriterias criterias) {
        // Example: a mask with two criteria grows to three with the EPC entry and is set back to
        // two. If the mask started empty, dropping the EPC entry leaves zero, and
        // removeSelectionMask is called instead of setting an empty list.
        criterias.remove(criterias.size() - 1);
        int result;
        int retryCount = MAX_RETRIES;
        do {
            SysUtil.sleep(10);
            result = criterias.size() > 0 ? this.reader.setSelectionMask(criterias) : this.reader.removeSelectionMask();
        } while (result == -4 && --retryCount > 0);
        if (result != 0) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Failed to restore selection mask! (" + result + ")");
        }
        return result;
    }

}
