/*
 * Models one remote device reached over USB, USB serial, Bluetooth LE, Bluetooth SPP, Wi-Fi
 * service discovery or Wi-Fi P2P, and carries it between processes and into JSON text. The make*
 * factories fill the transport field that matches a type code and start status at STATUS_INVALID.
 * setDetail later attaches a Detail reported by the device and derives idle or busy from it.
 * parseFrom builds such a Detail from a length-prefixed byte record and checks each field length
 * before reading it. writeToParcel and the Parcel constructor must keep one field order, while
 * toGson and fromGson map through plain JSON holder classes and rebuild platform objects on load.
 */
package com.jaldetor.lib.remote.type;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.jaldetor.lib.util.LogUtil;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

/**
 * The type code picks which transport field equals compares. The factories set only that field,
 * but the public setters can fill any of them.
 */
public class RemoteDevice implements Parcelable {

    private static final boolean LOG_ENABLED = true;
    private static final String LOG_TAG = "RemoteDevice";

    /**
     * Type codes are written as plain ints to both Parcel and JSON, so existing values must not be
     * renumbered or stored devices will load as a different type.
     */
    public static final int TYPE_INVALID_DEVICE =  -1;
    public static final int TYPE_USB_SERIAL_DEVICE = 0;
    public static final int TYPE_USB_DEVICE = 1;
    public static final int TYPE_BLE_DEVICE = 2;
    public static final int TYPE_BT_SPP_DEVICE = 3;
    public static final int TYPE_WIFI_DEVICE = 4;
    public static final int TYPE_WIFI_P2P_DEVICE = 5;

    /**
     * Factories start at STATUS_INVALID. Afterwards only setDetail, the Parcel constructor and
     * fromGson change status, and setDetail assigns only IDLE or BUSY.
     */
    public static final int STATUS_INVALID = -1;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_BUSY = 1;

    private int type;
    private String name;
    private String address;
    private UsbDevice usbDevice;
    /**
     * No constructor sets this, so it stays 0 until setSerialSpeed, a parcel read or a JSON load.
     */
    private int serialSpeed;
    private BluetoothDevice btDevice;
    private WifiDevice wifiDevice;
    private WifiP2pDevice wifiP2pDevice;
    /**
     * Kept only through Parcel. toGson never writes it, so a device loaded by fromGson has it
     * null.
     */
    private NsdServiceInfo wifiDeviceInfo;
    /**
     * Null until setDetail or a load; the detail getters then return null or 0.
     */
    private Detail detail;
    private int status;

    /**
     * Builds an invalid placeholder with every reference null; fromGson starts from this and
     * overwrites field by field.
     */
    public RemoteDevice() {
         this(TYPE_INVALID_DEVICE, null, null, null, null, null, null, null, null, STATUS_INVALID);
    }

    /**
     * The nine-argument form derives the WifiDevice from the service info's host address and port,
     * so a non-null wifiDeviceInfo must have a non-null host.
     */
    public RemoteDevice(int type, String name, String address, UsbDevice usbDevice, BluetoothDevice btDevice,
                        NsdServiceInfo wifiDeviceInfo, WifiP2pDevice wifiP2pDevice,
                        Detail detail, int status) {
        this.type = type;
        this.name = name;
        this.address = address;
        this.usbDevice = usbDevice;
        this.btDevice = btDevice;

        WifiDevice wd = null;
        if (wifiDeviceInfo != null) {
            wd = new WifiDevice(wifiDeviceInfo.getHost().getHostAddress(), wifiDeviceInfo.getPort());
        }

        this.wifiDeviceInfo = wifiDeviceInfo;
        this.wifiDevice = wd;
        this.wifiP2pDevice = wifiP2pDevice;
        this.detail = detail;
        this.status = status;
    }

