/*
 * Drives an SSI scan engine over either a CSI transport or a serial port, sending typed messages
 * through SsiProtocol. connect opens the transport, starts the protocol, and sends a single zero
 * byte to wake the engine. It then reads the revision reply under a temporary 100 ms timeout to
 * get an engine code, accepts only codes 91 and 85, and sends a fixed parameter set. startDecode
 * and stopDecode set and clear the protocol's paused flag, which isScanning reports. Most other
 * public methods send a single control message through sendNoReply.
 */
package com.jaldetor.lib.barcode.engine;

import com.jaldetor.lib.barcode.opticon.SsiProtocol;
import com.jaldetor.lib.barcode.protocol.MessageType;
import com.jaldetor.lib.barcode.vendor.motorola.param.SSIParamName;
import com.jaldetor.lib.barcode.vendor.motorola.param.SSIParamValue;
import com.jaldetor.lib.barcode.vendor.motorola.param.SSIParamValueList;
import com.jaldetor.lib.barcode.vendor.motorola.type.PowerModeType;
import com.jaldetor.lib.barcode.vendor.motorola.type.LowPowerDelayType;
import com.jaldetor.lib.barcode.vendor.motorola.type.ScanDataFormatType;
import com.jaldetor.lib.barcode.vendor.motorola.type.TransmitCodeIdType;
import com.jaldetor.lib.barcode.vendor.motorola.type.SSITriggerMode;
import com.jaldetor.lib.transport.Transport;
import com.jaldetor.lib.control.HWControl;
import com.jaldetor.lib.event.ScanSSIEventListener;
import com.jaldetor.lib.io.serial.SerialPort;
import com.jaldetor.lib.transport.csi.CsiMotorolaTransport;
import com.jaldetor.lib.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Se4710Engine extends BarcodeModule {

    private static final String LOG_TAG = "f";
    private static final boolean LOG_ENABLED = true;

    private static final int RETRY_COUNT = 1;
    private static final int WAKE_DELAY_MS = 100;

    public static final int MODE_INTERNAL = 0;
    public static final int MODE_EXTERNAL = 1;

    private final Transport connection;
    private final SsiProtocol protocol;

    /**
     * Builds the protocol over a CSI transport instead of a serial port.
     */
    public Se4710Engine(ScanSSIEventListener listener) {
        connection = new CsiMotorolaTransport();
        protocol = new SsiProtocol(connection, listener);
    }

    public Se4710Engine(String port, int baud, ScanSSIEventListener listener) {
        connection = new SerialPort(port, baud);
        protocol = new SsiProtocol(connection, listener);
    }

    /**
     * Scans forward from fromIndex for the first byte equal to the low 8 bits of value. Returns -1
     * when there is no match or when fromIndex is at or past the end.
     */
    private int indexOf(byte[] data, int value, int fromIndex) {
        for (int i = fromIndex; i < data.length; i++) {
            if (data[i] == (byte) value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the engine code: the byte following the fourth space of the revision reply.
     *
     * @return engine code, or -1 on failure
     */
    private int getScannerId() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int code = -1;
        if (protocol.sendAndReceive(MessageType.REQUEST_REVISION, os)) {
            byte[] data = os.toByteArray();

            int start = 0;
            int end = 0;
            // Each search starts one byte past the previous space. For a reply "a b c d E...", the
            // spaces sit at 1, 3, 5 and 7, so end ends at 7 and the code is read from byte 8.
            end = indexOf(data, 32, start);
            end = indexOf(data, 32, end + 1);
            end = indexOf(data, 32, end + 1);
            end = indexOf(data, 32, end + 1);
            // Masking with 0xff turns the signed byte into a value from 0 to 255.
            code = (data[end + 1] & 0xff);

            LogUtil.log(3, LOG_ENABLED, LOG_TAG, "scannerId : " + code);

        } else {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to request revision");
        }

        return code;
    }

    /**
     * After a 100 ms sleep, sends ten fixed settings in one PARAM_SEND message. They are low power
     * mode, host trigger, code-ID character, packet format 1, data-only transmission, software
     * handshaking, no-read message on, decode event off, a 1 s low-power delay and an aim duration
     * of 25.5. The result is only whether the send succeeded.
     */
    private boolean initParameters() {
        // wait for initializing
        try { Thread.sleep(100); } catch (InterruptedException e) { /* ignore */ }

        SSIParamValue[] values = new SSIParamValue[] {
                new SSIParamValue(SSIParamName.PowerMode, PowerModeType.Low),
                new SSIParamValue(SSIParamName.TriggerMode, SSITriggerMode.Host),
                new SSIParamValue(SSIParamName.TransmitCodeIDCharacter, TransmitCodeIdType.SymbolCodeIdCharacter),
                new SSIParamValue(SSIParamName.DecodeDataPacketFormat, 1),
                new SSIParamValue(SSIParamName.ScanDataTransmissionFormat, ScanDataFormatType.Data),
                new SSIParamValue(SSIParamName.SoftwareHandshaking, true),
                new SSIParamValue(SSIParamName.TransmitNoReadMessage, true),
                new SSIParamValue(SSIParamName.DecodeEvent, false),
                new SSIParamValue(SSIParamName.TimeDelayToLowPowerMode, LowPowerDelayType._1Sec),
                new SSIParamValue(SSIParamName.AimDuration, 25.5f),
        };

        return setParams(new SSIParamValueList(values));
    }

    /**
     * Concatenates the byte form of each requested name into one PARAM_REQUEST payload and parses
     * the reply. A write error or a failed exchange returns an empty list, never null.
     */
    public synchronized SSIParamValueList getParams(SSIParamName[] names) {
        // get specific parameter(s)
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ByteArrayOutputStream param = new ByteArrayOutputStream();

        for (SSIParamName name : names) {
            LogUtil.log(3, LOG_ENABLED, LOG_TAG, "name : " + name.toString());
            try {
                param.write(name.toBytes());
                param.flush();
            } catch (IOException e) {
                LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to write parameter output");
                return new SSIParamValueList();
            }
        }

        byte[] parameters = param.toByteArray();

        if (protocol.sendAndReceive(MessageType.PARAM_REQUEST, parameters, output)) {
            return SSIParamValueList.parseParams(output.toByteArray());
        } else {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to send PARAM_REQUEST");
        }

        return new SSIParamValueList();
    }

    /**
     * A wake-up failure or a missing engine code stops the protocol and closes the transport. An
     * unaccepted engine code or a failed parameter send closes only the transport.
     */
    @Override
    public boolean connect() {
        if (isConnected()) {
            LogUtil.log(3, LOG_ENABLED, LOG_TAG, "already connected.");
            return true;
        }

        if (!connection.connect()) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to connect SE4710 device");
            return false;
        }

        protocol.start();

        if (!wakeUp()) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to wake up device");
            protocol.stop();
            connection.disconnect();
            return false;
        }

        int engineCode = -1;
        // The timeout drops to 100 ms only for the revision request and is restored right after,
        // whatever the outcome.
        int timeout = protocol.getTimeout();
        protocol.setTimeout(100);

        engineCode = getScannerId();
        protocol.setTimeout(timeout);
        // Only a positive code counts as available. A failed request (-1) or a zero byte leads to
        // teardown.
        boolean available = engineCode > 0;
        if (engineCode < 1) {
            LogUtil.log(3, LOG_ENABLED, LOG_TAG, "Retry to getEngineCode");

        } else {
            available = true;
        }
        if (!available) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to getEngineCode");
            protocol.stop();
            connection.disconnect();
            return false;
        }

        LogUtil.log(3, LOG_ENABLED, LOG_TAG, "Engine Code : " + engineCode);
        // Only engine codes 91 and 85 are accepted.
        if (engineCode != 91 && engineCode != 85) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "this engine(" + engineCode + ") is not SE4710");
            connection.disconnect();
            return false;
        }

        LogUtil.log(3, LOG_ENABLED, LOG_TAG, "- wait for initializing");

        if (!initParameters()) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to initialize device parameter");
            connection.disconnect();
            return false;
        }

        return true;
    }

    /**
     * The code is sent as a single byte, so only its low 8 bits reach the engine.
     */
    public synchronized boolean beep(int beepCode) {
        return protocol.sendNoReply(MessageType.BEEP, new byte[]{(byte) beepCode});
    }

    /**
     * Serialises the whole list into one PARAM_SEND message and returns the result of sendNoReply;
     * no reply data is parsed here.
     */
    public synchronized boolean setParams(SSIParamValueList list) {
        return protocol.sendNoReply(MessageType.PARAM_SEND, list.toBytes());
    }

    /**
     * Passes the charset name to the protocol's setCharset and returns its result.
     */
    public boolean sendCommand(String charset) {
        return protocol.setCharset(charset);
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
     * Switches barcode power only when the transport reports type 0; any other type leaves power
     * untouched.
     */
    @Override
    public void powerOff() {
        if (connection.getType() == 0) {
            HWControl.enableBarcodePower(false);
        }
    }

    /**
     * Uses the same type-0 condition as powerOff and, unlike the Honeywell engines, adds no settle
     * delay.
     */
    @Override
    public void powerOn() {
        if (connection.getType() == 0) {
            HWControl.enableBarcodePower(true);
        }
    }

    public synchronized boolean aimOff() {
        return protocol.sendNoReply(MessageType.AIM_OFF);
    }

    public synchronized boolean aimOn() {
        return protocol.sendNoReply(MessageType.AIM_ON);
    }

    /**
     * Returns the protocol's charset name, not data read from the engine.
     */
    public String getDeviceInfo() {
        return protocol.getCharset();
    }

    /**
     * Splits the revision reply at its first two spaces. Bytes before the first space become the
     * part number, and bytes between the first and second become the serial number. The unsigned
     * byte after the second space is appended in decimal. For example, "PN SN" followed by a space
     * and a byte of value 7 gives "PN-SN7". A failed request returns an empty string.
     */
    public synchronized String getScannerIdString() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        String partNum = "";
        String sn = "";
        int code = -1;

        String buff;
        if (protocol.sendAndReceive(MessageType.REQUEST_REVISION, os)) {
            byte[] data = os.toByteArray();

            int start = 0;
            int end = 0;
            end = indexOf(data, 32, start);
            if (end > 0) {
                buff = new String(data, 0, end);
                partNum = buff;
            }
            start = end + 1;
            end = indexOf(data, 32, start);
            if (end > 0) {
                buff = new String(data, start, end - start);
                sn = buff;
            }
            code = (data[end + 1] & 0xff);

            LogUtil.log(3, LOG_ENABLED, LOG_TAG, "scannerId : " + code);

        } else {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to request revision");
            return "";
        }

        buff = partNum + "-" + sn + code;
        return buff;
    }

    /**
     * Reports the paused flag, which startDecode sets and stopDecode clears.
     */
    public synchronized boolean isScanning() {
        return protocol.isPaused();
    }

    /**
     * aimLedOff and aimLedOn both send the same one-byte payload 0x01 with their LED message.
     */
    public synchronized boolean aimLedOff() {
        return protocol.sendNoReply(MessageType.LED_OFF, new byte[]{0x01});
    }

    public synchronized boolean aimLedOn() {
        return protocol.sendNoReply(MessageType.LED_ON, new byte[]{0x01});
    }

    /**
     * Sends PARAM_DEFAULTS and then reapplies the fixed settings through initParameters. The 100
     * ms sleep inside initParameters is the only wait between the two steps.
     */
    public synchronized boolean restoreDefaults() {
        if (!protocol.sendNoReply(MessageType.PARAM_DEFAULTS)) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to send default parameter");
            return false;
        }

        if (!initParameters()) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to initialize parameter after default parameter");
            return false;
        }

        return true;
    }

    /**
     * Writes a single zero byte as raw data through writeData rather than as a typed message;
     * connect calls it before any request.
     */
    public synchronized boolean wakeUp() {
        return protocol.writeData(new byte[]{0x00});
    }

    public synchronized boolean scanDisable() {
        return protocol.sendNoReply(MessageType.SCAN_DISABLE);
    }

    public synchronized boolean scanEnable() {
        return protocol.sendNoReply(MessageType.SCAN_ENABLE);
    }

    /**
     * Sends START_DECODE and only then marks the protocol paused, so a throwing send leaves the
     * flag unchanged and returns false.
     */
    public synchronized boolean startDecode() {
        try {
            protocol.sendCommand(MessageType.START_DECODE);
        } catch (Exception e) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to send start decode");
            return false;
        }

        protocol.setPaused(true);
        return true;
    }

    /**
     * Clears the paused flag before sending STOP_DECODE, so the flag is off even if the send
     * throws. When the protocol is not paused, nothing is sent and true is returned.
     */
    public synchronized boolean stopDecode() {
        if (protocol.isPaused()) {
            protocol.setPaused(false);
            try {
                protocol.sendCommand(MessageType.STOP_DECODE);
            } catch (Exception e) {
                LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to send stop decode");
                return false;
            }
        }

        return true;
    }

    public synchronized boolean enterSleep() {
        return protocol.sendNoReply(MessageType.SLEEP);
    }
}
