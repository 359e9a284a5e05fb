/*
 * Drives a Honeywell scan engine over a serial port. Every menu query or change is built as a tag
 * string ending in a period, sent through ProtocolIT5X80.sendCommandAndWait, and its reply text is
 * parsed or validated. connect opens the port, starts the protocol, pushes the fixed prefix,
 * suffix and no-read settings, waits 200 ms, and then reads the revision to pick an engine type.
 * That type, held in engineType, is passed to later tag builders and parsers and decides how
 * getRevision picks its text and how long restoreDefaults waits. activateTrigger turns the
 * protocol's raw mode on, and isScanning reports that flag.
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

public class HoneywellEngine extends BarcodeModule {

    private final static String LOG_TAG = "b";
    private final static boolean LOG_ENABLED = true;

    /**
     * Appended to every menu command built in this class; each menu request ends with it.
     */
    private final static String MENU_SUFFIX = ".";

    private final Transport connection;
    private final ProtocolIT5X80 protocol;

    /**
     * Starts as NONE and is changed only by connect. On the first connect, the setMenu call made
     * by initParameters still builds its command with NONE, because detection runs after it.
     */
    private HoneywellEngineType engineType = HoneywellEngineType.NONE;

    /**
     * Only builds the serial transport and the protocol over it; nothing is opened until connect.
     */
    public HoneywellEngine(String port, int baud, Scan2dEventListener listener) {
        connection = new SerialPort(port, baud);
        protocol = new ProtocolIT5X80(connection, listener);
    }

    /**
     * Sends one combined menu command that clears data formatting, sets the prefix and suffix hex
     * strings and enables no-read. Returns false if the exchange fails or the reply does not
     * validate. connect uses it before detection, and restoreDefaults uses it after a factory
     * default.
     */
    private boolean initParameters() {
        HoneywellParamValue[] values = new HoneywellParamValue[] {
                new HoneywellParamValue(HoneywellParamName.ClearAllDataFormat),
                new HoneywellParamValue(HoneywellParamName.AddPrefix, "995C80"),
                new HoneywellParamValue(HoneywellParamName.AddSuffix, "990D0A03"),
                new HoneywellParamValue(HoneywellParamName.NO_READ, true),
        };

        HoneywellParamValueList list = new HoneywellParamValueList(values);
        if (!setMenu(list)) return false;
        return true;
    }

    /**
     * Maps the revision text by substring. Text containing IT5180 gives IT5x00, otherwise text
     * containing N3600 gives N3600, and any other text or a failed request gives NONE. IT5180 is
     * tested first, so a reply that names both engines is treated as IT5x00.
     */
    private synchronized HoneywellEngineType detectEngineType() {
        String command;
        String revision;
        HoneywellEngineType type;

        StringBuilder data = new StringBuilder();
        command = HoneywellParamName.Revision.getTag() + MENU_SUFFIX;
        if (protocol.sendCommandAndWait(TriggerAction.Menu, command, data)) {
            revision = data.toString();
            if (revision.contains("IT5180")) {
                LogUtil.log(2, LOG_ENABLED, LOG_TAG, "checkModule(): This engine is IT5x00");
                type = HoneywellEngineType.IT5x00;
            } else if (revision.contains("N3600")) {
                LogUtil.log(2, LOG_ENABLED, LOG_TAG, "checkModule(): This engine is N3600");
                type = HoneywellEngineType.N3600;
            } else {
                LogUtil.log(0, LOG_ENABLED, LOG_TAG, "This engine is not IT5x00");
                type = HoneywellEngineType.NONE;
            }
        } else {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "checkModule(): failed to request revision");
            type = HoneywellEngineType.NONE;
        }

        return type;
    }

    private synchronized boolean checkIt5Engine() {
        StringBuilder data = new StringBuilder();
        String command = HoneywellParamName.Revision.getTag() + MENU_SUFFIX;
        if (protocol.sendCommandAndWait(TriggerAction.Menu, command, data)) {
            String revision = data.toString();
            if (revision.contains("IT5180")) {
                LogUtil.log(2, LOG_ENABLED, LOG_TAG, "isAvailableEngine(): This engine is IT5x00");
                return true;
            }
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "isAvailableEngine(): This engine is not IT5x00");
        } else {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "isAvailableEngine(): failed to request revision");
        }

        return false;
    }

    /**
     * Joins the query tags for the given names according to engineType, sends them as one menu
     * command and parses the reply with the same type. A failed exchange returns null, not an
     * empty list.
     */
    public synchronized HoneywellParamValueList getMenu(HoneywellParamName[] names) {
        String command = HoneywellParamTags.joinQueryTags(names, engineType) + MENU_SUFFIX;
        StringBuilder data = new StringBuilder();
        if (protocol.sendCommandAndWait(TriggerAction.Menu, command, data)) {
            return HoneywellParamValueList.parseParams(data.toString(), engineType);
        } else {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "getMenu(): failed to get menu(" + command + ")");
        }

        return null;
    }

    /**
     * Returns true at once if the transport already reports connected, without re-detecting the
     * engine. Otherwise the protocol is started only after the port opens, and parameters are set
     * before detection runs.
     */
    @Override
    public boolean connect() {
        if (isConnected()) {
            LogUtil.log(3, LOG_ENABLED, LOG_TAG, "connect(): already connected.");
            return true;
        }

        if (!connection.connect()) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "connect(): failed to connect IT5X80 device");
            return false;
        }

        protocol.start();

        // This failure goes through disconnect, which stops the protocol and then closes the port.
        if (!initParameters()) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "connect(): failed to initialize device parameter");
            disconnect();
            return false;
        }

        SysUtil.sleep(200);

        // A NONE result makes connect return false, but the port stays open and the protocol keeps
        // running.
        engineType = detectEngineType();
        return engineType != HoneywellEngineType.NONE;
    }

    /**
     * Builds the command from the list for the current engineType. Succeeds only when the exchange
     * completes and list.validate accepts the reply text. The command is logged only when the
     * exchange itself fails, not when validation rejects the reply.
     */
    public synchronized boolean setMenu(HoneywellParamValueList list) {
        String command = list.getCommand(engineType) + MENU_SUFFIX;
        StringBuilder data = new StringBuilder();
        if (protocol.sendCommandAndWait(TriggerAction.Menu, command, data)) {
            return list.validate(data.toString());
        } else {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "setMenu(): failed to set menu(" + command + ")");
        }

        return false;
    }

    /**
     * Passes the charset name to the protocol's setCharacterSet and returns its result; no menu
     * command is built here.
     */
    public boolean sendCommand(String charset) {
        return protocol.setCharacterSet(charset);
    }

    /**
     * Works like getMenu, but joins wildcard tags and parses with the extra false flag. A failed
     * exchange returns null.
     */
    public synchronized HoneywellParamValueList getMenuRange(HoneywellParamName[] names) {
        String command = HoneywellParamTags.joinWildcardTags(names, engineType) + MENU_SUFFIX;
        StringBuilder data = new StringBuilder();
        if (protocol.sendCommandAndWait(TriggerAction.Menu, command, data)) {
            return HoneywellParamValueList.parseParams(data.toString(), false, engineType);
        } else {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "getMenuRange(): failed to get menu range(" + command + ")");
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
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "powerOff(): failed to power off the module");
        }
    }

    /**
     * The 1000 ms wait runs only when switching power on did not throw; on an exception the method
     * logs and returns at once.
     */
    @Override
    public void powerOn() {
        try {
            HWControl.enableBarcodePower(true);
        } catch (Exception e) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "powerOn(): failed to power on the module");
            return;
        }

        SysUtil.sleep(1000);
    }

    /**
     * Returns the protocol's charset name rather than anything read from the engine.
     */
    public String getDeviceInfo() {
        return protocol.getCharsetName();
    }

    /**
     * Splits the revision reply into CRLF lines and picks text by engineType. For IT5x00, line
     * index 4 is split on colons and fields 2 and 3 are joined as "x : y"; for example, "A:B:C:D"
     * gives "C : D". For N3600, line index 3 is split on colon-space and field 2 is returned.
     * Short replies, too few fields, another engine type or a failed request all give an empty
     * string.
     */
    public synchronized String getRevision() {
        StringBuilder data = new StringBuilder();
        String command = HoneywellParamName.Revision.getTag() + MENU_SUFFIX;
        if (protocol.sendCommandAndWait(TriggerAction.Menu, command, data)) {
            String[] revisions;
            String revision;
            String[] temp;
            revisions = data.toString().split("\r\n");
            // Logs line index 4 of the reply, or an empty string when fewer than five lines
            // arrived.
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "data[4] : " + (revisions.length > 4 ? revisions[4] : ""));

            if (revisions.length > 0) {
                if (engineType == HoneywellEngineType.IT5x00 && revisions.length > 4) {
                    revision = revisions[4];
                    temp = revision.split(":");
                    if (temp.length > 3) {
                        return String.format("%s : %s", temp[2], temp[3]);
                    }

                } else if (engineType == HoneywellEngineType.N3600 && revisions.length > 3) {
                    revision = revisions[3];
                    temp = revision.split(": ");
                    if (temp.length > 2) {
                        return temp[2];
                    }
                }
            }
        } else {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "getRevision(): failed to request revision");
        }

        return "";
    }

    public synchronized boolean isScanning() {
        return protocol.isRawMode();
    }

    /**
     * Sends the Default menu item, then waits 3000 ms for IT5x00 or 1000 ms for any other type. It
     * then reapplies the fixed settings through initParameters. A failure at either step returns
     * false.
     */
    public synchronized boolean restoreDefaults() {
        HoneywellParamValueList list = new HoneywellParamValueList();
        list.add(HoneywellParamName.Default);
        if (!setMenu(list)) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "menuDefault(): failed to default menu");
            return false;
        }

        if (engineType == HoneywellEngineType.IT5x00) {
            SysUtil.sleep(3000);
        } else {
            SysUtil.sleep(1000);
        }

        if (!initParameters()) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "menuDefault(): failed to initalize device parameter");
            return false;
        }

        return true;
    }

    /**
     * Raw mode is set before the trigger packet goes out and is reverted if sending fails, so the
     * flag stays on only after a successful send.
     */
    public synchronized boolean activateTrigger() {
        protocol.setRawMode(true);
        if (protocol.sendCommand(TriggerAction.TriggerActivate)) {
            return true;
        } else {
            protocol.setRawMode(false);
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "triggerActivate(): failed to post trigger activate packet");
        }

        return false;
    }

    /**
     * Sends the deactivate packet only while raw mode is on; otherwise it returns true without
     * sending anything.
     */
    public synchronized boolean deactivateTrigger() {
        if (protocol.isRawMode()) {
            if (!protocol.sendCommand(TriggerAction.TriggerDeactivate)) {
                LogUtil.log(0, LOG_ENABLED, LOG_TAG, "triggerDeactivate(): failed to post trigger deactivate packet");
                return false;
            }
        }

        return true;
    }
}
