/*
 * Drives a Honeywell 2D scan engine over a serial port through a HoneywellEngine session and
 * adapts it to the ScannerDevice contract. Each constructor builds the session from a port and
 * baud rate, taken from ConfigUtil or from the caller, and registers this object as the engine's
 * Scan2dEventListener. Decoded symbols therefore arrive in onScannerEvent, are translated by
 * toBarcodeType and passed to the base class listener. Lifecycle calls pair the serial link with
 * power: connect() powers on before connecting, and disconnect() closes the link and then powers
 * off. Parameter reads and writes go through the engine's getMenu, getMenuRange and setMenu, with
 * single items wrapped first.
 */
package com.jaldetor.lib.barcode.device;

import com.jaldetor.lib.barcode.engine.HoneywellEngine;
import com.jaldetor.lib.barcode.type.BarcodeType;
import com.jaldetor.lib.barcode.type.ConfigurationCode;
import com.jaldetor.lib.barcode.type.RangeIntValue;
import com.jaldetor.lib.barcode.vendor.honeywell.param.HoneywellParamName;
import com.jaldetor.lib.barcode.vendor.honeywell.param.HoneywellParamValue;
import com.jaldetor.lib.barcode.vendor.honeywell.param.HoneywellParamValueList;
import com.jaldetor.lib.barcode.vendor.honeywell.type.Barcode2dType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.OcrType;
import com.jaldetor.lib.event.Scan2dEventListener;
import com.jaldetor.lib.event.ScannerEventListener;
import com.jaldetor.lib.util.ConfigUtil;
import com.jaldetor.lib.util.LogUtil;

import java.util.Arrays;

public class ScannerIT5x80Device extends ScannerDevice implements Scan2dEventListener {
    private static final boolean DEBUG = true;
    private static final String TAG = "ScannerIT5x80Device";

    /**
     * The one engine session this device uses. It is created in either constructor and set to null
     * by destroy(); only destroy() and disconnect() check it for null, and every other method
     * dereferences it directly.
     */
    private HoneywellEngine scannerSession;

    public ScannerIT5x80Device(ScannerEventListener eventListener) {
        super(eventListener);
        // Passing this as the last argument makes the engine deliver each decode to onScannerEvent
        // below.
        scannerSession = new HoneywellEngine(ConfigUtil.getScannerSerialPort(), ConfigUtil.getDeviceScannerSerialPortBaudrate(), this);

        LogUtil.log(3, DEBUG, TAG,
                "SE4710 Scanner with serial i/f(port="+ConfigUtil.getScannerSerialPort()
                        +", baudrate="+ConfigUtil.getDeviceScannerSerialPortBaudrate()
                        +" is created!");
    }

    public ScannerIT5x80Device(String port, int baudrate, ScannerEventListener eventListener) {
        super(eventListener);
        // Same as the no-port constructor, but the caller picks the port and baud rate instead of
        // ConfigUtil.
        scannerSession = new HoneywellEngine(port, baudrate, this);

        LogUtil.log(3, DEBUG, TAG,
                "SE4710 Scanner with serial i/f(port="+port
                        +", baudrate="+baudrate
                        +" is created!");
    }

