/*
 * Drives a serial barcode scanner module: it opens a serial port, runs an OpticonProtocol over it,
 * checks that a device answers by asking for its software version, and then pushes startup
 * parameters. Beside the device it keeps two pieces of local state: a per-symbology enabled table
 * (symbolParams) and a Hashtable of detail settings. connect() restores both from files in a
 * "device" folder on external storage, and disconnect() writes them back. sendParams() carries
 * every parameter list to the scanner, and before forwarding a list it mirrors symbology
 * enable/disable names and all-codes presets into symbolParams, so getParamValues() can answer
 * from the local table without asking the device. connect() has to succeed first, because
 * symbolParams is only created there.
 */
package com.jaldetor.lib.barcode.engine;

import android.os.Environment;
import android.util.Xml;

import com.jaldetor.lib.barcode.protocol.command.ScannerCommand;
import com.jaldetor.lib.barcode.opticon.OpticonProtocol;
import com.jaldetor.lib.barcode.vendor.opticon.param.BarcodeTypeStateList;
import com.jaldetor.lib.barcode.vendor.opticon.param.OpticonParamDescription;
import com.jaldetor.lib.barcode.vendor.opticon.param.OpticonParamName;
import com.jaldetor.lib.barcode.vendor.opticon.param.OpticonParamValue;
import com.jaldetor.lib.barcode.vendor.opticon.param.OpticonParamValueList;
import com.jaldetor.lib.barcode.vendor.opticon.param.TypeEnabledState;
import com.jaldetor.lib.barcode.vendor.opticon.type.CodabarABCCXConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.CodabarCDCheckValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.CodabarCDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.CodabarSTSPTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.CodabarSpaceInsertionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code11CDCheckValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code11CDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code128ConcatenationValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code128EAN128ConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code39CDCheckValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code39CDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code39ConcatenationValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code39FullAsciiConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code39ItPharmConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code39LeadingATransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code39STSPTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.EAN13ForcedAddOn1Value;
import com.jaldetor.lib.barcode.vendor.opticon.type.EAN13ForcedAddOn2Value;
import com.jaldetor.lib.barcode.vendor.opticon.type.Ean13CDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Ean8CDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.IATACDCheckValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.IATACDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.ISBNConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.ISMNConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.ISSNConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.KoreanPostalCDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.KoreanPostalTransmitDashValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.KoreanPostalUpsideDownReadingValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.MSICDCheckValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.MSICDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.OpticonBarcodeType;
import com.jaldetor.lib.barcode.vendor.opticon.type.SCodeCDCheckValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.SCodeCDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.SCodeConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.SCodeSpaceCheckValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.TelepenConversionOutputModeValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.UKCDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.UKSpaceInsertionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.UKXConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.UpcAEConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.UpcALeadingZeroCDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.UpcE1ConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.UpcELeadingZeroCDTransmissionValue;
import com.jaldetor.lib.transport.Transport;
import com.jaldetor.lib.control.HWControl;
import com.jaldetor.lib.event.ScanOpticonEventListener;
import com.jaldetor.lib.io.serial.SerialPort;
import com.jaldetor.lib.bytes.ByteUtil;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xmlpull.v1.XmlSerializer;

/**
 * BarcodeModule implementation for this scanner. One instance owns one serial port and one
 * protocol object for its whole life, and both fields are final, so a reconnect reuses the same
 * port and protocol instead of building new ones.
 */
public class Mdl4x00Module extends BarcodeModule
{
    /**
     * Tag passed to every LogUtil.log call in this class, so all of its messages share one tag.
     */
    private static final String LOG_TAG = "ModuleMDL4x00";
    /**
     * Passed as the second argument of each LogUtil.log call here; being a compile-time constant,
     * changing it affects every log line of the class at once.
     */
    private final static boolean DEBUG_LOGGING = true;

    /**
     * Name of the XML file that holds one enabled/disabled entry per symbology. saveEnableStatus()
     * writes it and loadEnableStatus() reads it, both inside getConfigDir().
     */
    private static final String CONFIG_FILE_NAME = "mdi3x00.config";
    /**
     * Name of the file holding detailSettings in Java object-serialization form. It sits in the
     * same folder as the XML file and is read back only through OpticonModule.openDetailSettings.
     */
    private static final String DETAIL_FILE_NAME = "mdi3x00.config.detail";

    /**
     * Element name for one symbology entry in the XML file; loadEnableStatus() searches for it by
     * name, so renaming it makes the entries in files written earlier invisible to loading.
     */
    private static final String ITEM_TAG = "item";
    /**
     * Attribute on each item element that holds the symbology's toString() form. Loading compares
     * it with the same toString() values, so saving and loading must keep using the same form.
     */
    private static final String SYMBOL_ATTR = "symbol";
    /**
     * Root element of the XML file. Loading never checks the root's name; it only looks for item
     * elements beneath it.
     */
    private static final String STATUS_TAG = "status";

    /**
     * Local enabled/disabled table keyed by OpticonBarcodeType. It stays null until
     * sendStartupSettings() builds it during connect(), which is why disconnect() checks for null
     * before saving and why getParamValues() and sendParams() need a prior successful connect().
     */
    private BarcodeTypeStateList symbolParams;

    /**
     * Protocol handler bound to port; every device exchange in this class, from the revision probe
     * to decode commands and parameter requests, goes through it.
     */
    private final OpticonProtocol protocol;
    /**
     * Serial transport created once in the constructor; connect() and disconnect() open and close
     * it but never replace it.
     */
    private final Transport port;
    /**
     * Detail options, keyed by OpticonParamDescription, each holding the chosen value object.
     * loadDetailSettings() either fills defaults into it or replaces it with the deserialized
     * table, and saveDetailSettings() writes it out whole.
     */
    private Hashtable detailSettings;

    /**
     * Only builds objects: no port is opened and no device traffic happens until connect(). The
     * listener goes straight to the protocol, and this class keeps no reference to it.
     */
    public Mdl4x00Module(String deviceName, int baudrate, ScanOpticonEventListener listener)
    {
        port = new SerialPort(deviceName, baudrate);
        protocol = new OpticonProtocol(port, listener);
        // Starts empty so that setDefaultDetailSettings() has a table to fill when no detail file
        // exists yet.
        detailSettings = new Hashtable();
    }

    /**
     * Brings the device up in a fixed order: open the port, start the protocol, probe with
     * getRevision(), then send startup parameters and restore local state. The protocol must be
     * running before getRevision(), because that call waits for a reply through it. An empty
     * revision counts as no device: the protocol and port are shut down again and false is
     * returned, leaving symbolParams as it was.
     */
    @Override
    public boolean connect()
    {
        // A failed port open returns before the protocol is started, so there is nothing to undo
        // on this path.
        if (!port.connect()) {
            LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to connect MDL-4x00 device");
            return false;
        }

        protocol.startProtocol();
        if (getRevision().isEmpty()) {
            LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to getRevision MDL-4x00 device");
            // Undoes the two earlier steps in reverse, stopping the protocol before closing the
            // port, the same order disconnect() uses.
            protocol.stopProtocol();
            port.disconnect();
            return false;
        }
        // Its boolean result is not checked, so connect() returns true even if the scanner refused
        // the startup list. It also rebuilds symbolParams with the built-in defaults, which the
        // next call then overlays with the saved states; swapping these two calls would let the
        // defaults overwrite what was loaded.
        sendStartupSettings();
        // Only changes the local table; the restored enable states are not sent to the scanner by
        // this call or anywhere else in connect().
        loadEnableStatus();
        // Its result is ignored as well, so a broken detail file cannot make connect() fail; on
        // failure the defaults are used instead.
        loadDetailSettings();
        return true;
    }

    /**
     * Forwards the string to protocol.setCharset and returns that call's result unchanged; nothing
     * in this class interprets the string.
     */
    public boolean sendCommand(String value) {
        return protocol.setCharset(value);
    }