    /**
     * The ten-argument form stores wifiDevice as given with no derivation, so wifiDevice and
     * wifiDeviceInfo need not agree.
     */
    public RemoteDevice(int type, String name, String address, UsbDevice usbDevice, BluetoothDevice btDevice,
                        NsdServiceInfo wifiDeviceInfo, WifiDevice wifiDevice, WifiP2pDevice wifiP2pDevice,
                        Detail detail, int status) {
        this.type = type;
        this.name = name;
        this.address = address;
        this.usbDevice = usbDevice;
        this.btDevice = btDevice;
        this.wifiDeviceInfo = wifiDeviceInfo;
        this.wifiDevice = wifiDevice;
        this.wifiP2pDevice = wifiP2pDevice;
        this.detail = detail;
        this.status = status;
    }

    /**
     * Reads must follow writeToParcel's order exactly. A field added to one and not at the same
     * position in the other shifts every later read. Each class loader lets readParcelable find
     * the nested type's CREATOR.
     */
    public RemoteDevice(Parcel src) {
        type = src.readInt();
        name = src.readString();
        address = src.readString();
        usbDevice = src.readParcelable(UsbDevice.class.getClassLoader());
        serialSpeed = src.readInt();
        btDevice = src.readParcelable(BluetoothDevice.class.getClassLoader());
        wifiDeviceInfo = src.readParcelable(NsdServiceInfo.class.getClassLoader());
        wifiDevice = src.readParcelable(WifiDevice.class.getClassLoader());
        wifiP2pDevice = src.readParcelable(WifiP2pDevice.class.getClassLoader());
        detail = src.readParcelable(Detail.class.getClassLoader());
        status = src.readInt();
    }

    /**
     * Rebuilds a device from toGson output. Plain JSON holders are copied into live objects, and
     * platform types are recreated where possible.
     */
    public static RemoteDevice fromGson(String json) {
        // A null or empty string makes Gson return null, which falls through to the null return.
        // Malformed JSON makes Gson throw instead.
        RemoteDeviceJson data = new GsonBuilder().create().fromJson(json, RemoteDeviceJson.class);
        if (data != null) {
            RemoteDevice device = new RemoteDevice();
            device.type = data.type;
            device.name = data.name;
            device.address = data.address;
            if (data.usbDevice != null) {
                device.usbDevice = new UsbDevice(data.usbDevice.name, data.usbDevice.vendorId, data.usbDevice.productId);
            }

            device.serialSpeed = data.serialSpeed;

            // Only the stored address is kept, so the BluetoothDevice is looked up again through
            // the default adapter. Without an adapter btDevice stays null while type may still be
            // BLE or SPP, and equals then returns false for that type.
            if (data.btDevice != null) {
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                if (btAdapter != null) {
                    device.btDevice = btAdapter.getRemoteDevice(data.btDevice.address);
                }
            }

            if (data.wifiDevice != null) {
                device.wifiDevice = new WifiDevice(data.wifiDevice.address, data.wifiDevice.port);
            }

            // Only deviceAddress is restored. Other WifiP2pDevice fields keep their defaults,
            // which is enough for equals because it compares only deviceAddress.
            if (data.wifiP2pDevice != null) {
                WifiP2pDevice wifiP2pDevice = new WifiP2pDevice();
                wifiP2pDevice.deviceAddress = data.wifiP2pDevice.address;
                device.wifiP2pDevice = wifiP2pDevice;
            }

            // Status fields are copied as stored and not re-derived, so device.status comes from
            // JSON rather than from setDetail's rule.
            if (data.detail != null) {
                Detail detail = new Detail();
                detail.mAddress = data.detail.address;
                detail.mMacAddress = data.detail.macAddress;
                detail.mDeviceName = data.detail.deviceName;
                detail.mVendor = data.detail.vendor;
                detail.mModel = data.detail.model;
                detail.mHardware = data.detail.hardware;
                detail.mSoftware = data.detail.software;
                detail.mBarcodeModule = data.detail.barcodeModule;
                detail.mRfidModule = data.detail.rfidModule;
                detail.mLibraryVersion = data.detail.libraryVersion;
                detail.mWifiMacAddress = data.detail.wifiMacAddress;
                detail.mBtMacAddress = data.detail.btMacAddress;
                detail.mBarcodeStatus = data.detail.barcodeStatus;
                detail.mRfidStatus = data.detail.rfidStatus;
                detail.mForceConnect = data.detail.forceConnect;
                detail.mPacketVersion = data.detail.packetVersion;
                device.detail = detail;
            }

            device.status = data.status;
            return device;
        }
        return null;
    }

