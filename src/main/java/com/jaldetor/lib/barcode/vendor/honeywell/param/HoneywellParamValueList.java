/*
 * Keeps an ordered list of Honeywell parameter entries and converts between that list and the
 * semicolon-separated command text the engine uses. parseParams splits an answer into segments and
 * reads each segment's tag and trailing one-character result code. It types the value text as a
 * Boolean, Integer, String, enum or RangeIntValue, chosen by parameter name and engine. getCommand
 * writes tag plus value text back out in insertion order and drops some names for N3600. validate
 * re-serialises stored values the same way, compares them with a later answer and records a result
 * code in each matching entry. The three switches must agree on names and value types, because
 * getCommand and validate cast what parseParams or a caller stored.
 */
package com.jaldetor.lib.barcode.vendor.honeywell.param;

import android.util.Log;

import com.jaldetor.lib.barcode.type.RangeIntValue;
import com.jaldetor.lib.barcode.vendor.honeywell.type.AimerMode;
import com.jaldetor.lib.barcode.vendor.honeywell.type.CaptureModeType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.CheckCharType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.CheckDigitRequiredType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.CodePageType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.CodePageType2;
import com.jaldetor.lib.barcode.vendor.honeywell.type.ComCodeEmulationType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.CompressionType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.ExposureLevelType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.GS1EmulationType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.ImageFormatType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.LengthModeType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.MSICheckCharType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.OcrType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.OmnidirectionalModeType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.OrientationType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.PixelPositionType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.PosiCodeLimitType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.PostalCodeType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.ResultCodeType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.RotationType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.SensitivityLevelType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.SignalLevelType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.TableModeType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.TelepenOutputType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.TriggerModeType;
import com.jaldetor.lib.barcode.vendor.honeywell.type.TryStateType;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances are mutable and may hold several entries with the same name. getAt and validate act
 * only on the first of these. validate also overwrites the result code of entries already stored.
 */
public class HoneywellParamValueList {

    /**
     * Each log call is guarded by this constant, so the message strings are only built when it is
     * true. The same flag is also handed to LogUtil.log.
     */
    private static final boolean LOG_ENABLED = true;
    private static final String LOG_TAG = "HoneywellParamValueList";

    /**
     * Entries are kept in insertion order, which is the order getCommand writes them in.
     * Duplicates are kept side by side, never merged.
     */
    private final ArrayList<HoneywellParamValue> values = new ArrayList<>();

    /**
     * Creates an empty list, to be filled through the add overloads or by parseParams.
     */
    public HoneywellParamValueList() {
    }

    /**
     * Starts the list with one entry, stored exactly as add would store it.
     */
    public HoneywellParamValueList(HoneywellParamValue paramValue) {
        this.add(paramValue);
    }

    /**
     * Starts the list with the array's entries in array order. A null array makes
     * Collections.addAll throw NullPointerException.
     */
    public HoneywellParamValueList(HoneywellParamValue[] paramValueArray) {
        this.add(paramValueArray);
    }

    /**
     * Parses with typed values (second argument true), so each recognised parameter gets the
     * Boolean, Integer, String or enum value its name calls for.
     */
    public static HoneywellParamValueList parseParams(String command, HoneywellEngineType engineType) {
        return parseParams(command, true, engineType);
    }

