/*
 * Connects to a Bluetooth device over RFCOMM, asks it for its identity and status, and reports the
 * result to the handler. run retries the connect until it succeeds or a stop is requested, sends
 * command 0, and then reads the socket, passing each chunk to the PacketHandler with this object
 * as the callback. onPacket handles the response to command 0 by parsing the device detail and
 * sending command 1. The response to command 1 fills in the address and status, posts message 44
 * with the detail and sets messageReceived, which ends the read loop. The two steps must come in
 * this order, because the status step writes into the detail that the first step builds.
 */
package com.jaldetor.lib.remote.thread;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.jaldetor.lib.remote.handler.PacketHandler;
import com.jaldetor.lib.remote.type.Packet;
import com.jaldetor.lib.remote.type.RemoteDevice;
import com.jaldetor.lib.remote.type.RemoteUuids;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BtSppDeviceResolver extends Thread implements PacketHandler.PacketCallback {

    private static final String TAG = "BtSppRemoteDeviceResolver";
    private static final boolean DEBUG = true;

    private final Handler handler;
    private final BluetoothDevice device;
    /**
     * Decoder bound to the handler; run uses its callback form, so complete packets come back
     * through onPacket.
     */
    private final PacketHandler decoder;

    /**
     * Set only by onPacket after the status response; the read loop in run stops once it is true.
     */
    private boolean messageReceived = false;
    private volatile boolean stopRequested = false;

    /**
     * Built from the response to command 0 and completed by the response to command 1.
     */
    private RemoteDevice.Detail deviceDetail;

    private BluetoothSocket socket;
    private InputStream input;
    private OutputStream output;

    public BtSppDeviceResolver(BluetoothDevice device, Handler handler) {
        this.handler = handler;
        this.device = device;

        decoder = new PacketHandler(handler);
    }

    private boolean shouldStop() {
        return stopRequested || Thread.currentThread().isInterrupted();
    }

    public void requestStop() {
        stopRequested = true;
    }

    @Override
    public void onPacket(Packet packet) {
        if (packet.isResponse()) {
            int previousCommand = packet.getPreviousCmd();
            switch (previousCommand) {
                case 0: // device information request
                    if (DEBUG) LogUtil.log(3, true, TAG, "Received device information.");
                    deviceDetail = RemoteDevice.parseFrom(packet.getData());
                    Packet statusValue = Packet.createCommand(1, null);
                    if (statusValue != null) {
                        try {
                            // A failed write sets stopRequested, so the read loop in run ends
                            // instead of waiting for a status reply that was never requested.
                            output.write(statusValue.toBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                            stopRequested = true;
                        }
                    }
                    break;
                case 1: // device status request
                    if (DEBUG) LogUtil.log(3, true, TAG, "Received device status.");
                    deviceDetail.mAddress = device.getAddress();
                    byte[] dataValue = packet.getData();
                    // Index 0 is the barcode status, index 1 the RFID status, and an optional
                    // index 2 the force-connect flag. A two-byte payload such as {1, 0} gives
                    // barcode 1, RFID 0 and force-connect 0.
                    deviceDetail.mBarcodeStatus = dataValue[0];
                    deviceDetail.mRfidStatus = dataValue[1];
                    deviceDetail.mForceConnect = dataValue.length >= 3 ? dataValue[2] : 0;
                    handler.obtainMessage(44, deviceDetail).sendToTarget();
                    messageReceived = true;
                    break;
            }
        }
    }

    @Override
    public void run() {
        if (DEBUG) LogUtil.log(3, true, TAG, "Start");

        // Retries until connected or stopped. A failed connect closes the socket, so a new one is
        // created for the next attempt, and waits 100 ms; the same pause applies when connect
        // returns unconnected.
        while (!shouldStop()) {
            try {
                if (socket == null) {
                    socket = device.createRfcommSocketToServiceRecord(
                            RemoteUuids.COMMAND_CHARACTERISTIC_UUID);
                }
                socket.connect();
                if (socket.isConnected()) {
                    break;
                } else {
                    SysUtil.sleep(100L);
                }
            } catch (IOException e) {
                if (DEBUG)
                    LogUtil.log(1, true, TAG, "Socket error. retry...");
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
                socket = null;
                SysUtil.sleep(100L);
            }
        }

        // The retry loop can also end on a stop request without a connection; nothing is sent
        // then, and the handler gets no message.
        if (socket == null || !socket.isConnected()) {
            return;
        }

        if (handler == null) {
            LogUtil.log(0, true, TAG, "Handler is null!");
            return;
        }

        try {
            if (DEBUG)
                LogUtil.log(3, true, TAG,
                        "Connecting to server[" + device.getName() + ", " + device.getAddress() + "]...");

            input = socket.getInputStream();
            output = socket.getOutputStream();

            byte[] readBuffer = new byte[16 * 1024];
            int readBytes = 0;

            // Command 0 with no data starts the exchange; if createCommand returns null, no read
            // happens and the thread goes straight to closing.
            Packet infoValue = Packet.createCommand(0, null);
            if (infoValue != null) {
                output.write(infoValue.toBytes());

                while (!messageReceived && !shouldStop()) {
                    readBytes = input.read(readBuffer);
                    // A read of -1 means the remote side closed the link; the loop then ends
                    // without posting any status message.
                    if (readBytes == -1) {
                        // socket was closed
                        if (DEBUG) LogUtil.log(1, true, TAG, "Socket closed!");
                        break;
                    } else if (readBytes > 0) {
                        if (DEBUG) LogUtil.log(3, true, TAG, "read " + readBytes + " bytes from [" + device.getName() + ", " + device.getAddress() + "]");
                        decoder.handlePacketCallback(readBuffer, readBytes, this);
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.log(0, true, TAG, "Socket error!");
        }

        // Closes input, output and the socket, in that order, once reading has ended or failed.
        try {
            input.close();
            output.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        if (DEBUG) LogUtil.log(3, true, TAG, "Stop");
    }


}