    //Bluetooth LE device
    public static RemoteDevice makeBleDevice(BluetoothDevice device) {
        // Goes through the nine-argument constructor with a null service info, so no WifiDevice is
        // created.
        return new RemoteDevice(
                TYPE_BLE_DEVICE, device.getName(), device.getAddress(), null, device, null, null, null, STATUS_INVALID);
    }

    //Bluetooth SPP device
    public static RemoteDevice makeBtSppDevice(BluetoothDevice device) {
        return new RemoteDevice(TYPE_BT_SPP_DEVICE, device.getName(), device.getAddress(), null, device, null, null, null, STATUS_INVALID);
    }

    //Serial USB device
    public static RemoteDevice makeSerialDevice(UsbDevice usbDevice) {
        // The address becomes vendor and product id as four-digit uppercase hex; vendorId 4660 and
        // productId 255 give "0x1234:0x00FF".
        String vendorAndProductId = String.format(Locale.US, "0x%04X:0x%04X", usbDevice.mVendorId, usbDevice.mProductId);
        return new RemoteDevice(TYPE_USB_SERIAL_DEVICE, usbDevice.mName, vendorAndProductId, usbDevice, null, null, null, null, null, STATUS_INVALID);
    }

    //General USB device
    public static RemoteDevice makeUsbDevice(UsbDevice usbDevice) {
        String vendorAndProductId = String.format(Locale.US, "0x%04X:0x%04X", usbDevice.mVendorId, usbDevice.mProductId);
        return new RemoteDevice(TYPE_USB_DEVICE, usbDevice.mName, vendorAndProductId, usbDevice, null, null, null, null, null, STATUS_INVALID);
    }

    //Wi-Fi device
    public static RemoteDevice makeWifiDevice(NsdServiceInfo info) {
        // The nine-argument constructor builds the WifiDevice from this service's host and port,
        // so info must already carry a host.
        return new RemoteDevice(
                TYPE_WIFI_DEVICE, info.getServiceName(), info.getHost().getHostAddress(), null, null, info,
                null, null, STATUS_INVALID);
    }

    /**
     * No service info is kept. The WifiDevice uses the given address with the fixed port 7776, so
     * equals matches a service-derived device only if that service reported the same address and
     * port 7776.
     */
    public static RemoteDevice makeWifiDevice(String name, String address) {
        return new RemoteDevice(
                TYPE_WIFI_DEVICE, name, address, null, null, null, new WifiDevice(address, 7776), null, null, STATUS_INVALID);
    }

    /**
     * Uses the ten-argument constructor; only the P2P device is set, and its deviceAddress later
     * drives equals.
     */
    public static RemoteDevice makeWifiP2pDevice(WifiP2pDevice device) {
        return new RemoteDevice(TYPE_WIFI_P2P_DEVICE, device.deviceName, device.deviceAddress, null, null, null, null, device, null, STATUS_INVALID);
    }