    /**
     * Always builds and returns a new list and leaves existing lists untouched. With
     * withGettableCheck true, each value is typed by the switch below. With it false, every value,
     * whatever the parameter, goes to RangeIntValue.parse instead. Segments whose tag is not
     * recognised are skipped, so the list can hold fewer entries than there were segments. A UPCA
     * segment can also add one extra entry.
     */
    public static HoneywellParamValueList parseParams(String command, boolean withGettableCheck, HoneywellEngineType engineType) {
        HoneywellParamValueList paramValueList = new HoneywellParamValueList();

        // Segments are separated by ';'. String.split drops trailing empty strings, so a trailing
        // separator adds no extra segment.
        String[] commandArray = command.split(";");

        // Logs the whole answer, formatted by StringUtil.toLogString, before any segment is
        // handled.
        if (LOG_ENABLED) LogUtil.log(Log.DEBUG, LOG_ENABLED, LOG_TAG, "parseParams([" + StringUtil.toLogString(command) + "])");

        // val is declared outside the loop, but every switch branch and the else branch assign it.
        // No value therefore carries over from one segment to the next.
        Object val = null;
        // iVal is reset only in typed mode. In raw mode it stays at its initial 0, and that is the
        // number the log line below prints.
        int iVal = 0;
        for (String paramAnswer : commandArray) {
            // The tag is looked up from index 0 of the segment. Anything HoneywellParamName does
            // not know comes back as UNKNOWN, and the whole segment is ignored.
            HoneywellParamName confItem = HoneywellParamName.valueOf(paramAnswer, 0);
            if (confItem != HoneywellParamName.UNKNOWN) {
                // A segment is the tag (COMMAND_LENGTH characters), then the value text, then one
                // result-code character, and the value is what lies between. A segment of
                // COMMAND_LENGTH + 4 characters has a 3-character value. A recognised segment
                // shorter than COMMAND_LENGTH + 1 characters makes substring throw
                // StringIndexOutOfBoundsException.
                String str = paramAnswer.substring(HoneywellParamName.COMMAND_LENGTH, paramAnswer.length() - 1);
                if (withGettableCheck) {
                    // Reset before parsing so that a failed parse gives 0 rather than the previous
                    // segment's number.
                    iVal = 0;
                    try {
                        // Text that is not a plain decimal int, such as a quoted string or an
                        // empty value, is swallowed by the catch and leaves iVal at 0. The
                        // string-valued cases below ignore iVal and use str directly.
                        iVal = Integer.parseInt(str);
                    } catch (Exception e) {
                    }

                    // Picks the Java type of the value from the parameter name. getCommand and
                    // validate cast back to exactly these types, so a name moved between groups
                    // here has to move in their switches too.
                    switch (confItem) {
                        case AztecCodeRunes:
                        case CODE_16K:
                        case CODE49:
                        case PLANET:
                        case PLESSEY_CODE:
                        case POSTNET:
                        case POSICODE:
                        case TELEPEN:
                        case ImageVga:
                        case Beep:
                        case Led:
                        case LedAfterDecode:
                        case IlluminationLights:
                        case CenterWindow:
                        case MultipleSymbols:
                        case NO_READ:
                        case VideoReverse:
                        case FuncCodeTransmit:
                        case ALL_SYMBOL:
                        case CODABAR:
                        case CodabarStartStopChar:
                        case CODE39:
                        case Code39StartStopChar:
                        case Code39Append:
                        case Code39Pharmaceutical:
                        case Code39FullAscii:
                        case I2OF5:
                        case CODE93:
                        case R2OF5:
                        case A2OF5:
                        case X2OF5:
                        case CODE11:
                        case CODE128:
                        case IsbtConcatenation:
                        case UPCA:
                        case UPCACheckDigit:
                        case UPCANumberSystem:
                        case UPCA2DigitAdd:
                        case UPCA5DigitAdd:
                        case UPCAAddReq:
                        case UPCAAddSep:
                        case UPCACouponCode:
                        case UPCE0:
                        case UPCE0Expand:
                        case UPCE0CheckDigit:
                        case UPCE0NumberSystem:
                        case UPCE02DigitAdd:
                        case UPCE05DigitAdd:
                        case UPCE0AddReq:
                        case UPCE0AddSep:
                        case UPCE1:
                        case EAN13:
                        case EAN13CheckDigit:
                        case EAN132DigitAdd:
                        case EAN135DigitAdd:
                        case EAN13AddReq:
                        case EAN13AddSep:
                        case IsbnTranslate:
                        case EAN8:
                        case EAN8CheckDigit:
                        case EAN82DigitAdd:
                        case EAN85DigitAdd:
                        case EAN8AddReq:
                        case EAN8AddSep:
                        case MSI:
                        case RSS14:
                        case RSS_LIMIT:
                        case RSS_EXPANDED:
                        case TRIOPTIC_CODE:
                        case CODA_BLOCK_A:
                        case CODABLOCK_F:
                        case PDF417:
                        case MICRO_PDF:
                        case COM_CODE:
                        case TLC39:
                        case PostnetCheckDigit:
                        case PlanetCheckDigit:
                        case BRITISH_POST:
                        case CANADIAN_POST:
                        case KIX_POST:
                        case AUSTRALIAN_POST:
                        case JAPANESE_POST:
                        case CHINA_POST:
                        case KOREA_POST:
                        case QR_CODE:
                        case MATRIX:
                        case MAXI_CODE:
                        case AZTEC_CODE:
                        case ImageBeep:
                        case ImageLed:
                        case ImageTrigger:
                        case ImageFilter:
                        case ImageCompensation:
                        case ImageHistogram:
                        case ImageFlySpec:
                        case ImageShipHistogram:
                        case HanXinCode:
                        case NEC_2OF5:
                        case GS1128:
                        case MACRO_PDF417:
                        case Code93Append:
                        case Code128Append:
                        case ConvertUPCAtoEAN13:
                        case QRCodeAppend:
                        case MatrixAppend:
                        case AztecAppend:
                        case KoreaPostCheckDigit:
                            // On/off parameters are true only when the value is exactly 1. "0",
                            // "2" and text that fails to parse (iVal 0) all give false.
                            val = (iVal == 1);
                            break;

                        case OCRTemplate:
                        case OCRVarG:
                        case OCRVarH:
                        case OCRCheckChar: {
                            // The reluctant pattern captures the text between the first pair of
                            // double quotes. A value written as "AB"x"CD" yields AB. When no
                            // quoted text is found, val becomes null, and getCommand would then
                            // append the word null between its quotes.
                            Matcher matcher = Pattern.compile("\"(.*?)\"").matcher(str);
                            if (matcher.find())
                                val = matcher.group(1);
                            else
                                val = null;
                            break;
                        }

                        case Code16KLengthMin:
                        case Code16KLengthMax:
                        case Code49LengthMin:
                        case Code49LengthMax:
                        case PlesseyCodeLengthMin:
                        case PlesseyCodeLengthMax:
                        case PosiCodeLengthMin:
                        case PosiCodeLengthMax:
                        case TelepenLengthMin:
                        case TelepenLengthMax:
                        case BeepFreq:
                        case BeepNumber:
                        case GoodReadDelay:
                        case ReadTimeout:
                        case LowPowerTimeout:
                        case LedTimeout:
                        case PresentSensitifity:
                        case HandsFreeTimeout:
                        case RereadDelay:
                        case LedPowerLevel:
                        case ImagerTimeout:
                        case AimerDelay:
                        case PrintWeight:
                        case IntercharacterDelay:
                        case IntercharacterDelayLength:
                        case CharacterTriggerDelay:
                        case InterfunctionDelay:
                        case IntermessageDealy:
                        case CodabarLengthMin:
                        case CodabarLengthMax:
                        case Code39LengthMin:
                        case Code39LengthMax:
                        case I2of5LengthMin:
                        case I2of5LengthMax:
                        case Code93LengthMin:
                        case Code93LengthMax:
                        case R2of5LengthMin:
                        case R2of5LengthMax:
                        case A2of5LengthMin:
                        case A2of5LengthMax:
                        case X2of5LengthMin:
                        case X2of5LengthMax:
                        case Code11LengthMin:
                        case Code11LengthMax:
                        case Code128LengthMin:
                        case Code128LengthMax:
                        case MSILengthMin:
                        case MSILengthMax:
                        case RSSExpLengthMin:
                        case RSSExpLengthMax:
                        case CodablockFLengthMin:
                        case CodablockFLengthMax:
                        case PDF417LengthMin:
                        case PDF417LengthMax:
                        case MicroPDFLengthMin:
                        case MicroPDFLengthMax:
                        case ComCodeLengthMin:
                        case ComCodeLengthMax:
                        case ChinaPostLengthMin:
                        case ChinaPostLengthMax:
                        case KoreaPostLengthMin:
                        case KoreaPostLengthMax:
                        case QRCodeLengthMin:
                        case QRCodeLengthMax:
                        case MatrixLengthMin:
                        case MatrixLengthMax:
                        case MaxiCodeLengthMin:
                        case MaxiCodeLengthMax:
                        case AztecCodeLengthMin:
                        case AztecCodeLengthMax:
                        case ImageFrameRate:
                        case ImageDelta:
                        case ImageUpdate:
                        case ImageWhite:
                        case ImagePercentage:
                        case ImagePixelDepth:
                        case ImageSharpenEdges:
                        case ImageInvertX:
                        case ImageInvertY:
                        case ImageQuality:
                        case ImageGamma:
                        case ImageCropLeft:
                        case ImageCropBottom:
                        case ImageCropMargin:
                        case ImageDocFilter:
                        case NEC2of5LengthMin:
                        case NEC2of5LengthMax:
                        case CodablockALengthMin:
                        case CodablockALengthMax:
                        case HanXinCodeLengthMin:
                        case HanXinCodeLengthMax:
                        case GS1128LengthMin:
                        case GS1128LengthMax:
                            // Numeric parameters keep the parsed int boxed as an Integer. An
                            // unparsable value becomes 0 and cannot be told apart from a real 0.
                            val = iVal;
                            break;

                        case Revision:
                        case AddPrefix:
                        case AddSuffix:
                        case EnterDataFormat:
                            // These keep the value text exactly as received, minus the result
                            // character, with no quote stripping or trimming.
                            val = str;
                            break;

                        case MSICheckChar:
                            // MSICheckChar depends on the engine: on IT5x00 it is an on/off flag
                            // (true only for 1), on other engines an MSICheckCharType. getCommand
                            // and validate later tell the two apart by the value's runtime class,
                            // not by an engine argument.
                            if (engineType == HoneywellEngineType.IT5x00)
                                val = (iVal == 1);
                            else
                                val = MSICheckCharType.valueOf(iVal);
                            break;

                        case BeepVolume:
                            // Enum-valued parameters hand the int to the type's own fromCode or
                            // valueOf. What comes back for a code that type does not list is
                            // decided inside that type.
                            val = SensitivityLevelType.fromCode(iVal);
                            break;

                        case BeepDuration:
                            val = LengthModeType.fromCode(iVal);
                            break;

                        case LedPolarity:
                        case BeepPolarity:
                            val = SignalLevelType.fromCode(iVal);
                            break;

                        case TriggerMode:
                            val = TriggerModeType.fromCode(iVal);
                            break;

                        case AimerMode:
                            // Here AimerMode is the imported type. The case label above is the
                            // HoneywellParamName constant of the same name, because Java resolves
                            // case labels of an enum switch as constants of the switched enum.
                            val = AimerMode.valueOf(iVal);
                            break;

                        case DecodeMode:
                            val = OmnidirectionalModeType.fromCode(iVal);
                            break;

                        case RequireSequence:
                        case DataFormatter:
                        case CodabarConcatenation:
                            // Three different parameters share TryStateType, so the same number
                            // maps to the same constant for each of them.
                            val = TryStateType.valueOf(iVal);
                            break;

                        case WorkingOrientation:
                            val = OrientationType.fromCode(iVal);
                            break;

                        case CodabarCheckChar:
                        case Code39CheckChar:
                        case I2of5CheckDigit:
                        case NEC2of5CheckDigit:
                            // The four check-character parameters share CheckCharType.
                            // Code11CheckDigit and MSICheckChar use their own types instead.
                            val = CheckCharType.valueOf(iVal);
                            break;

                        case Code11CheckDigit:
                            val = CheckDigitRequiredType.valueOf(iVal);
                            break;

                        case TelepenOutput:
                            val = TelepenOutputType.valueOf(iVal);
                            break;

                        case PosiCodeLimit:
                            val = PosiCodeLimitType.valueOf(iVal);
                            break;

                        case ComCodeEmulation:
                            val = ComCodeEmulationType.valueOf(iVal);
                            break;

                        case ImageStyle:
                            val = CaptureModeType.fromCode(iVal);
                            break;

                        case ImageGain:
                            val = ExposureLevelType.fromCode(iVal);
                            break;

                        case ImageFormat:
                            val = ImageFormatType.fromCode(iVal);
                            break;

                        case ImageRotate:
                            val = RotationType.fromCode(iVal);
                            break;

                        case ImageProtocol:
                            val = CompressionType.fromCode(iVal);
                            break;

                        case ImageShipEvery:
                            val = PixelPositionType.fromCode(iVal);
                            break;

                        case OCR:
                            val = OcrType.valueOf(iVal);
                            break;

                        case Code39CodePage:
                        case Code128CodePage:
                        case Code93CodePage:
                            // On IT5x00 the three linear-code code pages are CodePageType. The
                            // break inside the if is what ends the case for that engine.
                            if (engineType == HoneywellEngineType.IT5x00) {
                                val = CodePageType.valueOf(iVal);
                                break;
                            }
                            // other engines use the same code page values as QR, Matrix and Aztec

                        case QRCodePage:
                        case MatrixCodePage:
                        case AztecCodePage:
                            // Reached directly for QRCodePage, MatrixCodePage and AztecCodePage.
                            // It is also reached by fall-through for the three linear-code code
                            // pages on every engine other than IT5x00.
                            val = CodePageType2.fromCode(iVal);
                            break;

                        case PostalCodes:
                            val = PostalCodeType.fromCode(iVal);
                            break;

                        case AustralianPostInterpretation:
                            val = TableModeType.fromCode(iVal);
                            break;

                        case GS1Emulation:
                            val = GS1EmulationType.fromCode(iVal);
                            break;

                        default:
                            // A recognised name with no case here is still added, with a null
                            // value and the device's result code. getCommand then writes only its
                            // tag, and validate compares it against an empty string.
                            val = null;
                            break;
                    }
                } else {
                    // Raw mode does no per-name typing. Entries built this way hold whatever
                    // RangeIntValue.parse returns, which the casts in getCommand and validate do
                    // not accept for the names they list.
                    val = RangeIntValue.parse(str);
                }

                // The segment's last character is the device's result code for this parameter. It
                // is stored with the value so callers can read the outcome per parameter.
                ResultCodeType result = ResultCodeType.fromCode(paramAnswer.charAt(paramAnswer.length() - 1));
                // The logged number is iVal, not val, so for string and raw-mode entries it need
                // not match what was stored.
                if (LOG_ENABLED)
                    LogUtil.log(Log.DEBUG, LOG_ENABLED, LOG_TAG, "parseParams - Add([" + confItem.toString() + "], [" + iVal + "], [" + result.toString() + "]");
                paramValueList.add(confItem, val, result);

                // A UPCA answer is stored twice: once as UPCA and once as ConvertUPCAtoEAN13, with
                // the same value and result. getAt(ConvertUPCAtoEAN13) finds this mirrored entry
                // unless a ConvertUPCAtoEAN13 segment came earlier in the answer. getCommand
                // writes both tags.
                if (confItem == HoneywellParamName.UPCA) {
                    paramValueList.add(HoneywellParamName.ConvertUPCAtoEAN13, val, result);
                }
            }
        }

        // Returned even when empty: an answer with no recognised segment gives a list whose
        // getCount() is 0.
        return paramValueList;
    }

