/*
 * Presents an SE955 engine, reached over a serial port through Se955Scanner, as a ScannerDevice,
 * forwarding lifecycle, decode and parameter calls to the engine kept in the scanner field.
 * Results come back through the ScanSSIEventListener callbacks. The barcode callback translates
 * the SSI symbology into the shared BarcodeType, turns a CODE39 "NR" marker into a NO_READ event
 * and hands the result to the base class's listener, while the status-event callback only logs.
 * Beyond the common interface, the class exposes aiming, LED, scan enable, sleep and wake, and
 * batch parameter reads and writes through SSIParamValueList. connect must run first, and destroy
 * clears the engine, so no call may follow it.
 */
package com.jaldetor.lib.barcode.device;

import com.jaldetor.lib.barcode.engine.Se955Scanner;
import com.jaldetor.lib.barcode.type.BarcodeType;
import com.jaldetor.lib.barcode.type.ConfigurationCode;
import com.jaldetor.lib.barcode.vendor.motorola.param.SSIParamName;
import com.jaldetor.lib.barcode.vendor.motorola.param.SSIParamValueList;
import com.jaldetor.lib.barcode.vendor.motorola.type.SSIBarcodeType;
import com.jaldetor.lib.barcode.vendor.motorola.type.SSIEventType;
import com.jaldetor.lib.event.ScanSSIEventListener;
import com.jaldetor.lib.event.ScannerEventListener;
import com.jaldetor.lib.util.ConfigUtil;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;

public class ScannerSE955Device extends ScannerDevice implements ScanSSIEventListener {
    private static final String TAG = "ScannerSE955Device";
    private static final boolean DEBUG = true;

    /**
     * Matched with equals, so only this exact string counts; a payload such as "nr" or "NR " is
     * reported as ordinary CODE39 data.
     */
    private static final String NO_READ = "NR";
    private Se955Scanner scanner;

    /**
     * Port and baud rate come from ConfigUtil; this is registered as the engine's listener, which
     * is how decode results reach onScannerEvent.
     */
    public ScannerSE955Device(ScannerEventListener listener) {
        super(listener);
        final String serialPort = ConfigUtil.getScannerSerialPort();
        final int baudrate = ConfigUtil.getDeviceScannerSerialPortBaudrate();
        this.scanner = new Se955Scanner(serialPort, baudrate, this);
    }

    /**
     * Same as the other constructor, but with an explicit tty port and baud rate instead of the
     * ConfigUtil values.
     */
    public ScannerSE955Device(String ttyPort, int baudrate, ScannerEventListener listener) {
        super(listener);
        this.scanner = new Se955Scanner(ttyPort, baudrate, this);
    }

