/*
 * Holds one mutable public static setting, a forced-connect delay defaulting to 1000.
 */
package com.jaldetor.app.rfid.corner.logis.type;

public class DemoConfig {
    private static final boolean D = true;
    private static final String TAG = "DemoConfig";

    public static int CONFIG_INT_FORCE_CONNECT_DELAY = 1000;
}
