/*
 * Drives a serial barcode scanner through an OpticonProtocol session. It keeps an in-memory table
 * of which symbologies are enabled, updated from every parameter batch sent, plus a Hashtable of
 * per-symbology detail options. The constructor only builds the port and the session. connect
 * opens the port, starts the protocol and requires a non-empty revision reply; it then resets the
 * table to defaults while sending startup parameters, overlays enabled flags from an XML file and
 * loads the detail table from a serialized file. disconnect stops the protocol, closes the port
 * and writes both files back to a folder on external storage. getParamValues, sendParams,
 * getRevision and the decode calls share the instance monitor.
 */
package com.jaldetor.lib.barcode.engine;

import android.os.Environment;
import android.util.Xml;

import com.jaldetor.lib.barcode.opticon.OpticonProtocol;
import com.jaldetor.lib.barcode.protocol.command.ScannerCommand;
import com.jaldetor.lib.barcode.vendor.opticon.param.BarcodeTypeStateList;
import com.jaldetor.lib.barcode.vendor.opticon.param.OpticonParamDescription;
import com.jaldetor.lib.barcode.vendor.opticon.param.OpticonParamName;
import com.jaldetor.lib.barcode.vendor.opticon.param.OpticonParamValue;
import com.jaldetor.lib.barcode.vendor.opticon.param.OpticonParamValueList;
import com.jaldetor.lib.barcode.vendor.opticon.param.TypeEnabledState;
import com.jaldetor.lib.barcode.vendor.opticon.type.OpticonBarcodeType;
import com.jaldetor.lib.barcode.vendor.opticon.type.CodabarABCCXConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.CodabarCDCheckValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.CodabarCDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.CodabarSpaceInsertionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.CodabarSTSPTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.ISSNConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.SCodeCDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.SCodeCDCheckValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.SCodeSpaceCheckValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.SCodeConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code128EAN128ConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code128ConcatenationValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.IATACDCheckValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.IATACDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.MSICDCheckValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.MSICDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.UKCDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.UKSpaceInsertionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.UKXConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.TelepenConversionOutputModeValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code11CDCheckValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code11CDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.KoreanPostalCDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.KoreanPostalTransmitDashValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.KoreanPostalUpsideDownReadingValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.UpcALeadingZeroCDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.UpcELeadingZeroCDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.UpcAEConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.UpcE1ConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Ean13CDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Ean8CDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.ISBNConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.ISMNConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.EAN13ForcedAddOn1Value;
import com.jaldetor.lib.barcode.vendor.opticon.type.EAN13ForcedAddOn2Value;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code39FullAsciiConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code39ItPharmConversionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code39CDCheckValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code39CDTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code39STSPTransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code39LeadingATransmissionValue;
import com.jaldetor.lib.barcode.vendor.opticon.type.Code39ConcatenationValue;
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
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Implements the BarcodeModule life cycle (connect, disconnect, availability, power) for one
 * scanner on one serial device. Instances are not usable for parameters or decoding until connect
 * has returned true, because paramSettings is only created there.
 */
public class OpticonModule extends BarcodeModule {
    private static final String MODULE_TAG = "ModuleMDI3x00";
    /**
     * Gates the trace-level log calls only; error logs pass true directly, so they are written
     * whatever this flag holds.
     */
    private static final boolean DEBUG_LOG = true;

    /**
     * Created as a SerialPort in the constructor and also handed to barcodeSession, so both use
     * the same link; connect and disconnect pair its connect/disconnect with the protocol's
     * start/stop.
     */
    private final Transport serialPort;
    /**
     * Every command, parameter batch, revision request and the busy flag used by the decode
     * methods go through this session; the listener given to the constructor lives here.
     */
    private final OpticonProtocol barcodeSession;

    /**
     * Null until initParamSettings runs, which happens in applyStartupParams during connect or in
     * loadEnableStatusFromFile when the XML file cannot be opened. sendParams, getParamValues and
     * setAllSymbols dereference it without a check, so they need a prior connect; disconnect tests
     * it for null before saving.
     */
    private BarcodeTypeStateList paramSettings;

    /**
     * XML file of per-symbology enabled flags, read by loadEnableStatusFromFile and written by
     * saveEnableStatusToFile, both under getConfigDirectory.
     */
    private static final String CONFIG_FILE_NAME = "mdi3x00.config";
    /**
     * Java-serialized Hashtable of detail options, read through openDetailSettings and written by
     * saveDetailSettingsToFile, in the same folder as the XML file.
     */
    private static final String DETAIL_CONFIG_FILE_NAME = "mdi3x00.config.detail";
    /**
     * The XML layout is a STATUS_TAG root holding ITEM_TAG children, each with a SYMBOL_ATTR
     * naming the type by its toString and text "true" or "false". The loader matches items by tag
     * anywhere below the root and never checks the root's name.
     */
    private static final String ITEM_TAG = "item";
    private static final String SYMBOL_ATTR = "symbol";
    private static final String STATUS_TAG = "status";

    /**
     * Raw Hashtable keyed by OpticonParamDescription constants with the matching value enums as
     * values. The constructor makes it empty; a successful file load replaces the whole object,
     * while defaults are put into whichever table is current.
     */
    private Hashtable detailSettings;

