package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Symbology of an Opticon decode frame, identified by the one-byte code ID that the startup
 * suffix places after the data (OpticonProtocol). Check the IDs against the module's manual.
 */
public enum OpticonBarcodeType {
    EAN13('A'), EAN8('B'), UPCA('C'), UPCE('D'), UK_PLESSEY('E'),
    UPCA_ADDON2('F'), UPCA_ADDON5('G'), UPCE_ADDON2('H'), UPCE_ADDON5('I'),
    EAN8_ADDON2('J'), EAN8_ADDON5('K'), EAN13_ADDON2('L'), EAN13_ADDON5('M'),
    INTERLEAVED_2OF5('N'), INDUSTRIAL_2OF5('O'), IATA('P'), MATRIX_2OF5('Q'),
    CODABAR('R'), CODABAR_ABC('S'), CODE128('T'), CODE93('U'), CODE39('V'),
    CODE39_FULL_ASCII('W'), CODABAR_CX('X'), GS1_128('Y'), MSI_PLESSEY('Z'),
    PDF417('a'), CODE11('b'), MICRO_PDF417('c'), TELEPEN('d'), CODABLOCK_F('e'),
    CHINESE_POST('f'), SCODE('g'), KOREAN_POSTAL_AUTHORITY('h'), INTELLIGENT_MAIL_BARCODE('i'),
    POSTNET('j'), JAPANESE_POST('k'), AUSTRALIAN_POST('l'), BRITISH_POST('m'),
    QR_CODE('q'), MICRO_QRCODE('r'), DATA_MATRIX('s'), AZTEC('t'), AZTEC_RUNES('u'),
    MAXI_CODE('v'), CHINESE_SENSIBLE_CODE('w'), GS1_DATABAR('y'),
    UNKNOWN(0);

    private final byte code;

    private OpticonBarcodeType(int code) {
        this.code = (byte) code;
    }

    /**
     * Finds the type by its code ID, UNKNOWN if none matches.
     */
    public static OpticonBarcodeType valueOf(byte code) {
        for (OpticonBarcodeType type : OpticonBarcodeType.values()) {
            if (type.code == code) {
                return type;
            }
        }

        return UNKNOWN;
    }
}