    /**
     * Collapses the SSI symbology list onto the shared enum. All composite CCA, CCB and CCC
     * variants become COM_CODE. Add-on forms ending in _2 or _5 fold into their base type, so
     * EAN13_5 becomes EAN13 and UPCE1_2 becomes UPCE. CODE39_FULL_ASCII becomes CODE39. A constant
     * with no case reaches the empty default and returns NO_READ, and a null argument throws
     * NullPointerException.
     */
    private BarcodeType toBarcodeType(SSIBarcodeType ssiBarcodeType) {
        switch (ssiBarcodeType) {
            case BOOKLAND_EAN:
                return BarcodeType.BOOKLAND_EAN;
            case CCA_EAN128:
                return BarcodeType.COM_CODE;
            case CCA_EAN13:
                return BarcodeType.COM_CODE;
            case CCA_EAN8:
                return BarcodeType.COM_CODE;
            case CCA_RSS14:
                return BarcodeType.COM_CODE;
            case CCA_RSS_EXPANDED:
                return BarcodeType.COM_CODE;
            case CCA_RSS_LIMITED:
                return BarcodeType.COM_CODE;
            case CCA_UPCA:
                return BarcodeType.COM_CODE;
            case CCA_UPCE:
                return BarcodeType.COM_CODE;
            case CCB_EAN128:
                return BarcodeType.COM_CODE;
            case CCB_EAN13:
                return BarcodeType.COM_CODE;
            case CCB_EAN8:
                return BarcodeType.COM_CODE;
            case CCB_RSS14:
                return BarcodeType.COM_CODE;
            case CCB_RSS_EXPANDED:
                return BarcodeType.COM_CODE;
            case CCB_RSS_LIMITED:
                return BarcodeType.COM_CODE;
            case CCB_UPCA:
                return BarcodeType.COM_CODE;
            case CCB_UPCE:
                return BarcodeType.COM_CODE;
            case CCC_EAN128:
                return BarcodeType.COM_CODE;
            case CODABAR:
                return BarcodeType.CODABAR;
            case CODE11:
                return BarcodeType.CODE11;
            case CODE128:
                return BarcodeType.CODE128;
            case CODE32:
                return BarcodeType.CODE32;
            case CODE39:
                return BarcodeType.CODE39;
            case CODE39_FULL_ASCII:
                return BarcodeType.CODE39;
            case CODE93:
                return BarcodeType.CODE93;
            case COUPON_CODE:
                return BarcodeType.EAN13_COUPON_CODE;
            case D2OF5:
                return BarcodeType.D2OF5;
            case DATA_MATRIX:
                return BarcodeType.DATA_MATRIX;
            case EAN128:
                return BarcodeType.EAN128;
            case EAN13:
                return BarcodeType.EAN13;
            case EAN13_2:
                return BarcodeType.EAN13;
            case EAN13_5:
                return BarcodeType.EAN13;
            case EAN8:
                return BarcodeType.EAN8;
            case EAN8_2:
                return BarcodeType.EAN8;
            case EAN8_5:
                return BarcodeType.EAN8;
            case IATA:
                return BarcodeType.IATA;
            case I2OF5:
                return BarcodeType.I2OF5;
            case ISBT128:
                return BarcodeType.ISBT128;
            case ISBT128_CONCAT:
                return BarcodeType.ISBT128_CONCAT;
            case MACRO_MICRO_PDF:
                return BarcodeType.MACRO_MICRO_PDF;
            // MACRO_PDF417 is reported as plain PDF417, while MACRO_MICRO_PDF keeps its own type.
            case MACRO_PDF417:
                return BarcodeType.PDF417;
            case MAXI_CODE:
                return BarcodeType.MAXI_CODE;
            case MICRO_PDF:
                return BarcodeType.MICRO_PDF;
            case MSI:
                return BarcodeType.MSI;
            case MULTI_PACKET_FORMAT:
                return BarcodeType.MULTI_PACKET_FORMAT;
            case PARAMETER_FNC3:
                return BarcodeType.PARAMETER_FNC3;
            case PDF417:
                return BarcodeType.PDF417;
            case PLANET:
                return BarcodeType.PLANET_CODE;
            // Postal types take the shared names: Australia becomes AUSTRALIAN_POST and Dutch
            // becomes KIX_POST, while Japan, UK and Canada become JAPANESE_POST, BRITISH_POST and
            // CANADIAN_POST.
            case POSTAL_AUSTRALIA:
                return BarcodeType.AUSTRALIAN_POST;
            case POSTAL_DUTCH:
                return BarcodeType.KIX_POST;
            case POSTAL_JAPAN:
                return BarcodeType.JAPANESE_POST;
            case POSTAL_UK:
                return BarcodeType.BRITISH_POST;
            case POSTBAR_CA:
                return BarcodeType.CANADIAN_POST;
            case POSTNET:
                return BarcodeType.POSTNET;
            case QR_CODE:
                return BarcodeType.QR_CODE;
            case RSS14:
                return BarcodeType.RSS;
            case RSS_EXPANDED:
                return BarcodeType.RSS;
            case RSS_LIMITED:
                return BarcodeType.RSS;
            case SCANLET_WEB_CODE:
                return BarcodeType.SCANLET_WEB_CODE;
            case TLC39:
                return BarcodeType.TLC39;
            case TRIOPTIC_CODE39:
                return BarcodeType.TRIOPTIC_CODE;
            case UPCA:
                return BarcodeType.UPCA;
            case UPCA_2:
                return BarcodeType.UPCA;
            case UPCA_5:
                return BarcodeType.UPCA;
            case UPCE:
                return BarcodeType.UPCE;
            case UPCE1:
                return BarcodeType.UPCE;
            case UPCE1_2:
                return BarcodeType.UPCE;
            case UPCE1_5:
                return BarcodeType.UPCE;
            case UPCE_2:
                return BarcodeType.UPCE;
            case UPCE_5:
                return BarcodeType.UPCE;
            default:
        }
        return BarcodeType.NO_READ;
    }

    /**
     * The checks run in order. An engine that is already connected returns true at once. An engine
     * reporting itself unavailable returns false without being powered. Otherwise the engine is
     * powered on, given a 500 ms pause and then connected.
     */
    @Override
    public boolean connect() {
        if (scanner.isConnected()) {
            LogUtil.log(3, DEBUG, TAG, "aready connected.");
            return true;
        }

        if (!scanner.isAvailable()) {
            LogUtil.log(0, DEBUG, TAG, "another barcode app is running.");
            return false;
        }

        scanner.powerOn();
        SysUtil.sleep(500L);

        if (!scanner.connect()) {
            LogUtil.log(0, DEBUG, TAG, "failed to connect device");
            // A failed connect is rolled back through disconnect, which also calls powerOff.
            disconnect();
            return false;
        }

        LogUtil.log(2, DEBUG, TAG, "Connected device");
        return true;
    }