    /**
     * Adds an entry carrying only a name. Whatever value that HoneywellParamValue constructor
     * leaves is what getCommand will later cast for this name.
     */
    public void add(HoneywellParamName honeywellParamName) {
        this.values.add(new HoneywellParamValue(honeywellParamName));
    }

    /**
     * Adds a value with no result code. The value must be of the type getCommand casts to for this
     * name, e.g. a Boolean for CODE39 or an Integer for ReadTimeout.
     */
    public void add(HoneywellParamName honeywellParamName, Object val) {
        this.values.add(new HoneywellParamValue(honeywellParamName, val));
    }

    /**
     * The form parseParams uses, storing each parsed value together with the device's result code
     * for it.
     */
    public void add(HoneywellParamName honeywellParamName, Object val, ResultCodeType result) {
        this.values.add(new HoneywellParamValue(honeywellParamName, val, result));
    }

    /**
     * Stores the given object itself, so result codes that validate later writes through setResult
     * are seen by any caller still holding it.
     */
    public void add(HoneywellParamValue configValue) {
        this.values.add(configValue);
    }

    /**
     * Appends the array's entries in array order after any entries already present.
     */
    public void add(HoneywellParamValue[] configValueArray) {
        Collections.addAll(this.values, configValueArray);
    }

    /**
     * Removes every entry so the same list can be refilled, for example before building a fresh
     * command.
     */
    public void clear() {
        this.values.clear();
    }

