/*
 * Pairs one parameter name with an optional value object. The name is fixed at construction, while
 * the value may start as null and be replaced with setValue.
 */
package com.jaldetor.lib.barcode.vendor.opticon.param;

public class OpticonParamValue {
    private final OpticonParamName name;
    private Object value;

    public OpticonParamValue(final OpticonParamName argName) {
        this.name = argName;
        this.value = null;
    }

    public OpticonParamValue(final OpticonParamName argName, final Object argValue) {
        this.name = argName;
        this.value = argValue;
    }

    /**
     * Overloads rather than overrides Object.equals, and compares the name by reference with ==.
     */
    public boolean equals(final OpticonParamName argName) {
        return this.name == argName;
    }

    public OpticonParamName getName() {
        return this.name;
    }

    public Object getValue() {
        return this.value;
    }

    public void setValue(final Object argValue) {
        this.value = argValue;
    }
}
