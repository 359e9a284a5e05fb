/*
 * Keeps an ordered list of barcode types, each with an enabled flag, and turns it into the
 * parameter commands that switch those types on or off. Callers fill the list through the
 * constructors and add methods, may change flags with setEnabled, then call toParamValueList. That
 * call returns one parameter per recognised entry followed by a final save-settings parameter, and
 * the result can be serialised with OpticonParamValueList.toBytes. The list holds the
 * TypeEnabledState objects it is given and changes them in place, so a state passed to add or a
 * constructor is affected by later setEnabled calls. Duplicate types are not rejected.
 */
package com.jaldetor.lib.barcode.vendor.opticon.param;

import com.jaldetor.lib.barcode.vendor.opticon.type.OpticonBarcodeType;
import com.jaldetor.lib.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;

public class BarcodeTypeStateList {
    private static final String LOG_TAG = "OpticonParamCurrentValueList";
    private static final boolean VERBOSE = true;

    /**
     * Insertion order is kept and sets the order of the generated parameters. The same type may
     * appear more than once, and lookups then see only the first entry.
     */
    private final ArrayList<TypeEnabledState> states = new ArrayList<>();

    public BarcodeTypeStateList() {
    }

    public BarcodeTypeStateList(final TypeEnabledState state) {
        add(state);
    }

    /**
     * The array is added element by element in array order; a null array throws
     * NullPointerException.
     */
    public BarcodeTypeStateList(final TypeEnabledState[] states) {
        addAll(states);
    }

    public int size() {
        return states.size();
    }

    /**
     * Throws IndexOutOfBoundsException when idx is outside 0 to size()-1.
     */
    public OpticonBarcodeType getTypeAt(int idx) {
        return states.get(idx).getBarcodeType();
    }

    /**
     * The state object is stored as given, not copied, and there is no check for a type already in
     * the list.
     */
    public void add(final TypeEnabledState state) {
        states.add(state);
    }

    public void add(final OpticonBarcodeType barcodeType, boolean enabled) {
        states.add(new TypeEnabledState(barcodeType, enabled));
    }

    public void addAll(final TypeEnabledState[] items) {
        Collections.addAll(states, items);
    }

    /**
     * Linear scan that returns the flag of the first entry with this type. A type that was never
     * added reports false, the same as one added as disabled.
     */
    public boolean isEnabled(final OpticonBarcodeType type) {
        for (final TypeEnabledState item : states) {
            if (item.getBarcodeType() == type) {
                return item.isEnabled();
            }
        }

        return false;
    }

    /**
     * Walks the entries in list order and maps each type to one parameter name: the *_MULTIPLE
     * name when enabled, the *_DISABLE name otherwise, always created without a value. For
     * example, [(EAN13, true), (CODE39, false)] yields EAN13_MULTIPLE, CODE39_DISABLE,
     * SAVE_SETTINGS_IN_STARTUP_SETTING_AREA. A new list is built on every call.
     */
    public OpticonParamValueList toParamValueList() {
        final OpticonParamValueList params = new OpticonParamValueList();

        for (final TypeEnabledState item : states) {
            OpticonParamValue param;
            final OpticonBarcodeType type = item.getBarcodeType();
            final boolean enabled = item.isEnabled();

            // Logs every entry, including types that the switch below skips.
            LogUtil.log(3, VERBOSE, LOG_TAG, "Type: " + type + ", Enabled: " + enabled);

            // Switching on a null type throws NullPointerException, so every entry must carry a
            // type.
            switch (type) {
                case UPCA:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.UPC_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.UPC_DISABLE);
                    break;

                case EAN13:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.EAN13_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.EAN13_DISABLE);
                    break;

                case EAN8:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.EAN8_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.EAN8_DISABLE);
                    break;

