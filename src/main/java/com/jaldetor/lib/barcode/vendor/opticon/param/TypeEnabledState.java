/*
 * Holds one barcode type together with a mutable enabled flag. The type is fixed at construction,
 * and BarcodeTypeStateList changes the flag in place.
 */
package com.jaldetor.lib.barcode.vendor.opticon.param;

import com.jaldetor.lib.barcode.vendor.opticon.type.OpticonBarcodeType;

public class TypeEnabledState {
    private final OpticonBarcodeType barcodeType;
    private boolean enabled;

    /**
     * Without an explicit flag, the type starts disabled.
     */
    public TypeEnabledState(final OpticonBarcodeType barcodeType) {
        this.barcodeType = barcodeType;
        this.enabled = false;
    }

    public TypeEnabledState(final OpticonBarcodeType barcodeType, boolean enabled) {
        this.barcodeType = barcodeType;
        this.enabled = enabled;
    }

    public OpticonBarcodeType getBarcodeType() {
        return barcodeType;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Compares by reference with ==, the same test that BarcodeTypeStateList uses in its own
     * loops.
     */
    public boolean matchesType(final OpticonBarcodeType type) {
        return barcodeType == type;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

}
