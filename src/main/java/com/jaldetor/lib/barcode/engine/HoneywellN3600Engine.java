/*
 * Drives a Honeywell engine fixed to the N3600 type over a serial port, using the same menu
 * exchange as the general Honeywell class. Each tag string ends in a period, goes through
 * ProtocolIT5X80.sendCommandAndWait, and its reply is parsed or validated with N3600 hard-coded.
 * connect opens the port, starts the protocol, pushes the fixed prefix, suffix and no-read
 * settings, waits 200 ms, and succeeds only if the revision reply names N3600. activateTrigger and
 * deactivateTrigger switch the protocol's raw mode on and off around the trigger packets, and
 * isScanning reads that flag.
 */
package com.jaldetor.lib.barcode.engine;

import com.jaldetor.lib.barcode.opticon.ProtocolIT5X80;
import com.jaldetor.lib.barcode.settings.TriggerAction;
import com.jaldetor.lib.barcode.vendor.honeywell.param.HoneywellEngineType;
import com.jaldetor.lib.barcode.vendor.honeywell.param.HoneywellParamName;
import com.jaldetor.lib.barcode.vendor.honeywell.param.HoneywellParamTags;
import com.jaldetor.lib.barcode.vendor.honeywell.param.HoneywellParamValue;
import com.jaldetor.lib.barcode.vendor.honeywell.param.HoneywellParamValueList;
import com.jaldetor.lib.transport.Transport;
import com.jaldetor.lib.control.HWControl;
import com.jaldetor.lib.event.Scan2dEventListener;
import com.jaldetor.lib.io.serial.SerialPort;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;

public class HoneywellN3600Engine extends BarcodeModule {

    private final static String LOG_TAG = "e";
    private final static boolean LOG_ENABLED = true;

    private final static String MENU_SUFFIX = ".";

    private final Transport connection;
    private final ProtocolIT5X80 protocol;

    public HoneywellN3600Engine(String port, int baud, Scan2dEventListener listener) {
        connection = new SerialPort(port, baud);
        protocol = new ProtocolIT5X80(connection, listener);
    }

    /**
     * Sends the four fixed settings (clear data format, prefix, suffix, no-read) as one menu
     * command, then reads back EnterDataFormat and does not keep the parsed list. Because of this,
     * connect and restoreDefaults continue even when the engine rejects the settings.
     */
    private boolean initParameters() {
        HoneywellParamValue[] values = new HoneywellParamValue[] {
                new HoneywellParamValue(HoneywellParamName.ClearAllDataFormat),
                new HoneywellParamValue(HoneywellParamName.AddPrefix, "995C80"),
                new HoneywellParamValue(HoneywellParamName.AddSuffix, "990D0A03"),
                new HoneywellParamValue(HoneywellParamName.NO_READ, true),
        };

        HoneywellParamValueList list = new HoneywellParamValueList(values);
        // results are ignored; initialization always reports success
        setMenu(list);
        getMenu(new HoneywellParamName[] { HoneywellParamName.EnterDataFormat });

        return true;
    }

    /**
     * Requests the revision and returns true only when the reply text contains N3600. A failed
     * request or any other text returns false. connect returns this value as its final result.
     */
    private synchronized boolean checkN3600Engine() {
        StringBuilder data = new StringBuilder();
        String command = HoneywellParamName.Revision.getTag() + MENU_SUFFIX;
        if (protocol.sendCommandAndWait(TriggerAction.Menu, command, data)) {
            String revision = data.toString();
            if (revision.contains("N3600")) {
                LogUtil.log(2, LOG_ENABLED, LOG_TAG, "This engine is N3600");
                return true;
            }

            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "This engine is not N3600");
        } else {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to request revision");
        }