    /**
     * Translates the engine's symbology enum into the library's BarcodeType, mostly name for name;
     * MICRO_PDF417 becomes MICRO_PDF. Any Barcode2dType without a case here falls to NO_READ, and
     * a null type makes the switch throw NullPointerException.
     */
    private BarcodeType toBarcodeType(Barcode2dType type) {
        LogUtil.log(3, DEBUG, TAG, "getBarcodeType(): type="+type);

        switch (type) {
            case AUSTRALIAN_POST : return BarcodeType.AUSTRALIAN_POST;
            case AZTEC_CODE : return BarcodeType.AZTEC_CODE;
            case BRITISH_POST : return BarcodeType.BRITISH_POST;
            case CANADIAN_POST : return BarcodeType.CANADIAN_POST;
            case CHINA_POST : return BarcodeType.CHINA_POST;
            case CODABAR : return BarcodeType.CODABAR;
            case CODABLOCK_F : return BarcodeType.CODABLOCK_F;
            case CODE11 : return BarcodeType.CODE11;
            case CODE128 : return BarcodeType.CODE128;
            case CODE_16K : return BarcodeType.CODE_16K;
            case CODE32 : return BarcodeType.CODE32;
            case CODE39 : return BarcodeType.CODE39;
            case CODE49 : return BarcodeType.CODE49;
            case CODE93 : return BarcodeType.CODE93;
            case DATA_MATRIX : return BarcodeType.DATA_MATRIX;
            case EAN13 : return BarcodeType.EAN13;
            case EAN8 : return BarcodeType.EAN8;
            case COM_CODE : return BarcodeType.COM_CODE;
            case EAN13_COUPON_CODE : return BarcodeType.EAN13_COUPON_CODE;
            case I2OF5 : return BarcodeType.I2OF5;
            case JAPANESE_POST : return BarcodeType.JAPANESE_POST;
            case KIX_POST : return BarcodeType.KIX_POST;
            case KOREA_POST : return BarcodeType.KOREA_POST;
            case X2OF5 : return BarcodeType.X2OF5;
            case MAXI_CODE :  return BarcodeType.MAXI_CODE;
            case MICRO_PDF417 : return BarcodeType.MICRO_PDF;
            case MSI : return BarcodeType.MSI;
            case OCR : return BarcodeType.OCR;
            case PDF417 : return BarcodeType.PDF417;
            case PLANET_CODE : return BarcodeType.PLANET_CODE;
            case PLESSEY_CODE : return BarcodeType.PLESSEY_CODE;
            case POSICODE : return BarcodeType.POSICODE;
            case POSTNET : return BarcodeType.POSTNET;
            case QR_CODE : return BarcodeType.QR_CODE;
            case RSS : return BarcodeType.RSS;
            case R2OF5 : return BarcodeType.R2OF5;
            case TLC39 : return BarcodeType.TLC39;
            case TELEPEN : return BarcodeType.TELEPEN;
            case TRIOPTIC_CODE : return BarcodeType.TRIOPTIC_CODE;
            case EAN128 : return BarcodeType.EAN128;
            case UPCA : return BarcodeType.UPCA;
            case UPCE : return BarcodeType.UPCE;
            case VERI_CODE : return BarcodeType.VERI_CODE;
            default :
                return BarcodeType.NO_READ;
        }
    }

    @Override
    public boolean connect() {
        LogUtil.log(3, DEBUG, TAG, "connect()");

        // An already open link counts as success, so repeated connect() calls do not power-cycle
        // the engine.
        if (scannerSession.isConnected()) {
            LogUtil.log(1, DEBUG, TAG, "Device is already connected!");
            return true;
        }
        // An unavailable engine is refused before power is applied, so this early return needs no
        // cleanup.
        if(!scannerSession.isAvailable()) {
            LogUtil.log(1, DEBUG, TAG, "Device is already running!");
            return false;
        }

        // Power must be on before connect(). On failure, disconnect() both closes the session and
        // calls powerOff(), undoing the power-on.
        scannerSession.powerOn();
        // The session's connect() result decides the outcome; a true return here means both power
        // and link are up.
        if(!scannerSession.connect()) {
            LogUtil.log(0, DEBUG, TAG, "Unable to connect to a device!");
            disconnect();
            return false;
        }

        LogUtil.log(2, DEBUG, TAG, "Device is successfully connected!");
        return true;
    }

    @Override
    public void destroy() {
        LogUtil.log(3, DEBUG, TAG, "destroy()");

        // Unlike disconnect(), power is switched off only when the link was connected.
        if(scannerSession != null) {
            if (scannerSession.isConnected()) {
                scannerSession.disconnect();
                scannerSession.powerOff();
            }

            // After this, a new ScannerIT5x80Device is needed to use the scanner again.
            scannerSession = null;
            LogUtil.log(2, DEBUG, TAG, "Device is successfully destroyed!");
        } else {
            LogUtil.log(0, DEBUG, TAG, "Device is not opened!");
        }
    }

    @Override
    public void disconnect() {
        LogUtil.log(3, DEBUG, TAG, "disconnect()");

        // A null session is reached only after destroy().
        if(scannerSession != null) {
            // Called whether or not the session is connected, and always followed by powerOff().
            scannerSession.disconnect();
            scannerSession.powerOff();
        } else {
            LogUtil.log(1, DEBUG, TAG, "Device is not opened!");
        }

        LogUtil.log(2, DEBUG, TAG, "Device is successfully disconnected!");
    }

    @Override
    public String getCharacterSet() {
        LogUtil.log(3, DEBUG, TAG, "getCharacterSet()");

        // The value returned is whatever string the engine's getDeviceInfo() gives.
        return scannerSession.getDeviceInfo();
    }

    @Override
    public String getConfigurationBarcode(ConfigurationCode code) {
        LogUtil.log(3, DEBUG, TAG, "getConfigurationBarcode() code="+code+" --> Not implemented yet!");
        return null;
    }