    /**
     * The index is the position in insertion order. An index outside 0..getCount()-1 makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    public HoneywellParamValue get(int index) {
        return this.values.get(index);
    }

    /**
     * Linear search that returns the first entry with the given name, or null when none matches.
     * Later duplicates are never returned. validate calls this once per answer segment, so its
     * cost grows with both lengths.
     */
    public HoneywellParamValue getAt(HoneywellParamName honeywellParamName) {
        HoneywellParamValue validParamValue = null;
        for (HoneywellParamValue paramValue : this.values) {
            if (paramValue.getName().equals(honeywellParamName)) {
                validParamValue = paramValue;
                break;
            }
        }
        return validParamValue;
    }

    /**
     * Builds the setting command: for each entry in order, its tag followed by its value text,
     * with entries joined by ';' and no result character. The value text depends on the value's
     * runtime type as parseParams lays it down. For example, CODE39 = true and then ReadTimeout =
     * 500 give the CODE39 tag plus 1, then ';', then the ReadTimeout tag plus 500.
     */
    public String getCommand(HoneywellEngineType engineType) {
        StringBuilder sb = new StringBuilder();

        for (HoneywellParamValue paramValue : this.values) {

            // N3600 does not support these parameters
            if (engineType == HoneywellEngineType.N3600) {
                // For N3600 these names are dropped by continue before any separator is written,
                // so skipping them never leaves a leading or doubled ';'.
                switch(paramValue.getName()) {
                    case AztecCodeRunes:
                    case OCRTemplate:
                    case OCRVarG:
                    case OCRVarH:
                    case OCRCheckChar:
                    case CODE_16K:
                    case CODE49:
                    case PLANET:
                    case PLESSEY_CODE:
                    case POSTNET:
                    case POSICODE:
                    case TELEPEN:

                    case Code16KLengthMin:
                    case Code16KLengthMax:
                    case Code49LengthMin:
                    case Code49LengthMax:
                    case PlesseyCodeLengthMin:
                    case PlesseyCodeLengthMax:
                    case PosiCodeLengthMin:
                    case PosiCodeLengthMax:
                    case TelepenLengthMin:
                    case TelepenLengthMax:
                        continue;

                    default:
                        break;
                }
            }

            // The separator goes before every written entry except the first, so the command never
            // ends in ';'.
            if (sb.length() > 0)
                sb.append(";");

            HoneywellParamName paramName = paramValue.getName();

            // The tag is appended before the switch, so a name that reaches the default case still
            // appears, with no value after it.
            sb.append(paramName.getTag());
            switch (paramName) {
                case AztecCodeRunes:
                case CODE_16K:
                case CODE49:
                case PLANET:
                case PLESSEY_CODE:
                case POSTNET:
                case POSICODE:
                case TELEPEN:

                case ImageVga:
                case Beep:
                case Led:
                case LedAfterDecode:
                case IlluminationLights:
                case CenterWindow:
                case MultipleSymbols:
                case NO_READ:
                case VideoReverse:
                case FuncCodeTransmit:
                case ALL_SYMBOL:
                case CODABAR:
                case CodabarStartStopChar:
                case CODE39:
                case Code39StartStopChar:
                case Code39Append:
                case Code39Pharmaceutical:
                case Code39FullAscii:
                case I2OF5:
                case CODE93:
                case R2OF5:
                case A2OF5:
                case X2OF5:
                case CODE11:
                case CODE128:
                case IsbtConcatenation:
                case UPCA:
                case UPCACheckDigit:
                case UPCANumberSystem:
                case UPCA2DigitAdd:
                case UPCA5DigitAdd:
                case UPCAAddReq:
                case UPCAAddSep:
                case UPCACouponCode:
                case UPCE0:
                case UPCE0Expand:
                case UPCE0CheckDigit:
                case UPCE0NumberSystem:
                case UPCE02DigitAdd:
                case UPCE05DigitAdd:
                case UPCE0AddReq:
                case UPCE0AddSep:
                case UPCE1:
                case EAN13:
                case EAN13CheckDigit:
                case EAN132DigitAdd:
                case EAN135DigitAdd:
                case EAN13AddReq:
                case EAN13AddSep:
                case IsbnTranslate:
                case EAN8:
                case EAN8CheckDigit:
                case EAN82DigitAdd:
                case EAN85DigitAdd:
                case EAN8AddReq:
                case EAN8AddSep:
                case MSI:
                case RSS14:
                case RSS_LIMIT:
                case RSS_EXPANDED:
                case TRIOPTIC_CODE:
                case CODA_BLOCK_A:
                case CODABLOCK_F:
                case PDF417:
                case MICRO_PDF:
                case COM_CODE:
                case TLC39:
                case PostnetCheckDigit:
                case PlanetCheckDigit:
                case BRITISH_POST:
                case CANADIAN_POST:
                case KIX_POST:
                case AUSTRALIAN_POST:
                case JAPANESE_POST:
                case CHINA_POST:
                case KOREA_POST:
                case QR_CODE:
                case MATRIX:
                case MAXI_CODE:
                case AZTEC_CODE:
                case ImageBeep:
                case ImageLed:
                case ImageTrigger:
                case ImageFilter:
                case ImageCompensation:
                case ImageHistogram:
                case ImageFlySpec:
                case ImageShipHistogram:
                case HanXinCode:
                case NEC_2OF5:
                case GS1128:
                case MACRO_PDF417:
                case Code93Append:
                case Code128Append:
                case ConvertUPCAtoEAN13:
                case QRCodeAppend:
                case MatrixAppend:
                case AztecAppend:
                case KoreaPostCheckDigit:

                    // On/off values are cast to Boolean and written as 1 or 0. A null value would
                    // throw NullPointerException on unboxing.
                    sb.append((Boolean) paramValue.getValue() ? "1" : "0");
                    break;

                case OCRTemplate:
                case OCRVarG:
                case OCRVarH:
                case OCRCheckChar:
                    // String values are wrapped in double quotes, the form that parseParams's
                    // quote pattern reads back.
                    sb.append("\"").append((String) paramValue.getValue()).append("\"");
                    break;

                case Code16KLengthMin:
                case Code16KLengthMax:
                case Code49LengthMin:
                case Code49LengthMax:
                case PlesseyCodeLengthMin:
                case PlesseyCodeLengthMax:
                case PosiCodeLengthMin:
                case PosiCodeLengthMax:
                case TelepenLengthMin:
                case TelepenLengthMax:

                case BeepFreq:
                case BeepNumber:
                case GoodReadDelay:
                case ReadTimeout:
                case LowPowerTimeout:
                case LedTimeout:
                case PresentSensitifity:
                case HandsFreeTimeout:
                case RereadDelay:
                case LedPowerLevel:
                case ImagerTimeout:
                case AimerDelay:
                case PrintWeight:
                case IntercharacterDelay:
                case IntercharacterDelayLength:
                case CharacterTriggerDelay:
                case InterfunctionDelay:
                case IntermessageDealy:
                case CodabarLengthMin:
                case CodabarLengthMax:
                case Code39LengthMin:
                case Code39LengthMax:
                case I2of5LengthMin:
                case I2of5LengthMax:
                case Code93LengthMin:
                case Code93LengthMax:
                case R2of5LengthMin:
                case R2of5LengthMax:
                case A2of5LengthMin:
                case A2of5LengthMax:
                case X2of5LengthMin:
                case X2of5LengthMax:
                case Code11LengthMin:
                case Code11LengthMax:
                case Code128LengthMin:
                case Code128LengthMax:
                case MSILengthMin:
                case MSILengthMax:
                case RSSExpLengthMin:
                case RSSExpLengthMax:
                case CodablockFLengthMin:
                case CodablockFLengthMax:
                case PDF417LengthMin:
                case PDF417LengthMax:
                case MicroPDFLengthMin:
                case MicroPDFLengthMax:
                case ComCodeLengthMin:
                case ComCodeLengthMax:
                case ChinaPostLengthMin:
                case ChinaPostLengthMax:
                case KoreaPostLengthMin:
                case KoreaPostLengthMax:
                case QRCodeLengthMin:
                case QRCodeLengthMax:
                case MatrixLengthMin:
                case MatrixLengthMax:
                case MaxiCodeLengthMin:
                case MaxiCodeLengthMax:
                case AztecCodeLengthMin:
                case AztecCodeLengthMax:
                case ImageFrameRate:
                case ImageDelta:
                case ImageUpdate:
                case ImageWhite:
                case ImagePercentage:
                case ImagePixelDepth:
                case ImageSharpenEdges:
                case ImageInvertX:
                case ImageInvertY:
                case ImageQuality:
                case ImageGamma:
                case ImageCropLeft:
                case ImageCropBottom:
                case ImageCropMargin:
                case ImageDocFilter:
                case NEC2of5LengthMin:
                case NEC2of5LengthMax:
                case CodablockALengthMin:
                case CodablockALengthMax:
                case HanXinCodeLengthMin:
                case HanXinCodeLengthMax:
                case GS1128LengthMin:
                case GS1128LengthMax:

                    // Integer values are written in plain decimal without padding, so 500 is
                    // written as 500.
                    sb.append((Integer) paramValue.getValue());
                    break;

                case Revision:
                case AddPrefix:
                case AddSuffix:
                case EnterDataFormat:

                    // Free-text parameters are written as stored, with no quotes added, matching
                    // parseParams, which kept them verbatim.
                    sb.append((String) paramValue.getValue());
                    break;

                case Code39CodePage:
                case Code128CodePage:
                case Code93CodePage: {
                    Object val = paramValue.getValue();
                    // The type is chosen by the value's class, not by the engineType argument. A
                    // list parsed for IT5x00 therefore writes its CodePageType values even when
                    // getCommand is called for another engine.
                    if (val.getClass() == CodePageType.class)
                        sb.append(((CodePageType)val).getValue());
                    else
                        sb.append(((CodePageType2)val).getValue());
                    break;
                }

                case BeepVolume:
                    // Each enum-valued case writes that type's getValue() text. The cast must
                    // match the type parseParams chose for the name, or a ClassCastException is
                    // thrown.
                    sb.append(((SensitivityLevelType) paramValue.getValue()).getValue());
                    break;

                case GS1Emulation:
                    sb.append(((GS1EmulationType) paramValue.getValue()).getValue());
                    break;

                case QRCodePage:
                case MatrixCodePage:
                case AztecCodePage:
                    sb.append(((CodePageType2) paramValue.getValue()).getValue());
                    break;

                case BeepDuration:
                    sb.append(((LengthModeType)paramValue.getValue()).getValue());
                    break;

                case LedPolarity:
                case BeepPolarity:
                    sb.append(((SignalLevelType)paramValue.getValue()).getValue());
                    break;

                case TriggerMode:
                    sb.append(((TriggerModeType)paramValue.getValue()).getValue());
                    break;

                case AimerMode:
                    // As in parseParams, the case label is the HoneywellParamName constant, while
                    // the cast uses the imported AimerMode type.
                    sb.append(((AimerMode)paramValue.getValue()).getValue());
                    break;

                case DecodeMode:
                    sb.append(((OmnidirectionalModeType)paramValue.getValue()).getValue());
                    break;

                case RequireSequence:
                case DataFormatter:
                case CodabarConcatenation:
                    sb.append(((TryStateType)paramValue.getValue()).getValue());
                    break;

                case WorkingOrientation:
                    sb.append(((OrientationType)paramValue.getValue()).getValue());
                    break;

                case CodabarCheckChar:
                case Code39CheckChar:
                case I2of5CheckDigit:
                case NEC2of5CheckDigit:
                    sb.append(((CheckCharType)paramValue.getValue()).getValue());
                    break;

                case MSICheckChar:
                    Object val = paramValue.getValue();
                    // MSICheckChar holds either an MSICheckCharType or, from an IT5x00 parse, a
                    // Boolean. Anything whose class is not exactly MSICheckCharType is cast to
                    // Boolean.
                    if (val.getClass() == MSICheckCharType.class)
                        sb.append(((MSICheckCharType) val).getValue());
                    else
                        sb.append((Boolean) val ? "1" : "0");
                    break;

                case Code11CheckDigit:
                    sb.append(((CheckDigitRequiredType)paramValue.getValue()).getValue());
                    break;

                case ComCodeEmulation:
                    sb.append(((ComCodeEmulationType)paramValue.getValue()).getValue());
                    break;

                case PosiCodeLimit:
                    sb.append(((PosiCodeLimitType)paramValue.getValue()).getValue());
                    break;

                case TelepenOutput:
                    sb.append(((TelepenOutputType)paramValue.getValue()).getValue());
                    break;

                case ImageStyle:
                    sb.append(((CaptureModeType) paramValue.getValue()).getValue());
                    break;

                case OCR:
                    sb.append(((OcrType) paramValue.getValue()).getValue());
                    break;

                case ImageGain:
                    sb.append(((ExposureLevelType) paramValue.getValue()).getValue());
                    break;

                case ImageFormat:
                    sb.append(((ImageFormatType) paramValue.getValue()).getValue());
                    break;

                case ImageRotate:
                    sb.append(((RotationType) paramValue.getValue()).getValue());
                    break;

                case ImageProtocol:
                    sb.append(((CompressionType) paramValue.getValue()).getValue());
                    break;

                case ImageShipEvery:
                    sb.append(((PixelPositionType) paramValue.getValue()).getValue());
                    break;

                case PostalCodes:
                    sb.append(((PostalCodeType) paramValue.getValue()).getValue());
                    break;

                case AustralianPostInterpretation:
                    sb.append(((TableModeType) paramValue.getValue()).getValue());
                    break;

                // Names without a case, including any parsed with a null value, contribute only
                // their tag.
                default:
                    break;

            }
        }

        // An empty list, or one holding only the skipped names when engineType is N3600, gives an
        // empty string.
        return sb.toString();
    }

