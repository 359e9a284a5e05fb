/*
 * Collects the UUIDs used to find a Bluetooth service and its characteristics and descriptor; each
 * is parsed once at class load by UUID.fromString, which accepts hex digits in either case. The
 * lower block gives role names that reuse these same UUID objects instead of creating new ones, so
 * code comparing against either name matches the same peer attribute.
 */
package com.jaldetor.lib.remote.type;

import java.util.UUID;

public class RemoteUuids {
    public static final UUID SERVICE_UUID =
            UUID.fromString("883be1b6-0a41-11e8-aaba-d71fb5309f73");

    /**
     * Short ID 0x1101 on the Bluetooth base UUID, the standard Serial Port Profile class.
     */
    public static final UUID SERIAL_PORT_PROFILE_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    public static final UUID COMMAND_CHARACTERISTIC_UUID =
            UUID.fromString("81e1e1bc-0a41-11e8-8509-ff5249c01051");

    public static final UUID RESPONSE_CHARACTERISTIC_UUID =
            UUID.fromString("7e2b2030-0a3f-11e8-9072-f3428794b9a3");

    public static final UUID STREAM_CHARACTERISTIC_UUID =
            UUID.fromString("1342494e-2f31-11e8-93bf-8bb3035e58c7");

    public static final UUID CONFIG_CHARACTERISTIC_UUID =
            UUID.fromString("aae97a02-0a41-11e8-8733-abe7ea68e8a2");

    public static final UUID STATUS_CHARACTERISTIC_UUID =
            UUID.fromString("be832432-0a41-11e8-aa85-9fd9ced435c5");

    public static final UUID EVENT_CHARACTERISTIC_UUID =
            UUID.fromString("d2c9a95c-0a41-11e8-a0b9-9f33fec46799");

    public static final UUID DATA_CHARACTERISTIC_UUID =
            UUID.fromString("e356c2f0-0a41-11e8-b629-3bdcb2e70885");

    public static final UUID FIRMWARE_CHARACTERISTIC_UUID =
            UUID.fromString("f8974030-0a42-11e8-bafb-c71fd9835a50");

    public static final UUID DEVICE_INFO_CHARACTERISTIC_UUID =
            UUID.fromString("60fc5278-1015-11e8-a8b9-2f010d4fb74b");

    public static final UUID BATTERY_CHARACTERISTIC_UUID =
            UUID.fromString("80ead3c4-0a3f-11e8-a169-ff4eab00cdf0");

    public static final UUID SETTINGS_CHARACTERISTIC_UUID =
            UUID.fromString("f1626166-0a40-11e8-934a-07cd1d06dc59");

    public static final UUID LOG_CHARACTERISTIC_UUID =
            UUID.fromString("cb3b2ac4-1001-11e8-98ac-db65f1ae4d65");

    public static final UUID PAIRING_CHARACTERISTIC_UUID =
            UUID.fromString("6ebdbc0b-05e3-4015-b6C5-89C65e026f66");

    public static final UUID OTA_CHARACTERISTIC_UUID =
            UUID.fromString("dd692216-c91b-46e8-a5bc-3226aa2fe286");

    public static final UUID UPDATE_CHARACTERISTIC_UUID =
            UUID.fromString("b2612f31-d63a-4e82-a2c2-fa0ca6c3760b");

    /**
     * Short ID 0x2902 on the Bluetooth base UUID, the standard Client Characteristic Configuration
     * descriptor, written to switch notifications or indications on.
     */
    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID =
            UUID.fromString("00002902-0000-1000-8000-00805f9B34fb");

    /**
     * The names the resolver and stream client use for the same table. Each role is the one
     * BleRemoteService gives the constant above (its scan filter and service lookup, its
     * device/vendor/model/h/w/s/w/barcode/rfid read log, rx notifications and tx writes), so both
     * sides talk to the same peer.
     */
    public static final UUID SERVICE = SERIAL_PORT_PROFILE_UUID;
    /**
     * Each alias here holds the same instance as the constant it names, so both equals and == hold
     * between them.
     */
    public static final UUID CLIENT_CONFIG = CLIENT_CONFIG_DESCRIPTOR_UUID;
    /**
     * RX resolves to the settings UUID and TX to the battery UUID; editing either upper constant's
     * string also changes the alias that points to it.
     */
    public static final UUID RX_CHARACTERISTIC = SETTINGS_CHARACTERISTIC_UUID;
    public static final UUID TX_CHARACTERISTIC = BATTERY_CHARACTERISTIC_UUID;
    /**
     * The device name, vendor, model, hardware, software, barcode and RFID aliases map in that
     * order onto the stream, config, status, event, data, firmware and device-info UUIDs.
     */
    public static final UUID DEVICE_NAME = STREAM_CHARACTERISTIC_UUID;
    public static final UUID VENDOR = CONFIG_CHARACTERISTIC_UUID;
    public static final UUID MODEL = STATUS_CHARACTERISTIC_UUID;
    public static final UUID HARDWARE = EVENT_CHARACTERISTIC_UUID;
    public static final UUID SOFTWARE = DATA_CHARACTERISTIC_UUID;
    public static final UUID BARCODE_MODULE = FIRMWARE_CHARACTERISTIC_UUID;
    public static final UUID RFID_MODULE = DEVICE_INFO_CHARACTERISTIC_UUID;
}