        return false;
    }

    /**
     * Query tags are joined, and the reply parsed, for N3600 whatever engine is attached. A failed
     * exchange returns null.
     */
    public synchronized HoneywellParamValueList getMenu(HoneywellParamName[] names) {
        String command = HoneywellParamTags.joinQueryTags(names, HoneywellEngineType.N3600) + MENU_SUFFIX;
        StringBuilder data = new StringBuilder();
        if (protocol.sendCommandAndWait(TriggerAction.Menu, command, data)) {
            return HoneywellParamValueList.parseParams(data.toString(), HoneywellEngineType.N3600);
        } else {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to get menu(" + command + ")");
        }

        return null;
    }

    /**
     * An already-connected transport returns true without rechecking the engine. A failed N3600
     * check returns false but leaves the port open and the protocol running.
     */
    @Override
    public boolean connect() {
        if (isConnected()) {
            LogUtil.log(3, LOG_ENABLED, LOG_TAG, "already connected.");
            return true;
        }

        if (!connection.connect()) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to connect IT5X80 device");
            return false;
        }

        protocol.start();

        if (!initParameters()) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to initialize device parameter");
            disconnect();
            return false;
        }

        SysUtil.sleep(200);

        return checkN3600Engine();
    }

    /**
     * Returns true only when the exchange completes and list.validate accepts the reply. The
     * command is logged only when the exchange itself fails.
     */
    public synchronized boolean setMenu(HoneywellParamValueList list) {
        String command = list.getCommand(HoneywellEngineType.N3600) + MENU_SUFFIX;
        StringBuilder data = new StringBuilder();
        if (protocol.sendCommandAndWait(TriggerAction.Menu, command, data)) {
            return list.validate(data.toString());
        } else {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to set menu(" + command + ")");
        }

        return false;
    }

    /**
     * Passes the charset name to the protocol's setCharacterSet and returns its result; no menu
     * command is built.
     */
    public boolean sendCommand(String charset) {
        return protocol.setCharacterSet(charset);
    }

    /**
     * Joins wildcard tags for N3600 and parses with the extra false flag. A failed exchange
     * returns null.
     */
    public synchronized HoneywellParamValueList getMenuRange(HoneywellParamName[] names) {
        String command = HoneywellParamTags.joinWildcardTags(names, HoneywellEngineType.N3600) + MENU_SUFFIX;
        StringBuilder data = new StringBuilder();
        if (protocol.sendCommandAndWait(TriggerAction.Menu, command, data)) {
            return HoneywellParamValueList.parseParams(data.toString(), false, HoneywellEngineType.N3600);
        } else {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to get menu range(" + command + ")");
        }

        return null;
    }

    /**
     * Stops the protocol before closing the transport.
     */
    @Override
    public void disconnect() {
        protocol.stop();
        connection.disconnect();
    }

    @Override
    public boolean isAvailable() {
        return connection.isAvailable();
    }

    @Override
    public boolean isConnected() {
        return connection.isConnected();
    }

    /**
     * Exceptions from the power switch are logged and swallowed, so callers get no failure signal.
     */
    @Override
    public void powerOff() {
        try {
            HWControl.enableBarcodePower(false);
        } catch (Exception e) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to power off 2D module");
        }
    }

    /**
     * The 1000 ms wait runs only when switching power on did not throw.
     */
    @Override
    public void powerOn() {
        try {
            HWControl.enableBarcodePower(true);
        } catch (Exception e) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to power on 2D module");
            return;
        }

        SysUtil.sleep(1000);
    }

    /**
     * Returns the protocol's charset name, not data read from the engine.
     */
    public String getDeviceInfo() {
        return protocol.getCharsetName();
    }

    /**
     * Takes line index 3 of the CRLF-split revision reply, splits it on colon-space and returns
     * field 2; for example, "A: B: C" gives "C". Fewer than four lines, fewer than three fields or
     * a failed request give an empty string.
     */
    public synchronized String getRevision() {
        StringBuilder data = new StringBuilder();
        String command = HoneywellParamName.Revision.getTag() + MENU_SUFFIX;
        if (protocol.sendCommandAndWait(TriggerAction.Menu, command, data)) {
            String[] revisions;
            String revision;
            String[] temp;
            revisions = data.toString().split("\r\n");

            if (revisions.length > 3) {
                revision = revisions[3];
                temp = revision.split(": ");
                if (temp.length > 2) {
                    return temp[2];
                }
            }
        } else {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to request revision");
        }

        return "";
    }

    public synchronized boolean isScanning() {
        return protocol.isRawMode();
    }

    /**
     * Sends the Default item, waits 1000 ms, then reapplies the fixed settings. Only a failed or
     * unvalidated Default command returns false, because initParameters always reports success.
     */
    public synchronized boolean restoreDefaults() {
        HoneywellParamValueList list = new HoneywellParamValueList();
        list.add(HoneywellParamName.Default);
        if (!setMenu(list)) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to default menu");
            return false;
        }

        SysUtil.sleep(1000);

        if (!initParameters()) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to initalize device parameter");
            return false;
        }

        return true;
    }

    /**
     * Raw mode is set before the trigger packet and reverted if sending fails, so the flag stays
     * on only after a successful send.
     */
    public synchronized boolean activateTrigger() {
        protocol.setRawMode(true);
        if (protocol.sendCommand(TriggerAction.TriggerActivate)) {
            return true;
        } else {
            protocol.setRawMode(false);
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to post trigger activate packet");
        }

        return false;
    }

    /**
     * Clears raw mode before sending the deactivate packet, so the flag is already off even when
     * the send fails and false is returned. When raw mode is already off, nothing is sent and true
     * is returned.
     */
    public synchronized boolean deactivateTrigger() {
        if (protocol.isRawMode()) {
            protocol.setRawMode(false);
            if (!protocol.sendCommand(TriggerAction.TriggerDeactivate)) {
                LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to post trigger deactivate packet");
                return false;
            }
        }

        return true;
    }


}
