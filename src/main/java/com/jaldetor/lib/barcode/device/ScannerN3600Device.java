/*
 * Wraps a Honeywell N3600 engine, driven over a serial port, in the generic ScannerDevice
 * interface so callers can treat it like any other scanner. Nearly every method forwards to the
 * HoneywellN3600Engine held in the scanner field. Decoded results travel the other way: the engine
 * calls onScannerEvent, which maps the Honeywell symbology to the shared BarcodeType before
 * handing it to the listener kept by the base class. connect must succeed before decode or
 * parameter calls can reach a live engine, and destroy ends the object's life by clearing the
 * engine reference. Menu parameters are read and written as HoneywellParamValueList batches, with
 * single-value helpers that wrap one name or value in a list.
 */
package com.jaldetor.lib.barcode.device;

import com.jaldetor.lib.barcode.engine.HoneywellN3600Engine;
import com.jaldetor.lib.barcode.type.BarcodeType;
import com.jaldetor.lib.barcode.type.ConfigurationCode;
import com.jaldetor.lib.barcode.type.RangeIntValue;
import com.jaldetor.lib.barcode.vendor.honeywell.param.HoneywellParamName;
import com.jaldetor.lib.barcode.vendor.honeywell.param.HoneywellParamValue;
import com.jaldetor.lib.barcode.vendor.honeywell.param.HoneywellParamValueList;
import com.jaldetor.lib.barcode.vendor.honeywell.type.Barcode2dType;
import com.jaldetor.lib.event.Scan2dEventListener;
import com.jaldetor.lib.event.ScannerEventListener;
import com.jaldetor.lib.util.ConfigUtil;
import com.jaldetor.lib.util.LogUtil;

public class ScannerN3600Device extends ScannerDevice implements Scan2dEventListener {
    private static final String TAG = "ScannerN3600Device";
    private static final boolean DEBUG = true;

    /**
     * Set by each constructor and cleared only by destroy; once it is null, every method that
     * dereferences it throws NullPointerException, so no call may follow destroy.
     */
    private HoneywellN3600Engine scanner = null;

    /**
     * Takes the serial port and baud rate from ConfigUtil; passing this as the engine's listener
     * is what routes decode results to onScannerEvent.
     */
    public ScannerN3600Device(ScannerEventListener listener) {
        super(listener);
        final String serialPort = ConfigUtil.getScannerSerialPort();
        final int baudrate = ConfigUtil.getDeviceScannerSerialPortBaudrate();
        this.scanner = new HoneywellN3600Engine(serialPort, baudrate, this);
    }

    /**
     * Same as the other constructor, but with an explicit tty port and baud rate instead of the
     * ConfigUtil values.
     */
    public ScannerN3600Device(String ttyPort, int baudrate, ScannerEventListener listener) {
        super(listener);
        this.scanner = new HoneywellN3600Engine(ttyPort, baudrate, this);
    }