    public Object getParam(HoneywellParamName name) {
        LogUtil.log(3, DEBUG, TAG, "getParam(): name="+name);
        // Wraps the single name in an array so one getMenu path serves both forms. The value is
        // then read back by that same name, and its runtime type depends on the parameter.
        return scannerSession.getMenu(new HoneywellParamName[]{name}).getValueAt(name);
    }

    /**
     * The caller must pass a name whose range entry is a RangeIntValue; any other entry type makes
     * this cast throw ClassCastException.
     */
    public RangeIntValue getParamRange(HoneywellParamName name) {
        LogUtil.log(3, DEBUG, TAG, "getParamRange(): name="+name);
        return (RangeIntValue)scannerSession.getMenuRange(new HoneywellParamName[]{name}).getValueAt(name);
    }

    /**
     * Batch form of getParamRange: returns the engine's whole list, and the caller reads each
     * entry with getValueAt(name).
     */
    public HoneywellParamValueList getParamRanges(HoneywellParamName[] names) {
        LogUtil.log(3, DEBUG, TAG, "getParamRanges(): names="+ Arrays.toString(names));
        return scannerSession.getMenuRange(names);
    }

    /**
     * Batch form of getParam: one getMenu request for all names, returned as the engine's list.
     */
    public HoneywellParamValueList getParams(HoneywellParamName[] names) {
        LogUtil.log(3, DEBUG, TAG, "getParams(): names="+ Arrays.toString(names));
        return scannerSession.getMenu(names);
    }

    @Override
    public String getVersion() {
        LogUtil.log(3, DEBUG, TAG, "getVersion()");

        // Reported as the engine's revision string.
        return scannerSession.getRevision();
    }

    @Override
    public boolean isConnected() {
        LogUtil.log(3, DEBUG, TAG, "isConnected()");
        return scannerSession.isConnected();
    }

    @Override
    public boolean isDecoding() {
        LogUtil.log(3, DEBUG, TAG, "isDecoding()");
        // Decoding state is the engine's scanning flag, set around activateTrigger() and
        // deactivateTrigger().
        return scannerSession.isScanning();
    }

    @Override
    public void onScannerEvent(Barcode2dType type, String data) {
        LogUtil.log(3, DEBUG, TAG, "onScannerEvent(): type="+type+", barcode="+data);

        eventListener.onScannerEvent(toBarcodeType(type), data);
    }