    /**
     * Stops the protocol, closes the port, then saves state. The files are written only when
     * symbolParams exists, that is after at least one connect() that got past the revision probe.
     * saveEnableStatus() runs before saveDetailSettings() because only the former creates the
     * config folder, and the latter's FileOutputStream needs that folder to exist. Both save
     * results are ignored.
     */
    @Override
    public void disconnect()
    {
        LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, "disconnect()");

        protocol.stopProtocol();
        port.disconnect();

        if (symbolParams != null) {
            saveEnableStatus();
            saveDetailSettings();
        }
    }

    /**
     * Answers from the transport alone; no traffic is sent to the scanner.
     */
    @Override
    public boolean isAvailable()
    {
        return port.isAvailable();
    }

    /**
     * Reports the transport's connection state only; it says nothing about whether the protocol
     * was started or the revision probe passed.
     */
    @Override
    public boolean isConnected()
    {
        return port.isConnected();
    }

    /**
     * Cuts module power through HWControl without touching the port or protocol, so calling it
     * while connected leaves both open; disconnect() is a separate step.
     */
    @Override
    public void powerOff()
    {
        HWControl.enableBarcodePower(false);
    }

    /**
     * Switches module power on and then blocks the calling thread for 700 ms before returning, so
     * a connect() issued right after powerOn() starts only after that delay.
     */
    @Override
    public void powerOn()
    {
        HWControl.enableBarcodePower(true);
        SysUtil.sleep(700);
    }

    /**
     * Returns protocol.getCharset() as is; it is the getter counterpart of the setCharset call
     * made by sendCommand().
     */
    public String getInfo()
    {
        return protocol.getCharset();
    }

    /**
     * Asks the scanner for its software version with a PARAM_REQUEST carrying the
     * TRANSMIT_SW_VERSION bytes and collects the reply in a buffer, which is then turned into a
     * String with the platform default charset. Any failure gives "", and so does a successful
     * exchange with an empty reply; connect() takes the empty string as its sign that no device
     * answered. Synchronized on this instance like the other device calls, so these methods cannot
     * run their requests at the same time from two threads.
     */
    public synchronized String getRevision()
    {
        String result = "";

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (protocol.sendPacketAndWait(ScannerCommand.PARAM_REQUEST, ScannerCommand.TRANSMIT_SW_VERSION.getBytes(), output)) {
            byte[] revision = output.toByteArray();
            // Logs the raw reply bytes through ByteUtil before the text conversion, so the log
            // shows exactly what arrived.
            LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, "RECV. [" + ByteUtil.bytesToString(revision, 0, revision.length) + "]");
            result = output.toString();
        } else {
            LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to request revision");
        }

        return result;
    }

    /**
     * Reports the protocol's busy flag, which startDecode() sets and stopDecode() clears.
     */
    public synchronized boolean isDecoding()
    {
        return protocol.isBusy();
    }

    /**
     * Sends START_READING and only then marks the protocol busy; it waits for no acknowledgement
     * and always returns true. If sendCommand throws, the exception reaches the caller and the
     * busy flag is not set, because that step comes after the send.
     */
    public synchronized boolean startDecode()
    {
        LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, "+- startDecode");
        protocol.sendCommand(ScannerCommand.START_READING);
        protocol.setBusy(true);
        return true;
    }

    /**
     * Acts only while busy: when idle it sends nothing and returns true. The busy flag is cleared
     * before STOP_READING is sent, so if the send throws, the method returns false while
     * isDecoding() already reports false. Example: after startDecode(), the first stopDecode()
     * sends the stop command; a second call finds busy false and returns true without any traffic.
     */
    public synchronized boolean stopDecode()
    {
        LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, "+- stopDecode");
        if (protocol.isBusy()) {
            protocol.setBusy(false);
            try {
                protocol.sendCommand(ScannerCommand.STOP_READING);
            } catch (Exception e) {
                LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to send stop decode");
                return false;
            }
        }
        return true;
    }

    /**
     * Decides which parameter names sendParams() mirrors into symbolParams: each SINGLE, MULTIPLE
     * and DISABLE name of the listed symbologies gives true, and anything else, such as the prefix
     * and suffix names or the ALL_CODES_* names, gives false and leaves the local table alone. The
     * composite entries have only MULTIPLE and DISABLE forms here. A name added to this list also
     * needs a case in toBarcodeType() and, if it enables, in isEnableParam(); otherwise it
     * resolves to UNKNOWN or to disabled.
     */
    private boolean isSupportedParam(OpticonParamName paramName)
    {
        boolean supported;
        switch (paramName) {
            case UPC_SINGLE:
            case UPC_MULTIPLE:
            case UPC_DISABLE:
            case EAN13_SINGLE:
            case EAN13_MULTIPLE:
            case EAN13_DISABLE:
            case EAN8_SINGLE:
            case EAN8_MULTIPLE:
            case EAN8_DISABLE:
            case CODE39_SINGLE:
            case CODE39_MULTIPLE:
            case CODE39_DISABLE:
            case CODE39_TRIOPTIC_SINGLE:
            case CODE39_TRIOPTIC_MULTIPLE:
            case CODE39_TRIOPTIC_DISABLE:
            case CODABAR_SINGLE:
            case CODABAR_MULTIPLE:
            case CODABAR_DISABLE:
            case INDUSTRIAL_2OF5_SINGLE:
            case INDUSTRIAL_2OF5_MULTIPLE:
            case INDUSTRIAL_2OF5_DISABLE:
            case INTERLEAVED_2OF5_SINGLE:
            case INTERLEAVED_2OF5_MULTIPLE:
            case INTERLEAVED_2OF5_DISABLE:
            case SCODE_SINGLE:
            case SCODE_MULTIPLE:
            case SCODE_DISABLE:
            case CODE128_SINGLE:
            case CODE128_MULTIPLE:
            case CODE128_DISABLE:
            case CODE93_SINGLE:
            case CODE93_MULTIPLE:
            case CODE93_DISABLE:
            case IATA_SINGLE:
            case IATA_MULTIPLE:
            case IATA_DISABLE:
            case MSI_PLESSEY_SINGLE:
            case MSI_PLESSEY_MULTIPLE:
            case MSI_PLESSEY_DISABLE:
            case UK_PLESSEY_SINGLE:
            case UK_PLESSEY_MULTIPLE:
            case UK_PLESSEY_DISABLE:
            case TELEPEN_SINGLE:
            case TELEPEN_MULTIPLE:
            case TELEPEN_DISABLE:
            case CODE11_SINGLE:
            case CODE11_MULTIPLE:
            case CODE11_DISABLE:
            case MATRIX2OF5_SINGLE:
            case MATRIX_2OF5_MULTIPLE:
            case MATRIX_2OF5_DISABLE:
            case CHINESE_POST_MATRIX_2OF5_SINGLE:
            case CHINESE_POST_MATRIX_2OF5_MULTIPLE:
            case CHINESE_POST_MATRIX_2OF5_DISABLE:
            case KOREAN_POSTAL_AUTHORITY_SINGLE:
            case KOREAN_POSTAL_AUTHORITY_MULTIPLE:
            case KOREAN_POSTAL_AUTHORITY_DISABLE:
            case INTELLIGENT_MAIL_BARCODE_SINGLE:
            case INTELLIGENT_MAIL_BARCODE_MULTIPLE:
            case INTELLIGENT_MAIL_BARCODE_DISABLE:
            case POSTNET_SINGLE:
            case POSTNET_MULTIPLE:
            case POSTNET_DISABLE:
            case JPN_CUSTOMER_BARCODE_SINGLE:
            case JPN_CUSTOMER_BARCODE_MULTIPLE:
            case JPN_CUSTOMER_BARCODE_DISABLE:
            case GS1_DATABAR_SINGLE:
            case GS1_DATABAR_MULTIPLE:
            case GS1_DATABAR_DISABLE:
            case GS1_DATABAR_LIMITED_SINGLE:
            case GS1_DATABAR_LIMITED_MULTIPLE:
            case GS1_DATABAR_LIMITED_DISABLE:
            case GS1_DATABAR_EXPANDED_SINGLE:
            case GS1_DATABAR_EXPANDED_MULTIPLE:
            case GS1_DATABAR_EXPANDED_DISABLE:
            case COMPOSITE_GS1_DATABAR_MULTIPLE:
            case COMPOSITE_GS1_DATABAR_DISABLE:
            case COMPOSITE_GS1128_MULTIPLE:
            case COMPOSITE_GS1128_DISABLE:
            case COMPOSITE_EAN_MULTIPLE:
            case COMPOSITE_EAN_DISABLE:
            case COMPOSITE_UPC_MULTIPLE:
            case COMPOSITE_UPC_DISABLE:
            case PDF417_SINGLE:
            case PDF417_MULTIPLE:
            case PDF417_DISABLE:
            case MICRO_PDF417_SINGLE:
            case MICRO_PDF417_MULTIPLE:
            case MICRO_PDF417_DISABLE:
            case CODABLOCKF_SINGLE:
            case CODABLOCKF_MULTIPLE:
            case CODABLOCKF_DISABLE:
            case QRCODE_SINGLE:
            case QRCODE_MULTIPLE:
            case QRCODE_DISABLE:
            case MICRO_QR_SINGLE:
            case MICRO_QR_MULTIPLE:
            case MICRO_QR_DISABLE:
            case DATA_MATRIX_ECC200_SINGLE:
            case DATA_MATRIX_ECC200_MULTIPLE:
            case DATA_MATRIX_ECC200_DISABLE:
            case DATA_MATRIX_ECC000_140_SINGLE:
            case DATA_MATRIX_ECC000_140_MULTIPLE:
            case DATA_MATRIX_ECC000_140_DISABLE:
            case AZTEC_CODE_SINGLE:
            case AZTEC_CODE_MULTIPLE:
            case AZTEC_CODE_DISABLE:
            case AZTEC_RUNES_SINGLE:
            case AZTEC_RUNES_MULTIPLE:
            case AZTEC_RUNES_DISABLE:
            case CHINESE_SENSIBLE_CODE_SINGLE:
            case CHINESE_SENSIBLE_CODE_MULTIPLE:
            case CHINESE_SENSIBLE_CODE_DISABLE:
            case MAXICODE_SINGLE:
            case MAXICODE_MULTIPLE:
            case MAXICODE_DISABLE:
                LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, "TRUE");
                supported = true;
                break;
            default:
                LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, "FALSE");
                supported = false;
                break;
        }
        LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, String.format(Locale.US, "paramName: %s", paramName));
        return supported;
    }
    /**
     * Splits a supported name into on or off: each SINGLE and MULTIPLE name gives true, and each
     * DISABLE name falls to the default and gives false. Single and multiple reading are not told
     * apart here; both simply mean enabled in symbolParams. Names outside the list also give
     * false, but sendParams() calls this only after isSupportedParam() has passed. Example:
     * CODE128_MULTIPLE gives true, CODE128_DISABLE gives false.
     */
    private boolean isEnableParam(OpticonParamName paramName)
    {
        switch (paramName) {
            case UPC_SINGLE:
            case UPC_MULTIPLE:
            case EAN13_SINGLE:
            case EAN13_MULTIPLE:
            case EAN8_SINGLE:
            case EAN8_MULTIPLE:
            case CODE39_SINGLE:
            case CODE39_MULTIPLE:
            case CODE39_TRIOPTIC_SINGLE:
            case CODE39_TRIOPTIC_MULTIPLE:
            case CODABAR_SINGLE:
            case CODABAR_MULTIPLE:
            case INDUSTRIAL_2OF5_SINGLE:
            case INDUSTRIAL_2OF5_MULTIPLE:
            case INTERLEAVED_2OF5_SINGLE:
            case INTERLEAVED_2OF5_MULTIPLE:
            case SCODE_SINGLE:
            case SCODE_MULTIPLE:
            case CODE128_SINGLE:
            case CODE128_MULTIPLE:
            case CODE93_SINGLE:
            case CODE93_MULTIPLE:
            case IATA_SINGLE:
            case IATA_MULTIPLE:
            case MSI_PLESSEY_SINGLE:
            case MSI_PLESSEY_MULTIPLE:
            case UK_PLESSEY_SINGLE:
            case UK_PLESSEY_MULTIPLE:
            case TELEPEN_SINGLE:
            case TELEPEN_MULTIPLE:
            case CODE11_SINGLE:
            case CODE11_MULTIPLE:
            case MATRIX2OF5_SINGLE:
            case MATRIX_2OF5_MULTIPLE:
            case CHINESE_POST_MATRIX_2OF5_SINGLE:
            case CHINESE_POST_MATRIX_2OF5_MULTIPLE:
            case KOREAN_POSTAL_AUTHORITY_SINGLE:
            case KOREAN_POSTAL_AUTHORITY_MULTIPLE:
            case INTELLIGENT_MAIL_BARCODE_SINGLE:
            case INTELLIGENT_MAIL_BARCODE_MULTIPLE:
            case POSTNET_SINGLE:
            case POSTNET_MULTIPLE:
            case JPN_CUSTOMER_BARCODE_SINGLE:
            case JPN_CUSTOMER_BARCODE_MULTIPLE:
            case GS1_DATABAR_SINGLE:
            case GS1_DATABAR_MULTIPLE:
            case GS1_DATABAR_LIMITED_SINGLE:
            case GS1_DATABAR_LIMITED_MULTIPLE:
            case GS1_DATABAR_EXPANDED_SINGLE:
            case GS1_DATABAR_EXPANDED_MULTIPLE:
            case COMPOSITE_GS1_DATABAR_MULTIPLE:
            case COMPOSITE_GS1128_MULTIPLE:
            case COMPOSITE_EAN_MULTIPLE:
            case COMPOSITE_UPC_MULTIPLE:
            case PDF417_SINGLE:
            case PDF417_MULTIPLE:
            case MICRO_PDF417_SINGLE:
            case MICRO_PDF417_MULTIPLE:
            case CODABLOCKF_SINGLE:
            case CODABLOCKF_MULTIPLE:
            case QRCODE_SINGLE:
            case QRCODE_MULTIPLE:
            case MICRO_QR_SINGLE:
            case MICRO_QR_MULTIPLE:
            case DATA_MATRIX_ECC200_SINGLE:
            case DATA_MATRIX_ECC200_MULTIPLE:
            case DATA_MATRIX_ECC000_140_SINGLE:
            case DATA_MATRIX_ECC000_140_MULTIPLE:
            case AZTEC_CODE_SINGLE:
            case AZTEC_CODE_MULTIPLE:
            case AZTEC_RUNES_SINGLE:
            case AZTEC_RUNES_MULTIPLE:
            case CHINESE_SENSIBLE_CODE_SINGLE:
            case CHINESE_SENSIBLE_CODE_MULTIPLE:
            case MAXICODE_SINGLE:
            case MAXICODE_MULTIPLE:
                return true;
            default:
                return false;
        }
    }

    // 0: disable all symbols, 1: enable all symbols, 2: custom default set
    private void applyPreset(int index)
    {
        // Indexes 0 and 1 walk the table by position using size() and getTypeAt(), so they reach
        // every type the table was built with. Index 2 sets each of its 32 types by name, to the
        // same values initSymbolParams() uses, which restores the built-in defaults without
        // building a new table. Any other index changes nothing. symbolParams must already exist.
        switch (index)
        {
            case 0:
                for (int i=0; i<symbolParams.size(); i++) {
                    symbolParams.setEnabled(symbolParams.getTypeAt(i), false);
                }
                break;
            case 1:
                for (int i=0; i<symbolParams.size(); i++) {
                    symbolParams.setEnabled(symbolParams.getTypeAt(i), true);
                }
                break;
            case 2:
                // Of these 32 settings, 17 are enabled: UPC-A/E, EAN-13/8, Code 39, Codabar, both
                // 2of5 types, Code 128, Code 93, IATA, GS1 DataBar, PDF417, QR, Micro QR, Data
                // Matrix and Aztec.
                symbolParams.setEnabled(OpticonBarcodeType.UPCA, true);
                symbolParams.setEnabled(OpticonBarcodeType.UPCE, true);
                symbolParams.setEnabled(OpticonBarcodeType.EAN13, true);
                symbolParams.setEnabled(OpticonBarcodeType.EAN8, true);
                symbolParams.setEnabled(OpticonBarcodeType.CODE39, true);
                symbolParams.setEnabled(OpticonBarcodeType.CODABAR, true);
                symbolParams.setEnabled(OpticonBarcodeType.INDUSTRIAL_2OF5, true);
                symbolParams.setEnabled(OpticonBarcodeType.INTERLEAVED_2OF5, true);
                symbolParams.setEnabled(OpticonBarcodeType.SCODE, false);
                symbolParams.setEnabled(OpticonBarcodeType.CODE128, true);
                symbolParams.setEnabled(OpticonBarcodeType.CODE93, true);
                symbolParams.setEnabled(OpticonBarcodeType.IATA, true);
                symbolParams.setEnabled(OpticonBarcodeType.MSI_PLESSEY, false);
                symbolParams.setEnabled(OpticonBarcodeType.UK_PLESSEY, false);
                symbolParams.setEnabled(OpticonBarcodeType.TELEPEN, false);
                symbolParams.setEnabled(OpticonBarcodeType.CODE11, false);
                symbolParams.setEnabled(OpticonBarcodeType.MATRIX_2OF5, false);
                symbolParams.setEnabled(OpticonBarcodeType.CHINESE_POST, false);
                symbolParams.setEnabled(OpticonBarcodeType.KOREAN_POSTAL_AUTHORITY, false);
                symbolParams.setEnabled(OpticonBarcodeType.INTELLIGENT_MAIL_BARCODE, false);
                symbolParams.setEnabled(OpticonBarcodeType.POSTNET, false);
                symbolParams.setEnabled(OpticonBarcodeType.JAPANESE_POST, false);
                symbolParams.setEnabled(OpticonBarcodeType.GS1_DATABAR, true);
                symbolParams.setEnabled(OpticonBarcodeType.PDF417, true);
                symbolParams.setEnabled(OpticonBarcodeType.MICRO_PDF417, false);
                symbolParams.setEnabled(OpticonBarcodeType.CODABLOCK_F, false);
                symbolParams.setEnabled(OpticonBarcodeType.QR_CODE, true);
                symbolParams.setEnabled(OpticonBarcodeType.MICRO_QRCODE, true);
                symbolParams.setEnabled(OpticonBarcodeType.DATA_MATRIX, true);
                symbolParams.setEnabled(OpticonBarcodeType.AZTEC, true);
                symbolParams.setEnabled(OpticonBarcodeType.CHINESE_SENSIBLE_CODE, false);
                symbolParams.setEnabled(OpticonBarcodeType.MAXI_CODE, false);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh table with the 32 symbologies this class handles and their default states,
     * the same values as applyPreset(2). It is called on each connect() from
     * sendStartupSettings(), and again by loadEnableStatus() when the file cannot be opened, so
     * any earlier states, whether loaded or sent, are discarded.
     */
    private void initSymbolParams()
    {
        symbolParams = new BarcodeTypeStateList(new TypeEnabledState[] {
                new TypeEnabledState(OpticonBarcodeType.UPCA, true),
                new TypeEnabledState(OpticonBarcodeType.UPCE, true),
                new TypeEnabledState(OpticonBarcodeType.EAN13, true),
                new TypeEnabledState(OpticonBarcodeType.EAN8, true),
                new TypeEnabledState(OpticonBarcodeType.CODE39, true),
                new TypeEnabledState(OpticonBarcodeType.CODABAR, true),
                new TypeEnabledState(OpticonBarcodeType.INDUSTRIAL_2OF5, true),
                new TypeEnabledState(OpticonBarcodeType.INTERLEAVED_2OF5, true),
                new TypeEnabledState(OpticonBarcodeType.SCODE, false),
                new TypeEnabledState(OpticonBarcodeType.CODE128, true),
                new TypeEnabledState(OpticonBarcodeType.CODE93, true),
                new TypeEnabledState(OpticonBarcodeType.IATA, true),
                new TypeEnabledState(OpticonBarcodeType.MSI_PLESSEY, false),
                new TypeEnabledState(OpticonBarcodeType.UK_PLESSEY, false),
                new TypeEnabledState(OpticonBarcodeType.TELEPEN, false),
                new TypeEnabledState(OpticonBarcodeType.CODE11, false),
                new TypeEnabledState(OpticonBarcodeType.MATRIX_2OF5, false),
                new TypeEnabledState(OpticonBarcodeType.CHINESE_POST, false),
                new TypeEnabledState(OpticonBarcodeType.KOREAN_POSTAL_AUTHORITY, false),
                new TypeEnabledState(OpticonBarcodeType.INTELLIGENT_MAIL_BARCODE, false),
                new TypeEnabledState(OpticonBarcodeType.POSTNET, false),
                new TypeEnabledState(OpticonBarcodeType.JAPANESE_POST, false),
                new TypeEnabledState(OpticonBarcodeType.GS1_DATABAR, true),
                new TypeEnabledState(OpticonBarcodeType.PDF417, true),
                new TypeEnabledState(OpticonBarcodeType.MICRO_PDF417, false),
                new TypeEnabledState(OpticonBarcodeType.CODABLOCK_F, false),
                new TypeEnabledState(OpticonBarcodeType.QR_CODE, true),
                new TypeEnabledState(OpticonBarcodeType.MICRO_QRCODE, true),
                new TypeEnabledState(OpticonBarcodeType.DATA_MATRIX, true),
                new TypeEnabledState(OpticonBarcodeType.AZTEC, true),
                new TypeEnabledState(OpticonBarcodeType.CHINESE_SENSIBLE_CODE, false),
                new TypeEnabledState(OpticonBarcodeType.MAXI_CODE, false)
        });
    }

    // Parameters not listed here (e.g. Japanese post, GS1 DataBar limited/expanded,
    // composite codes, Aztec runes) map to UNKNOWN.
    private OpticonBarcodeType toBarcodeType(OpticonParamName paramName)
    {
        // Several parameter families fold onto one type: CODE39 and CODE39_TRIOPTIC names both
        // give CODE39, both Data Matrix families give DATA_MATRIX, and UPC names give UPCA only,
        // so UPCE changes through sendParams() only via the presets. JPN_CUSTOMER_BARCODE names
        // give JAPANESE_POST. Example: sending CODE39_TRIOPTIC_DISABLE records CODE39 as disabled
        // locally, even though no plain Code 39 name was sent.
        OpticonBarcodeType symbol = OpticonBarcodeType.UNKNOWN;

        switch (paramName) {
            case UPC_SINGLE:
            case UPC_MULTIPLE:
            case UPC_DISABLE:
                symbol = OpticonBarcodeType.UPCA;
                break;
            case EAN13_SINGLE:
            case EAN13_MULTIPLE:
            case EAN13_DISABLE:
                symbol = OpticonBarcodeType.EAN13;
                break;
            case EAN8_SINGLE:
            case EAN8_MULTIPLE:
            case EAN8_DISABLE:
                symbol = OpticonBarcodeType.EAN8;
                break;
            case CODE39_SINGLE:
            case CODE39_MULTIPLE:
            case CODE39_DISABLE:
            case CODE39_TRIOPTIC_SINGLE:
            case CODE39_TRIOPTIC_MULTIPLE:
            case CODE39_TRIOPTIC_DISABLE:
                symbol = OpticonBarcodeType.CODE39;
                break;
            case CODABAR_SINGLE:
            case CODABAR_MULTIPLE:
            case CODABAR_DISABLE:
                symbol = OpticonBarcodeType.CODABAR;
                break;
            case INDUSTRIAL_2OF5_SINGLE:
            case INDUSTRIAL_2OF5_MULTIPLE:
            case INDUSTRIAL_2OF5_DISABLE:
                symbol = OpticonBarcodeType.INDUSTRIAL_2OF5;
                break;
            case INTERLEAVED_2OF5_SINGLE:
            case INTERLEAVED_2OF5_MULTIPLE:
            case INTERLEAVED_2OF5_DISABLE:
                symbol = OpticonBarcodeType.INTERLEAVED_2OF5;
                break;
            case SCODE_SINGLE:
            case SCODE_MULTIPLE:
            case SCODE_DISABLE:
                symbol = OpticonBarcodeType.SCODE;
                break;
            case CODE128_SINGLE:
            case CODE128_MULTIPLE:
            case CODE128_DISABLE:
                symbol = OpticonBarcodeType.CODE128;
                break;
            case CODE93_SINGLE:
            case CODE93_MULTIPLE:
            case CODE93_DISABLE:
                symbol = OpticonBarcodeType.CODE93;
                break;
            case IATA_SINGLE:
            case IATA_MULTIPLE:
            case IATA_DISABLE:
                symbol = OpticonBarcodeType.IATA;
                break;
            case MSI_PLESSEY_SINGLE:
            case MSI_PLESSEY_MULTIPLE:
            case MSI_PLESSEY_DISABLE:
                symbol = OpticonBarcodeType.MSI_PLESSEY;
                break;
            case UK_PLESSEY_SINGLE:
            case UK_PLESSEY_MULTIPLE:
            case UK_PLESSEY_DISABLE:
                symbol = OpticonBarcodeType.UK_PLESSEY;
                break;
            case TELEPEN_SINGLE:
            case TELEPEN_MULTIPLE:
            case TELEPEN_DISABLE:
                symbol = OpticonBarcodeType.TELEPEN;
                break;
            case CODE11_SINGLE:
            case CODE11_MULTIPLE:
            case CODE11_DISABLE:
                symbol = OpticonBarcodeType.CODE11;
                break;
            case MATRIX2OF5_SINGLE:
            case MATRIX_2OF5_MULTIPLE:
            case MATRIX_2OF5_DISABLE:
                symbol = OpticonBarcodeType.MATRIX_2OF5;
                break;
            case CHINESE_POST_MATRIX_2OF5_SINGLE:
            case CHINESE_POST_MATRIX_2OF5_MULTIPLE:
            case CHINESE_POST_MATRIX_2OF5_DISABLE:
                symbol = OpticonBarcodeType.CHINESE_POST;
                break;
            case KOREAN_POSTAL_AUTHORITY_SINGLE:
            case KOREAN_POSTAL_AUTHORITY_MULTIPLE:
            case KOREAN_POSTAL_AUTHORITY_DISABLE:
                symbol = OpticonBarcodeType.KOREAN_POSTAL_AUTHORITY;
                break;
            case INTELLIGENT_MAIL_BARCODE_SINGLE:
            case INTELLIGENT_MAIL_BARCODE_MULTIPLE:
            case INTELLIGENT_MAIL_BARCODE_DISABLE:
                symbol = OpticonBarcodeType.INTELLIGENT_MAIL_BARCODE;
                break;
            case POSTNET_SINGLE:
            case POSTNET_MULTIPLE:
            case POSTNET_DISABLE:
                symbol = OpticonBarcodeType.POSTNET;
                break;
            case JPN_CUSTOMER_BARCODE_SINGLE:
            case JPN_CUSTOMER_BARCODE_MULTIPLE:
            case JPN_CUSTOMER_BARCODE_DISABLE:
                symbol = OpticonBarcodeType.JAPANESE_POST;
                break;
            case GS1_DATABAR_SINGLE:
            case GS1_DATABAR_MULTIPLE:
            case GS1_DATABAR_DISABLE:
                symbol = OpticonBarcodeType.GS1_DATABAR;
                break;
            case PDF417_SINGLE:
            case PDF417_MULTIPLE:
            case PDF417_DISABLE:
                symbol = OpticonBarcodeType.PDF417;
                break;
            case MICRO_PDF417_SINGLE:
            case MICRO_PDF417_MULTIPLE:
            case MICRO_PDF417_DISABLE:
                symbol = OpticonBarcodeType.MICRO_PDF417;
                break;
            case CODABLOCKF_SINGLE:
            case CODABLOCKF_MULTIPLE:
            case CODABLOCKF_DISABLE:
                symbol = OpticonBarcodeType.CODABLOCK_F;
                break;
            case QRCODE_SINGLE:
            case QRCODE_MULTIPLE:
            case QRCODE_DISABLE:
                symbol = OpticonBarcodeType.QR_CODE;
                break;
            case MICRO_QR_SINGLE:
            case MICRO_QR_MULTIPLE:
            case MICRO_QR_DISABLE:
                symbol = OpticonBarcodeType.MICRO_QRCODE;
                break;
            case DATA_MATRIX_ECC200_SINGLE:
            case DATA_MATRIX_ECC200_MULTIPLE:
            case DATA_MATRIX_ECC200_DISABLE:
            case DATA_MATRIX_ECC000_140_SINGLE:
            case DATA_MATRIX_ECC000_140_MULTIPLE:
            case DATA_MATRIX_ECC000_140_DISABLE:
                symbol = OpticonBarcodeType.DATA_MATRIX;
                break;
            case AZTEC_CODE_SINGLE:
            case AZTEC_CODE_MULTIPLE:
            case AZTEC_CODE_DISABLE:
                symbol = OpticonBarcodeType.AZTEC;
                break;
            case CHINESE_SENSIBLE_CODE_SINGLE:
            case CHINESE_SENSIBLE_CODE_MULTIPLE:
            case CHINESE_SENSIBLE_CODE_DISABLE:
                symbol = OpticonBarcodeType.CHINESE_SENSIBLE_CODE;
                break;
            case MAXICODE_SINGLE:
            case MAXICODE_MULTIPLE:
            case MAXICODE_DISABLE:
                symbol = OpticonBarcodeType.MAXI_CODE;
                break;
            default:
                // Reached by the supported GS1 DataBar limited/expanded, composite and Aztec runes
                // names, which sendParams() then passes on as setEnabled(UNKNOWN, ...); the effect
                // of that call rests with BarcodeTypeStateList.
                symbol = OpticonBarcodeType.UNKNOWN;
                break;
        }

        return symbol;
    }

    /**
     * Answers from symbolParams only, without asking the scanner. For each name, the first byte of
     * paramName.toBytes() is turned into a type with OpticonBarcodeType.valueOf, and the name is
     * added together with that type's local enabled state. The result therefore reflects what
     * sendParams() and the presets recorded, and after a reconnect what loadEnableStatus()
     * restored. Needs a prior connect(); an empty array gives an empty list.
     */
    public synchronized OpticonParamValueList getParamValues(OpticonParamName[] paramNames)
    {
        OpticonParamValueList values = new OpticonParamValueList();

        for (OpticonParamName paramName : paramNames) {
            OpticonBarcodeType type = OpticonBarcodeType.valueOf(paramName.toBytes()[0]);
            values.add(paramName, symbolParams.isEnabled(type));
        }

        return values;
    }

    /**
     * Updates the local table first and sends afterwards. Supported symbology names set one type
     * on or off, ALL_CODES_SINGLE or ALL_CODES_MULTIPLE enable every type, and ALL_CODES_DISABLE
     * disables every type. BACK_TO_CUSTOM_DEFAULTS ends the loop at once, restores the default
     * table and sends that table instead of the caller's list, so later entries are neither
     * recorded nor sent. Otherwise the caller's list goes out unchanged in one request. Because
     * the table changes before the send, a false return leaves symbolParams already updated.
     */
    public synchronized boolean sendParams(OpticonParamValueList scannerParams)
    {
        LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, "paramSend()");

        for (int i=0; i<scannerParams.getCount(); i++)
        {
            OpticonParamName paramName = scannerParams.get(i).getName();

            // Example: for EAN8_DISABLE, toBarcodeType() gives EAN8 and isEnableParam() gives
            // false, so EAN8 is marked disabled locally before anything is sent.
            if (isSupportedParam(paramName)) {
                OpticonBarcodeType type = toBarcodeType(paramName);
                boolean enabled = isEnableParam(paramName);
                symbolParams.setEnabled(type, enabled);
                LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, "type:" + type.toString() + ", enabled:" + enabled);
            }

            // The all-codes names are not supported names, so they skip the block above and act
            // only through the presets. Order within the list matters: UPC_SINGLE followed by
            // ALL_CODES_DISABLE leaves UPCA disabled, because the later preset overwrites the
            // earlier change.
            if (paramName == OpticonParamName.ALL_CODES_MULTIPLE || paramName == OpticonParamName.ALL_CODES_SINGLE) {
                applyPreset(1);
            }

            if (paramName == OpticonParamName.ALL_CODES_DISABLE) {
                applyPreset(0);
            }

            // Returns from inside the loop, so any entries after this one in scannerParams are
            // ignored.
            if (paramName == OpticonParamName.BACK_TO_CUSTOM_DEFAULTS) {
                applyPreset(2);
                // The bytes sent come from symbolParams.toParamValueList() after preset 2, not
                // from scannerParams, so the request reflects the whole local table.
                return protocol.requestParam(symbolParams.toParamValueList().toBytes());
            }

        }
        LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, "--- paramSend");

        // Sends the caller's list exactly as given, in one requestParam call, including names that
        // also changed local state; its result becomes this method's result.
        return protocol.requestParam(scannerParams.toBytes());
    }

    /**
     * Both config files live in a "device" folder directly under the external storage root. The
     * path is rebuilt on each call, and only saveEnableStatus() creates the folder.
     */
    private String getConfigDir()
    {
        return Environment.getExternalStorageDirectory() + "/device";
    }

    /**
     * Writes each symbology's local state as XML: a status root holding one item element per type,
     * whose symbol attribute is the type's toString() and whose text is "true" or "false". The
     * folder and file are created if missing, and chmod 777 is run on them only when they were
     * just created; an exception from those steps abandons the save. Each item has its own
     * try/catch, so a failing item is logged and writing goes on with the next. Needs symbolParams
     * to be non-null, which disconnect() checks.
     */
    private void saveEnableStatus()
    {
        LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, "+ saveEnableStatusToFile");

        String configDir = getConfigDir();
        String configPath = configDir + "/" + CONFIG_FILE_NAME;

        File configFolder = new File(configDir);

        // File.mkdir creates only the last folder level, so this fails and returns when the
        // external storage root itself is missing.
        if (!configFolder.exists()) {
            if (!configFolder.mkdir()) {
                LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to create device option folder [" + configDir + "]");
                return;
            }
            else {
                // Each exec call starts a separate process and is not waited on, and exit codes
                // are not read; only an exception thrown by exec itself aborts the save.
                try {
                    Runtime.getRuntime().exec("su");
                    Runtime.getRuntime().exec("chmod 777 " + configDir);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to change permission option folder [" + configDir + "]");
                    return;
                }
            }
        }

        File configFile = new File(configPath);
        if (!configFile.exists())
        {
            try {
                // A false return only logs and the method goes on; the FileOutputStream below
                // creates the file on its own when it can.
                if (!configFile.createNewFile()) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to create device option file!");
                }
            } catch (IOException e) {
                LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to create device option file [" + configPath + "]");
                return;
            }

            try {
                Runtime.getRuntime().exec("su");
                Runtime.getRuntime().exec("chmod 777 " + configPath);
            } catch (Exception e) {
                LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to change permission device option file [" + configPath + "]");
                return;
            }
        }

        FileOutputStream output;

        try {
            // Opening truncates an existing file, so from here on any failure can leave the file
            // shorter than before or empty.
            output = new FileOutputStream(configFile);
        } catch (Exception e) {
            LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to open output device option stream [" + configPath + "]");
            return;
        }

        try {
            final XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(output, "UTF-8");
            // Writes the XML declaration, with standalone set to true.
            xmlSerializer.startDocument(null, Boolean.valueOf(true));
            // Asks for indented output through the XmlPull indent-output feature; if the
            // serializer rejects it, the exception lands in the outer catch and nothing more is
            // written.
            xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            xmlSerializer.startTag(null, STATUS_TAG);
            {
                // Each item block below follows this pattern: open item, set the symbol attribute,
                // write the boolean as text, close item. The types and their order match
                // initSymbolParams(), so each of the 32 table entries gets exactly one item.
                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.UPCA.toString());
                        // Concatenating with "" turns the boolean into "true" or "false", the form
                        // Boolean.parseBoolean reads back when loading.
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.UPCA));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.UPCE.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.UPCE));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.EAN13.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.EAN13));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.EAN8.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.EAN8));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        // One CODE39 entry also stands for the trioptic variant, since
                        // toBarcodeType() folds both parameter families onto CODE39.
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.CODE39.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.CODE39));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.CODABAR.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.CODABAR));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.INDUSTRIAL_2OF5.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.INDUSTRIAL_2OF5));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.INTERLEAVED_2OF5.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.INTERLEAVED_2OF5));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.SCODE.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.SCODE));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.CODE128.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.CODE128));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.CODE93.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.CODE93));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.IATA.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.IATA));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.MSI_PLESSEY.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.MSI_PLESSEY));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.UK_PLESSEY.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.UK_PLESSEY));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.TELEPEN.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.TELEPEN));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.CODE11.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.CODE11));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.MATRIX_2OF5.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.MATRIX_2OF5));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.CHINESE_POST.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.CHINESE_POST));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.KOREAN_POSTAL_AUTHORITY.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.KOREAN_POSTAL_AUTHORITY));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.INTELLIGENT_MAIL_BARCODE.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.INTELLIGENT_MAIL_BARCODE));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.POSTNET.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.POSTNET));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        // JAPANESE_POST is saved and restored like the others; it is the type
                        // toBarcodeType() gives for JPN_CUSTOMER_BARCODE names.
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.JAPANESE_POST.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.JAPANESE_POST));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        // Only the base GS1_DATABAR type is stored; the limited and expanded
                        // parameter names have no table entry of their own.
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.GS1_DATABAR.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.GS1_DATABAR));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.PDF417.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.PDF417));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.MICRO_PDF417.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.MICRO_PDF417));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.CODABLOCK_F.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.CODABLOCK_F));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.QR_CODE.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.QR_CODE));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.MICRO_QRCODE.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.MICRO_QRCODE));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        // A single entry covers both Data Matrix parameter families, ECC200 and
                        // ECC000_140, because toBarcodeType() maps both to DATA_MATRIX.
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.DATA_MATRIX.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.DATA_MATRIX));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.AZTEC.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.AZTEC));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.CHINESE_SENSIBLE_CODE.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.CHINESE_SENSIBLE_CODE));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }

                try {
                    xmlSerializer.startTag(null, ITEM_TAG);
                    {
                        // Last item. A new symbology needs a block here, a branch in
                        // loadEnableStatus(), an entry in initSymbolParams() and a line in
                        // applyPreset(2) for all four to stay in step.
                        xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.MAXI_CODE.toString());
                        xmlSerializer.text("" + symbolParams.isEnabled(OpticonBarcodeType.MAXI_CODE));
                    }
                    xmlSerializer.endTag(null, ITEM_TAG);
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write symbol enable status");
                }
            }
            // Closing the root and ending the document run only if nothing threw outside the
            // per-item handlers.
            xmlSerializer.endTag(null, STATUS_TAG);
            xmlSerializer.endDocument();
            // Pushes the buffered text into the FileOutputStream before the stream is closed
            // below.
            xmlSerializer.flush();
        } catch (Exception e) {
            LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write device option");
            // On a serialization error the stream is closed quietly and the method returns,
            // leaving in the file whatever had already been written.
            try { output.close(); } catch (Exception ignored) { }
            return;
        }

        // A close failure is only logged; the content was flushed before this point.
        try {
            output.close();
        } catch (Exception e) {
            LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to close output device option stream [" + configPath + "]");
        }

        LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, "- saveEnableStatusToFile");
    }
    /**
     * Overlays saved states onto the existing symbolParams; it builds a new table only when the
     * file cannot be opened, falling back to initSymbolParams(). It therefore relies on
     * sendStartupSettings() having built the table first, as connect() ensures. The XML is parsed
     * with a DOM builder, and each item element under the root is matched by its symbol attribute
     * against the 32 known toString() values. Unmatched symbols are skipped, and when a symbol
     * repeats, the later item wins.
     */
    private void loadEnableStatus()
    {
        LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, "+ loadEnableStatusFromFile");

        String configDir = getConfigDir();
        String configPath = configDir + "/" + CONFIG_FILE_NAME;

        FileInputStream input;

        try {
            input = new FileInputStream(configPath);
        } catch (Exception e) {
            LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to open input device option stream [" + configPath + "]");
            // A missing or unreadable file is the normal first-run case; the defaults then stand
            // and are written out at the next disconnect().
            initSymbolParams();
            return;
        }

        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            org.w3c.dom.Document document = builder.parse(input);

            // getElementsByTagName searches all descendants, not only direct children of the root,
            // so nested item elements are read too.
            org.w3c.dom.NodeList itemList = document.getDocumentElement().getElementsByTagName(ITEM_TAG);
            for (int i=0; i<itemList.getLength(); i++) {
                org.w3c.dom.Node itemNode = itemList.item(i);

                org.w3c.dom.NamedNodeMap itemMap = itemNode.getAttributes();
                // This lookup sits outside the per-item try blocks: for an item without a symbol
                // attribute, getNamedItem returns null, the call throws, and the outer catch stops
                // reading all remaining items, keeping only the ones applied so far.
                String symbolString = itemMap.getNamedItem(SYMBOL_ATTR).getNodeValue();
                if (symbolString.equals(OpticonBarcodeType.UPCA.toString())) {
                    try {
                        // Per-item handling: an empty element such as <item symbol="..."/> has no
                        // first child, so the exception is caught here and that type keeps its
                        // current state. Boolean.parseBoolean gives true only for "true" in any
                        // letter case, so a value like "1" or "yes" disables the type.
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.UPCA, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.UPCE.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.UPCE, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.EAN13.toString())) {
                    // Each branch repeats the UPCA pattern with a different type constant; the
                    // constant in the comparison and in the setEnabled call must be the same, or a
                    // saved state would land on the wrong type.
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.EAN13, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.EAN8.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.EAN8, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.CODE39.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.CODE39, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.CODABAR.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.CODABAR, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.INDUSTRIAL_2OF5.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.INDUSTRIAL_2OF5, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.INTERLEAVED_2OF5.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.INTERLEAVED_2OF5, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.SCODE.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.SCODE, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.CODE128.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.CODE128, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.CODE93.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.CODE93, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.IATA.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.IATA, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.MSI_PLESSEY.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.MSI_PLESSEY, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.UK_PLESSEY.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.UK_PLESSEY, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.TELEPEN.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.TELEPEN, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.CODE11.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.CODE11, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.MATRIX_2OF5.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.MATRIX_2OF5, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.CHINESE_POST.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.CHINESE_POST, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.KOREAN_POSTAL_AUTHORITY.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.KOREAN_POSTAL_AUTHORITY, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.INTELLIGENT_MAIL_BARCODE.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.INTELLIGENT_MAIL_BARCODE, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.POSTNET.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.POSTNET, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.JAPANESE_POST.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.JAPANESE_POST, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.GS1_DATABAR.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.GS1_DATABAR, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.PDF417.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.PDF417, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.MICRO_PDF417.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.MICRO_PDF417, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.CODABLOCK_F.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.CODABLOCK_F, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.QR_CODE.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.QR_CODE, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.MICRO_QRCODE.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.MICRO_QRCODE, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.DATA_MATRIX.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.DATA_MATRIX, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.AZTEC.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.AZTEC, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.CHINESE_SENSIBLE_CODE.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        symbolParams.setEnabled(OpticonBarcodeType.CHINESE_SENSIBLE_CODE, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
                else if (symbolString.equals(OpticonBarcodeType.MAXI_CODE.toString())) {
                    try {
                        String value = itemNode.getFirstChild().getNodeValue();
                        // Last branch; a symbol string that matches none of the branches falls
                        // through and is ignored without a log line.
                        symbolParams.setEnabled(OpticonBarcodeType.MAXI_CODE, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to read symbol enable status");
                    }
                }
            }

        } catch (Exception e) {
            // Reached on parser errors or a missing symbol attribute; states applied before the
            // error stay in the table, and the stream is closed quietly before returning.
            LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to write device option");
            try { input.close(); } catch (Exception ignored) { }
            return;
        }

        try {
            input.close();
        } catch (Exception e) {
            LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "failed to close input device option stream [" + configPath + "]");
            // A close failure only skips the closing log line; the states read have already been
            // applied.
            return;
        }

        LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, "- loadEnableStatusFromFile");
    }

    /**
     * Writes detailSettings with Java object serialization in one writeObject call, replacing the
     * whole file. It never creates the folder, so it succeeds only once getConfigDir() exists,
     * which saveEnableStatus() ensures by running first in disconnect(). Each key and value in the
     * table must be serializable, or writeObject throws and false is returned; disconnect()
     * ignores the result.
     */
    private boolean saveDetailSettings()
    {
        LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, "+ saveDetailSettingsToFile");

        String configDir = getConfigDir();
        String configPath = configDir + "/" + DETAIL_FILE_NAME;

        File configFile = new File(configPath);
        boolean result = true;

        try {
            FileOutputStream output = new FileOutputStream(configFile);
            ObjectOutputStream objOutput = new ObjectOutputStream(output);

            objOutput.writeObject(detailSettings);
            objOutput.close();
            output.close();
        } catch (Exception e) {
            LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, e.getMessage());
            result = false;
        }

        LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, "- saveDetailSettingsToFile");
        return result;
    }
    /**
     * Three outcomes: with no file, defaults go into the current table and true is returned; a
     * readable file replaces the table as a whole with the deserialized object; any failure in
     * opening, reading or casting logs the message, fills defaults into the table that was there
     * before and returns false. Because loading replaces rather than merges, keys missing from a
     * file written earlier stay missing after loading.
     */
    private boolean loadDetailSettings()
    {
        LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, "+ loadDetailSettingsFromFile");

        String configDir = getConfigDir();
        String configPath = configDir + "/" + DETAIL_FILE_NAME;

        File configFile = new File(configPath);
        boolean result = true;

        if (!configFile.exists()) {
            LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, "file not found. set default settings.");
            setDefaultDetailSettings();
            return true;
        } else {
            try {
                FileInputStream input = new FileInputStream(configFile);
                try {
                    // The ObjectInputStream comes from OpticonModule.openDetailSettings rather
                    // than being built here; whatever happens while reading, the finally block
                    // closes the underlying file stream.
                    ObjectInputStream objInput = OpticonModule.openDetailSettings(input);

                    // The cast accepts any Hashtable; a file holding some other type throws
                    // ClassCastException and takes the defaults path below.
                    detailSettings = (Hashtable)objInput.readObject();
                    objInput.close();
                } finally {
                    input.close();
                }
            } catch (Exception e) {
                LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, e.getMessage());
                result = false;
                // The assignment above happens only after a successful read, so on failure the
                // table from before this call is still in place, and the defaults overwrite only
                // their own keys in it.
                setDefaultDetailSettings();
            }
        }

        LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, "- loadDetailSettingsFromFile");
        return result;
    }

    /**
     * Puts one default value for each of 42 detail options into detailSettings, overwriting those
     * keys and leaving any other keys untouched. Only the local table changes; nothing here sends
     * the values to the scanner. If detailSettings is null it logs and returns without creating a
     * table.
     */
    private void setDefaultDetailSettings()
    {
        LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, "+ defaultDetailSettings");

        if (detailSettings == null) {
            LogUtil.log(0, DEBUG_LOGGING, LOG_TAG, "mHtSettigs is NULL");
            return;
        }
        else {
            // Hashtable rejects null keys and values, so each constant on these lines must be
            // non-null; otherwise put throws NullPointerException and the remaining defaults are
            // skipped.
            detailSettings.put(OpticonParamDescription.UpcALeadingZeroCDTransmission, UpcALeadingZeroCDTransmissionValue.UpcANoLeadingZeroTransmitCD);
            detailSettings.put(OpticonParamDescription.UpcELeadingZeroCDTransmission, UpcELeadingZeroCDTransmissionValue.UpcENoLeadingZeroTransmitCD);
            detailSettings.put(OpticonParamDescription.UpcAEConversion, UpcAEConversionValue.TransmitUPCE);
            detailSettings.put(OpticonParamDescription.UpcE1Conversion, UpcE1ConversionValue.DisableUpcE1);
            detailSettings.put(OpticonParamDescription.Ean13CDTransmission, Ean13CDTransmissionValue.TransmitEan13CD);
            detailSettings.put(OpticonParamDescription.Ean8CDTransmission, Ean8CDTransmissionValue.TransmitEan8CD);
            detailSettings.put(OpticonParamDescription.ISBNConversion, ISBNConversionValue.DisableISBNConversion);
            detailSettings.put(OpticonParamDescription.ISSNConversion, ISSNConversionValue.DisableISSNConversion);
            detailSettings.put(OpticonParamDescription.ISMNConversion, ISMNConversionValue.DisableISMNConversion);
            detailSettings.put(OpticonParamDescription.EAN13ForcedAddOn1, EAN13ForcedAddOn1Value.DisableEANForcedAddOnWhenEan13StartsWith379_379_529);
            detailSettings.put(OpticonParamDescription.EAN13ForcedAddOn2, EAN13ForcedAddOn2Value.DisableEANForcedAddOnWhenEan13StartsWith434_439_414_419_977_978);
            detailSettings.put(OpticonParamDescription.Code39FullAsciiConversion, Code39FullAsciiConversionValue.NormalCode39);
            detailSettings.put(OpticonParamDescription.Code39ItPharmConversion, Code39ItPharmConversionValue.NormalCode39);
            detailSettings.put(OpticonParamDescription.Code39CDCheck, Code39CDCheckValue.NotCheckCD);
            detailSettings.put(OpticonParamDescription.Code39CDTransmission, Code39CDTransmissionValue.TransmitCD);
            detailSettings.put(OpticonParamDescription.Code39STSPTransmission, Code39STSPTransmissionValue.NotTransmitStSp);
            detailSettings.put(OpticonParamDescription.Code39LeadingATransmission, Code39LeadingATransmissionValue.NotTransmitLeadingAForItPharm);
            detailSettings.put(OpticonParamDescription.Code39Concatenation, Code39ConcatenationValue.DisableConcatenation);
            detailSettings.put(OpticonParamDescription.CodabarABCCXConversion, CodabarABCCXConversionValue.EnableOnlyCodabarNormalMode);
            detailSettings.put(OpticonParamDescription.CodabarCDCheck, CodabarCDCheckValue.NotCheckCD);
            detailSettings.put(OpticonParamDescription.CodabarCDTransmission, CodabarCDTransmissionValue.TransmitCD);
            detailSettings.put(OpticonParamDescription.CodabarSpaceInsertion, CodabarSpaceInsertionValue.DisableSpaceInsertion);
            detailSettings.put(OpticonParamDescription.CodabarSTSPTransmission, CodabarSTSPTransmissionValue.NotTransmitStSp);
            detailSettings.put(OpticonParamDescription.SCodeCDTransmission, SCodeCDTransmissionValue.TransmitCD);
            detailSettings.put(OpticonParamDescription.SCodeCDCheck, SCodeCDCheckValue.NotCheckCD);
            detailSettings.put(OpticonParamDescription.SCodeSpaceCheck, SCodeSpaceCheckValue.EnableSpaceCheckForIndustrial2of5);
            detailSettings.put(OpticonParamDescription.SCodeConversion, SCodeConversionValue.NotTransmitSCodeAsInterleaved2of5);
            detailSettings.put(OpticonParamDescription.Code128EAN128Conversion, Code128EAN128ConversionValue.DisableGS1128);
            detailSettings.put(OpticonParamDescription.Code128Concatenation, Code128ConcatenationValue.DisableConcatenation);
            detailSettings.put(OpticonParamDescription.IATACDCheck, IATACDCheckValue.NotCheckCD);
            detailSettings.put(OpticonParamDescription.IATACDTransmission, IATACDTransmissionValue.TransmitCD);
            detailSettings.put(OpticonParamDescription.MSICDCheck, MSICDCheckValue.Check1CD_Mod10);
            detailSettings.put(OpticonParamDescription.MSICDTransmission, MSICDTransmissionValue.TransmitCD1);
            detailSettings.put(OpticonParamDescription.UKCDTransmission, UKCDTransmissionValue.TransmitCD);
            detailSettings.put(OpticonParamDescription.UKSpaceInsertion, UKSpaceInsertionValue.DisableSpaceInsertion);
            detailSettings.put(OpticonParamDescription.UKXConversion, UKXConversionValue.ConversionAXDisable);
            detailSettings.put(OpticonParamDescription.TelepenConversionOutputMode, TelepenConversionOutputModeValue.NumericMode);
            detailSettings.put(OpticonParamDescription.Code11CDCheck, Code11CDCheckValue.CheckAuto1or2CD);
            detailSettings.put(OpticonParamDescription.Code11CDTransmission, Code11CDTransmissionValue.NotTransmitCD);
            detailSettings.put(OpticonParamDescription.KoreanPostalCDTransmission, KoreanPostalCDTransmissionValue.NotTransmitCD);
            detailSettings.put(OpticonParamDescription.KoreanPostalTransmitDash, KoreanPostalTransmitDashValue.TransmitDash);
            detailSettings.put(OpticonParamDescription.KoreanPostalUpsideDownReading, KoreanPostalUpsideDownReadingValue.UpsideDownReadingDisabled);
        }

        LogUtil.log(3, DEBUG_LOGGING, LOG_TAG, "- defaultDetailSettings");
    }

    /**
     * Resets symbolParams to its defaults, then sends four parameters in one list through
     * sendParams(): ENABLE_ACKNACK, PREFIX_ALL_CODE and SUFFIX_ALL_CODE with their byte payloads,
     * and SAVE_SETTINGS_IN_STARTUP_SETTING_AREA. None of these is a supported symbology name or a
     * preset trigger, so sendParams() leaves the new table as it is and forwards the list
     * unchanged. The result is whether requestParam accepted the list.
     */
    private boolean sendStartupSettings()
    {
        // Building the table here, before connect() calls loadEnableStatus(), is what gives that
        // method a table to overlay with the saved states.
        initSymbolParams();

        // The prefix and suffix payloads are the raw bytes of these strings in the platform
        // default charset; this class passes them through without interpreting them.
        OpticonParamValue[] values = new OpticonParamValue[]{
                new OpticonParamValue(OpticonParamName.ENABLE_ACKNACK),
                new OpticonParamValue(OpticonParamName.PREFIX_ALL_CODE, "1B$6".getBytes()),
                new OpticonParamValue(OpticonParamName.SUFFIX_ALL_CODE, "$21C".getBytes()),
                new OpticonParamValue(OpticonParamName.SAVE_SETTINGS_IN_STARTUP_SETTING_AREA)
        };

        return sendParams(new OpticonParamValueList(values));
    }
}
