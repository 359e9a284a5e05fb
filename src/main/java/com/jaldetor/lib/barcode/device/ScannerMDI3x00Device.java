/*
 * Drives an Opticon scanner module over a serial port and turns its decode callbacks into the
 * generic scanner events. Each ScannerDevice call is forwarded to the single OpticonModule built
 * in the constructor. That module calls back into onScannerEvent with this object as its listener,
 * and toBarcodeType narrows the Opticon symbology to a BarcodeType before the inherited
 * eventListener sees it. connect has to succeed before the decoding calls reach a live module, and
 * after destroy the object cannot be used again.
 */
package com.jaldetor.lib.barcode.device;

import com.jaldetor.lib.barcode.engine.OpticonModule;
import com.jaldetor.lib.barcode.type.BarcodeType;
import com.jaldetor.lib.barcode.type.ConfigurationCode;
import com.jaldetor.lib.barcode.vendor.opticon.param.OpticonParamName;
import com.jaldetor.lib.barcode.vendor.opticon.param.OpticonParamValueList;
import com.jaldetor.lib.barcode.vendor.opticon.type.OpticonBarcodeType;
import com.jaldetor.lib.barcode.vendor.opticon.type.OpticonScanEvent;
import com.jaldetor.lib.event.ScanOpticonEventListener;
import com.jaldetor.lib.event.ScannerEventListener;
import com.jaldetor.lib.util.ConfigUtil;
import com.jaldetor.lib.util.LogUtil;

public class ScannerMDI3x00Device extends ScannerDevice implements ScanOpticonEventListener {

    private static final boolean DEBUG_LOG = true;
    private static final String TAG = "ScannerMDI3x00Device";

    /**
     * The only link to the hardware, created once per instance with this object as its event
     * listener and set to null only by destroy.
     */
    private OpticonModule serialConnection;

    /**
     * Takes the port and baud rate from ConfigUtil; the three-argument constructor lets the caller
     * supply them instead.
     */
    public ScannerMDI3x00Device(ScannerEventListener eventListener) {
        super(eventListener);
        serialConnection = new OpticonModule(ConfigUtil.getScannerSerialPort(), ConfigUtil.getDeviceScannerSerialPortBaudrate(), this);
    }

    public ScannerMDI3x00Device(String port, int baudrate, ScannerEventListener eventListener) {
        super(eventListener);
        serialConnection = new OpticonModule(port, baudrate, this);
    }

    @Override
    public boolean connect() {
        String msg;

        // An existing connection counts as success without powering on again, so calling connect
        // twice returns true both times.
        if (serialConnection.isConnected()) {
            msg = "aready connected.";
        } else {
            // When isAvailable is false the method fails before touching power; the log attributes
            // this to another barcode app holding the port.
            if (!serialConnection.isAvailable()) {
                LogUtil.log(0, DEBUG_LOG, TAG, "another barcode app is running.");
                return false;
            }

            // The module is powered before the link is opened. If opening fails, disconnect below
            // closes and powers it off again, so a failed attempt does not leave it powered.
            serialConnection.powerOn();

            if (!serialConnection.connect()) {
                LogUtil.log(0, DEBUG_LOG, TAG, "failed to connect device");
                disconnect();
                return false;
            }
            msg = "Connected device";
        }
        LogUtil.log(2, DEBUG_LOG, TAG, msg);

        return true;
    }

    @Override
    public void destroy() {
        LogUtil.log(2, DEBUG_LOG, TAG, "destroy()");

        // The field is cleared, so every other method throws NullPointerException after this and
        // the object must not be reused.
        if (serialConnection != null) {
            // Only a connected module is closed and powered off; an unconnected one is left as it
            // is before the field is cleared.
            if (serialConnection.isConnected()) {
                serialConnection.disconnect();
                serialConnection.powerOff();
            }
            serialConnection = null;
        }
    }

    @Override
    public void disconnect() {
        // Closes and powers off without checking state, which lets connect use it as the cleanup
        // step after a failed open.
        serialConnection.disconnect();
        serialConnection.powerOff();

        LogUtil.log(2, DEBUG_LOG, TAG, "Disconnected device successfully");
    }

    @Override
    public String getCharacterSet() {
        // No command is sent here; the result is whatever the connection returns from
        // getLastResponse.
        return serialConnection.getLastResponse();
    }

    @Override
    public String getConfigurationBarcode(ConfigurationCode code) {
        // Not supported on this module, so it always returns null after logging.
        LogUtil.log(3, DEBUG_LOG, TAG, "getConfigurationBarcode() code=" + code + " --> Not implemented yet!");
        return null;
    }

    /**
     * Reads the named parameters straight from the module; the returned list comes from the
     * connection unchanged.
     */
    public OpticonParamValueList getParams(OpticonParamName[] names) {
        return serialConnection.getParamValues(names);
    }

    @Override
    public String getVersion() {
        return serialConnection.getRevision();
    }

    @Override
    public boolean isConnected() {
        return serialConnection.isConnected();
    }

    @Override
    public boolean isDecoding() {
        return serialConnection.isDecoding();
    }

    @Override
    public void onScannerEvent(OpticonBarcodeType barcodeType, char codeId, String barcodeValue) {
        // codeId is dropped, so only the mapped type and the text reach the listener.
        eventListener.onScannerEvent(toBarcodeType(barcodeType), barcodeValue);
    }

