/*
 * Drives a barcode engine over a serial port by sending typed messages through an SSI protocol
 * channel that also delivers scan events to the listener. connect brings the device up in a fixed
 * order: it opens the port, starts the channel, sends a wake-up byte, checks the engine id parsed
 * from the revision reply, and then writes a fixed parameter set. The remaining public methods
 * each send one message and report whether the channel accepted it. Most of them are synchronized,
 * so commands from different threads go out one at a time through the single channel.
 */
package com.jaldetor.lib.barcode.engine;

import com.jaldetor.lib.barcode.opticon.SsiProtocol;
import com.jaldetor.lib.barcode.protocol.MessageType;
import com.jaldetor.lib.barcode.vendor.motorola.param.SSIParamName;
import com.jaldetor.lib.barcode.vendor.motorola.param.SSIParamValue;
import com.jaldetor.lib.barcode.vendor.motorola.param.SSIParamValueList;
import com.jaldetor.lib.barcode.vendor.motorola.type.PowerModeType;
import com.jaldetor.lib.barcode.vendor.motorola.type.ScanDataFormatType;
import com.jaldetor.lib.barcode.vendor.motorola.type.SSIInverseType;
import com.jaldetor.lib.barcode.vendor.motorola.type.SSITriggerMode;
import com.jaldetor.lib.barcode.vendor.motorola.type.TransmitCodeIdType;
import com.jaldetor.lib.control.HWControl;
import com.jaldetor.lib.event.ScanSSIEventListener;
import com.jaldetor.lib.io.serial.SerialPort;
import com.jaldetor.lib.transport.Transport;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Se955Scanner extends BarcodeModule {
    private static final boolean DEBUG = true;

    private static final String TAG = "g";

    /**
     * The serial transport is shared with channel, which reads and writes through it; connect and
     * disconnect act on the port directly.
     */
    private final Transport port;

    private final SsiProtocol channel;

    /**
     * Nothing is opened here; the port stays closed until connect.
     */
    public Se955Scanner(final String dev, final int baudRate, final ScanSSIEventListener listener) {
        port = new SerialPort(dev, baudRate);

        channel = new SsiProtocol(port, listener);
    }

    /**
     * Returns the first position at or after start whose byte equals b narrowed to a byte, or -1
     * when there is none, so 32 matches an ASCII space.
     */
    private int indexOfByte(byte[] array, int b, int start) {
        int i = -1;

        for (int nxt = start; nxt < array.length; nxt++) {
            if (array[nxt] == (byte) b) {
                i = nxt;
                break;
            }
        }

        return i;
    }

    /**
     * Reads the revision reply as space-separated fields: software revision, hardware revision,
     * then one id byte right after the second space. For example, the bytes "SW1 HW2 " followed by
     * 0x99 give softRev "SW1", hwRev "HW2" and an id of 153. Returns -1 only when the request
     * itself fails.
     */
    private int getScannerId() {
        final ByteArrayOutputStream boas = new ByteArrayOutputStream();

        if (!channel.sendAndReceive(MessageType.REQUEST_REVISION, boas)) {
            LogUtil.log(0, DEBUG, TAG, "failed to request revision");
            return -1;
        } else {
            int scannerId = -1;

            String softRev = "";
            String hwRev = "";

            byte[] revPkt = boas.toByteArray();

            // revision fields are separated by spaces
            int start = 0;
            int index = indexOfByte(revPkt, 32, 0);
            if (index > 0) {
                // The bytes are decoded with the platform default charset.
                softRev = new String(revPkt, 0, 0 + index);
            }

            start = index + 1;
            index = indexOfByte(revPkt, 32, start);
            if (index > 0) {
                hwRev = new String(revPkt, start, (index - start));
            }

            scannerId = revPkt[index + 1];
            // The byte is signed in Java, so 0x99 reads as -103; masking restores 153, the value
            // connect compares against.
            scannerId = scannerId & 0xff;

            LogUtil.log(3, DEBUG, TAG, "scannerId: " + scannerId + ", revision: " + softRev + ", boardType: " + hwRev);

            return scannerId;
        }
    }

    /**
     * Writes the settings this class depends on, such as host trigger mode and software
     * handshaking, in one PARAM_SEND message; connect and restoreDefaults both call it.
     */
    private boolean configureParameters() {
        try {
            // Gives the device a short pause before the parameter write; an interrupt only
            // shortens the pause.
            Thread.sleep(100);
        } catch (InterruptedException ignored) { }

        final SSIParamValueList initParams = new SSIParamValueList(new SSIParamValue[]{
                new SSIParamValue(SSIParamName.PowerMode, PowerModeType.Continuous),
                new SSIParamValue(SSIParamName.TriggerMode, SSITriggerMode.Host),
                new SSIParamValue(SSIParamName.TransmitCodeIDCharacter, TransmitCodeIdType.SymbolCodeIdCharacter),
                new SSIParamValue(SSIParamName.DecodeDataPacketFormat, 1),
                new SSIParamValue(SSIParamName.ScanDataTransmissionFormat, ScanDataFormatType.Data),
                new SSIParamValue(SSIParamName.SoftwareHandshaking, true),
                new SSIParamValue(SSIParamName.TransmitNoReadMessage, true),
                new SSIParamValue(SSIParamName.AimDuration, 25.5f),
                new SSIParamValue(SSIParamName.DecodeEvent, false),
                new SSIParamValue(SSIParamName.Inverse_1D, SSIInverseType.InverseOnly)
        });

        return writeParams(initParams);
    }

    /**
     * Concatenates the encoded bytes of every requested name into a single PARAM_REQUEST payload
     * and parses the reply into a value list. A write failure and a send failure both return an
     * empty list, so callers see the same result as a reply with no parameters.
     */
    public synchronized SSIParamValueList readParams(SSIParamName[] params) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final ByteArrayOutputStream boas = new ByteArrayOutputStream();

        for (SSIParamName param : params) {
            try {
                bos.write(param.toBytes());
                bos.flush();
            } catch (IOException e) {
                LogUtil.log(0, DEBUG, TAG, "failed to write parameter output");
                return new SSIParamValueList();
            }
        }

        if (!channel.sendAndReceive(MessageType.PARAM_REQUEST, bos.toByteArray(), boas)) {
            LogUtil.log(0, DEBUG, TAG, "failed to send PARAM_REQUEST");
            return new SSIParamValueList();
        } else {
            return SSIParamValueList.parseParams(boas.toByteArray());
        }
    }

    @Override
    public boolean connect() {
        // An existing connection returns true without running the wake-up, id check or
        // configuration again.
        if (isConnected()) {
            LogUtil.log(3, DEBUG, TAG, "already connected.");
            return true;
        } else {
            if (!port.connect()) {
                LogUtil.log(0, DEBUG, TAG, "failed to connect SE955 device");
                return false;
            }
        }

        // The channel must be running before wakeUp and the revision request, because both go
        // through it.
        channel.start();
        if (!wakeUp()) {
            LogUtil.log(0, DEBUG, TAG, "failed to wake up device");
            return false;
        }

        final int scannerId = getScannerId();
        // Any other id, including -1 from a failed revision request, stops the connect before
        // parameters are written.
        if (scannerId != 0x99) {
            LogUtil.log(0, DEBUG, TAG, "this engine(" + scannerId + ") is not SE955");
            return false;
        }

        if (!configureParameters()) {
            LogUtil.log(0, DEBUG, TAG, "failed to initialize device parameter");
            return false;
        }

        // Allows time after configuration before the caller starts sending commands.
        SysUtil.sleep(200);

        return true;
    }

    @Override
    public boolean isAvailable() {
        return port.isAvailable();
    }

    @Override
    public boolean isConnected() {
        return port.isConnected();
    }

    @Override
    public void powerOff() {
        try {
            HWControl.enableBarcodePower(false);
        } catch (Exception e) {
            LogUtil.log(0, DEBUG, TAG, "failed to power off 1D module");
        }
    }

    @Override
    public void powerOn() {
        try {
            HWControl.enableBarcodePower(true);
        } catch (Exception e) {
            LogUtil.log(0, DEBUG, TAG, "failed to power on 1D module");
            return;
        }

        // The settle delay runs only when power was switched on without an exception.
        SysUtil.sleep(200);
    }

    @Override
    public void disconnect() {
        // The channel is stopped before its port is closed.
        channel.stop();

        port.disconnect();
    }

    public synchronized boolean aimOff() {
        return channel.sendNoReply(MessageType.AIM_OFF);
    }

    public synchronized boolean aimOn() {
        return channel.sendNoReply(MessageType.AIM_ON);
    }

    /**
     * The int is narrowed to one byte, so only the low eight bits are sent; for example, 256 sends
     * 0.
     */
    public synchronized boolean beep(int beep) {
        return channel.sendNoReply(MessageType.BEEP, new byte[] { (byte) beep });
    }

    public String getLastResponse() {
        return channel.getCharset();
    }

    /**
     * Parses the revision reply the same way as getScannerId and joins the fields as
     * software-hardware followed by the id in decimal. For example, "SW1 HW2 " plus 0x99 gives
     * "SW1-HW2153". Returns an empty string if the request fails.
     */
    public synchronized String getRevisionString() {
        final ByteArrayOutputStream boas = new ByteArrayOutputStream();

        String result = "";

        String softRev = "";
        String hwRev = "";
        String scannerRev = "";

        if (!channel.sendAndReceive(MessageType.REQUEST_REVISION, boas)) {
            LogUtil.log(0, DEBUG, TAG, "failed to request revision");
        } else {
            int start = 0;

            byte[] revData = boas.toByteArray();

            int index = indexOfByte(revData, 32, 0);
            if (index > 0) {
                softRev = new String(revData, 0, (index + start));
            }

            start = index + 1;
            index = indexOfByte(revData, 32, start);
            if (index > 0) {
                hwRev = new String(revData, start, (index - start));
            }

            scannerRev = String.valueOf(revData[index + 1] & 0xff);

            result = String.format("%s-%s%s", softRev, hwRev, scannerRev);
        }

        return result;
    }

    /**
     * Reports the channel's paused flag, which startDecode sets and stopDecode clears.
     */
    public synchronized boolean isDecoding() {
        return channel.isPaused();
    }

    public synchronized boolean ledOff() {
        return channel.sendNoReply(MessageType.LED_OFF, new byte[]{ 0x1 });
    }

    public synchronized boolean ledOn() {
        return channel.sendNoReply(MessageType.LED_ON, new byte[]{ 0x1 });
    }

    /**
     * After PARAM_DEFAULTS the settings from configureParameters are written again, so the device
     * returns to the state connect leaves it in.
     */
    public synchronized boolean restoreDefaults() {
        if (!channel.sendNoReply(MessageType.PARAM_DEFAULTS)) {
            LogUtil.log(0, DEBUG, TAG, "failed to send default parameter");
            return false;
        }

        if (!configureParameters()) {
            LogUtil.log(0, DEBUG, TAG, "failed to initialize parameter after default parameter");
            return false;
        }

        return true;
    }

    public synchronized boolean scanDisable() {
        return channel.sendNoReply(MessageType.SCAN_DISABLE);
    }

    public synchronized boolean scanEnable() {
        return channel.sendNoReply(MessageType.SCAN_ENABLE);
    }

    public boolean sendCommand(String command) {
        return channel.setCharset(command);
    }

    public synchronized boolean sleep() {
        return channel.sendNoReply(MessageType.SLEEP);
    }

    /**
     * The paused flag is set only after START_DECODE was handed to the channel without an
     * exception.
     */
    public synchronized boolean startDecode() {
        try {
            channel.sendCommand(MessageType.START_DECODE);
        } catch (Exception e) {
            LogUtil.log(0, DEBUG, TAG, "failed to send start decode");
            return false;
        }

        channel.setPaused(true);

        return true;
    }

    /**
     * When no decode was started, this sends nothing and still returns true.
     */
    public synchronized boolean stopDecode() {
        if (channel.isPaused()) {
            // The flag is cleared before STOP_DECODE is sent, so it stays cleared even if sending
            // fails.
            channel.setPaused(false);

            try {
                channel.sendCommand(MessageType.STOP_DECODE);
            } catch (Exception e) {
                LogUtil.log(0, DEBUG, TAG, "failed to send stop decode");
                return false;
            }
        }

        return true;
    }

    /**
     * Writes one raw zero byte through writeData rather than as a framed message.
     */
    public synchronized boolean wakeUp() {
        final byte WAKE_UP_BYTE = 0x0;
        return channel.writeData(new byte[] { WAKE_UP_BYTE });
    }

    public synchronized boolean writeParams(SSIParamValueList params) {
        return channel.sendNoReply(MessageType.PARAM_SEND, params.toBytes());
    }
}
