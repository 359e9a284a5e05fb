/*
 * Holds scanner parameter settings as an ordered list of name/value entries plus one beep code,
 * and converts them between a byte stream, typed Java values and int arrays. parseParams reads a
 * beep-code byte, then name/value pairs, and turns each value byte into a Boolean, Integer, Float,
 * Byte or a type-specific object chosen by the parameter name. parseSWParams does the same
 * conversion for a single name from an int. toBytes goes the other way: it writes the beep code,
 * then each entry's name bytes and one value byte, in list order. toInt gives only the value
 * codes, one int per entry. Each parameter's encoding appears in all four switches, and a value
 * survives a round trip only while these switches use the same grouping and scaling, such as
 * frequency = 2500 + 10 × byte.
 */
package com.jaldetor.lib.barcode.vendor.motorola.param;

import com.jaldetor.lib.barcode.vendor.motorola.type.Code11CheckDigitVerification;
import com.jaldetor.lib.barcode.vendor.motorola.type.CompositeBeepMode;
import com.jaldetor.lib.barcode.vendor.motorola.type.DecodeUpcEanSupplementals;
import com.jaldetor.lib.barcode.vendor.motorola.type.Gs1DataBarLimitedSecurityLevel;
import com.jaldetor.lib.barcode.vendor.motorola.type.I2of5CheckDigitVerification;
import com.jaldetor.lib.barcode.vendor.motorola.type.LinearCodeTypeSecurityLevel;
import com.jaldetor.lib.barcode.vendor.motorola.type.MsiCheckDigitAlgorithm;
import com.jaldetor.lib.barcode.vendor.motorola.type.MsiCheckDigits;
import com.jaldetor.lib.barcode.vendor.motorola.type.Preamble;
import com.jaldetor.lib.barcode.vendor.motorola.type.RedundancyLevel;
import com.jaldetor.lib.barcode.vendor.motorola.type.SSIBeepVolumeType;
import com.jaldetor.lib.barcode.vendor.motorola.type.SSIInverseType;
import com.jaldetor.lib.barcode.vendor.motorola.type.SSIScanAngleType;
import com.jaldetor.lib.barcode.vendor.motorola.type.SSITriggerMode;
import com.jaldetor.lib.barcode.vendor.motorola.type.SecurityLevel;
import com.jaldetor.lib.barcode.vendor.motorola.type.UpcCompositeMode;
import com.jaldetor.lib.barcode.vendor.motorola.type.UpcEanSecurityLevel;
import com.jaldetor.lib.barcode.vendor.motorola.type.BeepCodeType;
import com.jaldetor.lib.barcode.vendor.motorola.type.BeeperToneType;
import com.jaldetor.lib.barcode.vendor.motorola.type.PowerModeType;
import com.jaldetor.lib.barcode.vendor.motorola.type.LowPowerDelayType;
import com.jaldetor.lib.barcode.vendor.motorola.type.ScanDataFormatType;
import com.jaldetor.lib.barcode.vendor.motorola.type.TransmitCodeIdType;
import com.jaldetor.lib.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class SSIParamValueList {
    /**
     * Tag passed to every LogUtil.log call in this class.
     */
    private static final String LOG_TAG = "SSIParamValueList";
    /**
     * Passed as the enable flag to LogUtil.log; it is a compile-time constant, so logging cannot
     * be switched per instance.
     */
    private static final boolean LOG_ENABLED = true;

    /**
     * Offset for BeeperFrequencyAdjustment: a stored frequency is 2500 plus ten times the wire
     * byte. For example, byte 10 gives 2600, and 2600 is written back as (2600 − 2500) / 10 = 10.
     */
    private static final int BEEPER_FREQUENCY_BASE = 2500;

    /**
     * Written as the first byte by toBytes and read from the first byte by parseParams. It is
     * never null after construction unless setBeepCode is given null.
     */
    private BeepCodeType beepCode;
    /**
     * Entries in insertion order, which is the order toBytes writes them and toInt returns their
     * codes. Duplicate names are allowed.
     */
    private final ArrayList<SSIParamValue> values;

    /**
     * The beep code starts as NoChange, so a list built only from entries still has a first byte
     * to write.
     */
    public SSIParamValueList() {
        beepCode = BeepCodeType.NoChange;
        values = new ArrayList<SSIParamValue>();
    }

    /**
     * Chains to the no-argument constructor first, so the beep code and the backing list exist
     * before the entry is added.
     */
    public SSIParamValueList(SSIParamValue value) {
        this();
        add(value);
    }

    /**
     * Collections.addAll keeps the array order. A null array fails here, but null elements are
     * accepted as entries.
     */
    public SSIParamValueList(SSIParamValue[] values) {
        this();
        add(values);
    }

    /**
     * The layout is one beep-code byte, followed by repeated name bytes and one value byte. An
     * empty array throws at the first read. If a recognised name is the last thing in the array,
     * reading its value byte runs past the end and also throws.
     */
    public static SSIParamValueList parseParams(byte[] data) {
        SSIParamValueList list = new SSIParamValueList();

        // Tracks the read position; every path through the loop body advances it, so the loop
        // ends.
        int offset = 0;
        // The first byte is always the beep code, even when no parameters follow.
        list.setBeepCode(BeepCodeType.fromByte(data[offset++]));

        // Each pass consumes one name and, for handled names, exactly one value byte.
        while (offset < data.length) {
            Object value = null;
            // SSIParamName decides how many bytes make up a name at this position; null means no
            // name matches there.
            SSIParamName name = SSIParamName.valueOf(data, offset);
            if (name != null) {
                // Names can take more than one byte, so the cursor skips by the encoded name
                // length, not by 1.
                offset += name.toBytes().length;
            } else {
                // An unrecognised byte is skipped on its own. Scanning resumes at the next byte,
                // which is then tried as a name.
                ++offset;
                continue;
            }

            // The name picks how the single value byte is read: as a flag, as an unsigned count,
            // as a scaled number or through a type-specific lookup.
            switch (name) {
                case BeepAfterGoodDecode:
                case TransmitNoReadMessage:
                case ParameterScanning:
                case BidirectionalRedundancy:
                case UPC_A:
                case UPC_E:
                case UPC_E1:
                case EAN_8:
                case EAN_13:
                case BOOKLAND_EAN:
                case Transmit_UPC_A_CheckDigit:
                case Transmit_UPC_E_CheckDigit:
                case Transmit_UPC_E1_CheckDigit:
                case Convert_UPC_E_To_A:
                case Convert_UPC_E1_To_A:
                case EAN_8_ZeroExtend:
                case Convert_EAN_8_To_EAN_13_Type:
                case UCC_CouponExtendedCode:
                case CODE128:
                case UCC_EAN_128:
                case ISBT128:
                case CODE39:
                case Trioptic_Code39:
                case Convert_Code39_To_Code32:
                case Code32_Prefix:
                case Code39_CheckDigitVerification:
                case Transmit_Code39_CheckDigit:
                case Code39_Full_ASCII_Conversion:
                case CODE93:
                case CODE11:
                case Transmit_Code11_CheckDigit:
                case I2OF5:
                case Transmit_I2of5_CheckDigit:
                case Convert_I2of5_To_EAN_13:
                case D2OF5:
                case CH2OF5:
                case CODABAR:
                case CLSI_Editing:
                case NOTIS_Editing:
                case MSI:
                case Transmit_MSI_CheckDigit:
                case RSS_14:
                case RSS_LIMITED:
                case RSS_EXPANDED:
                case DecodeEvent:
                case BootUpEvent:
                case ParameterEvent:
                case SoftwareHandshaking:
                case ISBT_Concatenation:
                case Check_ISBT_Table:
                case Matrix2of5_Check_Digit:
                case Transmit_Matrix2of5_Check_Digit:
                case Transmit_US_Postal_Check_Digit:
                case Transmit_UK_Postal_Check_Digit:
                case GS1_128_Emulation_Mode_for_Composite_Codes:
                case MATRIX_2OF5:
                case KOREA_3OF5:
                case US_POSTNET:
                case US_PLANET:
                case JAPAN_POSTAL:
                case AUSTRALIA_POST:
                case NETHERLANDS_KIX_CODE:
                case USPS_4CB_ONECODE_INTELLIGENT_MAIL:
                case UPU_FICS_POSTAL:
                case COMPOSITE_CC_C:
                case COMPOSITE_CC_AB:
                case COMPOSITE_TLC_39:
                case AZTEC:
                case Code128_Emulation:
                case DATA_MATRIX:
                case MAXI_CODE:
                case MICRO_PDF417:
                case MICRO_QR:
                case PDF417:
                case QR_CODE:
                case ISSN_EAN:
                case Buffer_Code39:
                case HANXIN:
                case UK_POSTAL:
                case Convert_GS1_DataBar_to_UPC_EAN:
                case MobilePhoneDisplayMode:
                case Fuzzy1DProcessing:
                    // Java bytes are signed, so only 0x01–0x7F give true. Both 0x00 and 0x80–0xFF
                    // give false.
                    value = data[offset++] > 0;
                    break;

                case Decode_UPC_EAN_SupplementalRedundancy:
                case Code128_Length_Min:
                case Code128_Length_Max:
                case ISBT_Concatenation_Redundancy:
                case Matrix2of5_Length_Min:
                case Matrix2of5_Length_Max:
                case Australia_Post_Format:
                case Data_Matrix_Inverse:
                case Decode_Mirror_Image:
                case QR_Inverse:
                case Aztec_Inverse:
                case Code39_Length_Min:
                case Code39_Length_Max:
                case Code93_Length_Min:
                case Code93_Length_Max:
                case Code11_Length_Min:
                case Code11_Length_Max:
                case I2of5_Length_Min:
                case I2of5_Length_Max:
                case D2of5_Length_Min:
                case D2of5_Length_Max:
                case Codabar_Length_Min:
                case Codabar_Length_Max:
                case MSI_Length_Min:
                case MSI_Length_Max:
                case Prefix:
                case Suffix1:
                case Suffix2:
                case BaudRate:
                case Parity:
                case DecodeDataPacketFormat:
                case StopBitSelect:
                case InterchracterDelay:
                    // The 0xff mask reads the byte unsigned. For example, 0xC8 becomes 200 instead
                    // of −56, so lengths and codes cover 0–255.
                    value = (int)data[offset++] & 0xff;
                    break;

                case BeeperVolume:
                    // Every type-specific case from here on hands the raw signed byte to that
                    // type's lookup. The lookup alone decides what an unknown code becomes.
                    value = SSIBeepVolumeType.valueOf(data[offset++]);
                    break;

                case Inverse_1D:
                case HanXinInverse:
                    value = SSIInverseType.valueOf(data[offset++]);
                    break;

                case UPC_Composite_Mode:
                    value = UpcCompositeMode.valueOf(data[offset++]);
                    break;

                case Composite_Beep_Mode:
                    value = CompositeBeepMode.valueOf(data[offset++]);
                    break;

                case BeeperTone:
                    value = BeeperToneType.fromByte(data[offset++]);
                    break;

                case BeeperFrequencyAdjustment:
                    // The byte is not masked here, so it is signed. For example, 10 gives 2500 +
                    // 100 = 2600, and 0xCE (−50) gives 2500 − 500 = 2000.
                    value = BEEPER_FREQUENCY_BASE + (((int)data[offset++]) * 10);
                    break;

                case ScanAngle:
                    value = SSIScanAngleType.valueOf(data[offset++]);
                    break;

                case PowerMode:
                    value = PowerModeType.fromByte(data[offset++]);
                    break;

                case TriggerMode:
                    value = SSITriggerMode.valueOf(data[offset++]);
                    break;

                // The same byte is stored under both parameter names
                case RedundancyLevel:
                case LinearCodeTypeSecurityLevels:
                    // The first read uses data[offset] without advancing. The next line therefore
                    // reads the same byte again before moving past it. The RedundancyLevel entry
                    // is added ahead of the entry added after the switch.
                    list.add(SSIParamName.RedundancyLevel, RedundancyLevel.valueOf(data[offset]));
                    value = LinearCodeTypeSecurityLevel.valueOf(data[offset++]);
                    // The name is reassigned so that the common add after the switch records
                    // LinearCodeTypeSecurityLevels, whichever of the two names arrived.
                    name = SSIParamName.LinearCodeTypeSecurityLevels;
                    break;

                case SecurityLevel:
                case UPC_EAN_SecurityLevel:
                    // Same pattern as the pair above. The byte is read twice with one advance, the
                    // SecurityLevel entry is added first, and the trailing add uses
                    // UPC_EAN_SecurityLevel.
                    list.add(SSIParamName.SecurityLevel, SecurityLevel.valueOf(data[offset]));
                    value = UpcEanSecurityLevel.valueOf(data[offset++]);
                    name = SSIParamName.UPC_EAN_SecurityLevel;
                    break;

                case RSS_Limited_Security_Level:
                    value = Gs1DataBarLimitedSecurityLevel.valueOf(data[offset++]);
                    break;

                case TransmitCodeIDCharacter:
                    value = TransmitCodeIdType.fromByte(data[offset++]);
                    break;

                case ScanDataTransmissionFormat:
                    value = ScanDataFormatType.fromByte(data[offset++]);
                    break;

                case Decode_UPC_EAN_Supplementals:
                    value = DecodeUpcEanSupplementals.valueOf(data[offset++]);
                    break;

                case UPC_A_Preamble:
                case UPC_E_Preamble:
                case UPC_E1_Preamble:
                    value = Preamble.valueOf(data[offset++]);
                    break;

                case Code11_CheckDigitVerification:
                    value = Code11CheckDigitVerification.valueOf(data[offset++]);
                    break;

                case I2of5_CheckDigitVerification:
                    value = I2of5CheckDigitVerification.valueOf(data[offset++]);
                    break;

                case MSI_CheckDigit:
                    value = MsiCheckDigits.valueOf(data[offset++]);
                    break;

                case MSI_CheckDigitAlgorithm:
                    value = MsiCheckDigitAlgorithm.valueOf(data[offset++]);
                    break;

                case LaserOnTime:
                case AimDuration:
                case TimeoutBetweenSameSymbol:
                case HostSerialResponseTimeout:
                    // Unsigned byte in tenths, stored as a Float. For example, 0x19 = 25 becomes
                    // 2.5f, and 0xFF becomes 25.5f.
                    value = ((float)(((int)data[offset++]) & 0xff)) / 10.0f;
                    break;

                case HostCharacterTimeout:
                    // Unsigned byte times ten, stored as an Integer. For example, 20 becomes 200
                    // and 0xFF becomes 2550.
                    value = ((((int)data[offset++]) & 0xff)) * 10;
                    break;

                case TimeDelayToLowPowerMode:
                    value = LowPowerDelayType.fromByte(data[offset++]);
                    break;

                case IlluminationPowerLevel:
                    // Stored as a boxed Byte, signed and unmasked. toBytes and toInt therefore
                    // check for both Byte and Integer on this name.
                    value = data[offset++];
                    break;

                default:
                    // A recognised name with no case here adds no entry and consumes no value
                    // byte. The cursor is already past the name, so the next byte is tried as a
                    // name.
                    continue;
            }

            // Single add point for every case that breaks out of the switch. This is also where
            // the paired cases record their second name.
            list.add(name, value);
        }

        return list;
    }

    /**
     * Converts one value given as an int into the same Java type parseParams would produce for
     * that name. It returns null for any name with no case, including UPC_EAN_SecurityLevel and
     * LinearCodeTypeSecurityLevels. Unlike parseParams, each call gives exactly one object, so the
     * paired names are not doubled.
     */
    public static Object parseSWParams(SSIParamName name, int param) {
        Object value = null;

        switch (name) {
            case BeepAfterGoodDecode:
            case TransmitNoReadMessage:
            case ParameterScanning:
            case BidirectionalRedundancy:
            case UPC_A:
            case UPC_E:
            case UPC_E1:
            case EAN_8:
            case EAN_13:
            case BOOKLAND_EAN:
            case Transmit_UPC_A_CheckDigit:
            case Transmit_UPC_E_CheckDigit:
            case Transmit_UPC_E1_CheckDigit:
            case Convert_UPC_E_To_A:
            case Convert_UPC_E1_To_A:
            case EAN_8_ZeroExtend:
            case Convert_EAN_8_To_EAN_13_Type:
            case UCC_CouponExtendedCode:
            case CODE128:
            case UCC_EAN_128:
            case ISBT128:
            case CODE39:
            case Trioptic_Code39:
            case Convert_Code39_To_Code32:
            case Code32_Prefix:
            case Code39_CheckDigitVerification:
            case Transmit_Code39_CheckDigit:
            case Code39_Full_ASCII_Conversion:
            case CODE93:
            case CODE11:
            case Transmit_Code11_CheckDigit:
            case I2OF5:
            case Transmit_I2of5_CheckDigit:
            case Convert_I2of5_To_EAN_13:
            case D2OF5:
            case CH2OF5:
            case CODABAR:
            case CLSI_Editing:
            case NOTIS_Editing:
            case MSI:
            case Transmit_MSI_CheckDigit:
            case RSS_14:
            case RSS_LIMITED:
            case RSS_EXPANDED:
            case DecodeEvent:
            case BootUpEvent:
            case ParameterEvent:
            case SoftwareHandshaking:
            case ISBT_Concatenation:
            case Check_ISBT_Table:
            case Matrix2of5_Check_Digit:
            case Transmit_Matrix2of5_Check_Digit:
            case Transmit_US_Postal_Check_Digit:
            case Transmit_UK_Postal_Check_Digit:
            case GS1_128_Emulation_Mode_for_Composite_Codes:
            case MATRIX_2OF5:
            case KOREA_3OF5:
            case US_POSTNET:
            case US_PLANET:
            case JAPAN_POSTAL:
            case AUSTRALIA_POST:
            case NETHERLANDS_KIX_CODE:
            case USPS_4CB_ONECODE_INTELLIGENT_MAIL:
            case UPU_FICS_POSTAL:
            case COMPOSITE_CC_C:
            case COMPOSITE_CC_AB:
            case COMPOSITE_TLC_39:
            case AZTEC:
            case Code128_Emulation:
            case DATA_MATRIX:
            case MAXI_CODE:
            case MICRO_PDF417:
            case MICRO_QR:
            case PDF417:
            case QR_CODE:
            case ISSN_EAN:
            case Buffer_Code39:
            case HANXIN:
            case UK_POSTAL:
            case Convert_GS1_DataBar_to_UPC_EAN:
            case MobilePhoneDisplayMode:
            case Fuzzy1DProcessing:
                // Any positive int gives true. Zero and negative values give false.
                value = (param > 0);
                break;

            case Decode_UPC_EAN_SupplementalRedundancy:
            case Code128_Length_Min:
            case Code128_Length_Max:
            case ISBT_Concatenation_Redundancy:
            case Matrix2of5_Length_Min:
            case Matrix2of5_Length_Max:
            case Australia_Post_Format:
            case Data_Matrix_Inverse:
            case Decode_Mirror_Image:
            case QR_Inverse:
            case Aztec_Inverse:
            case Code39_Length_Min:
            case Code39_Length_Max:
            case Code93_Length_Min:
            case Code93_Length_Max:
            case Code11_Length_Min:
            case Code11_Length_Max:
            case I2of5_Length_Min:
            case I2of5_Length_Max:
            case D2of5_Length_Min:
            case D2of5_Length_Max:
            case Codabar_Length_Min:
            case Codabar_Length_Max:
            case MSI_Length_Min:
            case MSI_Length_Max:
            case Prefix:
            case Suffix1:
            case Suffix2:
            case BaudRate:
            case Parity:
            case DecodeDataPacketFormat:
            case StopBitSelect:
            case InterchracterDelay:
            case IlluminationPowerLevel:
                // Passed through unmasked, so values above 255 or below 0 stay as they are here.
                // IlluminationPowerLevel is stored as an Integer on this path, not as a Byte.
                value = param;
                break;

            case BeeperVolume:
                // The (byte) cast keeps only the low 8 bits before the lookup. For example, 257
                // becomes 1.
                value = SSIBeepVolumeType.valueOf((byte)param);
                break;

            case Inverse_1D:
            case HanXinInverse:
                value = SSIInverseType.valueOf((byte)param);
                break;

            case UPC_Composite_Mode:
                value = UpcCompositeMode.valueOf((byte)param);
                break;

            case Composite_Beep_Mode:
                value = CompositeBeepMode.valueOf((byte)param);
                break;

            case BeeperTone:
                value = BeeperToneType.fromByte((byte)param);
                break;

            case BeeperFrequencyAdjustment:
                // Same offset as parseParams but with no byte range limit. For example, param 10
                // gives 2600.
                value = BEEPER_FREQUENCY_BASE + (param * 10);
                break;

            case ScanAngle:
                value = SSIScanAngleType.valueOf((byte)param);
                break;

            case PowerMode:
                value = PowerModeType.fromByte((byte)param);
                break;

            case TriggerMode:
                value = SSITriggerMode.valueOf((byte)param);
                break;

            // Only the first name of each pair is handled here: RedundancyLevel and SecurityLevel.
            // Their partners fall out of the switch and give null.
            case RedundancyLevel:
                value = RedundancyLevel.valueOf((byte)param);
                break;

            case SecurityLevel:
                value = SecurityLevel.valueOf((byte)param);
                break;

            case RSS_Limited_Security_Level:
                value = Gs1DataBarLimitedSecurityLevel.valueOf((byte)param);
                break;

            case TransmitCodeIDCharacter:
                value = TransmitCodeIdType.fromByte((byte)param);
                break;

            case ScanDataTransmissionFormat:
                value = ScanDataFormatType.fromByte((byte)param);
                break;

            case Decode_UPC_EAN_Supplementals:
                value = DecodeUpcEanSupplementals.valueOf((byte)param);
                break;

            case UPC_A_Preamble:
            case UPC_E_Preamble:
            case UPC_E1_Preamble:
                value = Preamble.valueOf((byte)param);
                break;

            case Code11_CheckDigitVerification:
                value = Code11CheckDigitVerification.valueOf((byte)param);
                break;

            case I2of5_CheckDigitVerification:
                value = I2of5CheckDigitVerification.valueOf((byte)param);
                break;

            case MSI_CheckDigit:
                value = MsiCheckDigits.valueOf((byte)param);
                break;

            case MSI_CheckDigitAlgorithm:
                value = MsiCheckDigitAlgorithm.valueOf((byte)param);
                break;

            case LaserOnTime:
            case AimDuration:
            case TimeoutBetweenSameSymbol:
            case HostSerialResponseTimeout:
                // Tenths again. For example, 25 gives 2.5f.
                value = ((float)param) / 10.0f;
                break;

            case HostCharacterTimeout:
                // For example, 20 gives 200.
                value = param * 10;
                break;

            case TimeDelayToLowPowerMode:
                value = LowPowerDelayType.fromByte((byte)param);
                break;
        }

        // Null when the name had no case.
        return value;
    }

    /**
     * Wraps the pair in a new entry and appends it at the end. An existing entry with the same
     * name is kept, not replaced.
     */
    public void add(SSIParamName name, Object value) {
        values.add(new SSIParamValue(name, value));
    }

    public void add(SSIParamValue value) {
        values.add(value);
    }

    /**
     * Appends in array order; a null array throws.
     */
    public void add(SSIParamValue[] value) {
        Collections.addAll(values, value);
    }

    public void clear() {
        values.clear();
    }

    /**
     * Positional access in insertion order; throws when the index is outside 0..getCount()−1.
     */
    public SSIParamValue get(int index) {
        return values.get(index);
    }

    /**
     * Linear scan that returns the first entry with this name, or null when there is none. After a
     * parse of paired names, each name has its own entry.
     */
    public SSIParamValue getAt(SSIParamName name) {
        SSIParamValue result = null;

        for (SSIParamValue value : values) {
            // Calls equals on the stored name, so an entry added with a null name throws here once
            // the scan reaches it.
            if (value.getName().equals(name)) {
                result = value;
                break;
            }
        }

        return result;
    }

    /**
     * The beep code that toBytes will write first.
     */
    public BeepCodeType getBeepCode() {
        return beepCode;
    }

    /**
     * Number of entries, counting duplicates, including both entries created from one paired byte.
     */
    public int getCount() {
        return values.size();
    }

    /**
     * Returns the stored object as is; callers cast it according to the name, as the switches in
     * this class do.
     */
    public Object getValue(int index) {
        return values.get(index).getValue();
    }

    /**
     * getAt returns null for an absent name, so this throws NullPointerException instead of
     * returning null.
     */
    public Object getValueAt(SSIParamName name) {
        return getAt(name).getValue();
    }

    /**
     * No check is made here; a null beep code makes toBytes throw at its first write.
     */
    public void setBeepCode(BeepCodeType type) {
        beepCode = type;
    }

    /**
     * Output layout matches parseParams: the beep-code byte first, then for each entry its name
     * bytes and exactly one value byte. Each stored value must have the type its name's case casts
     * to. A mismatch throws ClassCastException and ends the whole call.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // write(int) on ByteArrayOutputStream stores only the low 8 bits of the code.
        out.write(beepCode.getCode());

        for (SSIParamValue value : values) {
            // Holds the value byte as an int. Negative values from (byte) casts still write the
            // right byte, because write keeps the low 8 bits; for example, 200 → (byte) −56 →
            // written as 0xC8.
            int data = 0;
            SSIParamName name = value.getName();

            try {
                // write(byte[]) is inherited from OutputStream and declares IOException, which has
                // to be caught even though an in-memory stream does not fail.
                out.write(name.toBytes());
            } catch (IOException e) {
                LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to write " + name.toString() + " parameter name");
                // Skipping here drops this entry's value as well, so the output never holds a
                // value byte without its name.
                continue;
            }

            switch (name) {
                case BeepAfterGoodDecode:
                case TransmitNoReadMessage:
                case ParameterScanning:
                case BidirectionalRedundancy:
                case UPC_A:
                case UPC_E:
                case UPC_E1:
                case EAN_8:
                case EAN_13:
                case BOOKLAND_EAN:
                case Transmit_UPC_A_CheckDigit:
                case Transmit_UPC_E_CheckDigit:
                case Transmit_UPC_E1_CheckDigit:
                case Convert_UPC_E_To_A:
                case Convert_UPC_E1_To_A:
                case EAN_8_ZeroExtend:
                case Convert_EAN_8_To_EAN_13_Type:
                case UCC_CouponExtendedCode:
                case CODE128:
                case UCC_EAN_128:
                case ISBT128:
                case CODE39:
                case Trioptic_Code39:
                case Convert_Code39_To_Code32:
                case Code32_Prefix:
                case Code39_CheckDigitVerification:
                case Transmit_Code39_CheckDigit:
                case Code39_Full_ASCII_Conversion:
                case CODE93:
                case CODE11:
                case Transmit_Code11_CheckDigit:
                case I2OF5:
                case Transmit_I2of5_CheckDigit:
                case Convert_I2of5_To_EAN_13:
                case D2OF5:
                case CH2OF5:
                case CODABAR:
                case CLSI_Editing:
                case NOTIS_Editing:
                case MSI:
                case Transmit_MSI_CheckDigit:
                case RSS_14:
                case RSS_LIMITED:
                case RSS_EXPANDED:
                case DecodeEvent:
                case BootUpEvent:
                case ParameterEvent:
                case SoftwareHandshaking:
                case ISBT_Concatenation:
                case Check_ISBT_Table:
                case Matrix2of5_Check_Digit:
                case Transmit_Matrix2of5_Check_Digit:
                case Transmit_US_Postal_Check_Digit:
                case Transmit_UK_Postal_Check_Digit:
                case GS1_128_Emulation_Mode_for_Composite_Codes:
                case MATRIX_2OF5:
                case KOREA_3OF5:
                case US_POSTNET:
                case US_PLANET:
                case JAPAN_POSTAL:
                case AUSTRALIA_POST:
                case NETHERLANDS_KIX_CODE:
                case USPS_4CB_ONECODE_INTELLIGENT_MAIL:
                case UPU_FICS_POSTAL:
                case COMPOSITE_CC_C:
                case COMPOSITE_CC_AB:
                case COMPOSITE_TLC_39:
                case AZTEC:
                case Code128_Emulation:
                case DATA_MATRIX:
                case MAXI_CODE:
                case MICRO_PDF417:
                case MICRO_QR:
                case PDF417:
                case QR_CODE:
                case ISSN_EAN:
                case Buffer_Code39:
                case HANXIN:
                case UK_POSTAL:
                case Convert_GS1_DataBar_to_UPC_EAN:
                case MobilePhoneDisplayMode:
                case Fuzzy1DProcessing:
                    // Booleans go out as 1 or 0. parseParams reads any 0x01–0x7F back as true.
                    data = (byte)((boolean)value.getValue() ? 1 : 0);
                    break;

                case Decode_UPC_EAN_SupplementalRedundancy:
                case Code128_Length_Min:
                case Code128_Length_Max:
                case ISBT_Concatenation_Redundancy:
                case Matrix2of5_Length_Min:
                case Matrix2of5_Length_Max:
                case Australia_Post_Format:
                case Data_Matrix_Inverse:
                case Decode_Mirror_Image:
                case QR_Inverse:
                case Aztec_Inverse:
                case Code39_Length_Min:
                case Code39_Length_Max:
                case Code93_Length_Min:
                case Code93_Length_Max:
                case Code11_Length_Min:
                case Code11_Length_Max:
                case I2of5_Length_Min:
                case I2of5_Length_Max:
                case D2of5_Length_Min:
                case D2of5_Length_Max:
                case Codabar_Length_Min:
                case Codabar_Length_Max:
                case MSI_Length_Min:
                case MSI_Length_Max:
                case Prefix:
                case Suffix1:
                case Suffix2:
                case BaudRate:
                case Parity:
                case DecodeDataPacketFormat:
                case StopBitSelect:
                case InterchracterDelay:
                    // Masked to the low 8 bits, so 0–255 round-trip exactly through parseParams.
                    // For example, 300 would go out as 44.
                    data = (byte)((int)value.getValue() & 0xff);
                    // Logged at level 3 for each unsigned-count entry only; other cases write
                    // without logging.
                    LogUtil.log(3, LOG_ENABLED, LOG_TAG, "name: " + name.toString() + ", value: " + value.getValue().toString());
                    break;

                case BeeperVolume:
                    // Type-specific cases write the code their stored object reports, the reverse
                    // of the lookups in parseParams.
                    data = ((SSIBeepVolumeType)value.getValue()).getCode();
                    break;

                case Inverse_1D:
                case HanXinInverse:
                    data = ((SSIInverseType)value.getValue()).getCode();
                    break;

                case UPC_Composite_Mode:
                    data = ((UpcCompositeMode)value.getValue()).getCode();
                    break;

                case Composite_Beep_Mode:
                    data = ((CompositeBeepMode)value.getValue()).getCode();
                    break;

                case BeeperTone:
                    data = ((BeeperToneType)value.getValue()).getCode();
                    break;

                case BeeperFrequencyAdjustment:
                    // Reverse of the 2500 + 10 × byte decode. For example, 2000 → −50 → (byte)
                    // 0xCE. A frequency that is not a multiple of ten rounds toward zero in the
                    // division.
                    data = (byte)(((int)value.getValue() - BEEPER_FREQUENCY_BASE) / 10);
                    break;

                case ScanAngle:
                    data = ((SSIScanAngleType)value.getValue()).getCode();
                    break;

                case PowerMode:
                    data = ((PowerModeType)value.getValue()).getCode();
                    break;

                case TriggerMode:
                    data = ((SSITriggerMode)value.getValue()).getCode();
                    break;

                // Each of the four security and redundancy names has its own case, so every entry
                // of a parsed pair is written under its own name.
                case RedundancyLevel:
                    data = ((RedundancyLevel)value.getValue()).getCode();
                    break;

                case SecurityLevel:
                    data = ((SecurityLevel)value.getValue()).getCode();
                    break;

                case UPC_EAN_SecurityLevel:
                    data = ((UpcEanSecurityLevel)value.getValue()).getCode();
                    break;

                case LinearCodeTypeSecurityLevels:
                    data = ((LinearCodeTypeSecurityLevel)value.getValue()).getCode();
                    break;

                case RSS_Limited_Security_Level:
                    data = ((Gs1DataBarLimitedSecurityLevel)value.getValue()).getCode();
                    break;

                case TransmitCodeIDCharacter:
                    data = ((TransmitCodeIdType)value.getValue()).getCode();
                    break;

                case ScanDataTransmissionFormat:
                    data = ((ScanDataFormatType)value.getValue()).getCode();
                    break;

                case Decode_UPC_EAN_Supplementals:
                    data = ((DecodeUpcEanSupplementals)value.getValue()).getCode();
                    break;

                case UPC_A_Preamble:
                case UPC_E_Preamble:
                case UPC_E1_Preamble:
                    data = ((Preamble)value.getValue()).getCode();
                    break;

                case Code11_CheckDigitVerification:
                    data = ((Code11CheckDigitVerification)value.getValue()).getCode();
                    break;

                case I2of5_CheckDigitVerification:
                    data = ((I2of5CheckDigitVerification)value.getValue()).getCode();
                    break;

                case MSI_CheckDigit:
                    data = ((MsiCheckDigits)value.getValue()).getCode();
                    break;

                case MSI_CheckDigitAlgorithm:
                    data = ((MsiCheckDigitAlgorithm)value.getValue()).getCode();
                    break;

                case LaserOnTime:
                case AimDuration:
                case TimeoutBetweenSameSymbol:
                case HostSerialResponseTimeout:
                    // Reverse of the tenths decode. For example, 2.5f × 10 = 25.0 → 25. The int
                    // cast drops any fraction.
                    data = (byte)(int)(((float)(value.getValue())) * 10.0f);
                    break;

                case HostCharacterTimeout:
                    // Reverse of the ×10 decode. For example, 200 → 20, and 205 also → 20 because
                    // integer division truncates.
                    data = (byte)(((int)(value.getValue()))/ 10);
                    break;

                case TimeDelayToLowPowerMode:
                    data = ((LowPowerDelayType)value.getValue()).getCode();
                    break;

                case IlluminationPowerLevel:
                    // parsed values are stored as Byte, user-set values as Integer
                    data = (value.getValue() instanceof Integer) ? (byte)((int)value.getValue()) : (byte)value.getValue();
                    break;

                default:
                    // Names with no case write no value byte for this entry.
                    continue;
            }

            // One value byte per entry, written right after that entry's name bytes.
            out.write(data);
        }

        // flush is a no-op on ByteArrayOutputStream but declares IOException. The null return on
        // failure is part of this method's contract.
        try {
            out.flush();
        } catch (IOException e) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, "failed to flush parameter values");
            // Callers must handle null here as well as a byte array.
            return null;
        }

        LogUtil.log(3, LOG_ENABLED, LOG_TAG, "--- toBytes");
        // The array always starts with the beep code, so an empty list gives a one-byte array.
        return out.toByteArray();
    }

    /**
     * Returns the wire code of each entry's value as an int, in list order, with no names and no
     * beep code. The scaling matches toBytes, but the value is kept as an int rather than written
     * as a byte.
     */
    public int[] toInt() {
        // Sized to the entry count before the loop. The local array shadows the field, so the
        // field is reached as this.values.
        int[] values = new int[this.values.size()];
        // index advances only inside a matched case. An entry whose name has no case here, such as
        // UPC_EAN_SecurityLevel or LinearCodeTypeSecurityLevels, takes no slot, later codes move
        // up one place, and the unfilled tail stays 0.
        int index = 0;

        for (SSIParamValue value : this.values) {
            SSIParamName name = value.getName();
            switch (name) {
                case BeepAfterGoodDecode:
                case TransmitNoReadMessage:
                case ParameterScanning:
                case BidirectionalRedundancy:
                case UPC_A:
                case UPC_E:
                case UPC_E1:
                case EAN_8:
                case EAN_13:
                case BOOKLAND_EAN:
                case Transmit_UPC_A_CheckDigit:
                case Transmit_UPC_E_CheckDigit:
                case Transmit_UPC_E1_CheckDigit:
                case Convert_UPC_E_To_A:
                case Convert_UPC_E1_To_A:
                case EAN_8_ZeroExtend:
                case Convert_EAN_8_To_EAN_13_Type:
                case UCC_CouponExtendedCode:
                case CODE128:
                case UCC_EAN_128:
                case ISBT128:
                case CODE39:
                case Trioptic_Code39:
                case Convert_Code39_To_Code32:
                case Code32_Prefix:
                case Code39_CheckDigitVerification:
                case Transmit_Code39_CheckDigit:
                case Code39_Full_ASCII_Conversion:
                case CODE93:
                case CODE11:
                case Transmit_Code11_CheckDigit:
                case I2OF5:
                case Transmit_I2of5_CheckDigit:
                case Convert_I2of5_To_EAN_13:
                case D2OF5:
                case CH2OF5:
                case CODABAR:
                case CLSI_Editing:
                case NOTIS_Editing:
                case MSI:
                case Transmit_MSI_CheckDigit:
                case RSS_14:
                case RSS_LIMITED:
                case RSS_EXPANDED:
                case DecodeEvent:
                case BootUpEvent:
                case ParameterEvent:
                case SoftwareHandshaking:
                case ISBT_Concatenation:
                case Check_ISBT_Table:
                case Matrix2of5_Check_Digit:
                case Transmit_Matrix2of5_Check_Digit:
                case Transmit_US_Postal_Check_Digit:
                case Transmit_UK_Postal_Check_Digit:
                case GS1_128_Emulation_Mode_for_Composite_Codes:
                case MATRIX_2OF5:
                case KOREA_3OF5:
                case US_POSTNET:
                case US_PLANET:
                case JAPAN_POSTAL:
                case AUSTRALIA_POST:
                case NETHERLANDS_KIX_CODE:
                case USPS_4CB_ONECODE_INTELLIGENT_MAIL:
                case UPU_FICS_POSTAL:
                case COMPOSITE_CC_C:
                case COMPOSITE_CC_AB:
                case COMPOSITE_TLC_39:
                case AZTEC:
                case Code128_Emulation:
                case DATA_MATRIX:
                case MAXI_CODE:
                case MICRO_PDF417:
                case MICRO_QR:
                case PDF417:
                case QR_CODE:
                case ISSN_EAN:
                case Buffer_Code39:
                case HANXIN:
                case UK_POSTAL:
                case Convert_GS1_DataBar_to_UPC_EAN:
                case MobilePhoneDisplayMode:
                case Fuzzy1DProcessing:
                    // Booleans become 1 or 0, as in toBytes.
                    values[index++] = ((boolean)value.getValue() ? 1 : 0);
                    break;

                case Decode_UPC_EAN_SupplementalRedundancy:
                case Code128_Length_Min:
                case Code128_Length_Max:
                case ISBT_Concatenation_Redundancy:
                case Matrix2of5_Length_Min:
                case Matrix2of5_Length_Max:
                case Australia_Post_Format:
                case Data_Matrix_Inverse:
                case Decode_Mirror_Image:
                case QR_Inverse:
                case Aztec_Inverse:
                case Code39_Length_Min:
                case Code39_Length_Max:
                case Code93_Length_Min:
                case Code93_Length_Max:
                case Code11_Length_Min:
                case Code11_Length_Max:
                case I2of5_Length_Min:
                case I2of5_Length_Max:
                case D2of5_Length_Min:
                case D2of5_Length_Max:
                case Codabar_Length_Min:
                case Codabar_Length_Max:
                case MSI_Length_Min:
                case MSI_Length_Max:
                case Prefix:
                case Suffix1:
                case Suffix2:
                case BaudRate:
                case Parity:
                case DecodeDataPacketFormat:
                case StopBitSelect:
                case InterchracterDelay:
                    // Unlike toBytes, there is no 0xff mask, so the stored Integer comes back
                    // unchanged, including values outside 0–255.
                    values[index++] = (int)value.getValue();
                    break;

                case BeeperVolume:
                    values[index++] = ((SSIBeepVolumeType)value.getValue()).getCode();
                    break;

                case Inverse_1D:
                case HanXinInverse:
                    values[index++] = ((SSIInverseType)value.getValue()).getCode();
                    break;

                case UPC_Composite_Mode:
                    values[index++] = ((UpcCompositeMode)value.getValue()).getCode();
                    break;

                case Composite_Beep_Mode:
                    values[index++] = ((CompositeBeepMode)value.getValue()).getCode();
                    break;

                case BeeperTone:
                    values[index++] = ((BeeperToneType)value.getValue()).getCode();
                    break;

                case BeeperFrequencyAdjustment:
                    // Same reverse offset as toBytes but kept as a full int. For example, 2000
                    // gives −50 and 2600 gives 10.
                    values[index++] = ((int)value.getValue() - BEEPER_FREQUENCY_BASE) / 10;
                    break;

                case ScanAngle:
                    values[index++] = ((SSIScanAngleType)value.getValue()).getCode();
                    break;

                case PowerMode:
                    values[index++] = ((PowerModeType)value.getValue()).getCode();
                    break;

                case TriggerMode:
                    values[index++] = ((SSITriggerMode)value.getValue()).getCode();
                    break;

                case RedundancyLevel:
                    values[index++] = ((RedundancyLevel)value.getValue()).getCode();
                    break;

                case SecurityLevel:
                    values[index++] = ((SecurityLevel)value.getValue()).getCode();
                    break;

                case RSS_Limited_Security_Level:
                    values[index++] = ((Gs1DataBarLimitedSecurityLevel)value.getValue()).getCode();
                    break;

                case TransmitCodeIDCharacter:
                    values[index++] = ((TransmitCodeIdType)value.getValue()).getCode();
                    break;

                case ScanDataTransmissionFormat:
                    values[index++] = ((ScanDataFormatType)value.getValue()).getCode();
                    break;

                case Decode_UPC_EAN_Supplementals:
                    values[index++] = ((DecodeUpcEanSupplementals)value.getValue()).getCode();
                    break;

                case UPC_A_Preamble:
                case UPC_E_Preamble:
                case UPC_E1_Preamble:
                    values[index++] = ((Preamble)value.getValue()).getCode();
                    break;

                case Code11_CheckDigitVerification:
                    values[index++] = ((Code11CheckDigitVerification)value.getValue()).getCode();
                    break;

                case I2of5_CheckDigitVerification:
                    values[index++] = ((I2of5CheckDigitVerification)value.getValue()).getCode();
                    break;

                case MSI_CheckDigit:
                    values[index++] = ((MsiCheckDigits)value.getValue()).getCode();
                    break;

                case MSI_CheckDigitAlgorithm:
                    values[index++] = ((MsiCheckDigitAlgorithm)value.getValue()).getCode();
                    break;

                case LaserOnTime:
                case AimDuration:
                case TimeoutBetweenSameSymbol:
                case HostSerialResponseTimeout:
                    // The (byte) cast keeps the low 8 bits as a signed value. For example, 2.5f
                    // gives 25, while 20.0f gives 200, which becomes −56.
                    values[index++] = (byte) (((float) (value.getValue())) * 10.0f);
                    break;

                case HostCharacterTimeout:
                    // Also passes through a signed byte. For example, 200 gives 20, and 2000 gives
                    // 200, which becomes −56.
                    values[index++] = (byte) (((int) (value.getValue())) / 10);
                    break;

                case TimeDelayToLowPowerMode:
                    values[index++] = ((LowPowerDelayType)value.getValue()).getCode();
                    break;

                case IlluminationPowerLevel:
                    // An Integer (from parseSWParams or user code) passes through unchanged. A
                    // Byte (from parseParams) is sign-extended, so 0xF0 gives −16.
                    values[index++] = ((value.getValue() instanceof Integer) ? (int)value.getValue() : (byte) value.getValue());
                    break;
            }
        }

        // Length always equals getCount(), even when some entries had no matching case.
        return values;
    }
}
