/*
 * Keeps a BLE link open to one device on its own thread and forwards bytes read from a
 * PipedInputStream to the device's TX characteristic. run() first connects, waiting in 100 ms
 * steps for service discovery and then for the RX notification descriptor write, and reconnects
 * after any failure until it succeeds or is canceled. Once connected it posts REMOTE_CONNECTED and
 * sets the PacketHandler's heartbeat timeout from mode. It then moves piped bytes through a
 * StreamBuffer into TX writes of at most 20 bytes, paced by writeReady. RX notifications go to the
 * PacketHandler, and a disconnect stops its heartbeat and buffering, posts REMOTE_DISCONNECTED and
 * ends streaming.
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
import com.jaldetor.lib.remote.type.RemoteUuids;
import com.jaldetor.lib.remote.type.StreamBuffer;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;

import java.io.IOException;
import java.io.PipedInputStream;
import java.util.UUID;

public class BleStreamClient extends Thread {
    private static final String TAG = "BleRemoteClient";

    private static final boolean DEBUG = true;

    private final Context context;

    private final Handler handler;
    private final PacketHandler commandSender;
    private final BluetoothAdapter bluetoothAdapter;

    private final String address;
    /**
     * Read end of a pipe supplied by the caller. run() closes it on both exits that follow the
     * connecting phase.
     */
    private final PipedInputStream inputStream;

    /**
     * Passed unchanged to the PacketHandler as its heartbeat timeout once connected.
     */
    private final int mode;

    private BluetoothGatt gatt;
    private BluetoothGattService gattService;

    /**
     * These flags are written by the GATT callbacks and polled by run(). disconnected ends
     * streaming, and connectionFailed triggers a reconnect while connecting. writeReady starts
     * true so that the first TX write can go out at once.
     */
    private volatile boolean servicesDiscovered = false;
    private volatile boolean connectionFailed = false;
    private volatile boolean descriptorWritten = false;
    private volatile boolean writeReady = true;
    private volatile boolean disconnected = false;

    private volatile boolean canceled = false;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Any disconnect, even one during an attempt that will be retried, stops the heartbeat and
        // buffering and posts REMOTE_DISCONNECTED.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.log(3, DEBUG, TAG, "onConnectionStateChange() device=" + gatt.getDevice().getAddress() + ", status=" + status + ", newState=" + newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LogUtil.log(3, DEBUG, TAG, "Connected.");
                LogUtil.log(3, DEBUG, TAG, "Attempting to start service discovery: " + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtil.log(3, DEBUG, TAG, "Disconnected.");

                commandSender.stopHeartbeat();
                commandSender.stopBuffering();

                handler.sendEmptyMessage(Msg.REMOTE_DISCONNECTED);

                disconnected = true;
                connectionFailed = true;
            }
        }

        // Success only records the service, and run() does the notification setup from its own
        // thread. A missing service or failed discovery fails the attempt.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.log(3, DEBUG, TAG, "onServicesDiscovered() device=" + gatt.getDevice().getAddress() + ", status=" + status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtil.log(3, DEBUG, TAG, "Discovered.");

                BluetoothGattService service = gatt.getService(RemoteUuids.SERVICE);
                if (service == null) {
                    LogUtil.log(1, DEBUG, TAG, "Service not found: " + RemoteUuids.SERVICE);
                    connectionFailed = true;
                    return;
                }
                gattService = service;

                servicesDiscovered = true;
            } else {
                LogUtil.log(1, DEBUG, TAG, "Failed to discover services: status=" + status);
                connectionFailed = true;
            }
        }

        // This class issues no reads, so the callback only logs.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.log(3, DEBUG, TAG, "onCharacteristicRead() device=" + gatt.getDevice().getAddress() + ", characteristic=" + characteristic.getUuid().toString() + ", status=" + status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.log(3, DEBUG, TAG, "onCharacteristicWrite() device=" + gatt.getDevice().getAddress() + ", characteristic=" + characteristic.getUuid().toString() + ", status=" + status);

            if (status != BluetoothGatt.GATT_SUCCESS) {
                LogUtil.log(1, DEBUG, TAG, "Characteristic write failed: status=" + status);
            }
            // Any completion re-arms sending. run() clears writeReady after each
            // write it issues, so at most one write is outstanding.
            writeReady = true;
        }

        // Passes the bytes and length of each RX notification to the PacketHandler.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtil.log(3, DEBUG, TAG, "onCharacteristicChanged() device=" + gatt.getDevice().getAddress() + ", characteristic=" + characteristic.getUuid().toString());

            final UUID uuid = characteristic.getUuid();

            if (uuid.equals(RemoteUuids.RX_CHARACTERISTIC)) {
                byte[] packet = characteristic.getValue();
                commandSender.handlePacket(packet, packet.length);
            } else {
                LogUtil.log(1, DEBUG, TAG, "Unsupported characteristic read: " + uuid.toString());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.log(3, DEBUG, TAG, "onDescriptorWrite() device=" + gatt.getDevice().getAddress() + ", descriptor=" + descriptor.getUuid().toString() + ", status=" + status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only a successful write sets the flag. A failed one ends run()'s wait, which
                // closes the connection and retries.
                descriptorWritten = true;
            } else {
                connectionFailed = true;
            }
        }
    };

    /**
     * Only stores the arguments; no Bluetooth work starts until the thread runs. handler must be
     * non-null, or run() returns at once.
     */
    public BleStreamClient(
            Context context, BluetoothAdapter bluetoothAdapter,
            String address, PipedInputStream inputStream,
            Handler handler, int mode) {

        this.context = context;
        this.bluetoothAdapter = bluetoothAdapter;
        this.handler = handler;

        this.address = address;
        this.inputStream = inputStream;

        commandSender = new PacketHandler(handler);

        this.mode = mode;
    }

    /**
     * Reads the interrupt flag of the calling thread, which is this thread when called from run().
     */
    private boolean isCanceled() {
        return (this.canceled || Thread.currentThread().isInterrupted());
    }

    /**
     * Only sets the flag. The connecting waits notice it within about 100 ms, and the streaming
     * loop notices it on its next pass.
     */
    public void cancel() {
        this.canceled = true;
    }

    /**
     * After checking adapter, address and handler, run() connects with retries. If canceled, it
     * closes early. Otherwise it streams until a disconnect, a cancel, the end of the pipe or an
     * I/O error, then cleans up.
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

        if (this.handler == null) {
            LogUtil.log(0, DEBUG, TAG, "Handler is null!");
            return;
        }

        BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(this.address);
        if (device == null) {
            LogUtil.log(0, DEBUG, TAG, "Remote device is null!");
            return;
        }

        // CONNECTING
        while (!isCanceled()) {
            LogUtil.log(3, DEBUG, TAG, "Worker start.");

            LogUtil.log(3, DEBUG, TAG,"Resolving device[" + this.address + "]...");
            // autoConnect is false, so each attempt connects directly.
            this.gatt = device.connectGatt(this.context, false, this.gattCallback);

            while (!isCanceled()) {
                // connectionFailed can also come from a disconnect during this wait, not only from
                // a failed discovery.
                if (connectionFailed || servicesDiscovered) break;
                try {
                    LogUtil.log(3, DEBUG, TAG,"Waiting for service discovery...");
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so that isCanceled() sees it and the outer loops
                    // stop.
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            // Notification setup runs only after a successful discovery that was not canceled.
            if (!isCanceled() && !connectionFailed) {
                if (servicesDiscovered) {
                    BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(RemoteUuids.RX_CHARACTERISTIC);
                    this.gatt.setCharacteristicNotification(characteristic, true);

                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(RemoteUuids.CLIENT_CONFIG);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // Streaming must not start before this write completes, so the next loop waits
                    // for onDescriptorWrite to set descriptorWritten or connectionFailed.
                    this.gatt.writeDescriptor(descriptor);

                    while (!isCanceled() && !connectionFailed) {
                        if (descriptorWritten) break;

                        LogUtil.log(3, DEBUG, TAG,"Waiting for device registration...");
                        SysUtil.sleep(100L);
                    }
                }
            }

            // A cancel also breaks here, because connectionFailed stays false. The cancel check
            // below then takes the close path.
            if (!connectionFailed) {
                LogUtil.log(3, DEBUG, TAG,"Device is connected.");
                break;
            }

            LogUtil.log(3, DEBUG, TAG,"Failed to connect! Retry...");
            // Disconnects and closes the failed connection, then clears the discovery, failure and
            // disconnect flags. disconnected must be cleared, or streaming would end at once after
            // a later successful attempt.
            this.gatt.disconnect();
            this.gatt.close();

            this.servicesDiscovered = false;
            this.connectionFailed = false;
            this.disconnected = false;
        }

        // CLOSE
        if (isCanceled()) {
            try {
                // Canceled before connecting: the pipe and the connection are closed without
                // disabling notifications or posting REMOTE_CONNECTED.
                this.inputStream.close();
            } catch (IOException e) {
                LogUtil.log(1, DEBUG, TAG, "Failed to close client input stream!");
                e.printStackTrace();
            }

            if (this.gatt != null) {
                this.gatt.close();
                this.gatt = null;
            }

            LogUtil.log(3, DEBUG, TAG, "Stop by cancel");
            return;
        }

        // CONNECTED
        this.handler.sendEmptyMessage(Msg.REMOTE_CONNECTED);

        this.commandSender.setHeartbeatTimeout(this.mode);

        // STREAM
        byte[] buffer = new byte[16384];
        // The TX characteristic is fetched once and reused for every write.
        BluetoothGattCharacteristic characteristic = this.gattService.getCharacteristic(RemoteUuids.TX_CHARACTERISTIC);
        // Holds bytes read from the pipe that no TX write has yet accepted. buffer is the scratch
        // array each read fills.
        StreamBuffer streamBuffer = new StreamBuffer(16384);
        try {
            // Ends when the disconnect callback fires or on cancel. The end of the pipe and I/O
            // errors leave the loop below.
            while (!this.disconnected && !isCanceled()) {
                // Nothing to read and nothing pending to send
                if (this.inputStream.available() <= 0 && streamBuffer.size() <= 0) continue;

                // READ STREAM
                int readCount = 0;
                // Drains everything currently available before writing. readCount keeps the result
                // of the last read, and -1 marks the end of the pipe.
                while (this.inputStream.available() > 0) {
                    readCount = this.inputStream.read(buffer);
                    if (readCount > 0) streamBuffer.writeBytes(buffer, readCount);
                }

                if (readCount == -1) {
                    LogUtil.log(3, DEBUG, TAG, "Stream pipe closed!");
                    break;
                }

                // Nothing is sent until onCharacteristicWrite reports the previous write as
                // completed.
                if (!this.writeReady) continue;

                // WRITE DATA
                int remainLength = streamBuffer.size();
                // Chunks are capped at 20 bytes, the payload of a default BLE ATT write. For
                // example, 45 buffered bytes go out as 20, 20 and 5, over three write completions.
                int packetLength = (remainLength > 20) ? 20 : remainLength;
                byte[] packet = new byte[packetLength];

                // Peeked rather than removed. Bytes leave the buffer only after
                // writeCharacteristic accepts the request, so a rejected request is retried with
                // the same bytes on a later pass.
                streamBuffer.peekBytes(packet, packetLength);

                characteristic.setValue(packet);

                if (!this.gatt.writeCharacteristic(characteristic)) {
                    LogUtil.log(1, DEBUG, TAG, "Failed to write stream data!");
                } else {
                    writeReady = false;
                    streamBuffer.discard(packetLength);
                    LogUtil.log(3, DEBUG, TAG, "Written " + packetLength + " bytes to " + this.address);
                }
            }
        } catch (IOException e) {
            // Pipe errors end streaming and fall through to the normal cleanup.
            LogUtil.log(3, DEBUG, TAG, "Stream I/O error!");
            e.printStackTrace();
        }

        // CLOSE
        try {
            this.inputStream.close();
        } catch (IOException e) {
            LogUtil.log(1, DEBUG, TAG, "Failed to close client input stream!");
            e.printStackTrace();
        }

        if (this.gatt != null) {
            // RX notifications are disabled before closing, undoing the setup done while
            // connecting.
            if (this.gattService != null) {
                BluetoothGattCharacteristic charc = this.gattService.getCharacteristic(RemoteUuids.RX_CHARACTERISTIC);
                this.gatt.setCharacteristicNotification(charc, false);

                BluetoothGattDescriptor desc = charc.getDescriptor(RemoteUuids.CLIENT_CONFIG);
                desc.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                this.gatt.writeDescriptor(desc);
            }

            this.gatt.close();
            this.gatt = null;
        }

        LogUtil.log(3, DEBUG, TAG, "Stop");
    }
}
