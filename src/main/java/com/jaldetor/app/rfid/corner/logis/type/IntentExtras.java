/*
 * Defines string keys for intent extras; the sender and the receiver must use the same constant
 * for a value to be found.
 */
package com.jaldetor.app.rfid.corner.logis.type;

public class IntentExtras {
    public static final String SYMBOL_TYPE = "symbol_type";
    public static final String REMOTE_DEVICE = "remote_device";
    public static final String REMOTE_CONNECTION_TIMEOUT = "remote_connection_timeout";
    public static final String APP_IDENTIFIER = "app_identifier";
}