                case CODE39:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.CODE39_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.CODE39_DISABLE);
                    break;

                case CODABAR:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.CODABAR_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.CODABAR_DISABLE);
                    break;

                case INDUSTRIAL_2OF5:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.INDUSTRIAL_2OF5_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.INDUSTRIAL_2OF5_DISABLE);
                    break;

                case INTERLEAVED_2OF5:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.INTERLEAVED_2OF5_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.INTERLEAVED_2OF5_DISABLE);
                    break;

                case SCODE:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.SCODE_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.SCODE_DISABLE);
                    break;

                case MATRIX_2OF5:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.MATRIX_2OF5_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.MATRIX_2OF5_DISABLE);
                    break;

                // CHINESE_POST maps to the Chinese Post Matrix 2 of 5 parameter names.
                case CHINESE_POST:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.CHINESE_POST_MATRIX_2OF5_MULTIPLE) :
                            new OpticonParamValue(OpticonParamName.CHINESE_POST_MATRIX_2OF5_DISABLE);
                    break;

                case IATA:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.IATA_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.IATA_DISABLE);
                    break;

                case MSI_PLESSEY:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.MSI_PLESSEY_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.MSI_PLESSEY_DISABLE);
                    break;

                case TELEPEN:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.TELEPEN_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.TELEPEN_DISABLE);
                    break;

                case UK_PLESSEY:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.UK_PLESSEY_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.UK_PLESSEY_DISABLE);
                    break;

                case CODE128:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.CODE128_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.CODE128_DISABLE);
                    break;

                case CODE93:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.CODE93_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.CODE93_DISABLE);
                    break;

                case CODE11:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.CODE11_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.CODE11_DISABLE);
                    break;

                case KOREAN_POSTAL_AUTHORITY:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.KOREAN_POSTAL_AUTHORITY_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.KOREAN_POSTAL_AUTHORITY_DISABLE);
                    break;

                case INTELLIGENT_MAIL_BARCODE:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.INTELLIGENT_MAIL_BARCODE_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.INTELLIGENT_MAIL_BARCODE_DISABLE);
                    break;

                case POSTNET:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.POSTNET_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.POSTNET_DISABLE);
                    break;

                case CODABLOCK_F:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.CODABLOCKF_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.CODABLOCKF_DISABLE);
                    break;

                // DATA_MATRIX is sent as the ECC200 parameter names.
                case DATA_MATRIX:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.DATA_MATRIX_ECC200_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.DATA_MATRIX_ECC200_DISABLE);
                    break;

                case AZTEC:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.AZTEC_CODE_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.AZTEC_CODE_DISABLE);
                    break;

                case AZTEC_RUNES:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.AZTEC_RUNES_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.AZTEC_RUNES_DISABLE);
                    break;

                case CHINESE_SENSIBLE_CODE:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.CHINESE_SENSIBLE_CODE_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.CHINESE_SENSIBLE_CODE_DISABLE);
                    break;

                case QR_CODE:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.QRCODE_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.QRCODE_DISABLE);
                    break;

                case MICRO_QRCODE:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.MICRO_QR_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.MICRO_QR_DISABLE);
                    break;

                case MAXI_CODE:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.MAXICODE_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.MAXICODE_DISABLE);
                    break;

                case PDF417:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.PDF417_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.PDF417_DISABLE);
                    break;

                case MICRO_PDF417:
                    param = (enabled) ? new OpticonParamValue(OpticonParamName.MICRO_PDF417_MULTIPLE) :
                                new OpticonParamValue(OpticonParamName.MICRO_PDF417_DISABLE);
                    break;

                // Types without a case produce no parameter. The continue resumes the for loop and
                // skips params.add, so param is never read unassigned. A new barcode type needs a
                // case here, or it is silently left out of the output.
                default:
                    continue; // for loop
            } // switch

            params.add(param);
        } // for

        // Appended after the loop in every case, so the save command always follows the per-type
        // settings. Even an empty list yields this one parameter.
        params.add(new OpticonParamValue(OpticonParamName.SAVE_SETTINGS_IN_STARTUP_SETTING_AREA));

        return params;
    }

    /**
     * Sets the flag on the first entry of this type only and returns true. When the type is absent
     * it returns false and adds nothing, so a type must be added before it can be toggled.
     */
    public boolean setEnabled(final OpticonBarcodeType type, boolean enabled) {
        int index = -1;

        for (int i=0; i<states.size(); i++) {
            final TypeEnabledState state = states.get(i);
            if (state.getBarcodeType() == type) {
                state.setEnabled(enabled);
                index = i;
                break;
            }
        }

        // index stays -1 unless the loop found a match.
        return index >= 0;
    }
}
