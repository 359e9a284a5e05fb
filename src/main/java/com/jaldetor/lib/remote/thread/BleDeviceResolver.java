/*
 * Connects to one BLE device by address on its own thread, collects its identity into a
 * RemoteDevice.Detail, then posts that detail to the handler. run() opens a GATT connection and
 * polls the ready and failed flags every 500 ms, while the GATT callbacks drive the work. That
 * work is service discovery, then a chain of characteristic reads ending with the RFID module,
 * then enabling RX notifications, then writing command 0 on TX. Responses arrive as RX
 * notifications and pass through the PacketHandler to onPacket, which answers command 0's response
 * with command 1. When command 1's response arrives, onPacket fills the status fields, posts
 * BLE_DEVICE_INFO_RECEIVED and sets ready. Failed discovery, reads, TX write requests, descriptor
 * writes or a dropped link set failed, and run() then closes the connection and reconnects until
 * the exchange completes or the thread is canceled or interrupted.
 */
package com.jaldetor.lib.remote.thread;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.jaldetor.lib.remote.handler.PacketHandler;
import com.jaldetor.lib.remote.type.Msg;
import com.jaldetor.lib.remote.type.Packet;
import com.jaldetor.lib.remote.type.RemoteDevice;
import com.jaldetor.lib.remote.type.RemoteUuids;
import com.jaldetor.lib.util.LogUtil;

import java.util.UUID;

/**
 * Start it as a thread. run() returns once the details are posted, the attempt is canceled or
 * interrupted, or a precondition check fails.
 */
public class BleDeviceResolver extends Thread implements PacketHandler.PacketCallback {
    private static final String TAG = "BleRemoteDeviceResolver";

    private static final boolean DEBUG = true;

    private final Context context;

    private final Handler handler;
    private final PacketHandler commandSender;
    private final BluetoothAdapter bluetoothAdapter;

    private final String address;

    /**
     * Filled field by field across the read chain and onPacket, and posted as this same object.
     * Nothing clears it between attempts, so a retry overwrites its fields in place.
     */
    private final RemoteDevice.Detail deviceDetail = new RemoteDevice.Detail();

    /**
     * gatt is replaced on each connection attempt in run(). gattService is set on discovery and
     * read again by the read chain, the TX writes and onPacket.
     */
    private BluetoothGatt gatt;
    private BluetoothGattService gattService;

    /**
     * ready is set only by onPacket after the final response, and failed is set by the GATT
     * callbacks on an error or disconnect. Both are volatile because the callbacks run on a
     * Bluetooth thread while run() polls them.
     */
    private volatile boolean ready = false;
    private volatile boolean failed = false;

    private volatile boolean canceled = false;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Discovery starts as soon as the link is up, and its result arrives in
        // onServicesDiscovered. A disconnect at any stage marks the attempt failed so that run()
        // reconnects.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.log(3, DEBUG, TAG, "onConnectionStateChange() device=" + gatt.getDevice().getAddress() + ", status=" + status + ", newState=" + newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LogUtil.log(3, DEBUG, TAG, "Connected.");
                LogUtil.log(3, DEBUG, TAG, "Attempting to start service discovery: " + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtil.log(3, DEBUG, TAG, "Disconnected.");
                failed = true;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.log(3, DEBUG, TAG, "onServicesDiscovered() device=" + gatt.getDevice().getAddress() + ", status=" + status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtil.log(3, DEBUG, TAG, "Discovered.");

                BluetoothGattService service = gatt.getService(RemoteUuids.SERVICE);
                // Stored before the null check, so a missing service leaves gattService null and
                // the attempt fails.
                gattService = service;
                if (service == null) {
                    LogUtil.log(1, DEBUG, TAG, "Service not found!");
                    failed = true;
                    return;
                }

                // The end of the chain posts to this handler. With no handler the chain never
                // starts, so neither flag is set and run() keeps waiting until it is canceled or
                // the link drops.
                if (handler != null) {
                    // First read of the chain. Each later read is issued from
                    // onCharacteristicRead, so only one GATT request is outstanding at a time.
                    if (!gatt.readCharacteristic(service.getCharacteristic(RemoteUuids.DEVICE_NAME))) {
                        LogUtil.log(1, DEBUG, TAG, "Failed to read device name!");
                        failed = true;
                    }
                }
            } else {
                LogUtil.log(1, DEBUG, TAG, "Failed to discover services: status=" + status);
                failed = true;
            }
        }