    /**
     * Each on/off helper (aim, LED, scan enable) picks the matching engine call from the flag and
     * returns that call's success flag.
     */
    public boolean controlAim(boolean on) {
        return (on) ? (scanner.aimOn()) : (scanner.aimOff());
    }

    public boolean controlLed(boolean on) {
        return (on) ? (scanner.ledOn()) : (scanner.ledOff());
    }

    /**
     * Only a connected engine is disconnected and powered off before the reference is dropped; the
     * null check makes a repeated destroy do nothing.
     */
    @Override
    public void destroy() {
        if (scanner != null) {
            if (scanner.isConnected()) {
                scanner.disconnect();
                scanner.powerOff();
            }
            scanner = null;
        }
    }

    /**
     * Has no null or connection check, so it calls powerOff even on an engine that never
     * connected, and it throws NullPointerException after destroy.
     */
    @Override
    public void disconnect() {
        scanner.disconnect();
        scanner.powerOff();
        LogUtil.log(2, DEBUG, TAG, "Disconnected device successfully");
    }

    public boolean enableScan(boolean enable) {
        return (enable) ? (scanner.scanEnable()) : (scanner.scanDisable());
    }

    /**
     * Returns whatever the engine last replied, so the value depends on the most recent command,
     * for instance the one setCharacterSet sends.
     */
    @Override
    public String getCharacterSet() {
        return scanner.getLastResponse();
    }

    @Override
    public String getConfigurationBarcode(ConfigurationCode code) {
        LogUtil.log(3, DEBUG, TAG, "getConfigurationBarcode() code=" + code + " --> Not implemented yet!");
        return null;
    }

    /**
     * Reads the named parameters in one request; setParams writes a whole list back through
     * writeParams.
     */
    public SSIParamValueList getParams(SSIParamName[] names) {
        return this.scanner.readParams(names);
    }

    @Override
    public String getVersion() {
        return scanner.getRevisionString();
    }

    @Override
    public boolean isConnected() {
        return scanner.isConnected();
    }

    @Override
    public boolean isDecoding() {
        return scanner.isDecoding();
    }

    /**
     * For example, (CODE39, 'B', "NR") becomes NO_READ with an empty payload, while (CODE39, 'A',
     * "NR") or (CODE128, 'B', "NR") goes through toBarcodeType and keeps "NR" as data. Because &&
     * short-circuits, data is dereferenced only when the type and status already match, so null
     * data with any other type or status is passed straight on.
     */
    @Override
    public void onScannerEvent(SSIBarcodeType type, char status, String data) {
        // A CODE39 "NR" result with status 'B' marks a failed read.
        if ((type == SSIBarcodeType.CODE39) && (status == 0x42) && data.equals(NO_READ)) {
            eventListener.onScannerEvent(BarcodeType.NO_READ, "");
        } else {
            eventListener.onScannerEvent(toBarcodeType(type), data);
        }
    }

    /**
     * Status events are only logged and never reach the listener, which receives decode results
     * alone.
     */
    @Override
    public void onScannerEvent(SSIEventType event) {
        LogUtil.log(2, DEBUG, TAG, "EVENT. onScannerEvent(" + event + ")");
    }

    /**
     * resume wakes the engine and suspend puts it to sleep; both return the engine's success flag.
     */
    public boolean resume() {
        return scanner.wakeUp();
    }

    @Override
    public boolean setAllParams(boolean on) {
        return true;
    }

    @Override
    public boolean setCharacterSet(String response) {
        return scanner.sendCommand(response);
    }

    @Override
    public boolean setConfigurationBarcode(ConfigurationCode code, String barcode) {
        LogUtil.log(3, DEBUG, TAG, "setConfigurationBarcode() code=" + code + " barcode=" + barcode + " --> Not implemented yet!");
        return false;
    }

    @Override
    public boolean setDefaultParams() {
        return scanner.restoreDefaults();
    }

    public boolean setParams(SSIParamValueList list) {
        return scanner.writeParams(list);
    }

    /**
     * Decoding starts and stops through the engine's own start and stop calls; isDecoding reads
     * the engine's decoding flag.
     */
    @Override
    public boolean startDecode(boolean isToggle) {
        return scanner.startDecode();
    }

    @Override
    public void stopDecode() {
        scanner.stopDecode();
    }

    public boolean suspend() {
        return scanner.sleep();
    }
}