    /**
     * All symbologies go in a single setMenu() call, and its result is returned as is. OCR takes
     * an OcrType rather than a boolean: true selects OcrA, and false selects OffAll.
     */
    @Override
    public boolean setAllParams(boolean enable) {
        // The engine's parameter names do not match toBarcodeType one for one. Here DATA_MATRIX is
        // MATRIX, PLANET_CODE is PLANET, and X2OF5 is joined by A2OF5. RSS is split into RSS14,
        // RSS_LIMIT and RSS_EXPANDED, and UPCE into UPCE0 and UPCE1, so changing one list means
        // checking the other.
        HoneywellParamValueList params= new HoneywellParamValueList(new HoneywellParamValue[]{
                new HoneywellParamValue(HoneywellParamName.AZTEC_CODE, enable),
                new HoneywellParamValue(HoneywellParamName.CHINA_POST, enable),
                new HoneywellParamValue(HoneywellParamName.CODABAR, enable),
                new HoneywellParamValue(HoneywellParamName.CODABLOCK_F, enable),
                new HoneywellParamValue(HoneywellParamName.CODE11, enable),
                new HoneywellParamValue(HoneywellParamName.CODE128, enable),
                new HoneywellParamValue(HoneywellParamName.CODE_16K, enable),
                new HoneywellParamValue(HoneywellParamName.CODE39, enable),
                new HoneywellParamValue(HoneywellParamName.CODE49, enable),
                new HoneywellParamValue(HoneywellParamName.CODE93, enable),
                new HoneywellParamValue(HoneywellParamName.MATRIX, enable),
                new HoneywellParamValue(HoneywellParamName.EAN13, enable),
                new HoneywellParamValue(HoneywellParamName.EAN8, enable),
                new HoneywellParamValue(HoneywellParamName.COM_CODE, enable),
                new HoneywellParamValue(HoneywellParamName.I2OF5, enable),
                new HoneywellParamValue(HoneywellParamName.KOREA_POST, enable),
                new HoneywellParamValue(HoneywellParamName.X2OF5, enable),
                new HoneywellParamValue(HoneywellParamName.MAXI_CODE, enable),
                new HoneywellParamValue(HoneywellParamName.MICRO_PDF, enable),
                new HoneywellParamValue(HoneywellParamName.MSI, enable),
                new HoneywellParamValue(HoneywellParamName.OCR, enable? OcrType.OcrA : OcrType.OffAll),
                new HoneywellParamValue(HoneywellParamName.PDF417, enable),
                new HoneywellParamValue(HoneywellParamName.PLANET, enable),
                new HoneywellParamValue(HoneywellParamName.PLESSEY_CODE, enable),
                new HoneywellParamValue(HoneywellParamName.POSICODE, enable),
                new HoneywellParamValue(HoneywellParamName.POSTNET, enable),
                new HoneywellParamValue(HoneywellParamName.QR_CODE, enable),
                new HoneywellParamValue(HoneywellParamName.RSS_EXPANDED, enable),
                new HoneywellParamValue(HoneywellParamName.A2OF5, enable),
                new HoneywellParamValue(HoneywellParamName.R2OF5, enable),
                new HoneywellParamValue(HoneywellParamName.TELEPEN, enable),
                new HoneywellParamValue(HoneywellParamName.UPCA, enable),
                new HoneywellParamValue(HoneywellParamName.UPCE0, enable),
                new HoneywellParamValue(HoneywellParamName.UPCE1, enable),
                new HoneywellParamValue(HoneywellParamName.RSS14, enable),
                new HoneywellParamValue(HoneywellParamName.RSS_LIMIT, enable),
                new HoneywellParamValue(HoneywellParamName.TRIOPTIC_CODE, enable),
                new HoneywellParamValue(HoneywellParamName.TLC39, enable),
                new HoneywellParamValue(HoneywellParamName.BRITISH_POST, enable),
                new HoneywellParamValue(HoneywellParamName.CANADIAN_POST, enable),
                new HoneywellParamValue(HoneywellParamName.KIX_POST, enable),
                new HoneywellParamValue(HoneywellParamName.AUSTRALIAN_POST, enable),
                new HoneywellParamValue(HoneywellParamName.JAPANESE_POST, enable)
        });

        return scannerSession.setMenu(params);
    }

    @Override
    public boolean setCharacterSet(String charSet) {
        LogUtil.log(3, DEBUG, TAG, "setCharacterSet()");

        // The string is sent to the engine as a raw command, so the caller must pass a complete
        // command; the result is sendCommand's success flag.
        return scannerSession.sendCommand(charSet);
    }

    @Override
    public boolean setConfigurationBarcode(ConfigurationCode code, String barcode) {
        LogUtil.log(3, DEBUG, TAG, "setConfigurationBarcode() code="+code+" barcode="+barcode+" --> Not implemented yet!");
        return false;
    }

    @Override
    public boolean setDefaultParams() {
        LogUtil.log(3, DEBUG, TAG, "setDefaultParams()");

        // Resets the engine's own stored settings; the result is the engine's report of success.
        return scannerSession.restoreDefaults();
    }

    public boolean setParam(HoneywellParamName name, Object value) {
        LogUtil.log(3, DEBUG, TAG, "setParam(): name="+name+", value="+value);
        // Wraps the single value in a list so every write goes through setMenu().
        return scannerSession.setMenu(new HoneywellParamValueList(new HoneywellParamValue(name, value)));
    }

    /**
     * Same single-item path as the name and value overload, for a value the caller has already
     * built.
     */
    public boolean setParam(HoneywellParamValue param) {
        LogUtil.log(3, DEBUG, TAG, "setParam(): value="+param);
        return scannerSession.setMenu(new HoneywellParamValueList(param));
    }

    /**
     * Batch write of a prepared list in one setMenu call, whose result covers the whole list.
     */
    public boolean setParams(HoneywellParamValueList params) {
        LogUtil.log(3, DEBUG, TAG, "setParams(): params="+params);
        return scannerSession.setMenu(params);
    }

    @Override
    public boolean startDecode(boolean softReset) {
        LogUtil.log(3, DEBUG, TAG, "startDecode()");
        // Decoding starts by activating the engine's trigger, and the result is the engine's.
        return scannerSession.activateTrigger();
    }

    @Override
    public void stopDecode() {
        LogUtil.log(3, DEBUG, TAG, "stopDecode()");
        // The counterpart of activateTrigger() in startDecode(); isDecoding() follows the engine's
        // scanning flag.
        scannerSession.deactivateTrigger();
    }
}
