/*
 * Holds content provider authority strings for four local state providers, named rfid, customer,
 * barcode and unified, for building content URIs.
 */
package com.jaldetor.lib.observer;

public class Authorities {

    public static final String LOCAL_RFID_PROVIDER_AUTHORITIES = "com.jaldetor.app.rfid.LocalStateProvider";
    public static final String LOCAL_CUSTOMER_PROVIDER_AUTHORITIES = "com.jaldetor.app.customer.LocalStateProvider";
    public static final String LOCAL_BARCODE_PROVIDER_AUTHORITIES = "com.jaldetor.app.barcode.LocalStateProvider";
    public static final String LOCAL_UNIFIED_PROVIDER_AUTHORITIES = "com.jaldetor.app.unified.LocalStateProvider";

}