    /**
     * Parses a record whose first byte is the total length, followed by length-prefixed strings.
     * Seven are mandatory (vendor, model, hardware, software, barcode module, RFID module, library
     * version), then optional device name, Wi-Fi MAC, BT MAC and a packet version byte. Any bad
     * length yields null, never a partial Detail.
     */
    public static Detail parseFrom(byte[] value) {

        // The first byte must equal the whole array length, so a valid record is at most 255
        // bytes; an 8-byte array must start with 8.
        if (value == null || value.length == 0 || value.length != (value[0] & 0xFF)) {
            LogUtil.log(0, LOG_ENABLED, LOG_TAG, value == null ? "Detail.parseFrom() data is null!"
                    : "Detail.parseFrom() invalid length ==> data.length=" + value.length
                    + (value.length > 0 ? " data[0]=" + (int) value[0] : ""));
            return null;
        }

        // Checks all seven mandatory fields before any read, so the unchecked copyOfRange calls
        // below cannot run past the array. For the minimal record {8,0,0,0,0,0,0,0}, fieldIndex
        // steps 1,2,...,8 and every check passes.
        int fieldIndex = 1;
        for (int i = 0; i < 7; i++) {
            if (!fieldFits(value, fieldIndex)) {
                return null;
            }
            fieldIndex += 1 + (value[fieldIndex] & 0xFF);
        }

        Detail detail = new Detail();
        int index = 1;

        // Each field is one length byte then that many bytes, decoded with the platform default
        // charset. Masking with 0xFF keeps lengths 128 to 255 from turning negative.
        int length = value[index++] & 0xFF;
        detail.mVendor = new String(Arrays.copyOfRange(value, index, index + length));
        index += length;

        length = value[index++] & 0xFF;
        detail.mModel = new String(Arrays.copyOfRange(value, index, index + length));
        index += length;

        length = value[index++] & 0xFF;
        detail.mHardware = new String(Arrays.copyOfRange(value, index, index + length));
        index += length;

        length = value[index++] & 0xFF;
        detail.mSoftware = new String(Arrays.copyOfRange(value, index, index + length));
        index += length;

        length = value[index++] & 0xFF;
        detail.mBarcodeModule = new String(Arrays.copyOfRange(value, index, index + length));
        index += length;

        length = value[index++] & 0xFF;
        detail.mRfidModule = new String(Arrays.copyOfRange(value, index, index + length));
        index += length;

        length = value[index++] & 0xFF;
        detail.mLibraryVersion = new String(Arrays.copyOfRange(value, index, index + length));
        index += length;

        // Optional fields; the last read length is added even when a field is absent
        if (value.length > index + 1) {
            // An optional field is tried only when at least two bytes remain from index. Then its
            // declared length must fit too, and an overrunning length rejects the whole record
            // rather than truncating it.
            if (!fieldFits(value, index)) {
                return null;
            }
            length = value[index++] & 0xFF;
            detail.mDeviceName = new String(Arrays.copyOfRange(value, index, index + length));
        }
        index += length;

        if (value.length > index + 1) {
            if (!fieldFits(value, index)) {
                return null;
            }
            length = value[index++] & 0xFF;
            detail.mWifiMacAddress = new String(Arrays.copyOfRange(value, index, index + length));
        }
        index += length;

        if (value.length > index + 1) {
            if (!fieldFits(value, index)) {
                return null;
            }
            length = value[index++] & 0xFF;
            detail.mBtMacAddress = new String(Arrays.copyOfRange(value, index, index + length));
        }
        index += length;

        // The packet version is taken from the byte after index, not the byte at index, and is
        // stored as a signed byte value.
        if (value.length > index + 1) {
            detail.mPacketVersion = value[index + 1];
        }

        // Mandatory strings are at least empty, never null. Absent optional strings stay null.
        // mAddress, mMacAddress, both status fields and mForceConnect are never set here and keep
        // their defaults.
        return detail;
    }

    /**
     * True when index lies in the array and its length byte plus that many data bytes end within
     * it. With a 10-byte array, index 7 and length byte 3, 7+1+3=11 exceeds 10, so it logs and
     * returns false.
     */
    private static boolean fieldFits(byte[] value, int index) {
        if (index >= 0 && index < value.length
                && index + 1 + (value[index] & 0xFF) <= value.length) {
            return true;
        }
        LogUtil.log(0, LOG_ENABLED, LOG_TAG, "Detail.parseFrom() invalid field length ==> data.length="
                + value.length + " index=" + index);
        return false;
    }

