/*
 * Switches an attached Android device into USB accessory mode using vendor control transfers.
 * setupAccessory opens the device through UsbManager and reads the accessory protocol version with
 * getProtocol. It then sends six identifying strings with sendString, issues the start request and
 * closes the connection. The public constants name standard USB and HID request codes, descriptor
 * types and accessory-mode IDs and requests. The class holds no instance state, and every method
 * is static.
 */
package com.jaldetor.lib.remote.type;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.jaldetor.lib.util.LogUtil;

public class AccessorySetup {

	private static final String TAG = "AndroidAccessory";

    private static final boolean debugLogging = true;

	/**
	 * Identification strings sent in index order 0 to 5: manufacturer, model, description,
	 * version, URI and serial.
	 */
	private static final String MANUFACTURER_NAME = "ExampleVendor";
	private static final String MODEL_NAME = "aX11";
	private static final String DESCRIPTION = "aX11 Barcode Scanner/RFID Reader";
	private static final String VERSION = "1.0";
    private static final String URI = "http://www.vendor.example";
    private static final String SERIAL_NUMBER = "AX11V10";

    /**
     * Milliseconds, the same value as the literal 100 that the transfers in this class pass.
     */
    public static final int CONTROL_TRANSFER_TIMEOUT = 100;
    public static final int MAX_BUFFER_SIZE = 256;

    /**
     * Standard bRequest codes from the USB device request set.
     */
    public static final int USB_REQ_GET_STATUS = 0;
    public static final int USB_REQ_CLEAR_FEATURE = 1;
    public static final int USB_REQ_SET_FEATURE = 3;
    public static final int USB_REQ_SET_ADDRESS = 5;
    public static final int USB_REQ_GET_DESCRIPTOR = 6;
    public static final int USB_REQ_SET_DESCRIPTOR = 7;
    public static final int USB_REQ_GET_CONFIGURATION = 8;
    public static final int USB_REQ_SET_CONFIGURATION = 9;
    public static final int USB_REQ_GET_INTERFACE = 10;
    public static final int USB_REQ_SET_INTERFACE = 11;
    public static final int USB_REQ_SYNCH_FRAME = 12;

    public static final int USB_DEVICE_SELF_POWERED = 0;
    public static final int USB_DEVICE_REMOTE_WAKEUP = 1;
    public static final int USB_DEVICE_TEST_MODE = 2;

    /**
     * bmRequestType bits are ORed together: direction in bit 7 (128 = 0x80 is device-to-host),
     * request type in bits 5 and 6 (32 class, 64 vendor), and recipient in the low bits. For
     * example, USB_DIR_IN | USB_TYPE_VENDOR = 192 (0xC0).
     */
    public static final int USB_DIR_OUT = 0;
    public static final int USB_DIR_IN = 128;

    public static final int USB_TYPE_STANDARD = 0;
    public static final int USB_TYPE_CLASS = 32;
    public static final int USB_TYPE_VENDOR = 64;

    public static final int USB_RECIP_DEVICE = 0;
    public static final int USB_RECIP_INTERFACE = 1;
    public static final int USB_RECIP_ENDPOINT = 2;
    public static final int USB_RECIP_OTHER = 3;

    /**
     * Descriptor type codes, as used in the high byte of wValue for a GET_DESCRIPTOR request.
     */
    public static final int USB_DT_DEVICE = 1;
    public static final int USB_DT_CONFIG = 2;
    public static final int USB_DT_STRING = 3;
    public static final int USB_DT_INTERFACE = 4;
    public static final int USB_DT_ENDPOINT = 5;
    public static final int USB_DT_DEVICE_QUALIFIER = 6;
    public static final int USB_DT_OTHER_SPEED_CONFIG = 7;
    public static final int USB_DT_INTERFACE_POWER = 8;
    public static final int USB_DT_OTG = 9;

