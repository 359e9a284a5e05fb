/*
 * Defines the STATE_* codes for the remote link and translates raw module state codes into them
 * with from.
 */
package com.jaldetor.lib.remote.type;

public class RemoteStatus {

    /**
     * Module codes 0 to 8 map onto 1 to 9, so 0 is reached only through the default branch of
     * from.
     */
    public static final int STATE_NOT_AVAILABLE = 0;
    public static final int STATE_IDLE = 1;
    public static final int STATE_LOCAL_APP_RUNNING = 2;
    public static final int STATE_LOCAL_HID_RUNNING = 3;
    public static final int STATE_SERIAL_CONNECTED = 4;
    public static final int STATE_USB_CONNECTED = 5;
    public static final int STATE_BLE_CONNECTED = 6;
    public static final int STATE_BT_SPP_CONNECTED = 7;
    public static final int STATE_WIFI_CONNECTED = 8;
    public static final int STATE_WIFI_P2P_CONNECTED = 9;

    // Maps a remote module state code to the corresponding STATE_* value.
    public static int from(int state) {
        int newState;

        // Each valid module code maps to the STATE_* value one higher: for example, 4 gives
        // STATE_USB_CONNECTED (5). Any code outside 0 to 8, negatives included, gives
        // STATE_NOT_AVAILABLE (0).
        switch(state) {
            case 0:
                newState = STATE_IDLE;
                break;
            case 1:
                newState = STATE_LOCAL_APP_RUNNING;
                break;
            case 2:
                newState = STATE_LOCAL_HID_RUNNING;
                break;
            case 3:
                newState = STATE_SERIAL_CONNECTED;
                break;
            case 4:
                newState = STATE_USB_CONNECTED;
                break;
            case 5:
                newState = STATE_BLE_CONNECTED;
                break;
            case 6:
                newState = STATE_BT_SPP_CONNECTED;
                break;
            case 7:
                newState = STATE_WIFI_CONNECTED;
                break;
            case 8:
                newState = STATE_WIFI_P2P_CONNECTED;
                break;
            default:
                newState = STATE_NOT_AVAILABLE;
                break;
        }

        return newState;
    }

}