    /**
     * Only constructs objects; nothing is opened or sent until connect. The listener goes straight
     * to the protocol session, which reports scanner events to it.
     */
    public OpticonModule(String devicePath, int deviceSpeed, ScanOpticonEventListener listener) {
        this.serialPort = new SerialPort(devicePath, deviceSpeed);
        this.barcodeSession = new OpticonProtocol(serialPort, listener);
        detailSettings=new Hashtable();
    }
    /**
     * Maps a parameter name to the symbology whose enabled flag it controls, for sendParams. The
     * SINGLE, MULTIPLE and DISABLE forms of a symbology all give the same type; the Trioptic Code
     * 39 names fold into CODE39 and both Data Matrix families into DATA_MATRIX, so they share one
     * flag. Example: CODE39_TRIOPTIC_DISABLE gives CODE39, and isEnableParam gives false, so the
     * CODE39 flag is cleared. No name maps to UPCE, and the GS1 DataBar Limited/Expanded,
     * composite and Aztec Runes names fall through to UNKNOWN.
     */
    private OpticonBarcodeType getBarcodeType(OpticonParamName name){
        OpticonBarcodeType type=OpticonBarcodeType.UNKNOWN;
        // Switching on an enum dereferences it, so a null name throws NullPointerException here
        // rather than returning UNKNOWN.
        switch(name){
            // UPCA
            case UPC_SINGLE:
            case UPC_MULTIPLE:
            case UPC_DISABLE:
                type=OpticonBarcodeType.UPCA;
                break;
            // EAN13
            case EAN13_SINGLE:
            case EAN13_MULTIPLE:
            case EAN13_DISABLE:
                type=OpticonBarcodeType.EAN13;
                break;
            // EAN8
            case EAN8_SINGLE:
            case EAN8_MULTIPLE:
            case EAN8_DISABLE:
                type=OpticonBarcodeType.EAN8;
                break;
            // CODE39
            case CODE39_SINGLE:
            case CODE39_MULTIPLE:
            case CODE39_DISABLE:
            case CODE39_TRIOPTIC_SINGLE:
            case CODE39_TRIOPTIC_MULTIPLE:
            case CODE39_TRIOPTIC_DISABLE:
                type=OpticonBarcodeType.CODE39;
                break;
            // CODABAR
            case CODABAR_SINGLE:
            case CODABAR_MULTIPLE:
            case CODABAR_DISABLE:
                type=OpticonBarcodeType.CODABAR;
                break;
            // INDUSTRIAL 2 OF 5
            case INDUSTRIAL_2OF5_SINGLE:
            case INDUSTRIAL_2OF5_MULTIPLE:
            case INDUSTRIAL_2OF5_DISABLE:
                type=OpticonBarcodeType.INDUSTRIAL_2OF5;
                break;
            // Interleaved 2 of 5
            case INTERLEAVED_2OF5_SINGLE:
            case INTERLEAVED_2OF5_MULTIPLE:
            case INTERLEAVED_2OF5_DISABLE:
                type=OpticonBarcodeType.INTERLEAVED_2OF5;
                break;
            // S-Code
            case SCODE_SINGLE:
            case SCODE_MULTIPLE:
            case SCODE_DISABLE:
                type=OpticonBarcodeType.SCODE;
                break;
            // CODE128
            case CODE128_SINGLE:
            case CODE128_MULTIPLE:
            case CODE128_DISABLE:
                type=OpticonBarcodeType.CODE128;
                break;
            // CODE93
            case CODE93_SINGLE:
            case CODE93_MULTIPLE:
            case CODE93_DISABLE:
                type=OpticonBarcodeType.CODE93;
                break;
            // IATA
            case IATA_SINGLE:
            case IATA_MULTIPLE:
            case IATA_DISABLE:
                type=OpticonBarcodeType.IATA;
                break;
            // MSI-PLESSEY
            case MSI_PLESSEY_SINGLE:
            case MSI_PLESSEY_MULTIPLE:
            case MSI_PLESSEY_DISABLE:
                type=OpticonBarcodeType.MSI_PLESSEY;
                break;

            // UK-PLESSEY
            case UK_PLESSEY_SINGLE:
            case UK_PLESSEY_MULTIPLE:
            case UK_PLESSEY_DISABLE:
                type=OpticonBarcodeType.UK_PLESSEY;
                break;
            
            // TELEPEN
            case TELEPEN_SINGLE:
            case TELEPEN_MULTIPLE:
            case TELEPEN_DISABLE:
                type=OpticonBarcodeType.TELEPEN;
                break;
            // CODE11
            case CODE11_SINGLE:
            case CODE11_MULTIPLE:
            case CODE11_DISABLE:
                type=OpticonBarcodeType.CODE11;
                break;
            // MATRIX 2 of 5
            case MATRIX2OF5_SINGLE:
            case MATRIX_2OF5_MULTIPLE:
            case MATRIX_2OF5_DISABLE:
                type=OpticonBarcodeType.MATRIX_2OF5;
                break;
            // Chinese Post Matrix 2 of 5
            case CHINESE_POST_MATRIX_2OF5_SINGLE:
            case CHINESE_POST_MATRIX_2OF5_MULTIPLE:
            case CHINESE_POST_MATRIX_2OF5_DISABLE:
                type=OpticonBarcodeType.CHINESE_POST;
                break;
            
            // Korean Postal Authority
            case KOREAN_POSTAL_AUTHORITY_SINGLE:
            case KOREAN_POSTAL_AUTHORITY_MULTIPLE:
            case KOREAN_POSTAL_AUTHORITY_DISABLE:
                type=OpticonBarcodeType.KOREAN_POSTAL_AUTHORITY;
                break;
            // POSTNET
            case POSTNET_SINGLE:
            case POSTNET_MULTIPLE:
            case POSTNET_DISABLE:
                type=OpticonBarcodeType.POSTNET;
                break;
            // Japanese Postal Customer Barcode
            case JPN_CUSTOMER_BARCODE_SINGLE:
            case JPN_CUSTOMER_BARCODE_MULTIPLE:
            case JPN_CUSTOMER_BARCODE_DISABLE:
                type=OpticonBarcodeType.JAPANESE_POST;
                break;
            // Intelligent Mail Barcode
            case INTELLIGENT_MAIL_BARCODE_SINGLE:
            case INTELLIGENT_MAIL_BARCODE_MULTIPLE:
            case INTELLIGENT_MAIL_BARCODE_DISABLE:
                type=OpticonBarcodeType.INTELLIGENT_MAIL_BARCODE;
                break;
            // GS1 DATABAR
            case GS1_DATABAR_SINGLE:
            case GS1_DATABAR_MULTIPLE:
            case GS1_DATABAR_DISABLE:
                type=OpticonBarcodeType.GS1_DATABAR;
                break;
            // PDF417
            case PDF417_SINGLE:
            case PDF417_MULTIPLE:
            case PDF417_DISABLE:
                type=OpticonBarcodeType.PDF417;
                break;
            // Micro PDF417
            case MICRO_PDF417_SINGLE:
            case MICRO_PDF417_MULTIPLE:
            case MICRO_PDF417_DISABLE:
                type=OpticonBarcodeType.MICRO_PDF417;
                break;
            case CODABLOCKF_SINGLE:
            case CODABLOCKF_MULTIPLE:
            case CODABLOCKF_DISABLE:
                type=OpticonBarcodeType.CODABLOCK_F;
                break;
            // QRCode
            case QRCODE_SINGLE:
            case QRCODE_MULTIPLE:
            case QRCODE_DISABLE:
                type=OpticonBarcodeType.QR_CODE;
                break;
            // MICRO QRCODE
            case MICRO_QR_SINGLE:
            case MICRO_QR_MULTIPLE:
            case MICRO_QR_DISABLE:
                type=OpticonBarcodeType.MICRO_QRCODE;
                break;
            // DATA MATRIX
            case DATA_MATRIX_ECC200_SINGLE:
            case DATA_MATRIX_ECC200_MULTIPLE:
            case DATA_MATRIX_ECC200_DISABLE:
            case DATA_MATRIX_ECC000_140_SINGLE:
            case DATA_MATRIX_ECC000_140_MULTIPLE:
            case DATA_MATRIX_ECC000_140_DISABLE:
                type=OpticonBarcodeType.DATA_MATRIX;
                break;
            // AZTEC
            case AZTEC_CODE_SINGLE:
            case AZTEC_CODE_MULTIPLE:
            case AZTEC_CODE_DISABLE:
                type=OpticonBarcodeType.AZTEC;
                break;
            case CHINESE_SENSIBLE_CODE_SINGLE:
            case CHINESE_SENSIBLE_CODE_MULTIPLE:
            case CHINESE_SENSIBLE_CODE_DISABLE:
                type=OpticonBarcodeType.CHINESE_SENSIBLE_CODE;
                break;
            // MAXICODE
            case MAXICODE_SINGLE:
            case MAXICODE_MULTIPLE:
            case MAXICODE_DISABLE:
                type=OpticonBarcodeType.MAXI_CODE;
                break;
                
        }
        // parameters not listed above leave the type UNKNOWN
        return type;
    }
    /**
     * Bulk update of paramSettings chosen by code: 0 clears every flag, 1 sets every flag, 2
     * restores the same pattern initParamSettings builds, and any other value changes nothing.
     * Flags are changed in place, so the list keeps its entries and order. sendParams uses 1 for
     * the ALL_CODES enable names, 0 for ALL_CODES_DISABLE and 2 for BACK_TO_CUSTOM_DEFAULTS.
     */
    private void setAllSymbols(int result){
        if(result==0)
            for(int i=0;i<paramSettings.size();i++){
                paramSettings.setEnabled(paramSettings.getTypeAt(i), false);
            }
        
        else if(result==1)
            for(int i=0;i<paramSettings.size();i++){
                paramSettings.setEnabled(paramSettings.getTypeAt(i), true);
            }
        else if(result==2){
                // This block lists the same 32 types with the same values as initParamSettings; a
                // default changed there has to be changed here too, or a custom-defaults reset
                // would disagree with a fresh connect.
                paramSettings.setEnabled(OpticonBarcodeType.UPCA, true);
                paramSettings.setEnabled(OpticonBarcodeType.UPCE, true);
                paramSettings.setEnabled(OpticonBarcodeType.EAN13, true);
                paramSettings.setEnabled(OpticonBarcodeType.EAN8, true);
                paramSettings.setEnabled(OpticonBarcodeType.CODE39, true);
                paramSettings.setEnabled(OpticonBarcodeType.CODABAR, true);
                paramSettings.setEnabled(OpticonBarcodeType.INDUSTRIAL_2OF5, true);
                paramSettings.setEnabled(OpticonBarcodeType.INTERLEAVED_2OF5, true);
                paramSettings.setEnabled(OpticonBarcodeType.SCODE, false);
                paramSettings.setEnabled(OpticonBarcodeType.CODE128, true);
                paramSettings.setEnabled(OpticonBarcodeType.CODE93, true);
                paramSettings.setEnabled(OpticonBarcodeType.IATA, true);
                paramSettings.setEnabled(OpticonBarcodeType.MSI_PLESSEY, false);
                paramSettings.setEnabled(OpticonBarcodeType.UK_PLESSEY, false);
                paramSettings.setEnabled(OpticonBarcodeType.TELEPEN, false);
                paramSettings.setEnabled(OpticonBarcodeType.CODE11, false);
                paramSettings.setEnabled(OpticonBarcodeType.MATRIX_2OF5, false);
                paramSettings.setEnabled(OpticonBarcodeType.CHINESE_POST, false);
                paramSettings.setEnabled(OpticonBarcodeType.KOREAN_POSTAL_AUTHORITY, false);
                paramSettings.setEnabled(OpticonBarcodeType.INTELLIGENT_MAIL_BARCODE, false);
                paramSettings.setEnabled(OpticonBarcodeType.POSTNET, false);
                paramSettings.setEnabled(OpticonBarcodeType.JAPANESE_POST, false);
                paramSettings.setEnabled(OpticonBarcodeType.GS1_DATABAR, true);
                paramSettings.setEnabled(OpticonBarcodeType.PDF417, true);
                paramSettings.setEnabled(OpticonBarcodeType.MICRO_PDF417, false);
                paramSettings.setEnabled(OpticonBarcodeType.CODABLOCK_F, false);
                paramSettings.setEnabled(OpticonBarcodeType.QR_CODE, true);
                paramSettings.setEnabled(OpticonBarcodeType.MICRO_QRCODE, true);
                paramSettings.setEnabled(OpticonBarcodeType.DATA_MATRIX, true);
                paramSettings.setEnabled(OpticonBarcodeType.AZTEC, true);
                paramSettings.setEnabled(OpticonBarcodeType.CHINESE_SENSIBLE_CODE, false);
                paramSettings.setEnabled(OpticonBarcodeType.MAXI_CODE, false);
        }
    }
    /**
     * Tells whether a parameter name turns its symbology on. Both SINGLE and MULTIPLE read modes
     * count as enabled; every DISABLE form, and any name not listed, yields false, because result
     * starts false and there is no default branch. sendParams only asks this after
     * isSupportedParam accepted the name, so non-symbology names never reach the flag table
     * through it.
     */
    private boolean isEnableParam(OpticonParamName name){
        boolean result=false;
        switch (name){	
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
                result = true;
                break;
            case UPC_DISABLE:
            case EAN13_DISABLE:
            case EAN8_DISABLE:
            case CODE39_DISABLE:
            case CODE39_TRIOPTIC_DISABLE:
            case CODABAR_DISABLE:
            case INDUSTRIAL_2OF5_DISABLE:
            case INTERLEAVED_2OF5_DISABLE:
            case SCODE_DISABLE:
            case CODE128_DISABLE:
            case CODE93_DISABLE:
            case IATA_DISABLE:
            case MSI_PLESSEY_DISABLE:
            case UK_PLESSEY_DISABLE:
            case TELEPEN_DISABLE:
            case CODE11_DISABLE:
            case MATRIX_2OF5_DISABLE:
            case CHINESE_POST_MATRIX_2OF5_DISABLE:
            case KOREAN_POSTAL_AUTHORITY_DISABLE:
            case INTELLIGENT_MAIL_BARCODE_DISABLE:
            case POSTNET_DISABLE:
            case JPN_CUSTOMER_BARCODE_DISABLE:
            case GS1_DATABAR_DISABLE:
            case GS1_DATABAR_LIMITED_DISABLE:
            case GS1_DATABAR_EXPANDED_DISABLE:
            case PDF417_DISABLE:
            case MICRO_PDF417_DISABLE:
            case CODABLOCKF_DISABLE:
            case QRCODE_DISABLE:
            case MICRO_QR_DISABLE:
            case DATA_MATRIX_ECC200_DISABLE:
            case DATA_MATRIX_ECC000_140_DISABLE:
            case AZTEC_CODE_DISABLE:
            case AZTEC_RUNES_DISABLE:
            case CHINESE_SENSIBLE_CODE_DISABLE:
            case MAXICODE_DISABLE:
                result=false;
                break;
            // The composite DISABLE names form their own group but give the same false result as
            // the group above; composites have no SINGLE form in either list.
            case COMPOSITE_EAN_DISABLE:
            case COMPOSITE_GS1128_DISABLE:
            case COMPOSITE_GS1_DATABAR_DISABLE:
            case COMPOSITE_UPC_DISABLE:
                result=false;
                break;
        }
        return result;
    }
    /**
     * Whitelist of the per-symbology parameter names that sendParams applies to the flag table:
     * every SINGLE, MULTIPLE and DISABLE name that isEnableParam lists returns true, anything else
     * takes the default branch and returns false. Names such as ENABLE_ACKNACK, the ALL_CODES
     * names or BACK_TO_CUSTOM_DEFAULTS therefore skip the per-type update. Each call writes two
     * level-3 log lines, the verdict and the name, with the flag forced on.
     */
    private boolean isSupportedParam(OpticonParamName name){
        // The starting value is always overwritten, since every name reaches either the listed
        // group or the default branch.
        boolean result=true;
        switch (name){	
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
                LogUtil.log(3, true, MODULE_TAG, "TRUE");
                result=true;
                break;
            default:
                LogUtil.log(3, true, MODULE_TAG, "FALSE");
                result=false;
        }
        LogUtil.log(3, true, MODULE_TAG, 
									String.format(Locale.US, "paramName: %s", name));
        return result;
    }
    /**
     * Both config files live in a "device" folder directly under the external storage root; it is
     * read during connect and written during disconnect.
     */
    private String getConfigDirectory(){
		return Environment.getExternalStorageDirectory() + "/device";
	}
    /**
     * Puts one default value for each OpticonParamDescription key into the current table. put
     * overwrites keys already present and leaves any other keys as they are, so this is used both
     * to seed an empty table and to fill in after a failed load.
     */
    private void setDefaultDetailSettings(){
        LogUtil.log(3, DEBUG_LOG, MODULE_TAG, "+ defaultDetailSettings");

        // A null table is only logged; no new table is created, so the defaults are not stored.
        if (detailSettings == null ) {
            LogUtil.log(0, true, MODULE_TAG, "mHtSettigs is NULL");
            return;
        }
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
        detailSettings.put(OpticonParamDescription.Code39LeadingATransmission,Code39LeadingATransmissionValue.NotTransmitLeadingAForItPharm);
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
        detailSettings.put(OpticonParamDescription.KoreanPostalUpsideDownReading,KoreanPostalUpsideDownReadingValue.UpsideDownReadingDisabled);            

        LogUtil.log(3, DEBUG_LOG, MODULE_TAG, "- defaultDetailSettings");
    }
    /**
     * Builds a fresh default flag table first, because sendParams dereferences paramSettings and
     * the following overlay from the XML file writes into it. The four parameters sent are not
     * symbology names, so sendParams forwards their bytes without changing any flag. The boolean
     * from the send is returned, but connect does not check it.
     */
    private boolean applyStartupParams() {
        initParamSettings();

        OpticonParamValueList paramValues = new OpticonParamValueList(
                new OpticonParamValue[]{
                new OpticonParamValue(OpticonParamName.ENABLE_ACKNACK),
                new OpticonParamValue(OpticonParamName.PREFIX_ALL_CODE, "1B$6".getBytes()),
                new OpticonParamValue(OpticonParamName.SUFFIX_ALL_CODE, "$21C".getBytes()),
                new OpticonParamValue(OpticonParamName.SAVE_SETTINGS_IN_STARTUP_SETTING_AREA),
        });
        
        return sendParams(paramValues);
    }
    