    public static final int USB_SPEED_HIGH = 3;
    public static final int USB_SPEED_WIRELESS = 4;
    public static final int USB_SPEED_SUPER = 5;

    /**
     * Transfer type sits in the low two bits of an endpoint's bmAttributes, so bmAttributes & 3
     * yields one of these four values.
     */
    public static final int USB_ENDPOINT_XFER_CONTROL = 0;
    public static final int USB_ENDPOINT_XFER_ISOC = 1;
    public static final int USB_ENDPOINT_XFER_BULK = 2;
    public static final int USB_ENDPOINT_XFER_INT = 3;
    public static final int USB_ENDPOINT_XFERTYPE_MASK = 3;

    /**
     * HID class-specific request codes, sent with USB_TYPE_CLASS.
     */
    public static final int HID_REQ_GET_REPORT = 1;
    public static final int HID_REQ_GET_IDLE = 2;
    public static final int HID_REQ_GET_PROTOCOL = 3;
    public static final int HID_REQ_SET_REPORT = 9;
    public static final int HID_REQ_SET_IDLE = 10;
    public static final int HID_REQ_SET_PROTOCOL = 11;

    public static final int HID_DT_HID = 33;
    public static final int HID_DT_REPORT = 34;
    public static final int HID_DT_PHYSICAL = 35;

    public static final int HID_PROTOCOL_BOOT = 0;
    public static final int HID_PROTOCOL_REPORT = 1;

    public static final int USB_CLASS_HID = 3;
    public static final int USB_SUBCLASS_BOOT = 1;

    public static final int USB_PROTOCOL_NONE = 0;
    public static final int USB_PROTOCOL_KEYBOARD = 1;
    public static final int USB_PROTOCOL_MOUSE = 2;

    /**
     * 6353 is 0x18D1 and 11520 to 11525 are 0x2D00 to 0x2D05. A device re-enumerates with these
     * IDs once in accessory mode, and the variant tells whether ADB and/or audio interfaces are
     * also present.
     */
    public static final int USB_ACCESSORY_VENDOR_ID = 6353;
    public static final int USB_ACCESSORY_PRODUCT_ID = 11520;
    public static final int USB_ACCESSORY_ADB_PRODUCT_ID = 11521;
    public static final int USB_AUDIO_PRODUCT_ID = 11522;
    public static final int USB_AUDIO_ADB_PRODUCT_ID = 11523;
    public static final int USB_ACCESSORY_AUDIO_PRODUCT_ID = 11524;
    public static final int USB_ACCESSORY_AUDIO_ADB_PRODUCT_ID = 11525;

    /**
     * String indices carried in wIndex of SEND_STRING_REQUEST; setupAccessory passes the same
     * values 0 to 5 as literals.
     */
    public static final int ACCESSORY_STRING_MANUFACTURER = 0;
    public static final int ACCESSORY_STRING_MODEL = 1;
    public static final int ACCESSORY_STRING_DESCRIPTION = 2;
    public static final int ACCESSORY_STRING_VERSION = 3;
    public static final int ACCESSORY_STRING_URI = 4;
    public static final int ACCESSORY_STRING_SERIAL = 5;

    /**
     * Accessory vendor requests: 51 to 53 negotiate and start accessory mode, 54 to 57 handle HID,
     * and 58 sets audio mode.
     */
    public static final int GET_PROTOCOL_REQUEST = 51;
    public static final int SEND_STRING_REQUEST =  52;
    public static final int START_ACCESSORY_REQUEST =  53;
    public static final int REGISTER_HID_REQUEST = 54;
    public static final int UNREGISTER_HID_REQUEST = 55;
    public static final int SET_HID_REPORT_DESC_REQUEST = 56;
    public static final int SEND_HID_EVENT_REQUEST = 57;
    public static final int SET_AUDIO_MODE_REQUEST = 58;

