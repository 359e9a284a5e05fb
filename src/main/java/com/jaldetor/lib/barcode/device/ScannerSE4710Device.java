/*
 * Drives an SE4710 barcode engine along one of two paths. The CSIF path opens a native
 * BarCodeReader and receives results through onDecodeComplete and onEvent. The serial path hands
 * nearly every call to an Se4710Engine, which reports back through the two onScannerEvent methods.
 * useCsif is set once by the constructor and picks the path in each public method that talks to
 * the hardware. Callers must connect before decoding or touching parameters. On CSIF, decoded
 * bytes are stripped of their prefix, converted with characterSet, checked against the two
 * trigger-mode configuration codes and passed to the inherited eventListener as a BarcodeType.
 */
package com.jaldetor.lib.barcode.device;

import android.content.Context;
import android.os.Build;

import com.jaldetor.lib.barcode.engine.Se4710Engine;
import com.jaldetor.lib.barcode.type.BarcodeType;
import com.jaldetor.lib.barcode.type.ConfigurationCode;
import com.jaldetor.lib.barcode.vendor.motorola.param.SSIParamName;
import com.jaldetor.lib.barcode.vendor.motorola.param.SSIParamValue;
import com.jaldetor.lib.barcode.vendor.motorola.param.SSIParamValueList;
import com.jaldetor.lib.barcode.vendor.motorola.type.SSIBarcodeType;
import com.jaldetor.lib.barcode.vendor.motorola.type.SSIEventType;
import com.jaldetor.lib.barcode.vendor.motorola.type.TransmitCodeIdType;
import com.jaldetor.lib.event.ScanSSIEventListener;
import com.jaldetor.lib.event.ScannerEventListener;
import com.jaldetor.lib.bytes.ByteUtil;
import com.jaldetor.lib.util.ConfigUtil;
import com.jaldetor.lib.util.DeviceUtil;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;
import com.zebra.adc.decoder.BarCodeReader;
import com.zebra.adc.decoder.SWDecoderParameter;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class ScannerSE4710Device extends ScannerDevice implements ScanSSIEventListener, BarCodeReader.DecodeCallback {
    private static final String TAG = "ScannerSE4710Device";
    private static final boolean LOG_ENABLED = true;

    private static final int TYPE_SERIAL = 0;
    private static final int TYPE_CSIF = 1;

    private static final byte CODE_P = 'P';
    private static final byte CODE_T = 'T';
    private static final String NO_READ_TEXT = "NR";
    private static final float THRESHOLD = .80f;

    /**
     * Kept only so that connect and resume can pass it to BarCodeReader.open; the serial-port
     * constructor leaves it null.
     */
    private Context context = null;

    /**
     * Non-null exactly while the CSIF reader is open: connect and resume set it, disconnect and
     * destroy release it and set it back to null, and isConnected on CSIF only tests it.
     */
    private BarCodeReader reader = null;
    /**
     * Persists the value of each parameter that setParams applies, so that connect can load the
     * stored set instead of applying the initDeviceParam list again.
     */
    private SWDecoderParameter decoderParameter;

    /**
     * Both trigger-mode codes are compared with every CSIF decode, and setConfigurationBarcode can
     * replace them through setCode.
     */
    private final ConfigurationCode.TriggerMode triggerModeLevel = ConfigurationCode.TriggerMode.LEVEL;
    private final ConfigurationCode.TriggerMode triggerModePresentation = ConfigurationCode.TriggerMode.PRESENTATION;

    /**
     * Either 0 or 1. It is 1 while a triggered decode, or a hands-free decode after a motion
     * event, should be stopped by setIdle. onDecodeComplete, connect, resume and setIdle reset it
     * to 0.
     */
    private int decodeState = 0;
    private boolean useCsif = false;
    /**
     * Read by isDecoding on CSIF; every write happens inside a synchronized block on lock.
     */
    private boolean decoding = false;
    /**
     * While true, onDecodeComplete leaves decoding set after a read, because a hands-free decode
     * keeps running without a new trigger.
     */
    private boolean handsFreeDecoding = false;

    private final boolean autoRestart = false;
    private final Object lock = new Object();

    /**
     * Holds the text of the last CSIF decode. It is overwritten in each decode that returns data.
     */
    private String barcode;
    /**
     * Charset name used to turn CSIF decode bytes into text. It starts as the platform default and
     * setCharacterSet changes it.
     */
    private String characterSet;

    /**
     * Null when the first constructor picks CSIF, and set back to null by destroy on the serial
     * path.
     */
    private Se4710Engine serialDevice;

    static {
        // Native libraries load only when DeviceUtil.supported() allows it. The barcodereader
        // library is picked by SDK level, from the newest threshold down, so each device loads
        // exactly one variant.
        if (DeviceUtil.supported()) {
            System.loadLibrary("IAL");
            System.loadLibrary("SDL");

            final int version = Build.VERSION.SDK_INT;
            System.loadLibrary(version >= Build.VERSION_CODES.O ? "barcodereader80" :
                    version >= Build.VERSION_CODES.N ? "barcodereader70" :
                            version >= Build.VERSION_CODES.KITKAT ? "barcodereader44" :
                                    version >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? "barcodereader43" : "barcodereader"
            );
        }
    }

    /**
     * Creates the scanner on the CSIF interface, or on the configured serial port for any other interface type.
     */
    public ScannerSE4710Device(final Context context, final int interfaceType, final ScannerEventListener listener) {
        super(listener);

        this.context = context;
        this.characterSet = Charset.defaultCharset().name();
        String msgPrefix = "SE4710 Scanner with ";

        // TYPE_CSIF selects the native reader. Any other value, not just TYPE_SERIAL, builds an
        // Se4710Engine on the port and baud rate read from ConfigUtil, which gets this object as
        // its listener.
        if (interfaceType == TYPE_CSIF) {
            useCsif = true;
            msgPrefix = msgPrefix.concat("csif i/f is created!");
        } else {
            useCsif = false;

            String port = ConfigUtil.getScannerSerialPort();
            int baudrate = ConfigUtil.getDeviceScannerSerialPortBaudrate();
            serialDevice = new Se4710Engine(port, baudrate, this);
            msgPrefix = msgPrefix + "serial i/f(port=" + port + ", baudrate=" + baudrate + " is created!";
        }
        LogUtil.log(3, LOG_ENABLED, TAG, msgPrefix);
    }

    /**
     * Creates the scanner on the given serial port.
     */
    public ScannerSE4710Device(final String serialPort, final int baudrate, final ScannerEventListener listener) {
        super(listener);

        // useCsif keeps its default of false, so this instance always takes the serial path, and
        // context and characterSet stay null because only CSIF code reads them.
        serialDevice = new Se4710Engine(serialPort, baudrate, this);
        String msg = "SE4710 Scanner with serial i/f(port=" + serialPort + ", baudrate=" + baudrate + " is created!";
        LogUtil.log(3, LOG_ENABLED, TAG, msg);
    }

    @Override
    public boolean connect() {
        LogUtil.log(3, LOG_ENABLED, TAG, "connect()");

        // CSIF: opens the reader only if none is open, and an exception from open is treated the
        // same as a null result. Serial: a connected engine returns true at once, and an engine
        // that is not available returns false without powering on.
        if (useCsif) {
            if (reader == null) {
                decodeState = 0;

                try {
                    // Models whose name contains "a811" open reader index 1, all others index 0;
                    // resume uses the same choice.
                    reader = BarCodeReader.open(Build.MODEL.contains("a811") ? 1 : 0, context);
                } catch (RuntimeException e) {
                    reader = null;
                }

                if (reader == null) {
                    LogUtil.log(0, LOG_ENABLED, TAG, "failed to open scanner!");
                    return false;
                }

                LogUtil.log(1, LOG_ENABLED, TAG, "Reader is already opened!");

                // The callback must be registered before any decode starts, or onDecodeComplete
                // and onEvent would never be called.
                reader.setDecodeCallback(this);
                decoderParameter = new SWDecoderParameter();

                // If no stored parameter set can be loaded, the initDeviceParam list is applied
                // through setParams, which also saves each accepted value for the next connect.
                if (!decoderParameter.load(reader)) {
                    setParams(initDeviceParam());
                }
            } else {
                LogUtil.log(1, LOG_ENABLED, TAG, "Scanner is already opened!");
            }
        } else {
            if (serialDevice.isConnected()) {
                LogUtil.log(1, LOG_ENABLED, TAG, "Device is already connected!");
                return true;
            } else if (!serialDevice.isAvailable()) {
                LogUtil.log(1, LOG_ENABLED, TAG, "Device is already running!");
                return false;
            }

            // The engine is powered on and given 500 ms before the link is opened.
            serialDevice.powerOn();
            SysUtil.sleep(500);

            if (!serialDevice.connect()) {
                LogUtil.log(0, LOG_ENABLED, TAG, "Unable to connect to a device!");
                // A failed connect calls disconnect, so the engine is powered off again before
                // returning false.
                disconnect();
                return false;
            }
        }

        LogUtil.log(2, LOG_ENABLED, TAG, "Device is successfully connected!");
        return true;
    }

    // The CSIF reader has no aim, LED or scan-enable command, so these three answer false there.
    public boolean controlAim(final boolean enable) {
        LogUtil.log(3, LOG_ENABLED, TAG, "controlAim(): enabled=" + enable);

        // Short-circuit evaluation means serialDevice is never touched on CSIF, where it is null.
        return !useCsif && (enable ? serialDevice.aimOn() : serialDevice.aimOff());
    }

    public boolean controlLed(final boolean enable) {
        LogUtil.log(3, LOG_ENABLED, TAG, "controlLed(): enabled=" + enable);
        return !useCsif && (enable ? serialDevice.aimLedOn() : serialDevice.aimLedOff());
    }

    @Override
    public void destroy() {
        LogUtil.log(3, LOG_ENABLED, TAG, "destroy()");

        // CSIF: setIdle stops a pending decode before the reader is released. Serial: the engine
        // is powered off only if it is connected, and then dropped, so disconnect afterwards only
        // logs.
        if (useCsif) {
            if (reader == null) {
                return;
            }

            setIdle();
            reader.release();
            reader = null;
        } else {
            if (serialDevice == null) {
                LogUtil.log(0, LOG_ENABLED, TAG, "Device is not opened!");
                return;
            }

            if (serialDevice.isConnected()) {
                serialDevice.disconnect();
                serialDevice.powerOff();
            }

            serialDevice = null;
        }

        LogUtil.log(2, LOG_ENABLED, TAG, "Device is successfully destroyed!");
    }

    @Override
    public void disconnect() {
        LogUtil.log(3, LOG_ENABLED, TAG, "disconnect()");

        // Unlike destroy, the serial path keeps serialDevice, so connect can power it on again. It
        // also calls disconnect and powerOff without checking isConnected.
        if (useCsif) {
            if (reader != null) {
                setIdle();
                reader.release();
                reader = null;
            } else {
                LogUtil.log(1, LOG_ENABLED, TAG, "Reader is not opened!");
            }
        } else {
            if (serialDevice != null) {
                serialDevice.disconnect();
                serialDevice.powerOff();
            } else {
                LogUtil.log(1, LOG_ENABLED, TAG, "Device is not opened!");
            }
        }

        LogUtil.log(2, LOG_ENABLED, TAG, "Device is successfully disconnected!");
    }

    public boolean enableScan(final boolean enable) {
        LogUtil.log(3, LOG_ENABLED, TAG, "enableScan(): enabled=" + enable);

        // Returns false on CSIF without any action; the serial result comes from the engine's
        // enable or disable call.
        return !useCsif && (enable ? serialDevice.scanEnable() : serialDevice.scanDisable());
    }

    @Override
    public String getCharacterSet() {
        String ret;
        LogUtil.log(3, LOG_ENABLED, TAG, "getCharacterSet()");

        // CSIF returns the stored charset name. Serial returns the engine's device info string
        // instead.
        if (useCsif) {
            ret = characterSet;
        } else {
            ret = serialDevice.getDeviceInfo();
        }

        return ret;
    }

    @Override
    public String getConfigurationBarcode(final ConfigurationCode code) {
        String ret;

        // Only the two trigger modes have codes here; any other ConfigurationCode yields null.
        switch (code) {
            case TRIGGER_MODE_LEVEL:
                ret = triggerModeLevel.getCode();
                break;
            case TRIGGER_MODE_PRESENTATION:
                ret = triggerModePresentation.getCode();
                break;
            default:
                return null;
        }

        return ret;
    }

    public SSIParamValueList getParams(SSIParamName[] paramNames) {
        SSIParamValueList ret;

        // CSIF needs an open reader. Each name is converted by paramConvert to the numeric id the
        // reader expects, read with getNumParameter, and turned back into a typed value by
        // parseSWParams. A -1 result is logged as a failure but still added to the list, so the
        // list has one entry per requested name.
        if (useCsif) {
            ret = new SSIParamValueList();

            for (SSIParamName paramName : paramNames) {
                int id = paramConvert(paramName.toBytes());
                int value = reader.getNumParameter(id);
                LogUtil.log(3, LOG_ENABLED, TAG, paramName.toString() + " ==> decimal=" + id + ", parameter=" + value);

                if (value == -1) {
                    LogUtil.log(0, LOG_ENABLED, TAG, "failed to get parameter[" + paramName.toString() + "(" + id + ")]");
                    value = -1;
                }

                ret.add(new SSIParamValue(paramName, SSIParamValueList.parseSWParams(paramName, value)));
            }
        } else {
            ret = serialDevice.getParams(paramNames);
        }

        LogUtil.log(3, LOG_ENABLED, TAG, "getParams(): " + Arrays.toString(paramNames) + " ==> " + ret);
        return ret;
    }

    @Override
    public String getVersion() {
        LogUtil.log(3, LOG_ENABLED, TAG, "getVersion()");

        if (useCsif) {
            // The property string is trimmed, and a null property becomes an empty string rather
            // than null.
            String ret = reader.getStrProperty(7);
            if (ret != null) {
                return ret.trim();
            }

            return "";
        }

        return serialDevice.getScannerIdString();
    }

    @Override
    public boolean isConnected() {
        boolean ret = true;
        LogUtil.log(3, LOG_ENABLED, TAG, "isConnected()");

        // CSIF counts as connected whenever a reader is open; serial asks the engine.
        if (useCsif) {
            if (reader == null) {
                ret = false;
            }
        } else {
            ret = serialDevice.isConnected();
        }

        return ret;
    }

    @Override
    public boolean isDecoding() {
        boolean ret;

        // CSIF reports the decoding flag that startDecode, stopDecode, setIdle and
        // onDecodeComplete maintain; serial asks the engine whether it is scanning.
        if (useCsif) {
            ret = decoding;
        } else {
            ret = serialDevice.isScanning();
        }

        LogUtil.log(3, LOG_ENABLED, TAG, "isDecoding() " + ret);
        return ret;
    }

    @Override
    public void onDecodeComplete(int symbology, final int length, byte[] data, final BarCodeReader reader) {
        SSIBarcodeType barcodeType;
        boolean isCSV = false;
        String type;
        LogUtil.log(3, LOG_ENABLED, TAG, "onDecodeComplete():  symbology=" + symbology + ", length=" + length + ", data=" + ByteUtil.bytesToString(data));

        // State 1 marks a decode that setIdle must stop; any completed decode clears it.
        if (decodeState == 1) {
            decodeState = 0;
        }

        // A positive length carries data. Zero and -1 are the timeout and cancel statuses handled
        // in the else branch.
        if (length > 0) {
            switch (symbology) {
                case 0x69:
                    break;
                // Multi-part data is unpacked into csvBuffer, which is as long as data. Each part
                // is two bytes, a length byte L, one more byte, then L-1 payload bytes. Only the
                // payload is copied, and the write position advances by L, so a zero byte
                // separates the parts.
                case 0x99:
                    isCSV = true;
                    barcode = "";

                    // The first byte holds the actual symbology, the second the number of parts
                    symbology = data.length > 0 ? data[0] : 0;
                    int csvNum = data.length > 1 ? data[1] : 0;

                    byte[] csvBuffer = new byte[data.length];
                    int csvBufferPos = 0;
                    int csvDataPos = 2;

                    // Example: parts start at index 2. With data[4] = 3, bytes 6 and 7 go to
                    // buffer positions 0 and 1, the buffer position becomes 3, and the next part
                    // starts at 8, with its length byte at 10. The loop ends early if a length
                    // byte lies past the end, is below 1, or its payload would not fit.
                    for (int i = 0; i < csvNum; i++) {
                        int lengthPos = csvDataPos + 2;
                        if (lengthPos >= data.length) {
                            break;
                        }
                        int csvDataLen = data[lengthPos];
                        if (csvDataLen < 1
                                || lengthPos + 2 + (csvDataLen - 1) > data.length
                                || csvBufferPos + (csvDataLen - 1) > csvBuffer.length) {
                            break;
                        }
                        System.arraycopy(data, lengthPos + 2, csvBuffer, csvBufferPos, csvDataLen - 1);
                        csvBufferPos += csvDataLen;
                        csvDataPos = lengthPos + 1 + csvDataLen;
                    }

                    // A zero is written after the last part when space remains. The whole buffer
                    // is later decoded, zero tail included, and trim removes those trailing zeros
                    // when the type string is built.
                    if (csvBufferPos < csvBuffer.length) {
                        csvBuffer[csvBufferPos] = 0;
                    }
                    data = csvBuffer;
                    break;
                default:
                    barcode = "";
                    break;
            }

            try {
                // A leading 'P' means three prefix bytes are dropped. Otherwise one leading byte
                // is dropped, which matches the code ID character that initDeviceParam asks the
                // engine to send. CSV text is taken whole. If the charset lookup throws, barcode
                // keeps the value set in the switch.
                if (data.length >= 3 && data[0] == CODE_P) {
                    barcode = new String(data, 3, data.length - 3, characterSet);
                } else if (isCSV) {
                    barcode = new String(data, 0, data.length, characterSet);
                } else if (data.length > 0) {
                    barcode = new String(data, 1, data.length - 1, characterSet);
                } else {
                    barcode = "";
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // A decoded text starting with "BNR" is reported as NO_READ with empty data and ends
            // the callback at once.
            if (barcode.startsWith("BNR")) {
                eventListener.onScannerEvent(BarcodeType.NO_READ, "");
                return;
            }

            // The symbology is cast to a byte for the lookup. An unknown symbology gives null, and
            // the decode is then dropped without any event.
            barcodeType = SSIBarcodeType.valueOf((byte) symbology);
            if (barcodeType != null) {
                type = barcode.trim();
                // Scanning a trigger-mode configuration code switches modes. The level code stops
                // decoding and the presentation code starts a hands-free decode. Either way the
                // listener gets CONFIGURATION_CODE with the trimmed text rather than a normal
                // barcode.
                if (triggerModeLevel.getCode().equals(type)) {
                    stopDecode();
                    eventListener.onScannerEvent(BarcodeType.CONFIGURATION_CODE, type);
                } else if (triggerModePresentation.getCode().equals(type)) {
                    startDecode(true);
                    eventListener.onScannerEvent(BarcodeType.CONFIGURATION_CODE, type);
                } else {
                    eventListener.onScannerEvent(getBarcodeType(barcodeType), type);
                }
            }

            // Outside hands-free mode, each read ends the decode, so the flag is cleared.
            if (!handsFreeDecoding) {
                synchronized (lock) {
                    decoding = false;
                }
            }
        } else {
            if (!handsFreeDecoding) {
                synchronized (lock) {
                    decoding = false;
                }
            }

            // Both cancel (-1) and timeout (0) reach the listener as NO_READ with empty data; any
            // other non-positive length is only logged.
            switch (length) {
                case -1:
                    type = "DECODE_STATUS_CANCELED";
                    LogUtil.log(3, LOG_ENABLED, TAG, type);
                    eventListener.onScannerEvent(BarcodeType.NO_READ, "");
                    break;
                case 0:
                    type = "DECODE_STATUS_TIMEOUT";
                    LogUtil.log(3, LOG_ENABLED, TAG, type);
                    eventListener.onScannerEvent(BarcodeType.NO_READ, "");
                    break;
                default:
                    LogUtil.log(3, LOG_ENABLED, TAG, "DECODE_STATUS_ERROR");
                    break;
            }
        }
    }

    @Override
    public void onEvent(final int event, final int info, final byte[] bytes, final BarCodeReader reader) {
        String type;
        LogUtil.log(3, LOG_ENABLED, TAG, "onEvent(): event=" + event + ", info=" + info + ", data=" + Arrays.toString(bytes));

        // Only the event numbered 6, logged as motion detected, changes state; every other event
        // is only logged.
        switch (event) {
            case 6:
                type = "BCRDR_EVENT_MOTION_DETECTED";
                LogUtil.log(3, LOG_ENABLED, TAG, type);

                // A motion event during hands-free decoding sets state 1, so a later setIdle also
                // stops that decode.
                if (this.reader != null) {
                    decodeState = 1;
                }

                return;

            case 5:
                type = "BCRDR_EVENT_SCAN_MODE_CHANGED";
                break;

            case 7:
                type = "BCRDR_EVENT_SCANNER_RESET";
                break;

            default:
                type = "Unknown event!";
                break;
        }

        LogUtil.log(3, LOG_ENABLED, TAG, type);
    }

    @Override
    public void onScannerEvent(final SSIBarcodeType ssiBarcodeType, final char codeId, final String barcodeData) {
        LogUtil.log(3, LOG_ENABLED, TAG, "onScannerEvent(): type=" + ssiBarcodeType + ", codeId=" + codeId + ", barcode=" + barcodeData);

        // A CODE39 read with code ID 'B' whose text equals NO_READ_TEXT is reported as NO_READ.
        // Every other serial read is mapped through getBarcodeType and passed on unchanged.
        if (ssiBarcodeType == SSIBarcodeType.CODE39 && codeId == 'B' && barcodeData.equals(NO_READ_TEXT)) {
            eventListener.onScannerEvent(BarcodeType.NO_READ, "");
        } else {
            eventListener.onScannerEvent(getBarcodeType(ssiBarcodeType), barcodeData);
        }
    }

    @Override
    public void onScannerEvent(final SSIEventType ssiEventType) {
        LogUtil.log(3, LOG_ENABLED, TAG, "onScannerEvent(): event=" + ssiEventType);
    }

    /**
     * Turns the byte form of a parameter name into the numeric id used by the reader. Three or
     * more bytes drop the first byte and read the rest as hex, for example {0xF0, 0x01, 0x2C}
     * gives "012C", which is 300. Two bytes keep the last three hex digits and add 0x100, for
     * example {0xF1, 0x5A} gives "F15A", then "15A", which is 346, plus 256, which is 602. Shorter
     * arrays go to hexBytesToInt.
     */
    public int paramConvert(byte[] paramBytes) {
        int ret;
        StringBuilder builder = new StringBuilder();

        if (paramBytes.length > 2) {
            for (int i = 1; i < paramBytes.length; i++) {
                builder.append(String.format("%02X", paramBytes[i]));
            }

            ret = Integer.parseInt(builder.toString(), 16);
        } else if (paramBytes.length == 2) {
            for (byte paramByte : paramBytes) {
                builder.append(String.format("%02X", paramByte));
            }

            ret = 0x100 + Integer.parseInt(builder.substring(1, 4), 16);
        } else {
            ret = hexBytesToInt(paramBytes);
        }

        LogUtil.log(3, LOG_ENABLED, TAG, "paramConvert(): " + Arrays.toString(paramBytes) + " ==> " + ret);
        return ret;
    }

    public boolean resume() {
        boolean ret = true;

        LogUtil.log(3, LOG_ENABLED, TAG, "resume()");

        // Opens the reader again when it is closed; suspend leaves it open on CSIF. Returns false
        // when the open fails or throws.
        if (useCsif) {
            if (reader != null) {
                return true;
            }

            decodeState = 0;

            try {
                reader = BarCodeReader.open(Build.MODEL.contains("a811") ? 1 : 0, context);
            } catch (RuntimeException e) {
                reader = null;
            }

            if (reader == null) {
                ret = false;
            } else {
                reader.setDecodeCallback(this);
            }
        } else {
            // Serial resume wakes the engine; unlike connect, the CSIF branch reopens the reader
            // without loading or applying any parameters.
            ret = serialDevice.wakeUp();
        }

        return ret;
    }

    @Override
    public boolean setAllParams(boolean enabled) {
        // Accepts any argument, returns true and changes nothing on either path.
        return true;
    }

    @Override
    public boolean setCharacterSet(final String charsetName) {
        boolean ret;
        LogUtil.log(3, LOG_ENABLED, TAG, "setCharacterSet()");

        if (useCsif) {
            // Only a charset the platform supports is stored. Serial instead sends the name to the
            // engine as a command and returns that result.
            if (!Charset.isSupported(charsetName)) {
                LogUtil.log(0, LOG_ENABLED, TAG, charsetName + "is not supported!");
                return false;
            }

            characterSet = charsetName;
            return true;
        } else {
            ret = serialDevice.sendCommand(charsetName);
        }

        return ret;
    }

    @Override
    public boolean setConfigurationBarcode(final ConfigurationCode type, final String s) {
        // A null code is refused. Only the two trigger modes can be changed, and other types
        // return false.
        if (s == null) {
            return false;
        }

        switch (type) {
            case TRIGGER_MODE_LEVEL:
                triggerModeLevel.setCode(s);
                break;
            case TRIGGER_MODE_PRESENTATION:
                triggerModePresentation.setCode(s);
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    public boolean setDefaultParams() {
        boolean ret;
        LogUtil.log(3, LOG_ENABLED, TAG, "setDefaultParams()");

        // CSIF: after the reader's defaults are restored, the initDeviceParam list is applied
        // again so the engine keeps sending the code ID byte that onDecodeComplete strips. The
        // stored parameter set is then deleted through a new SWDecoderParameter.
        if (useCsif) {
            reader.setDefaultParameters();
            setParams(initDeviceParam());

            decoderParameter = new SWDecoderParameter();
            decoderParameter.delete();
            return true;
        } else {
            ret = serialDevice.restoreDefaults();
        }

        return ret;
    }

    public boolean setParams(SSIParamValueList paramValues) {
        boolean ret;

        // CSIF needs an open reader. toInt yields one int per list entry in the same order, so
        // value[i] matches get(i). Each accepted value is saved for connect to load later. A
        // refused value, reported as -1, is logged and skipped, and the method still returns true.
        if (useCsif) {
            int[] value;

            ret = true;
            value = paramValues.toInt();

            for (int i = 0; i < paramValues.getCount(); ++i) {
                decoderParameter = new SWDecoderParameter();
                SSIParamName paramName = paramValues.get(i).getName();

                int id = paramConvert(paramName.toBytes());
                int check = reader.setParameter(id, value[i]);
                LogUtil.log(3, LOG_ENABLED, TAG, paramName + "[" + paramConvert(paramName.toBytes()) + "] ==> " + value[i]);

                if (check == -1) {
                    LogUtil.log(0, LOG_ENABLED, TAG, "failed to set parameter[" + paramValues.get(i).getName() + "(" + check + ") ==> " + value[i]);
                } else {
                    decoderParameter.save(id, value[i]);
                }
            }
        } else {
            ret = serialDevice.setParams(paramValues);
        }

        LogUtil.log(3, LOG_ENABLED, TAG, "paramConvert(): " + paramValues + " ==> " + (ret ? "success" : "fail"));
        return ret;
    }

    @Override
    public boolean startDecode(final boolean conveyor) {
        LogUtil.log(3, LOG_ENABLED, TAG, "startDecode()");

        // Requires an open reader; otherwise it returns false and leaves every flag unchanged.
        if (useCsif) {
            if (reader != null) {
                // Hands-free decode does not set decodeState, so setIdle stops it only after a
                // motion event.
                if (conveyor) {
                    reader.startHandsFreeDecode(7);
                } else {
                    decodeState = 1;
                    reader.startDecode();
                }

                synchronized (lock) {
                    decoding = true;
                }

                // Recording the mode lets onDecodeComplete keep decoding set after each hands-free
                // read.
                handsFreeDecoding = conveyor;
                LogUtil.log(2, LOG_ENABLED, TAG, "Decoding is successfully started!");

                return true;
            } else {
                LogUtil.log(0, LOG_ENABLED, TAG, "Reader is not opened!");
                return false;
            }
        } else {
            return serialDevice.startDecode();
        }
    }

    @Override
    public void stopDecode() {
        LogUtil.log(3, LOG_ENABLED, TAG, "stopDecode()");

        // Clears both flags after stopping, so isDecoding reports false and the next read is
        // handled as a triggered decode. With no reader it only logs.
        if (useCsif) {
            if (reader != null) {
                reader.stopDecode();

                synchronized (lock) {
                    decoding = false;
                }

                handsFreeDecoding = false;
                LogUtil.log(2, LOG_ENABLED, TAG, "Decoding is successfully stopped!");
            } else {
                LogUtil.log(0, LOG_ENABLED, TAG, "Reader is not opened!");
            }
        } else {
            serialDevice.stopDecode();
        }
    }

    public boolean suspend() {
        LogUtil.log(3, LOG_ENABLED, TAG, "suspend()");

        // CSIF suspend does nothing and leaves the reader open; serial puts the engine to sleep
        // and returns its result.
        if (useCsif) {
            return true;
        } else {
            return serialDevice.enterSleep();
        }
    }

    /**
     * Builds a big-endian hex string two digits per byte, padding single digits with a leading
     * zero. For example {0x05} gives "05", which is 5, and {0x2F} gives "2f", which is 47.
     */
    private int hexBytesToInt(byte[] hexBytes) {
        int ret;

        StringBuilder builder = new StringBuilder(hexBytes.length);
        for (byte hexByte : hexBytes) {
            String hex = "0" + Integer.toHexString(hexByte & 0xFF);
            builder.append(hex.substring(hex.length() - 2));
        }

        ret = Integer.parseInt(builder.toString(), 16);
        String msg = "hexBytesToInt(): hexBytes=" + Arrays.toString(hexBytes) + " ==> " + ret;
        LogUtil.log(3, LOG_ENABLED, TAG, msg);

        return ret;
    }

    /**
     * Collapses variants onto one BarcodeType. UPC and EAN types with 2- or 5-digit add-ons map to
     * their base type, CCA and CCB composites share COM_CODE_CCAB, and the three RSS forms share
     * RSS. Any type without a case here is reported as NO_READ.
     */
    private BarcodeType getBarcodeType(final SSIBarcodeType type) {
        LogUtil.log(3, LOG_ENABLED, TAG, "getBarcodeType(): type=" + type);

        switch (type) {
            case CODE39:
            case CODE39_FULL_ASCII:
                return BarcodeType.CODE39;
            case CODABAR:
                return BarcodeType.CODABAR;
            case CODE128:
                return BarcodeType.CODE128;
            case UPCA:
            case UPCA_2:
            case UPCA_5:
                return BarcodeType.UPCA;
            case UPCE:
            case UPCE1:
            case UPCE_2:
            case UPCE_5:
            case UPCE1_2:
            case UPCE1_5:
                return BarcodeType.UPCE;
            case EAN8:
            case EAN8_2:
            case EAN8_5:
                return BarcodeType.EAN8;
            case EAN13:
            case EAN13_2:
            case EAN13_5:
                return BarcodeType.EAN13;
            case D2OF5:
                return BarcodeType.D2OF5;
            case IATA:
                return BarcodeType.IATA;
            case I2OF5:
                return BarcodeType.I2OF5;
            case CODE93:
                return BarcodeType.CODE93;
            case CODE11:
                return BarcodeType.CODE11;
            case MSI:
                return BarcodeType.MSI;
            case EAN128:
                return BarcodeType.EAN128;
            case PDF417:
            case MACRO_PDF417:
                return BarcodeType.PDF417;
            case TRIOPTIC_CODE39:
                return BarcodeType.TRIOPTIC_CODE;
            case BOOKLAND_EAN:
                return BarcodeType.BOOKLAND_EAN;
            case COUPON_CODE:
                return BarcodeType.EAN13_COUPON_CODE;
            case ISBT128:
                return BarcodeType.ISBT128;
            case MICRO_PDF:
                return BarcodeType.MICRO_PDF;
            case DATA_MATRIX:
                return BarcodeType.DATA_MATRIX;
            case TLC39:
                return BarcodeType.TLC39;
            case QR_CODE:
                return BarcodeType.QR_CODE;
            case POSTNET:
                return BarcodeType.POSTNET;
            case PLANET:
                return BarcodeType.PLANET_CODE;
            case CODE32:
                return BarcodeType.CODE32;
            case CCA_EAN128:
            case CCA_EAN13:
            case CCA_EAN8:
            case CCA_RSS_EXPANDED:
            case CCA_RSS_LIMITED:
            case CCA_RSS14:
            case CCA_UPCA:
            case CCA_UPCE:
            case CCB_EAN128:
            case CCB_EAN13:
            case CCB_EAN8:
            case CCB_RSS_EXPANDED:
            case CCB_RSS_LIMITED:
            case CCB_RSS14:
            case CCB_UPCA:
            case CCB_UPCE:
                return BarcodeType.COM_CODE_CCAB;
            case CCC_EAN128:
                return BarcodeType.COM_CODE_CCC;
            case ISBT128_CONCAT:
                return BarcodeType.ISBT128_CONCAT;
            case POSTAL_AUSTRALIA:
                return BarcodeType.AUSTRALIAN_POST;
            case POSTAL_JAPAN:
                return BarcodeType.JAPANESE_POST;
            case POSTBAR_CA:
                return BarcodeType.CANADIAN_POST;
            case POSTAL_DUTCH:
                return BarcodeType.KIX_POST;
            case POSTAL_UK:
                return BarcodeType.BRITISH_POST;
            case RSS14:
            case RSS_LIMITED:
            case RSS_EXPANDED:
                return BarcodeType.RSS;
            case PARAMETER_FNC3:
                return BarcodeType.PARAMETER_FNC3;
            case MULTI_PACKET_FORMAT:
                return BarcodeType.MULTI_PACKET_FORMAT;
            case AZTEC_CODE:
                return BarcodeType.AZTEC_CODE;
            case MAXI_CODE:
                return BarcodeType.MAXI_CODE;
            case MICRO_QR:
                return BarcodeType.MICRO_QR;
            case MACRO_MICRO_PDF:
                return BarcodeType.MACRO_MICRO_PDF;
            case SCANLET_WEB_CODE:
                return BarcodeType.SCANLET_WEB_CODE;
            case MATRIX_2OF5:
                return BarcodeType.X2OF5;
            case USPS_4CB_ONE_CODE_INTELIGENT_MAIL:
                return BarcodeType.USPS_4CB_ONE_CODE_INTELIGENT_MAIL;
            case UPUFICS_POSTAL:
                return BarcodeType.UPUFICS_POSTAL;
            case HANXIN:
                return BarcodeType.HANXIN;
            case UNKNOWN:
                return BarcodeType.UNKNOWN;
            default:
                return BarcodeType.NO_READ;
        }
    }

    /**
     * Waits 100 ms before building the list and ignores an interrupt. The list asks for the symbol
     * code ID character, turns off the no-read message and sets illumination power to 7.
     */
    private SSIParamValueList initDeviceParam() {
        SSIParamValueList paramValues;
        LogUtil.log(3, LOG_ENABLED, TAG, "initDeviceParam()");

        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
        }

        paramValues = new SSIParamValueList(new SSIParamValue[]{
                new SSIParamValue(SSIParamName.TransmitCodeIDCharacter, TransmitCodeIdType.SymbolCodeIdCharacter),
                new SSIParamValue(SSIParamName.TransmitNoReadMessage, Boolean.FALSE),
                new SSIParamValue(SSIParamName.IlluminationPowerLevel, Integer.valueOf(7))
        });

        return paramValues;
    }

    /**
     * Always resets decodeState to 0, but stops the reader and clears both flags only if the state
     * was 1. A hands-free decode with no motion event is therefore left running. Needs an open
     * reader; it runs before the reader is released in disconnect and destroy.
     */
    private void setIdle() {
        LogUtil.log(3, LOG_ENABLED, TAG, "setIdle()");
        int oldState = decodeState;
        decodeState = 0;

        if (oldState == 1) {
            synchronized (lock) {
                decoding = false;
            }

            handsFreeDecoding = false;
            reader.stopDecode();
        }
    }
}