    /**
     * No file descriptors are written, so 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nested parcelables are written with their own types so the constructor's readParcelable can
     * recreate them. Null references are allowed and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeParcelable(usbDevice, 0);
        dest.writeInt(serialSpeed);
        dest.writeParcelable(btDevice, 0);
        dest.writeParcelable(wifiDeviceInfo, 0);
        dest.writeParcelable(wifiDevice, 0);
        dest.writeParcelable(wifiP2pDevice, 0);
        dest.writeParcelable(detail, 0);
        dest.writeInt(status);
    }

    /**
     * The Parcelable framework requires this public static field to create instances and arrays
     * when reading a parcel.
     */
    public static final Creator<RemoteDevice> CREATOR = new Creator<RemoteDevice>() {
        @Override
        public RemoteDevice createFromParcel(Parcel source) {
            return new RemoteDevice(source);
        }

        @Override
        public RemoteDevice[] newArray(int size) {
            return new RemoteDevice[size];
        }
    };

    /**
     * This overloads rather than overrides Object.equals. Collections, Objects.equals and
     * hashCode-based lookups therefore never call it. this.address must be non-null, while a null
     * name matches only another null name.
     */
    public boolean equals(RemoteDevice dev) {
        boolean isEquals = false;
        if (dev == null) {
            return false;
        }

        // Only this.type chooses the comparison; dev's type is checked separately in the final
        // return.
        switch (this.type) {
            case TYPE_BLE_DEVICE:
            case TYPE_BT_SPP_DEVICE: {
                // Bluetooth devices match by hardware address alone.
                isEquals = this.btDevice != null
                           && dev.btDevice != null && this.btDevice.getAddress().equals(dev.btDevice.getAddress());
                break;
            }
            case TYPE_WIFI_DEVICE: {
                // Wi-Fi devices match only when both address and port agree.
                isEquals = this.wifiDevice != null
                           && dev.wifiDevice != null && this.wifiDevice.mAddress.equals(dev.wifiDevice.mAddress)
                           && this.wifiDevice.mPort == dev.wifiDevice.mPort;
                break;
            }
            case TYPE_WIFI_P2P_DEVICE: {
                isEquals = this.wifiP2pDevice != null
                           && dev.wifiP2pDevice != null && this.wifiP2pDevice.deviceAddress.equals(dev.wifiP2pDevice.deviceAddress);
                break;
            }
            case TYPE_USB_SERIAL_DEVICE:
            case TYPE_USB_DEVICE: {
                // USB devices match on name, vendor id and product id. The formatted address is
                // compared again in the final return.
                isEquals = this.usbDevice != null
                           && dev.usbDevice != null && dev.usbDevice.mName.equals(this.usbDevice.mName)
                           && dev.usbDevice.mVendorId == this.usbDevice.mVendorId && dev.usbDevice.mProductId == this.usbDevice.mProductId;
                break;
            }
            // Invalid and unknown types leave isEquals false, so such a device never equals
            // anything, itself included.
            default: {
                break;
            }
        }

        // All four conditions must hold: same type, null-tolerant name match, address match, and
        // the transport-specific match above.
        return this.type == dev.type
                   && (this.name == null ? dev.name == null : this.name.equals(dev.name))
                   && this.address.equals(dev.address)
                   && isEquals;
    }

    /**
     * Any non-zero device value enables it; without a detail the answer is false.
     */
    public boolean forceConnectionEnabled() {
        return detail != null && detail.mForceConnect != 0;
    }

    public String getAddress() {
        return address;
    }

    public String getBarcodeModule() {
        return detail != null ? detail.mBarcodeModule : null;
    }

    /**
     * Returns 0 when there is no detail, which looks the same as a device-reported 0.
     */
    public int getBarcodeStatus() {
        return detail != null ? detail.mBarcodeStatus : 0;
    }

    public BluetoothDevice getBtDevice() {
        return btDevice;
    }

    public Detail getDetail() {
        return detail;
    }

    public String getDeviceName() {
        return detail != null ? detail.mDeviceName : null;
    }

    public String getHardware() {
        return detail != null ? detail.mHardware : null;
    }

    public String getModel() {
        return detail != null ? detail.mModel : null;
    }