    @Override
    public void onScannerEvent(OpticonScanEvent event) {
    }

    @Override
    public boolean setAllParams(boolean enabled) {
        // Does nothing and reports success; setDefaultParams behaves the same way.
        return true;
    }

    @Override
    public boolean setCharacterSet(String charset) {
        // The charset string goes to the module unchanged as a raw command, so the caller supplies
        // the module's own command text.
        return serialConnection.sendRawCommand(charset);
    }

    @Override
    public boolean setConfigurationBarcode(ConfigurationCode code, String barcode) {
        LogUtil.log(3, DEBUG_LOG, TAG, "setConfigurationBarcode() code=" + code + " barcode=" + barcode + " --> Not implemented yet!");
        return false;
    }

    @Override
    public boolean setDefaultParams() {
        return true;
    }

    public boolean setParams(OpticonParamValueList parameters) {
        return serialConnection.sendParams(parameters);
    }

    @Override
    public boolean startDecode(boolean handsfree) {
        // handsfree is not passed on; the module's decode is started the same way in both cases.
        return serialConnection.startDecode();
    }

    @Override
    public void stopDecode() {
        serialConnection.stopDecode();
    }



    /**
     * Collapses Opticon symbology variants onto one generic type: add-on and subtype variants map
     * to their base, so EAN13_ADDON5 gives EAN13 and CODABAR_CX gives CODABAR. Any Opticon type
     * without a case falls to NO_READ. A null argument throws NullPointerException from the
     * switch.
     */
    private BarcodeType toBarcodeType(OpticonBarcodeType barcodeType) {
        BarcodeType result;

        switch (barcodeType) {
            case CODABAR:
            case CODABAR_ABC:
            case CODABAR_CX:
                result = BarcodeType.CODABAR;
                break;

            case CODE11:
                result = BarcodeType.CODE11;
                break;

            case CODE128:
            // GS1-128 is reported as plain Code 128, so the listener cannot tell them apart.
            case GS1_128:
                result = BarcodeType.CODE128;
                break;

            case CODE39:
            case CODE39_FULL_ASCII:
                result = BarcodeType.CODE39;
                break;

            case CODE93:
                result = BarcodeType.CODE93;
                break;

            case EAN13:
            case EAN13_ADDON2:
            case EAN13_ADDON5:
                result = BarcodeType.EAN13;
                break;

            case EAN8:
            case EAN8_ADDON2:
            case EAN8_ADDON5:
                result = BarcodeType.EAN8;
                break;

            case IATA:
                result = BarcodeType.IATA;
                break;

            case INTELLIGENT_MAIL_BARCODE:
                result = BarcodeType.USPS_4CB_ONE_CODE_INTELIGENT_MAIL;
                break;

            case INTERLEAVED_2OF5:
                result = BarcodeType.I2OF5;
                break;

            case MSI_PLESSEY:
                result = BarcodeType.MSI;
                break;

            case UPCA:
            case UPCA_ADDON2:
            case UPCA_ADDON5:
                result = BarcodeType.UPCA;
                break;

            case UPCE:
            case UPCE_ADDON2:
            case UPCE_ADDON5:
                result = BarcodeType.UPCE;
                break;

            case PDF417:
                result = BarcodeType.PDF417;
                break;

            case MICRO_PDF417:
                result = BarcodeType.MICRO_PDF;
                break;

            case DATA_MATRIX:
                result = BarcodeType.DATA_MATRIX;
                break;

            case QR_CODE:
                result = BarcodeType.QR_CODE;
                break;

            case POSTNET:
                result = BarcodeType.POSTNET;
                break;

            case MAXI_CODE:
                result = BarcodeType.MAXI_CODE;
                break;

            case AZTEC:
            case AZTEC_RUNES:
                result = BarcodeType.AZTEC_CODE;
                break;

            case CHINESE_SENSIBLE_CODE:
                result = BarcodeType.HANXIN;
                break;

            // Every GS1 DataBar read is reported as RSS.
            case GS1_DATABAR:
                result = BarcodeType.RSS;
                break;

            case INDUSTRIAL_2OF5:
                result = BarcodeType.INDUSTRIAL_2OF5;
                break;

            case MATRIX_2OF5:
                result = BarcodeType.X2OF5;
                break;

            case MICRO_QRCODE:
                result = BarcodeType.MICRO_QR;
                break;

            case UK_PLESSEY:
                result = BarcodeType.PLESSEY_CODE;
                break;

            case CODABLOCK_F:
                result = BarcodeType.CODABLOCK_F;
                break;

            case TELEPEN:
                result = BarcodeType.TELEPEN;
                break;

            case JAPANESE_POST:
                result = BarcodeType.JAPANESE_POST;
                break;

            case AUSTRALIAN_POST:
                result = BarcodeType.AUSTRALIAN_POST;
                break;

            case BRITISH_POST:
                result = BarcodeType.BRITISH_POST;
                break;

            case SCODE:
                result = BarcodeType.SCODE;
                break;

            case KOREAN_POSTAL_AUTHORITY:
                result = BarcodeType.KOREA_POST;
                break;

            default:
                result = BarcodeType.NO_READ;
                break;
        }

        return result;
    }

}