    /**
     * Issues vendor IN request 51 (bmRequestType 0xC0) with value and index 0 and a 100 ms
     * timeout. The controlTransfer result is not checked, so a failed read leaves the buffer
     * zeroed and returns 0.
     */
    private static int getProtocol(UsbDeviceConnection connection)
    {
        byte[] buffer = new byte[2];
        connection.controlTransfer(USB_DIR_IN | USB_TYPE_VENDOR, GET_PROTOCOL_REQUEST, 0, 0, buffer, 2, 100);

        // Version arrives low byte first: a buffer of {2, 0} gives 0 << 8 | 2 = 2.
        int protocol = (buffer[1] << 8 | buffer[0]);

        LogUtil.log(3, debugLogging, TAG, "getProtocol() connection=" + connection + ", protocolVersion=" + protocol);

        return protocol;
    }

    /* Sends a string to the Android device in the USB accessory mode. */
    private static void sendString(UsbDeviceConnection connection, int index, String string)
    {
        LogUtil.log(3, debugLogging, TAG, "sendControlTransfer() connection=" + connection + ", index=" + index + ", string=" + string);

        // Host-to-device vendor request 52 (bmRequestType 0) puts the string index in wIndex. The
        // length passed is the character count, which equals the byte count for the ASCII
        // constants sent here.
        connection.controlTransfer(USB_TYPE_VENDOR, SEND_STRING_REQUEST, 0, index, string.getBytes(), string.length(), 100);
    }

    /**
     * Returns false only when openDevice yields null. Otherwise it returns true after sending the
     * strings and the start request, whatever the protocol version or transfer results.
     */
    public static boolean setupAccessory(UsbManager usbManager, UsbDevice usbDevice) {

        LogUtil.log(3, debugLogging, TAG,
                "setupAccessory()" +
                        " device=[name=" + usbDevice.getDeviceName() +
                        ", manufacturerName=" + usbDevice.getManufacturerName() +
                        ", productName=" + usbDevice.getProductName() +
                        ", deviceId=" + usbDevice.getDeviceId() +
                        ", productId=" + usbDevice.getProductId() +
                        ", deviceProtocol=" + usbDevice.getDeviceProtocol() + "]");

        /***********************************************************************************
         * Connect
         ***********************************************************************************/

        boolean connected = true;

        UsbDeviceConnection connection = usbManager.openDevice(usbDevice);

        LogUtil.log(3, debugLogging, TAG, "connection=" + connection);

        if(connection == null) {
            connected = false;

        } else {
            int protocolVersion = getProtocol(connection);

            // Accessory Protocol Version Check Success : version == 1
            if (protocolVersion == 1) {
                LogUtil.log(3, debugLogging, TAG, "AoA v1 verified.");

                // Accessory Protocol Version Check Success : version == 2
            } else if (protocolVersion == 2) {
                LogUtil.log(3, debugLogging, TAG, "AoA v2 verified.");

                // Accessory Protocol Version Check Fail : any other version
            } else {
                // Any other version, including 0 from a failed read, is only logged; the strings
                // and the start request below are still sent.
                LogUtil.log(0, debugLogging, TAG, "Invalid AoA protocol version! -> " + protocolVersion);
            }

            /* Set the accessory's information */
            sendString(connection, 0, MANUFACTURER_NAME);
            sendString(connection, 1, MODEL_NAME);
            sendString(connection, 2, DESCRIPTION);
            sendString(connection, 3, VERSION);
            sendString(connection, 4, URI);
            sendString(connection, 5, SERIAL_NUMBER);

            /* Send the start command */
            int index = 0;
            String start = "";
            // Request 53 with no data starts accessory mode. The device then disconnects and
            // reattaches under the accessory IDs, so this connection is closed rather than reused.
            connection.controlTransfer(USB_TYPE_VENDOR, START_ACCESSORY_REQUEST, 0, index, start.getBytes(), start.length(), 100);

            connected = true;

            connection.close();
        }

        return connected;
    }

}