        // Walks a fixed chain keyed by the UUID just read: device name, vendor, model, hardware,
        // software, barcode module, RFID module. Each branch stores the value and requests the
        // next read, and the last branch switches to notifications instead.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            final BluetoothDevice device = gatt.getDevice();
            LogUtil.log(3, DEBUG, TAG, "onCharacteristicRead() device=" + device.getAddress() + ", characteristic=" + characteristic.getUuid().toString() + ", status=" + status);

            // A failed read stops the chain and sets failed, so run() closes and retries.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                failed = true;
                return;
            }

            final byte[] value = characteristic.getValue();
            final UUID uuid = characteristic.getUuid();

            if (uuid.equals(RemoteUuids.DEVICE_NAME)) {
                // Decoded with the platform's default charset, like every other value in the
                // chain.
                deviceDetail.mDeviceName = new String(value);
                LogUtil.log(3, DEBUG, TAG, "device: " + deviceDetail.mDeviceName);

                if (!gatt.readCharacteristic(gattService.getCharacteristic(RemoteUuids.VENDOR))) {
                    LogUtil.log(1, DEBUG, TAG, "Failed to read veddor information!");
                    failed = true;
                }
            } else if (uuid.equals(RemoteUuids.VENDOR)) {
                deviceDetail.mVendor = new String(value);
                LogUtil.log(3, DEBUG, TAG, "vendor: " + deviceDetail.mVendor);

                if (!gatt.readCharacteristic(gattService.getCharacteristic(RemoteUuids.MODEL))) {
                    LogUtil.log(1, DEBUG, TAG, "Failed to read model information!");
                    failed = true;
                }
            } else if (uuid.equals(RemoteUuids.MODEL)) {
                deviceDetail.mModel = new String(value);
                LogUtil.log(3, DEBUG, TAG, "model: " + deviceDetail.mModel);

                if (!gatt.readCharacteristic(gattService.getCharacteristic(RemoteUuids.HARDWARE))) {
                    LogUtil.log(1, DEBUG, TAG, "Failed to read H/W information!");
                    failed = true;
                }
            } else if (uuid.equals(RemoteUuids.HARDWARE)) {
                deviceDetail.mHardware = new String(value);
                LogUtil.log(3, DEBUG, TAG, "h/w: " + deviceDetail.mHardware);

                if (!gatt.readCharacteristic(gattService.getCharacteristic(RemoteUuids.SOFTWARE))) {
                    LogUtil.log(1, DEBUG, TAG, "Failed to read S/W information!");
                    failed = true;
                }
            } else if (uuid.equals(RemoteUuids.SOFTWARE)) {
                deviceDetail.mSoftware = new String(value);
                LogUtil.log(3, DEBUG, TAG, "s/w: " + deviceDetail.mSoftware);

                if (!gatt.readCharacteristic(gattService.getCharacteristic(RemoteUuids.BARCODE_MODULE))) {
                    LogUtil.log(1, DEBUG, TAG, "Failed to read barcode module information!");
                    failed = true;
                }
            } else if (uuid.equals(RemoteUuids.BARCODE_MODULE)) {
                deviceDetail.mBarcodeModule = new String(value);
                LogUtil.log(3, DEBUG, TAG, "barcode: " + deviceDetail.mBarcodeModule);

                if (!gatt.readCharacteristic(gattService.getCharacteristic(RemoteUuids.RFID_MODULE))) {
                    LogUtil.log(1, DEBUG, TAG, "Failed to read RFID module information!");
                    failed = true;
                }
            } else if (uuid.equals(RemoteUuids.RFID_MODULE)) {
                deviceDetail.mRfidModule = new String(value);
                // The address is copied from the connected device only when the chain has
                // completed.
                deviceDetail.mAddress = device.getAddress();

                LogUtil.log(3, DEBUG, TAG, "rfid: " + deviceDetail.mRfidModule);

                // Fetched again from the connection, using the same service UUID found during
                // discovery.
                gattService = gatt.getService(RemoteUuids.SERVICE);

                BluetoothGattCharacteristic characteristic_ = gattService.getCharacteristic(RemoteUuids.RX_CHARACTERISTIC);
                // RX notifications need both the local enable and the CLIENT_CONFIG write. The
                // write's completion in onDescriptorWrite starts the command exchange.
                gatt.setCharacteristicNotification(characteristic_, true);

                BluetoothGattDescriptor descriptor = characteristic_.getDescriptor(RemoteUuids.CLIENT_CONFIG);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            } else {
                LogUtil.log(1, DEBUG, TAG, "Unsupported or unexpected characteristic read: " + uuid.toString());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.log(3, DEBUG, TAG, "onCharacteristicWrite() device=" + gatt.getDevice().getAddress() + ", characteristic=" + characteristic.getUuid().toString() + ", status=" + status);

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtil.log(3, DEBUG, TAG, "onCharacteristicChanged() device=" + gatt.getDevice().getAddress() + ", characteristic=" + characteristic.getUuid().toString());

            final UUID uuid = characteristic.getUuid();

            // RX notifications carry response packets. The PacketHandler gets this resolver as its
            // callback, so onPacket continues the exchange.
            if (uuid.equals(RemoteUuids.RX_CHARACTERISTIC)) {
                byte[] packet = characteristic.getValue();
                commandSender.handlePacketCallback(packet, packet.length, BleDeviceResolver.this);
            } else {
                LogUtil.log(1, DEBUG, TAG, "Unsupported characteristic read: " + uuid.toString());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.log(3, DEBUG, TAG, "onDescriptorWrite() device=" + gatt.getDevice().getAddress() + ", descriptor=" + descriptor.getUuid().toString() + ", status=" + status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only the CLIENT_CONFIG write issued at the end of the read chain moves on; other
                // successful descriptor writes are ignored.
                if (!descriptor.getUuid().equals(RemoteUuids.CLIENT_CONFIG)) return;

                // Command 0 with no data opens the exchange, and its response is handled in
                // onPacket's case 0.
                Packet packet = Packet.createCommand(0, null);
                if (packet != null) {
                    BluetoothGattCharacteristic characteristic_ = gattService.getCharacteristic(RemoteUuids.TX_CHARACTERISTIC);
                    characteristic_.setValue(packet.toBytes());

                    if (!gatt.writeCharacteristic(characteristic_)) {
                        LogUtil.log(1, DEBUG, TAG, "Failed to request device info!");
                        failed = true;
                    }
                }
            } else {
                // A failed descriptor write, including the notification enable, fails the whole
                // attempt.
                failed = true;
            }
        }
    };

    /**
     * The PacketHandler built here shares the caller's handler. A null handler keeps the read
     * chain from starting.
     */
    public BleDeviceResolver(Context context, Handler handler, BluetoothAdapter bluetoothAdapter, String address) {
        this.context = context;
        this.handler = handler;

        this.bluetoothAdapter = bluetoothAdapter;

        this.address = address;

        this.commandSender = new PacketHandler(handler);
    }

    /**
     * Reads the interrupt flag of the calling thread, which is this thread when called from run().
     */
    private boolean isCanceled() {
        return (this.canceled || Thread.currentThread().isInterrupted());
    }

    /**
     * Only raises the flag. run() sees it on its next poll, within about 500 ms, and then closes
     * the connection.
     */
    public void cancel() {
        this.canceled = true;
    }

    // PacketCallback
    @Override
    public void onPacket(Packet packet) {
        // Handles only response packets, keyed by the command they answer. Command 0's response
        // triggers command 1, and command 1's response completes resolution; anything else is
        // ignored.
        Packet nextPacket;

        if (packet.isResponse()) {
            switch (packet.getPreviousCmd()) {
                case 0:
                    // When parsing fails, the four fields keep their earlier values and command 1
                    // is still sent.
                    RemoteDevice.Detail parsedDetail = RemoteDevice.parseFrom(packet.getData());
                    if (parsedDetail != null) {
                        this.deviceDetail.mLibraryVersion = parsedDetail.mLibraryVersion;
                        this.deviceDetail.mWifiMacAddress = parsedDetail.mWifiMacAddress;
                        this.deviceDetail.mBtMacAddress = parsedDetail.mBtMacAddress;
                        this.deviceDetail.mPacketVersion = parsedDetail.mPacketVersion;
                    }

                    nextPacket = Packet.createCommand(1, null);
                    if (nextPacket != null) {
                        BluetoothGattCharacteristic characteristic = this.gattService.getCharacteristic(RemoteUuids.TX_CHARACTERISTIC);
                        characteristic.setValue(nextPacket.toBytes());

                        if (!this.gatt.writeCharacteristic(characteristic)) {
                            LogUtil.log(1, DEBUG, TAG, "Failed to request device info!");
                            failed = true;
                        }
                    }
                    break;
                case 1:
                    byte[] data = packet.getData();
                    // Needs at least two data bytes, and the third byte is optional. For example,
                    // data {1, 0} gives barcode 1, rfid 0 and forceConnect 0. A third byte 0xFF
                    // gives forceConnect -1, because the cast sign-extends.
                    deviceDetail.mBarcodeStatus = data[0];
                    deviceDetail.mRfidStatus = data[1];
                    deviceDetail.mForceConnect = (data.length >= 3) ? (int) data[2] : 0;

                    // Posts the shared detail object itself. ready is set afterwards, so run()
                    // sees completion only after the message is queued.
                    handler.obtainMessage(Msg.BLE_DEVICE_INFO_RECEIVED, deviceDetail).sendToTarget();

                    ready = true;
                    break;
            }
        }
    }

    /**
     * Returns at once on a null adapter or an empty address. Otherwise each pass of the outer loop
     * is one connection attempt, polled every 500 ms until ready, failed or canceled.
     */
    @Override
    public void run() {
        LogUtil.log(3, DEBUG, TAG, "Start");

        if (this.bluetoothAdapter == null) {
            LogUtil.log(0, DEBUG, TAG, "Bluetooth Adapter is null!");
            return;
        }

        if (this.address == null || this.address.length() == 0) {
            LogUtil.log(0, DEBUG, TAG, "Bluetooth Address is null or invalid!");
            return;
        }

        final BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(this.address);
        if (device == null) {
            LogUtil.log(0, DEBUG, TAG, "Remote device is null!");
            return;
        }

        while (!isCanceled()) {
            LogUtil.log(3, DEBUG, TAG, "Worker start.");

            LogUtil.log(3, DEBUG, TAG,"Resolving device[" + this.address + "]...");
            // autoConnect is false, so each attempt connects directly. From here the callbacks
            // drive the whole exchange.
            this.gatt = device.connectGatt(this.context, false, this.gattCallback);

            while (!isCanceled()) {
                if (this.ready || this.failed) break;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // Catching the interrupt clears the thread's flag. With failed still false,
                    // the check below ends the loop.
                    break;
                }
            }

            // Reached on ready, or when a cancel or interrupt ended the wait. Unless failed was
            // also set, all of these go on to cleanup.
            if (!this.failed) {
                LogUtil.log(3, DEBUG, TAG,"Resolving done.");
                break;
            }

            LogUtil.log(3, DEBUG, TAG,"Resolving failed! Retry...");
            // The old connection is closed before reconnecting. failed is cleared so that the next
            // poll waits for the new attempt.
            this.gatt.close();

            this.failed = false;
        }

        if (this.gatt != null) {
            // The service is looked up again rather than taken from gattService. If it exists, RX
            // notifications are switched off before the connection is closed.
            BluetoothGattService service = this.gatt.getService(RemoteUuids.SERVICE);
            this.gattService = service;
            if (service != null) {
                BluetoothGattCharacteristic charc = this.gattService.getCharacteristic(RemoteUuids.RX_CHARACTERISTIC);
                this.gatt.setCharacteristicNotification(charc, false);

                BluetoothGattDescriptor desc = charc.getDescriptor(RemoteUuids.CLIENT_CONFIG);
                desc.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                this.gatt.writeDescriptor(desc);
            }

            this.gatt.close();
            this.gatt = null;
        } else {
            LogUtil.log(0, DEBUG, TAG, "mGatt is null!");
        }

        LogUtil.log(3, DEBUG, TAG, "Stop");
    }
}