    /**
     * Counts every entry, including duplicates and the mirrored ConvertUPCAtoEAN13 entries added
     * for UPCA.
     */
    public int getCount() {
        return this.values.size();
    }

    /**
     * get throws for a bad index, so this null check only covers a null element stored directly
     * through add.
     */
    public Object getValue(int index) {
        HoneywellParamValue paramValue = get(index);
        return (paramValue == null) ? null : paramValue.getValue();
    }

    /**
     * Returns null both when no entry has the name and when the first such entry holds a null
     * value. Use getAt to tell the two apart.
     */
    public Object getValueAt(HoneywellParamName honeywellParamName) {
        HoneywellParamValue paramValue = getAt(honeywellParamName);
        return (paramValue == null) ? null : paramValue.getValue();
    }

    /**
     * Checks an answer against the values held here and writes a result code into each matching
     * stored entry. For each recognised segment, the first entry with that name has its value
     * turned back into text exactly as getCommand writes it. That text is compared with the
     * segment's value text: a mismatch replaces the device's code with InvalidValue, a match keeps
     * it. Segments for names not in the list, and entries the answer does not name, are left
     * unchanged.
     */
    public boolean validate(String command) {
        String[] commandArray = command.split(";");

        for (String paramAnswer : commandArray) {
            // Segments are recognised and cut exactly as in parseParams, so the same tag, value
            // and result-code layout is assumed.
            HoneywellParamName confItem = HoneywellParamName.valueOf(paramAnswer, 0);

            if (confItem != HoneywellParamName.UNKNOWN) {
                String str = paramAnswer.substring(HoneywellParamName.COMMAND_LENGTH, paramAnswer.length() - 1);

                // The device's result code is read first and may be replaced below if the echoed
                // value differs.
                ResultCodeType result = ResultCodeType.fromCode(paramAnswer.charAt(paramAnswer.length() - 1));
                // Only the first entry with this name is checked and updated. A later duplicate
                // keeps its old result.
                HoneywellParamValue paramValue = this.getAt(confItem);
                if (paramValue != null) {
                    // cmd starts empty and stays empty for names without a case, so such entries
                    // match only an answer whose value text is empty.
                    String cmd = "";
                    Object val;
                    switch (paramValue.getName()) {
                        case AztecCodeRunes:
                        case CODE_16K:
                        case CODE49:
                        case PLANET:
                        case PLESSEY_CODE:
                        case POSTNET:
                        case POSICODE:
                        case TELEPEN:

                        case ImageVga:
                        case Beep:
                        case Led:
                        case LedAfterDecode:
                        case IlluminationLights:
                        case CenterWindow:
                        case MultipleSymbols:
                        case NO_READ:
                        case VideoReverse:
                        case FuncCodeTransmit:
                        case ALL_SYMBOL:
                        case CODABAR:
                        case CodabarStartStopChar:
                        case CODE39:
                        case Code39StartStopChar:
                        case Code39Append:
                        case Code39Pharmaceutical:
                        case Code39FullAscii:
                        case I2OF5:
                        case CODE93:
                        case R2OF5:
                        case A2OF5:
                        case X2OF5:
                        case CODE11:
                        case CODE128:
                        case IsbtConcatenation:
                        case UPCA:
                        case UPCACheckDigit:
                        case UPCANumberSystem:
                        case UPCA2DigitAdd:
                        case UPCA5DigitAdd:
                        case UPCAAddReq:
                        case UPCAAddSep:
                        case UPCACouponCode:
                        case UPCE0:
                        case UPCE0Expand:
                        case UPCE0CheckDigit:
                        case UPCE0NumberSystem:
                        case UPCE02DigitAdd:
                        case UPCE05DigitAdd:
                        case UPCE0AddReq:
                        case UPCE0AddSep:
                        case UPCE1:
                        case EAN13:
                        case EAN13CheckDigit:
                        case EAN132DigitAdd:
                        case EAN135DigitAdd:
                        case EAN13AddReq:
                        case EAN13AddSep:
                        case IsbnTranslate:
                        case EAN8:
                        case EAN8CheckDigit:
                        case EAN82DigitAdd:
                        case EAN85DigitAdd:
                        case EAN8AddReq:
                        case EAN8AddSep:
                        case MSI:
                        case RSS14:
                        case RSS_LIMIT:
                        case RSS_EXPANDED:
                        case TRIOPTIC_CODE:
                        case CODA_BLOCK_A:
                        case CODABLOCK_F:
                        case PDF417:
                        case MICRO_PDF:
                        case COM_CODE:
                        case TLC39:
                        case PostnetCheckDigit:
                        case PlanetCheckDigit:
                        case BRITISH_POST:
                        case CANADIAN_POST:
                        case KIX_POST:
                        case AUSTRALIAN_POST:
                        case JAPANESE_POST:
                        case CHINA_POST:
                        case KOREA_POST:
                        case QR_CODE:
                        case MATRIX:
                        case MAXI_CODE:
                        case AZTEC_CODE:
                        case ImageBeep:
                        case ImageLed:
                        case ImageTrigger:
                        case ImageFilter:
                        case ImageCompensation:
                        case ImageHistogram:
                        case ImageFlySpec:
                        case ImageShipHistogram:
                        case HanXinCode:
                        case NEC_2OF5:
                        case GS1128:
                        case MACRO_PDF417:
                        case Code93Append:
                        case Code128Append:
                        case ConvertUPCAtoEAN13:
                        case QRCodeAppend:
                        case MatrixAppend:
                        case AztecAppend:
                        case KoreaPostCheckDigit:

                            // The comparison is on text, so only an echoed 1 or 0 can match. An
                            // echoed 01 counts as a mismatch even though parseParams would read it
                            // as 1.
                            cmd = ((Boolean) paramValue.getValue()) ? "1" : "0" ;
                            break;

                        case OCRTemplate:
                        case OCRVarG:
                        case OCRVarH:
                        case OCRCheckChar:

                            // The expected text includes the quotes, so the answer must echo the
                            // value in quoted form to match.
                            cmd = "\"" + (String) paramValue.getValue() + "\"";
                            break;

                        case Code16KLengthMin:
                        case Code16KLengthMax:
                        case Code49LengthMin:
                        case Code49LengthMax:
                        case PlesseyCodeLengthMin:
                        case PlesseyCodeLengthMax:
                        case PosiCodeLengthMin:
                        case PosiCodeLengthMax:
                        case TelepenLengthMin:
                        case TelepenLengthMax:

                        case BeepFreq:
                        case BeepNumber:
                        case GoodReadDelay:
                        case ReadTimeout:
                        case LowPowerTimeout:
                        case LedTimeout:
                        case PresentSensitifity:
                        case HandsFreeTimeout:
                        case RereadDelay:
                        case LedPowerLevel:
                        case ImagerTimeout:
                        case AimerDelay:
                        case PrintWeight:
                        case IntercharacterDelay:
                        case IntercharacterDelayLength:
                        case CharacterTriggerDelay:
                        case InterfunctionDelay:
                        case IntermessageDealy:
                        case CodabarLengthMin:
                        case CodabarLengthMax:
                        case Code39LengthMin:
                        case Code39LengthMax:
                        case I2of5LengthMin:
                        case I2of5LengthMax:
                        case Code93LengthMin:
                        case Code93LengthMax:
                        case R2of5LengthMin:
                        case R2of5LengthMax:
                        case A2of5LengthMin:
                        case A2of5LengthMax:
                        case X2of5LengthMin:
                        case X2of5LengthMax:
                        case Code11LengthMin:
                        case Code11LengthMax:
                        case Code128LengthMin:
                        case Code128LengthMax:
                        case MSILengthMin:
                        case MSILengthMax:
                        case RSSExpLengthMin:
                        case RSSExpLengthMax:
                        case CodablockFLengthMin:
                        case CodablockFLengthMax:
                        case PDF417LengthMin:
                        case PDF417LengthMax:
                        case MicroPDFLengthMin:
                        case MicroPDFLengthMax:
                        case ComCodeLengthMin:
                        case ComCodeLengthMax:
                        case ChinaPostLengthMin:
                        case ChinaPostLengthMax:
                        case KoreaPostLengthMin:
                        case KoreaPostLengthMax:
                        case QRCodeLengthMin:
                        case QRCodeLengthMax:
                        case MatrixLengthMin:
                        case MatrixLengthMax:
                        case MaxiCodeLengthMin:
                        case MaxiCodeLengthMax:
                        case AztecCodeLengthMin:
                        case AztecCodeLengthMax:
                        case ImageFrameRate:
                        case ImageDelta:
                        case ImageUpdate:
                        case ImageWhite:
                        case ImagePercentage:
                        case ImagePixelDepth:
                        case ImageSharpenEdges:
                        case ImageInvertX:
                        case ImageInvertY:
                        case ImageQuality:
                        case ImageGamma:
                        case ImageCropLeft:
                        case ImageCropBottom:
                        case ImageCropMargin:
                        case ImageDocFilter:
                        case NEC2of5LengthMin:
                        case NEC2of5LengthMax:
                        case CodablockALengthMin:
                        case CodablockALengthMax:
                        case HanXinCodeLengthMin:
                        case HanXinCodeLengthMax:
                        case GS1128LengthMin:
                        case GS1128LengthMax:

                            // Example: a stored 500 expects exactly 500. An echoed 0500 parses to
                            // the same number but fails the text comparison and is marked
                            // InvalidValue.
                            cmd = "" + ((Integer) paramValue.getValue());
                            break;

                        case Revision:
                        case AddPrefix:
                        case AddSuffix:
                        case EnterDataFormat:

                            // The expected text is the stored string itself, and String.equals
                            // compares it case-sensitively with no trimming.
                            cmd = (String) paramValue.getValue();
                            break;

                        case Code39CodePage:
                        case Code128CodePage:
                        case Code93CodePage:
                            val = paramValue.getValue();
                            // Same class test as in getCommand, so the expected code-page text
                            // follows the stored type, not the engine.
                            if (val.getClass() == CodePageType.class)
                                cmd = ((CodePageType)val).getValue();
                            else
                                cmd = ((CodePageType2)val).getValue();
                            break;

                        case BeepVolume:
                            // Enum-valued names compare against the stored constant's getValue()
                            // text. The stored type must be the one parseParams assigns for the
                            // name, or the cast throws.
                            cmd = ((SensitivityLevelType) paramValue.getValue()).getValue();
                            break;

                        case GS1Emulation:
                            cmd = ((GS1EmulationType) paramValue.getValue()).getValue();
                            break;

                        case QRCodePage:
                        case MatrixCodePage:
                        case AztecCodePage:
                            val = paramValue.getValue();
                            // QR, Matrix and Aztec code pages are always stored as CodePageType2
                            // by parseParams, whatever the engine.
                            cmd = ((CodePageType2) val).getValue();
                            break;

                        case BeepDuration:
                            cmd = ((LengthModeType)paramValue.getValue()).getValue();
                            break;

                        case LedPolarity:
                        case BeepPolarity:
                            cmd = ((SignalLevelType)paramValue.getValue()).getValue();
                            break;

                        case TriggerMode:
                            cmd = ((TriggerModeType)paramValue.getValue()).getValue();
                            break;

                        case AimerMode:
                            cmd = ((AimerMode)paramValue.getValue()).getValue();
                            break;

                        case DecodeMode:
                            cmd = ((OmnidirectionalModeType)paramValue.getValue()).getValue();
                            break;

                        case RequireSequence:
                        case DataFormatter:
                        case CodabarConcatenation:
                            cmd = ((TryStateType)paramValue.getValue()).getValue();
                            break;

                        case WorkingOrientation:
                            cmd = ((OrientationType)paramValue.getValue()).getValue();
                            break;

                        case CodabarCheckChar:
                        case Code39CheckChar:
                        case I2of5CheckDigit:
                        case NEC2of5CheckDigit:
                            cmd = ((CheckCharType)paramValue.getValue()).getValue();
                            break;

                        case MSICheckChar:
                            val = paramValue.getValue();
                            // Either form of MSICheckChar becomes its expected text: an
                            // MSICheckCharType through getValue(), an IT5x00 Boolean as 1 or 0.
                            if (val.getClass() == MSICheckCharType.class)
                                cmd = ((MSICheckCharType) val).getValue();
                            else
                                cmd = ((Boolean) val) ? "1" : "0";
                            break;

                        case Code11CheckDigit:
                            cmd = ((CheckDigitRequiredType)paramValue.getValue()).getValue();
                            break;

                        case ComCodeEmulation:
                            cmd = ((ComCodeEmulationType)paramValue.getValue()).getValue();
                            break;

                        case PosiCodeLimit:
                            cmd = ((PosiCodeLimitType)paramValue.getValue()).getValue();
                            break;

                        case TelepenOutput:
                            cmd = ((TelepenOutputType)paramValue.getValue()).getValue();
                            break;

                        case ImageStyle:
                            cmd = ((CaptureModeType) paramValue.getValue()).getValue();
                            break;

                        case OCR:
                            cmd = ((OcrType) paramValue.getValue()).getValue();
                            break;

                        case ImageGain:
                            cmd = ((ExposureLevelType) paramValue.getValue()).getValue();
                            break;

                        case ImageFormat:
                            cmd = ((ImageFormatType) paramValue.getValue()).getValue();
                            break;

                        case ImageRotate:
                            cmd = ((RotationType) paramValue.getValue()).getValue();
                            break;

                        case ImageProtocol:
                            cmd = ((CompressionType) paramValue.getValue()).getValue();
                            break;

                        case ImageShipEvery:
                            cmd = ((PixelPositionType) paramValue.getValue()).getValue();
                            break;

                        case PostalCodes:
                            cmd = ((PostalCodeType) paramValue.getValue()).getValue();
                            break;

                        case AustralianPostInterpretation:
                            cmd = ((TableModeType) paramValue.getValue()).getValue();
                            break;

                        // No case applies, so cmd remains the empty string set above.
                        default:
                            break;

                    }

                    // A differing value marks the entry InvalidValue whatever code the device
                    // sent. An equal value keeps the device's own code from the segment.
                    if (!str.equals(cmd))
                        result = ResultCodeType.InvalidValue;

                    // The result is written into the stored entry itself, so it is visible through
                    // getAt, get and any caller holding that HoneywellParamValue.
                    paramValue.setResult(result);


                    // Logs the entry after its result has been set, using HoneywellParamValue's
                    // own toString.
                    if (LOG_ENABLED) LogUtil.log(Log.DEBUG, LOG_ENABLED, LOG_TAG, "validate {" + paramValue.toString() + "}");
                }
            }
        }

        // Always returns true, whatever was compared. The outcome must be read from each entry's
        // result after the call.
        return true;
    }
}