    /**
     * Replaces paramSettings with a new list of 32 types, discarding any earlier changes. Most
     * linear codes plus GS1 DataBar, PDF417, QR, Micro QR, Data Matrix and Aztec start enabled;
     * the rest start disabled. setAllSymbols code 2 reproduces this pattern.
     */
    private void initParamSettings(){
        paramSettings = new BarcodeTypeStateList(
							new TypeEnabledState[] {
							new TypeEnabledState(OpticonBarcodeType.UPCA, true), new TypeEnabledState(OpticonBarcodeType.UPCE, true), new TypeEnabledState(OpticonBarcodeType.EAN13, true),
							new TypeEnabledState(OpticonBarcodeType.EAN8, true), new TypeEnabledState(OpticonBarcodeType.CODE39, true), new TypeEnabledState(OpticonBarcodeType.CODABAR, true),
							new TypeEnabledState(OpticonBarcodeType.INDUSTRIAL_2OF5, true), new TypeEnabledState(OpticonBarcodeType.INTERLEAVED_2OF5, true), new TypeEnabledState(OpticonBarcodeType.SCODE, false),
							new TypeEnabledState(OpticonBarcodeType.CODE128, true), new TypeEnabledState(OpticonBarcodeType.CODE93, true), new TypeEnabledState(OpticonBarcodeType.IATA, true),
							new TypeEnabledState(OpticonBarcodeType.MSI_PLESSEY, false), new TypeEnabledState(OpticonBarcodeType.UK_PLESSEY, false), new TypeEnabledState(OpticonBarcodeType.TELEPEN, false),
							new TypeEnabledState(OpticonBarcodeType.CODE11, false), new TypeEnabledState(OpticonBarcodeType.MATRIX_2OF5, false), new TypeEnabledState(OpticonBarcodeType.CHINESE_POST, false),
							new TypeEnabledState(OpticonBarcodeType.KOREAN_POSTAL_AUTHORITY, false), new TypeEnabledState(OpticonBarcodeType.INTELLIGENT_MAIL_BARCODE, false), new TypeEnabledState(OpticonBarcodeType.POSTNET, false),
							new TypeEnabledState(OpticonBarcodeType.JAPANESE_POST, false), new TypeEnabledState(OpticonBarcodeType.GS1_DATABAR, true), new TypeEnabledState(OpticonBarcodeType.PDF417, true),
							new TypeEnabledState(OpticonBarcodeType.MICRO_PDF417, false), new TypeEnabledState(OpticonBarcodeType.CODABLOCK_F, false), new TypeEnabledState(OpticonBarcodeType.QR_CODE, true),
							new TypeEnabledState(OpticonBarcodeType.MICRO_QRCODE, true), new TypeEnabledState(OpticonBarcodeType.DATA_MATRIX, true), new TypeEnabledState(OpticonBarcodeType.AZTEC, true),
							new TypeEnabledState(OpticonBarcodeType.CHINESE_SENSIBLE_CODE, false), new TypeEnabledState(OpticonBarcodeType.MAXI_CODE, false)
			}
        );
    }
    /**
     * Three outcomes: no file means defaults are put into the current table and true is returned;
     * a good read replaces the table with the file's object and returns true; any exception is
     * logged, defaults are put into the table that was current before the attempt, and false is
     * returned. connect ignores the return value.
     */
    private boolean loadDetailSettingsFromFile(){
        LogUtil.log(3, DEBUG_LOG, MODULE_TAG, "+ loadDetailSettingsFromFile");
        boolean result = false;
        String filePath = getConfigDirectory()+"/"+DETAIL_CONFIG_FILE_NAME;
        File file = new File(filePath);

        // A missing file is not an error: the method still returns true after seeding defaults, so
        // callers cannot tell a first run from a loaded file.
        if(!file.exists()){
            LogUtil.log(3, DEBUG_LOG, MODULE_TAG, "file not found. set default settings.");
            setDefaultDetailSettings();
            return true;
        }

        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                ObjectInputStream ois = openDetailSettings(fis);
                // The assignment happens only after readObject returns, so when opening or reading
                // throws, detailSettings still refers to the previous table and the fallback below
                // fills that one.
                detailSettings =(Hashtable)ois.readObject();
                ois.close();
            } finally {
                // The finally closes the file stream even when openDetailSettings or readObject
                // throws; a second close after ois.close has already closed it does nothing
                // further.
                fis.close();
            }
            result = true;
        } catch(Exception e) {
            LogUtil.log(0, true, MODULE_TAG, e.getMessage()); 
        } 
        // Covers every exception caught above, including InvalidClassException from
        // openDetailSettings and ClassCastException if the stored object is not a Hashtable.
        if (!result) {
            setDefaultDetailSettings();
        }
        LogUtil.log(3, DEBUG_LOG, MODULE_TAG, "- loadDetailSettingsFromFile");
        return result;
    }

    /**
     * Reads a stored detail-settings table, which holds only a Hashtable of the Opticon enums;
     * any other class in the stream is refused. Mdl4x00Module reads its table the same way.
     */
    static ObjectInputStream openDetailSettings(FileInputStream fis) throws IOException {
        // An anonymous ObjectInputStream whose resolveClass runs for each class descriptor in the
        // stream before that class is loaded.
        return new ObjectInputStream(fis) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Accepted names are exactly Hashtable, java.lang.Enum (serialized enum constants
                // carry a descriptor for it as superclass) and anything under the vendor package
                // prefix, which covers both the param keys and the type value enums. Any other
                // name, such as Integer or ArrayList, throws InvalidClassException and the whole
                // read fails.
                String name = desc.getName();
                if (!name.equals(Hashtable.class.getName()) && !name.equals("java.lang.Enum")
                        && !name.startsWith("com.jaldetor.lib.barcode.vendor.opticon.")) {
                    throw new InvalidClassException(name, "unexpected class in detail settings");
                }
                return super.resolveClass(desc);
            }
        };
    }
    /**
     * Overlays enabled flags from the XML file onto the current paramSettings, which connect has
     * just reset to defaults. Types absent from the file keep their defaults, items whose symbol
     * matches no known type are skipped, and text is read with Boolean.parseBoolean, which accepts
     * "true" in any case: "TRUE" gives true, "yes" or "1" gives false.
     */
    private void loadEnableStatusFromFile() {
        LogUtil.log(3, DEBUG_LOG, MODULE_TAG, "+ loadEnableStatusFromFile");
        FileInputStream inputStream;
        String filePath = getConfigDirectory()+"/"+CONFIG_FILE_NAME;
        String tag;
        try{
			inputStream = new FileInputStream(filePath);
        }catch(Exception e){
			LogUtil.log(0, true, MODULE_TAG, "failed to open input device option stream [" + filePath + "]");
			// When the file cannot be opened the table is rebuilt with defaults; in the connect
			// path it already holds them, so the visible effect is unchanged.
			initParamSettings();
			return;
		}
        DocumentBuilder builder = null;
        Document document = null;
        
        try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// refuse DOCTYPE declarations; where unsupported, at least keep entities unexpanded
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				factory.setExpandEntityReferences(false);
			}
			builder = factory.newDocumentBuilder();
			// A parse failure goes to the outer catch before the item loop, so no flag changes and
			// the stream is closed there.
			document = builder.parse(inputStream);
			
			Element rootElement = document.getDocumentElement();
			// getElementsByTagName searches all descendants in document order, so nested item
			// elements are read too, and when one symbol appears twice the later item wins.
			NodeList elements = rootElement.getElementsByTagName(ITEM_TAG);
			for (int i = 0; i < elements.getLength(); i++) {
				Node tempNode = elements.item(i);
				// An item without the symbol attribute makes getNamedItem return null and throws
				// outside the per-item try; the outer catch then ends the loop, keeping flags from
				// earlier items and skipping every later one.
				tag = tempNode.getAttributes().getNamedItem(SYMBOL_ATTR).getNodeValue();
				// Every branch is identical apart from the type; the symbol text must equal the
				// type's toString, which is what saveEnableStatusToFile writes. A new symbology
				// needs a branch here, a block in the save method and an entry in
				// initParamSettings.
				if (tag.equals(OpticonBarcodeType.UPCA.toString())) {
					try {
						// An empty element has no first child, so this throws
						// NullPointerException; the per-item catch logs it, that flag keeps its
						// value and the loop continues with the next item.
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.UPCA,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.UPCE.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.UPCE,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.EAN13.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.EAN13,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.EAN8.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.EAN8,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.CODE39.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.CODE39,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.CODABAR.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.CODABAR,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.INDUSTRIAL_2OF5.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.INDUSTRIAL_2OF5,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.INTERLEAVED_2OF5.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.INTERLEAVED_2OF5,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.SCODE.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.SCODE,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.CODE128.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.CODE128,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.CODE93.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.CODE93,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.IATA.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.IATA,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.MSI_PLESSEY.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.MSI_PLESSEY,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.UK_PLESSEY.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.UK_PLESSEY,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.TELEPEN.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.TELEPEN,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.CODE11.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.CODE11,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.MATRIX_2OF5.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.MATRIX_2OF5,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.CHINESE_POST.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.CHINESE_POST,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.KOREAN_POSTAL_AUTHORITY.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.KOREAN_POSTAL_AUTHORITY,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.INTELLIGENT_MAIL_BARCODE.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.INTELLIGENT_MAIL_BARCODE,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.POSTNET.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.POSTNET,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.JAPANESE_POST.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.JAPANESE_POST,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.GS1_DATABAR.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.GS1_DATABAR,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.PDF417.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.PDF417,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.MICRO_PDF417.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.MICRO_PDF417,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.CODABLOCK_F.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.CODABLOCK_F,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.QR_CODE.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.QR_CODE,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.MICRO_QRCODE.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.MICRO_QRCODE,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.DATA_MATRIX.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.DATA_MATRIX,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.AZTEC.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.AZTEC,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.CHINESE_SENSIBLE_CODE.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.CHINESE_SENSIBLE_CODE,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}else if (tag.equals(OpticonBarcodeType.MAXI_CODE.toString())) {
					try {
						String strCn = tempNode.getFirstChild().getNodeValue();
						paramSettings.setEnabled(OpticonBarcodeType.MAXI_CODE,Boolean.parseBoolean(strCn));
					}catch(Exception e){
						LogUtil.log(0, true, MODULE_TAG, "failed to read symbol enable status");
					}
				}
			}
        }catch(Exception e){
			// Any exception escaping the loop ends up here: the stream is closed quietly and the
			// method returns early, without the closing trace log.
			LogUtil.log(0, true, MODULE_TAG, "failed to write device option");
			try{ inputStream.close(); }catch(Exception ignored){ }
			return;
		}
		
		// A close failure is only logged; the flags read are kept and only the trailing trace log
		// is skipped.
		try{
			inputStream.close();
		}catch(Exception e){
			LogUtil.log(0, true, MODULE_TAG, "failed to close input device option stream [" + filePath + "]");
			return;
		}

        LogUtil.log(3, DEBUG_LOG, MODULE_TAG, "- loadEnableStatusFromFile");
    }

    /**
     * Writes the whole detail table as one serialized object, truncating any existing file. It
     * does not create the folder; disconnect calls saveEnableStatusToFile first, which creates it.
     * If writing fails partway the file can be left incomplete; the next load then throws and
     * falls back to defaults in memory.
     */
    private boolean saveDetailSettingsToFile() {
        LogUtil.log(3, DEBUG_LOG, MODULE_TAG, "+ saveDetailSettingsToFile");
        String filePath = getConfigDirectory()+"/"+DETAIL_CONFIG_FILE_NAME;
        boolean result = false;
        
        File file = new File(filePath);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(detailSettings);
            // Closing the ObjectOutputStream closes fos as well, so the following close has no
            // further effect; result turns true only after both closes return.
            oos.close();
            fos.close();
            result = true;
        } catch(Exception e) {
            LogUtil.log(0, true, MODULE_TAG, e.getMessage());
        }
        LogUtil.log(3, DEBUG_LOG, MODULE_TAG, "- saveDetailSettingsToFile");
        return result;
    }

    /**
     * Ensures the folder and file exist, then writes the XML flag list with one item for each of
     * the 32 types in a fixed order. Each item has its own try, so one failing item is logged and
     * the rest are still written; the outer try covers serializer setup and the closing tags.
     */
    private void saveEnableStatusToFile(){
        LogUtil.log(3, DEBUG_LOG, MODULE_TAG, "+ saveEnableStatusToFile");
        FileOutputStream outputStream;
        String folder = getConfigDirectory();
        String filePath = folder+"/"+CONFIG_FILE_NAME;
        
        File dir = new File(folder);
		// File.mkdir creates only the last path component, so this succeeds only when the external
		// storage root already exists; a failure ends the save with nothing written.
		if(!dir.exists()){
			if(!dir.mkdir()){
				LogUtil.log(0, true, MODULE_TAG, "failed to create device option folder [" + folder + "]");
				return;
			}
			
			// Runtime.exec starts each command as its own process and returns without waiting for
			// it; only an exception thrown while launching either one aborts the save.
			try{
				Runtime.getRuntime().exec("su");
				Runtime.getRuntime().exec("chmod 777 " + folder);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to change permission option folder [" + folder + "]");
				return;
			}
		}
		
		File file = new File(filePath);
		if(!file.exists()){
			try{
				// A false return from createNewFile is only logged; the save still goes on to open
				// the file for writing, which creates it if possible.
				if(!file.createNewFile()){
					LogUtil.log(0, true, MODULE_TAG, "failed to create a file ["+file.getAbsolutePath()+"]");
				}
			}catch(IOException e){
				LogUtil.log(0, true, MODULE_TAG, "failed to create device option file [" + filePath + "]");
				return;
			}
			
			// Same pattern as for the folder: only a launch failure of either process returns
			// early.
			try{
				Runtime.getRuntime().exec("su");
				Runtime.getRuntime().exec("chmod 777 " + filePath);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to change permission device option file [" + filePath + "]");
				return;
			}
		}
		
		try{
			// Opening a FileOutputStream without append truncates the previous contents, so an
			// early failure below can leave a shorter or empty file.
			outputStream = new FileOutputStream(file);
        }catch(Exception e){
			LogUtil.log(0, true, MODULE_TAG, "failed to open output device option stream [" + filePath + "]");
			return;
		}
		
		try{
			XmlSerializer xmlSerializer = Xml.newSerializer();
			xmlSerializer.setOutput(outputStream, "UTF-8"); 
			// A null encoding makes the declaration use the one given to setOutput, here UTF-8,
			// and the true argument adds standalone="yes".
			xmlSerializer.startDocument(null, Boolean.valueOf(true));
			// Set after startDocument, so indentation affects the element output that follows; the
			// loader ignores whitespace text since it reads each item's first child only.
			xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			xmlSerializer.startTag(null, STATUS_TAG);
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.UPCA.toString());
				// Concatenating the boolean with an empty string yields exactly "true" or "false",
				// the two strings Boolean.parseBoolean maps back on load.
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.UPCA) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
			
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.UPCE.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.UPCE) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			 }catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
			
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.EAN13.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.EAN13) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.EAN8.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.EAN8) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.CODE39.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.CODE39) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
			
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.CODABAR.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.CODABAR) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
						
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.INDUSTRIAL_2OF5.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.INDUSTRIAL_2OF5) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
			
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.INTERLEAVED_2OF5.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.INTERLEAVED_2OF5) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
			
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.SCODE.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.SCODE) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
			
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.CODE128.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.CODE128) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.CODE93.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.CODE93) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.IATA.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.IATA) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.MSI_PLESSEY.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.MSI_PLESSEY) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.UK_PLESSEY.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.UK_PLESSEY) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.TELEPEN.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.TELEPEN) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.CODE11.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.CODE11) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.MATRIX_2OF5.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.MATRIX_2OF5) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.CHINESE_POST.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.CHINESE_POST) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.KOREAN_POSTAL_AUTHORITY.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.KOREAN_POSTAL_AUTHORITY) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.INTELLIGENT_MAIL_BARCODE.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.INTELLIGENT_MAIL_BARCODE) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.POSTNET.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.POSTNET) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.JAPANESE_POST.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.JAPANESE_POST) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.GS1_DATABAR.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.GS1_DATABAR) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.PDF417.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.PDF417) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.MICRO_PDF417.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.MICRO_PDF417) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.CODABLOCK_F.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.CODABLOCK_F) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.QR_CODE.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.QR_CODE) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.MICRO_QRCODE.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.MICRO_QRCODE) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.DATA_MATRIX.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.DATA_MATRIX) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
			
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.AZTEC.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.AZTEC) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
				
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.CHINESE_SENSIBLE_CODE.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.CHINESE_SENSIBLE_CODE) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
			
			try {
				xmlSerializer.startTag(null, ITEM_TAG);
				xmlSerializer.attribute(null, SYMBOL_ATTR, OpticonBarcodeType.MAXI_CODE.toString());
				xmlSerializer.text(paramSettings.isEnabled(OpticonBarcodeType.MAXI_CODE) + "");
				xmlSerializer.endTag(null, ITEM_TAG);
			}catch(Exception e){
				LogUtil.log(0, true, MODULE_TAG, "failed to write symbol enable status");
			}
			// The root tag is closed only after all 32 item blocks; endDocument closes any tag
			// still open, and flush pushes buffered text into the stream before it is closed
			// below.
			xmlSerializer.endTag(null, STATUS_TAG);
			xmlSerializer.endDocument();
			xmlSerializer.flush();
        }catch(Exception e){
			// Failures outside the per-item blocks, such as serializer setup, end the save here;
			// the stream is closed quietly, so the file may hold only part of the document.
			LogUtil.log(0, true, MODULE_TAG, "failed to write device option");
			try{ outputStream.close(); }catch(Exception ignored){ }
			return;
		}
		
		try{
			outputStream.close();
		}catch(Exception e){
			LogUtil.log(0, true, MODULE_TAG, "failed to close output device option stream ["
                                                                                + filePath + "]");
		}

        LogUtil.log(3, DEBUG_LOG, MODULE_TAG, "- saveEnableStatusToFile");
    }

    /**
     * Reports the current enabled flag for each requested name. The type is found by passing the
     * first byte of the name's encoded bytes to OpticonBarcodeType.valueOf, so results depend on
     * that byte matching a type code. An empty array gives an empty list; paramSettings must
     * already exist.
     */
    public synchronized OpticonParamValueList getParamValues(OpticonParamName[] paramNames) {
        OpticonParamValueList paramValues = new OpticonParamValueList();
        
        for (OpticonParamName paramName : paramNames) {
            // toBytes()[0] throws ArrayIndexOutOfBoundsException if a name encodes to zero bytes,
            // ending the whole call.
            OpticonBarcodeType bcrType=OpticonBarcodeType.valueOf(paramName.toBytes()[0]);
            
            // Shares the instance monitor with sendParams, so a read never sees a batch only
            // partly applied to the table.
            paramValues.add(paramName, Boolean.valueOf(paramSettings.isEnabled(bcrType)));
            
        }

        return paramValues;
    }

    /**
     * Order matters: the port must be open before the protocol starts, the revision check proves
     * the scanner answers, and applyStartupParams must run before loadEnableStatusFromFile because
     * it creates the table the loader writes into, letting file values win over defaults. Only
     * port failure or an empty revision makes this return false; the results of applyStartupParams
     * and loadDetailSettingsFromFile are ignored.
     */
    @Override
    public boolean connect() {
        if (!serialPort.connect()) {
            LogUtil.log(0, true, MODULE_TAG, "failed to connect MDI-3x00 device");
            return false;
        }
        barcodeSession.startProtocol();

        // getRevision returns an empty string both when the request fails and when the reply has
        // no bytes, so either case aborts the connect.
        if (getRevision().isEmpty()) {
            LogUtil.log(0, true, MODULE_TAG, "failed to getRevision MDI-3x00 device");
            // Undoes the steps in reverse order, stopping the protocol before closing the port, so
            // a later connect starts from a closed link.
            barcodeSession.stopProtocol();
            serialPort.disconnect();
            return false;
        }

        applyStartupParams();
        loadEnableStatusFromFile();
        loadDetailSettingsFromFile();

        return true;
    }

    /**
     * Applies each entry to the flag table in batch order, then sends the batch bytes in one
     * requestParam call and returns its result. Flags change before sending, so a failed send
     * leaves the table already showing the request. An empty list skips the loop and still sends
     * the empty list's bytes.
     */
    public synchronized boolean sendParams(OpticonParamValueList paramValues) {
        LogUtil.log(3, DEBUG_LOG, MODULE_TAG, "paramSend()");
        for (int i=0; i<paramValues.getCount(); i++)
        {
            OpticonParamName paramName=paramValues.get(i).getName();
            // Only whitelisted symbology names touch a single flag; others, such as the ALL_CODES
            // names, reach just the bulk checks below.
            if(isSupportedParam(paramName)){
                OpticonBarcodeType type=getBarcodeType(paramName);
                boolean enabled=isEnableParam(paramName);
                paramSettings.setEnabled(type, enabled);
                LogUtil.log(3, DEBUG_LOG, MODULE_TAG, "type:"+type.toString()+", enabled:"+enabled);
            }
            // The ALL_CODES names act on every entry, so a later single-symbology entry in the
            // same batch can still override one flag.
            if(paramName==OpticonParamName.ALL_CODES_MULTIPLE ||
                    paramName==OpticonParamName.ALL_CODES_SINGLE)
                setAllSymbols(1);
            if(paramName==OpticonParamName.ALL_CODES_DISABLE){
                setAllSymbols(0);
            }
            // This returns at once with the full default table sent in place of the batch. Entries
            // after it are neither applied nor sent; entries before it were applied but then
            // overwritten. Example: [CODE39_DISABLE, BACK_TO_CUSTOM_DEFAULTS] clears CODE39,
            // restores it to true, and sends only the defaults.
            if(paramName==OpticonParamName.BACK_TO_CUSTOM_DEFAULTS){
                setAllSymbols(2);
                return barcodeSession.requestParam(paramSettings.toParamValueList().toBytes());
            }

        }
        LogUtil.log(3, DEBUG_LOG, MODULE_TAG, "--- paramSend");
        return barcodeSession.requestParam(paramValues.toBytes());
    }

    /**
     * Passes the string unchanged to barcodeSession.setCharset and returns its result. It is not
     * synchronized, so unlike sendParams it does not wait on this module's monitor.
     */
    public boolean sendRawCommand(String rawCommand) {
        return barcodeSession.setCharset(rawCommand);
    }

    /**
     * Stops the protocol before closing the port, the reverse of connect. Files are saved only
     * when paramSettings exists, so a disconnect before any connect reached applyStartupParams
     * writes nothing. The enable-status save runs first because it creates the folder that the
     * detail save writes into; the detail save is attempted even if the first one returned early.
     */
    @Override
    public void disconnect() {
        LogUtil.log(3, DEBUG_LOG, MODULE_TAG, "disconnect()");
        barcodeSession.stopProtocol();
        serialPort.disconnect();
        if (paramSettings != null) {
            saveEnableStatusToFile();
            saveDetailSettingsToFile();
        }
    }

    @Override
    public boolean isAvailable() {
        return serialPort.isAvailable();
    }

    @Override
    public boolean isConnected() {
        return serialPort.isConnected();
    }

    /**
     * Only cuts scanner power through HWControl; the port and protocol stay as they are, so
     * callers disconnect first if they need to.
     */
    @Override
    public void powerOff() {
        HWControl.enableBarcodePower(false);
    }

    /**
     * Turns power on and then pauses through SysUtil.sleep(700L) before returning, so a connect
     * issued right after starts only after that delay.
     */
    @Override
    public void powerOn() {
        HWControl.enableBarcodePower(true);
        SysUtil.sleep(700L);
    }

    /**
     * Returns whatever barcodeSession.getCharset reports; nothing here stores a response.
     */
    public String getLastResponse() {
        return barcodeSession.getCharset();
    }

    /**
     * Sends a PARAM_REQUEST carrying the TRANSMIT_SW_VERSION bytes and waits for the session to
     * fill the buffer. On failure returns an empty string, which connect treats as no scanner. On
     * success the raw bytes are logged as hex and returned as text decoded by
     * ByteArrayOutputStream.toString with the platform default charset.
     */
    public synchronized String getRevision() {
        ByteArrayOutputStream response = new ByteArrayOutputStream();

        if (!barcodeSession.sendPacketAndWait(ScannerCommand.PARAM_REQUEST,
                ScannerCommand.TRANSMIT_SW_VERSION.getBytes(), response)) {
            LogUtil.log(0, true, MODULE_TAG, "failed to request revision");
            return "";
        }

        byte[] revisionBytes = response.toByteArray();
        LogUtil.log(3, true, MODULE_TAG, "RECV. [" + ByteUtil.toHexString(revisionBytes, 0, revisionBytes.length) + "]");

        return response.toString();
    }

    /**
     * Reflects the session's busy flag, which startDecode sets and stopDecode clears; nothing in
     * this class clears it when a scan completes.
     */
    public synchronized boolean isDecoding() {
        return barcodeSession.isBusy();
    }

    /**
     * The busy flag is set after the START_READING command is handed to the session; the method
     * returns true regardless of the send's outcome, and an exception from sendCommand would leave
     * the flag unset.
     */
    public synchronized boolean startDecode() {
        LogUtil.log(3, DEBUG_LOG, MODULE_TAG, "+- startDecode");
        barcodeSession.sendCommand(ScannerCommand.START_READING);
        barcodeSession.setBusy(true);
        return true;
    }

    /**
     * When not busy, returns true without sending anything. Otherwise the busy flag is cleared
     * before STOP_READING is sent, so even if sending throws and false is returned, isDecoding
     * already reports false.
     */
    public synchronized boolean stopDecode() {
        LogUtil.log(3, DEBUG_LOG, MODULE_TAG, "+- stopDecode");

        if (barcodeSession.isBusy()) {
            barcodeSession.setBusy(false);
            try {
                barcodeSession.sendCommand(ScannerCommand.STOP_READING);
            } catch (Exception e) {
                LogUtil.log(0, true, MODULE_TAG, "failed to send stop decode");
                return false;
            }
        }

        return true;
    }
}