    public String getName() {
        return name;
    }

    public String getRfidModule() {
        return detail != null ? detail.mRfidModule : null;
    }

    public int getRfidStatus() {
        return detail != null ? detail.mRfidStatus : 0;
    }

    public int getSerialSpeed() {
        return serialSpeed;
    }

    public String getSoftware() {
        return detail != null ? detail.mSoftware : null;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    public String getVendor() {
        return detail != null ? detail.mVendor : null;
    }

    public WifiDevice getWifiDevice() {
        return wifiDevice;
    }

    public NsdServiceInfo getWifiDeviceInfo() {
        return wifiDeviceInfo;
    }

    public WifiP2pDevice getWifiP2pDevice() {
        return wifiP2pDevice;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBtDevice(BluetoothDevice btDevice) {
        this.btDevice = btDevice;
    }

    /**
     * detail must be non-null because its status fields are read right away. Each call overwrites
     * status; barcode 1 with RFID 2 gives STATUS_BUSY.
     */
    public void setDetail(Detail detail) {
        this.detail = detail;

        // Idle only when both barcode and RFID modules report status 1
        if (detail.mBarcodeStatus == 1 && detail.mRfidStatus == 1) {
            status = STATUS_IDLE;
        } else {
            status = STATUS_BUSY;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stored as given with no range check; only Parcel and JSON carry it on.
     */
    public void setSerialSpeed(int baudRate) {
        serialSpeed = baudRate;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUsbDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    public void setWifiDevice(WifiDevice wifiDevice) { this.wifiDevice = wifiDevice; }

    public void setWifiDeviceInfo(NsdServiceInfo wifiDeviceInfo) {
        this.wifiDeviceInfo = wifiDeviceInfo;
    }

    public void setWifiP2pDevice(WifiP2pDevice wifiP2pDevice) {
        this.wifiP2pDevice = wifiP2pDevice;
    }

    /**
     * Mirrors fromGson. Bluetooth and P2P devices are reduced to their addresses, and
     * wifiDeviceInfo is not written at all, so a round trip through JSON drops it.
     */
    public String toGson() {
        RemoteDeviceJson data = new RemoteDeviceJson();
        data.type = type;
        data.name = name;
        data.address = address;
        if (usbDevice != null) {
            UsbJson json = new UsbJson();
            json.name = usbDevice.mName;
            json.vendorId = usbDevice.mVendorId;
            json.productId = usbDevice.mProductId;
            data.usbDevice = json;
        }
        data.serialSpeed = serialSpeed;

        if (btDevice != null) {
            BtJson json = new BtJson();
            json.address = btDevice.getAddress();
            data.btDevice = json;
        }

        if (wifiDevice != null) {
            WifiJson json = new WifiJson();
            json.address = wifiDevice.mAddress;
            json.port = wifiDevice.mPort;
            data.wifiDevice = json;
        }

        if (wifiP2pDevice != null) {
            WifiP2pJson json = new WifiP2pJson();
            json.address = wifiP2pDevice.deviceAddress;
            data.wifiP2pDevice = json;
        }

        if (detail != null) {
            DetailJson json = new DetailJson();
            json.address = detail.mAddress;
            json.macAddress = detail.mMacAddress;
            json.deviceName = detail.mDeviceName;
            json.vendor = detail.mVendor;
            json.model = detail.mModel;
            json.hardware = detail.mHardware;
            json.software = detail.mSoftware;
            json.barcodeModule = detail.mBarcodeModule;
            json.rfidModule = detail.mRfidModule;
            json.libraryVersion = detail.mLibraryVersion;
            json.wifiMacAddress = detail.mWifiMacAddress;
            json.btMacAddress = detail.mBtMacAddress;
            json.barcodeStatus = detail.mBarcodeStatus;
            json.rfidStatus = detail.mRfidStatus;
            json.forceConnect = detail.mForceConnect;
            json.packetVersion = detail.mPacketVersion;
            data.detail = json;
        }
        data.status = status;

        // Expose filtering is not enabled on this builder, so every non-transient holder field is
        // written whatever its @Expose. Gson's default omits null fields from the output.
        return new GsonBuilder().create().toJson(data);
    }

    public static class UsbJson implements Serializable {
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("vendorId")
        public int vendorId;
        @Expose
        @SerializedName("productId")
        public int productId;
    }

    public static class BtJson implements Serializable {
        @Expose
        @SerializedName("address")
        public String address;
    }

    public static class WifiJson implements Serializable {
        @Expose
        @SerializedName("address")
        public String address;
        @Expose
        @SerializedName("port")
        public int port;
    }

    public static class WifiP2pJson implements Serializable {
        @Expose
        @SerializedName("address")
        public String address;
    }

    /**
     * Mirrors Detail field for field. A stored JSON key missing on load leaves that int at 0 and
     * that string null.
     */
    public static class DetailJson implements Serializable {
        @Expose
        @SerializedName("address")
        public String address;
        @Expose
        @SerializedName("macAddress")
        public String macAddress;
        @Expose
        @SerializedName("deviceName")
        public String deviceName;
        @Expose
        @SerializedName("vendor")
        public String vendor;
        @Expose
        @SerializedName("model")
        public String model;
        @Expose @SerializedName("hardware")
        public String hardware;
        @Expose
        @SerializedName("software")
        public String software;
        @Expose
        @SerializedName("barcodeModule")
        public String barcodeModule;
        @Expose
        @SerializedName("rfidModule")
        public String rfidModule;
        @Expose
        @SerializedName("libraryVersion")
        public String libraryVersion;
        @Expose
        @SerializedName("wifiMacAddress")
        public String wifiMacAddress;
        @Expose
        @SerializedName("btMacAddress")
        public String btMacAddress;
        @Expose
        @SerializedName("barcodeStatus")
        public int barcodeStatus;
        @Expose
        @SerializedName("rfidStatus")
        public int rfidStatus;
        @Expose
        @SerializedName("forceConnect")
        public int forceConnect = 0;
        @Expose
        @SerializedName("packetVersion")
        public int packetVersion = 0;
    }

    /**
     * Top-level JSON shape. Each transport is a nested object present only when that transport was
     * set.
     */
    public static class RemoteDeviceJson implements Serializable {
        @Expose
        @SerializedName("type")
        public int type;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("address")
        public String address;
        @Expose
        @SerializedName("usbDevice")
        public UsbJson usbDevice;      // USB device
        @Expose
        @SerializedName("serialSpeed")
        public int serialSpeed;
        @Expose
        @SerializedName("btDevice")
        public BtJson btDevice;        // BT device
        @Expose
        @SerializedName("wifiDevice")
        public WifiJson wifiDevice;          // Wi-Fi device
        @Expose
        @SerializedName("wifiP2pDevice")
        public WifiP2pJson wifiP2pDevice;    // Wi-Fi P2P device
        @Expose
        @SerializedName("detail")
        public DetailJson detail;
        @Expose
        @SerializedName("status")
        public int status;
    }

    /**
     * Plain value type for a USB device. Its parcel order is name, vendor id, product id, and both
     * constructors must agree on it.
     */
    public static class UsbDevice implements Parcelable {
        public String mName;
        public int mVendorId;
        public int mProductId;

        public UsbDevice(Parcel src) {
            mName = src.readString();
            mVendorId = src.readInt();
            mProductId = src.readInt();
        }

        public UsbDevice(String name, int vendorId, int productId) {
            mName = name;
            mVendorId = vendorId;
            mProductId = productId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mName);
            dest.writeInt(mVendorId);
            dest.writeInt(mProductId);
        }

        public static final Creator<UsbDevice> CREATOR = new Creator<UsbDevice>() {
            @Override
            public UsbDevice createFromParcel(Parcel source) {
                return new UsbDevice(source);
            }

            @Override
            public UsbDevice[] newArray(int size) {
                return new UsbDevice[size];
            }
        };
    }

    /**
     * Address and port of a Wi-Fi endpoint; equals compares both, and its parcel order is address
     * then port.
     */
    public static class WifiDevice implements Parcelable {
        public String mAddress;
        public int mPort;

        public WifiDevice(Parcel src) {
            mAddress = src.readString();
            mPort = src.readInt();
        }

        public WifiDevice(String address, int port) {
            mAddress = address;
            mPort = port;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mAddress);
            dest.writeInt(mPort);
        }

        public static final Creator<WifiDevice> CREATOR = new Creator<WifiDevice>() {
            @Override
            public WifiDevice createFromParcel(Parcel source) {
                return new WifiDevice(source);
            }

            @Override
            public WifiDevice[] newArray(int size) {
                return new WifiDevice[size];
            }
        };
    }

    /**
     * Device-reported details. parseFrom fills the byte-record fields, while mAddress,
     * mMacAddress, the status ints and mForceConnect arrive only through setters on the public
     * fields, Parcel or JSON.
     */
    public static class Detail implements Parcelable {

        public String mAddress;
        public String mMacAddress;
        public String mDeviceName;
        public String mVendor;
        public String mModel;
        public String mHardware;
        public String mSoftware;
        public String mBarcodeModule;
        public String mRfidModule;
        public String mLibraryVersion;
        public String mWifiMacAddress;
        public String mBtMacAddress;
        public int mBarcodeStatus = 0;
        public int mRfidStatus = 0;
        public int mForceConnect = 0;
        public int mPacketVersion = 0;

        public Detail() {
            // DO NOTHING
        }

        /**
         * Reads in the same order writeToParcel writes: the twelve strings first, then the four
         * ints.
         */
        public Detail(Parcel src) {
            mAddress = src.readString();
            mMacAddress = src.readString();
            mDeviceName = src.readString();
            mVendor = src.readString();
            mModel = src.readString();
            mHardware = src.readString();
            mSoftware = src.readString();
            mBarcodeModule = src.readString();
            mRfidModule = src.readString();
            mLibraryVersion = src.readString();
            mWifiMacAddress = src.readString();
            mBtMacAddress = src.readString();
            mBarcodeStatus = src.readInt();
            mRfidStatus = src.readInt();
            mForceConnect = src.readInt();
            mPacketVersion = src.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "address: " + mAddress
                    + " MAC address: " + mMacAddress
                    + " name: + " + mDeviceName
                    + " vendor: " + mVendor
                    + " model: " + mModel
                    + " h/w: " + mHardware
                    + " s/w: " + mSoftware
                    + " barcode: " + mBarcodeModule
                    + " rfid: " + mRfidModule
                    + " library: " + mLibraryVersion
                    + " wifi mac address: " + mWifiMacAddress
                    + " bt mac address: " + mBtMacAddress
                    + " barcode status: " + mBarcodeStatus
                    + " rfid status: " + mRfidStatus
                    + " force connect: " + mForceConnect
                    + " packet version: " + mPacketVersion;
        }

        /**
         * This order must stay in step with Detail(Parcel); inserting a field in only one of them
         * misreads every later value.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mAddress);
            dest.writeString(mMacAddress);
            dest.writeString(mDeviceName);
            dest.writeString(mVendor);
            dest.writeString(mModel);
            dest.writeString(mHardware);
            dest.writeString(mSoftware);
            dest.writeString(mBarcodeModule);
            dest.writeString(mRfidModule);
            dest.writeString(mLibraryVersion);
            dest.writeString(mWifiMacAddress);
            dest.writeString(mBtMacAddress);
            dest.writeInt(mBarcodeStatus);
            dest.writeInt(mRfidStatus);
            dest.writeInt(mForceConnect);
            dest.writeInt(mPacketVersion);
        }

        public static final Creator<Detail> CREATOR = new Creator<Detail>() {
            @Override
            public Detail createFromParcel(Parcel source) {
                return new Detail(source);
            }

            @Override
            public Detail[] newArray(int size) {
                return new Detail[size];
            }
        };
    }

}