    /**
     * Maps each Honeywell symbology to the shared enum; a constant with no case falls through to
     * NO_READ, and a null argument throws NullPointerException because a switch on an enum
     * dereferences it.
     */
    private BarcodeType toBarcodeType(Barcode2dType barcode2dType) {
        switch (barcode2dType) {
            case AUSTRALIAN_POST:
                return BarcodeType.AUSTRALIAN_POST;
            case AZTEC_CODE:
                return BarcodeType.AZTEC_CODE;
            case BRITISH_POST:
                return BarcodeType.BRITISH_POST;
            case CANADIAN_POST:
                return BarcodeType.CANADIAN_POST;
            case CHINA_POST:
                return BarcodeType.CHINA_POST;
            case CHINESE_SENSIBLE:
                return BarcodeType.HANXIN;
            case CODABAR:
                return BarcodeType.CODABAR;
            case CODABLOCK_F:
                return BarcodeType.CODABLOCK_F;
            case CODA_BLOCK_A:
                return BarcodeType.CODA_BLOCK_A;
            case CODE11:
                return BarcodeType.CODE11;
            case CODE128:
                return BarcodeType.CODE128;
            case CODE_16K:
                return BarcodeType.CODE_16K;
            case CODE32:
                return BarcodeType.CODE32;
            case CODE39:
                return BarcodeType.CODE39;
            case CODE49:
                return BarcodeType.CODE49;
            case CODE93:
                return BarcodeType.CODE93;
            case COM_CODE:
                return BarcodeType.COM_CODE;
            case DATA_MATRIX:
                return BarcodeType.DATA_MATRIX;
            case EAN128:
                return BarcodeType.EAN128;
            case EAN13:
                return BarcodeType.EAN13;
            case EAN13_COUPON_CODE:
                return BarcodeType.EAN13_COUPON_CODE;
            case EAN8:
                return BarcodeType.EAN8;
            case I2OF5:
                return BarcodeType.I2OF5;
            case INFO_MAIL:
                return BarcodeType.INFO_MAIL;
            case INTELLIGENT_MAIL_BARCODE:
                return BarcodeType.INTELLIGENT_MAIL_BARCODE;
            case JAPANESE_POST:
                return BarcodeType.JAPANESE_POST;
            case KIX_POST:
                return BarcodeType.KIX_POST;
            case KOREA_POST:
                return BarcodeType.KOREA_POST;
            case MAXI_CODE:
                return BarcodeType.MAXI_CODE;
            case MICRO_PDF417:
                return BarcodeType.MICRO_PDF;
            case MSI:
                return BarcodeType.MSI;
            case NEC_2OF5:
                return BarcodeType.NEC_2OF5;
            case OCR:
                return BarcodeType.OCR;
            case PDF417:
                return BarcodeType.PDF417;
            case PLANET_CODE:
                return BarcodeType.PLANET_CODE;
            case PLESSEY_CODE:
                return BarcodeType.PLESSEY_CODE;
            case POSICODE:
                return BarcodeType.POSICODE;
            case POSTAL_4I:
                return BarcodeType.POSTAL_4I;
            case POSTNET:
                return BarcodeType.POSTNET;
            case QR_CODE:
                return BarcodeType.QR_CODE;
            case R2OF5:
                return BarcodeType.R2OF5;
            case RSS:
                return BarcodeType.RSS;
            // RSS_EXPANDED and RSS_LIMITED collapse into RSS together with plain RSS, so a
            // listener cannot tell the three variants apart.
            case RSS_EXPANDED:
                return BarcodeType.RSS;
            case RSS_LIMITED:
                return BarcodeType.RSS;
            case TELEPEN:
                return BarcodeType.TELEPEN;
            case TLC39:
                return BarcodeType.TLC39;
            case TRIOPTIC_CODE:
                return BarcodeType.TRIOPTIC_CODE;
            case UPCA:
                return BarcodeType.UPCA;
            case UPCE:
                return BarcodeType.UPCE;
            case VERI_CODE:
                return BarcodeType.VERI_CODE;
            case X2OF5:
                return BarcodeType.X2OF5;
            default:
                break;
        }
        return BarcodeType.NO_READ;
    }

    /**
     * Three outcomes: an engine that is already connected returns true without being powered on
     * again; an engine reporting itself unavailable returns false and is left as it is; otherwise
     * it is powered on and then connected.
     */
    @Override
    public boolean connect() {
        if (this.scanner.isConnected()) {
            LogUtil.log(2, DEBUG, TAG, "aready connected.");
            return true;
        } else if (!this.scanner.isAvailable()) {
            LogUtil.log(0, DEBUG, TAG, "another barcode app is running.");
            return false;
        } else {
            this.scanner.powerOn();
            if (this.scanner.connect()) {
                LogUtil.log(2, DEBUG, TAG, "Connected scanner device");
                return true;
            }
            // On a failed connect, disconnect also calls powerOff, so a failure does not leave the
            // engine powered.
            LogUtil.log(0, DEBUG, TAG, "failed to connect device");
            disconnect();
            return false;
        }
    }

    /**
     * Only a connected engine is disconnected and powered off; one that was never connected is
     * simply dropped. Because the field is null after the first call, a second destroy does
     * nothing.
     */
    @Override
    public void destroy() {
        HoneywellN3600Engine honeywellN3600Engine = this.scanner;
        if (honeywellN3600Engine != null) {
            if (honeywellN3600Engine.isConnected()) {
                this.scanner.disconnect();
                this.scanner.powerOff();
            }
            this.scanner = null;
        }
    }

    /**
     * Runs without any connection or null check and calls powerOff regardless; connect relies on
     * this to undo a connection attempt that failed.
     */
    @Override
    public void disconnect() {
        this.scanner.disconnect();
        this.scanner.powerOff();
        LogUtil.log(2, DEBUG, TAG, "Disconnected scanner device");
    }

    /**
     * The character set is reported as the engine's device-info string, while setCharacterSet
     * passes its argument straight to the engine's sendCommand.
     */
    @Override
    public String getCharacterSet() {
        return this.scanner.getDeviceInfo();
    }

    @Override
    public String getConfigurationBarcode(ConfigurationCode configurationCode) {
        LogUtil.log(3, DEBUG, TAG, "getConfigurationBarcode() code=" + configurationCode + " --> Not implemented yet!");
        return null;
    }

    /**
     * Reads one parameter by wrapping the name in a one-element array, fetching that menu from the
     * engine and picking the value stored under the same name.
     */
    public Object getParam(HoneywellParamName honeywellParamName) {
        return this.scanner.getMenu(new HoneywellParamName[]{honeywellParamName}).getValueAt(honeywellParamName);
    }

    /**
     * Same lookup against the engine's range query; the result is cast to RangeIntValue, so a name
     * whose range comes back as another type throws ClassCastException.
     */
    public RangeIntValue getParamRange(HoneywellParamName honeywellParamName) {
        return (RangeIntValue) this.scanner.getMenuRange(new HoneywellParamName[]{honeywellParamName}).getValueAt(honeywellParamName);
    }

    /**
     * The batch forms pass the whole array to the engine in one request and return its list
     * unchanged.
     */
    public HoneywellParamValueList getParamRanges(HoneywellParamName[] honeywellParamNameArr) {
        return this.scanner.getMenuRange(honeywellParamNameArr);
    }

    public HoneywellParamValueList getParams(HoneywellParamName[] honeywellParamNameArr) {
        return this.scanner.getMenu(honeywellParamNameArr);
    }

    @Override
    public String getVersion() {
        return this.scanner.getRevision();
    }

    @Override
    public boolean isConnected() {
        return this.scanner.isConnected();
    }

    @Override
    public boolean isDecoding() {
        return this.scanner.isScanning();
    }

    /**
     * Receives the engine's decode callback; only the type is translated, and the data string is
     * passed to the listener unchanged.
     */
    @Override
    public void onScannerEvent(Barcode2dType barcode2dType, String data) {
        this.eventListener.onScannerEvent(toBarcodeType(barcode2dType), data);
    }

    @Override
    public boolean setAllParams(boolean on) {
        return true;
    }

    @Override
    public boolean setCharacterSet(String command) {
        return this.scanner.sendCommand(command);
    }

    @Override
    public boolean setConfigurationBarcode(ConfigurationCode configurationCode, String barcode) {
        LogUtil.log(3, DEBUG, TAG, "setConfigurationBarcode() code=" + configurationCode + " barcode=" + barcode + " --> Not implemented yet!");
        return false;
    }

    @Override
    public boolean setDefaultParams() {
        return this.scanner.restoreDefaults();
    }

    /**
     * Both setParam overloads wrap a single value in a one-entry HoneywellParamValueList, so every
     * write goes through the same setMenu call that setParams uses.
     */
    public boolean setParam(HoneywellParamName name, Object value) {
        return this.scanner.setMenu(new HoneywellParamValueList(new HoneywellParamValue(name, value)));
    }

    public boolean setParam(HoneywellParamValue honeywellParamValue) {
        return this.scanner.setMenu(new HoneywellParamValueList(honeywellParamValue));
    }

    public boolean setParams(HoneywellParamValueList honeywellParamValueList) {
        return this.scanner.setMenu(honeywellParamValueList);
    }

    /**
     * A decode starts by activating the engine's trigger and stops when stopDecode deactivates it;
     * isDecoding reports the engine's own scanning flag.
     */
    @Override
    public boolean startDecode(boolean isToggle) {
        return this.scanner.activateTrigger();
    }

    @Override
    public void stopDecode() {
        this.scanner.deactivateTrigger();
    }
}
