/*
 * Asks a remote device for its details over TCP in two steps and posts the combined result to the
 * Android Handler. run() connects, sends command 0 and passes every socket chunk to the
 * PacketHandler with this object as callback. onPacket answers the response to command 0 by
 * parsing the device details and sending command 1. It answers the response to command 1 by adding
 * address and status bytes, posting WIFI_DEVICE_INFO_RECEIVED and setting resolved, which ends the
 * read loop. The status step writes into the details from the first step, so the responses must
 * arrive in that order.
 */
package com.jaldetor.lib.remote.thread;

import android.os.Handler;

import com.jaldetor.lib.remote.handler.PacketHandler;
import com.jaldetor.lib.remote.type.Msg;
import com.jaldetor.lib.remote.type.Packet;
import com.jaldetor.lib.remote.type.RemoteDevice;
import com.jaldetor.lib.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class WifiRemoteDeviceResolver extends Thread implements PacketHandler.PacketCallback {
    private static final boolean LOG_ENABLED = true;
    private static final String TAG = "WifiRemoteDeviceResolver";

    private final Handler handler;
    private final PacketHandler decoder;
    private final int port;

    private String host;
    private InetAddress address;

    private OutputStream outputStream;
    private InputStream inputStream;

    private RemoteDevice.Detail deviceDetail;

    /**
     * Set by onPacket and read by the loop in run(); once true, no further bytes are read from the
     * socket.
     */
    private boolean resolved = false;

    private volatile boolean stopRequested = false;

    private boolean isStopRequested() {
        return (stopRequested || Thread.currentThread().isInterrupted());
    }

    public WifiRemoteDeviceResolver(String host, int port, Handler handler) {
        this.handler = handler;
        this.host = host;
        this.port = port;

        this.decoder = new PacketHandler(handler);
    }

    public WifiRemoteDeviceResolver(InetAddress address, int port, Handler handler) {
        this.handler = handler;
        this.address = address;
        this.port = port;

        this.decoder = new PacketHandler(handler);
    }

    public void requestStop() {
        stopRequested = true;
    }

    @Override
    public void onPacket(Packet packet) {
        // Only responses to earlier commands are acted on; other packets and other
        // previous-command codes are ignored.
        if (packet.isResponse()) {
            switch (packet.getPreviousCmd()) {
                // Response to the device information request
                case 0:
                    LogUtil.log(3, LOG_ENABLED, TAG, "Received device information.");

                    deviceDetail = RemoteDevice.parseFrom(packet.getData());

                    // If createCommand returns null, no status request is sent and the loop keeps
                    // reading until the socket closes or a stop is requested.
                    Packet cmdStatus = Packet.createCommand(1, null);
                    if (cmdStatus != null) {
                        try {
                            outputStream.write(cmdStatus.toBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Ends the read loop at its next check, because the status request
                            // could not be sent.
                            stopRequested = true;
                        }
                    }
                    break;

                // Response to the device status request
                case 1:
                    LogUtil.log(3, LOG_ENABLED, TAG, "Received device status.");

                    // host holds a string here even when the resolver was built from an address,
                    // because run() converts the address first.
                    deviceDetail.mAddress = host;

                    byte[] bytes = packet.getData();
                    deviceDetail.mBarcodeStatus = bytes[0];
                    deviceDetail.mRfidStatus = bytes[1];
                    // The third byte is optional, so data {1, 0} gives barcode status 1, RFID
                    // status 0 and force-connect 0.
                    deviceDetail.mForceConnect = (bytes.length >= 3) ? (int) bytes[2] : 0;

                    handler.obtainMessage(Msg.WIFI_DEVICE_INFO_RECEIVED, deviceDetail).sendToTarget();
                    resolved = true;
                    break;
            }
        }
    }

    @Override
    public void run() {
        LogUtil.log(3, LOG_ENABLED, TAG, "Start");

        // Turning the address into a string makes the connect below use the host branch and gives
        // the device details a printable address.
        if (address != null)
            host = address.getHostAddress();

        Socket socket = null;
        try {
            if (host != null)
                socket = new Socket(host, port);
            else
                socket = new Socket(address, port);
        } catch (IOException ignored) { }

        if (socket == null) {
            LogUtil.log(0, LOG_ENABLED, TAG, "Socket is null!");
            return;
        }

        if (handler == null) {
            LogUtil.log(0, LOG_ENABLED, TAG, "Handler is null!");
            return;
        }

        try {
            LogUtil.log(3, LOG_ENABLED, TAG, "Connecting to server["
                    + ((host != null) ? host : address) + ", " + port + "]...");

            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            byte[] buffer = new byte[16384];
            int bytes;

            // Request the device information first
            Packet command = Packet.createCommand(0, null);
            if (command != null) {
                outputStream.write(command.toBytes());

                // Ends when the status response sets resolved, when a stop is requested or
                // interrupt is set, or when the peer closes the socket.
                while (!resolved && !isStopRequested()) {
                    bytes = inputStream.read(buffer);
                    if (bytes == -1) {
                        LogUtil.log(3, LOG_ENABLED, TAG, "Socket closed!");
                        break;
                    }

                    if (bytes > 0) {
                        LogUtil.log(3, LOG_ENABLED, TAG, "read "
                                + bytes + " bytes from " + host + "(port:" + port + ")");

                        decoder.handlePacketCallback(buffer, bytes, this);
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.log(0, LOG_ENABLED, TAG, "Socket error!");
        }

        // Closing the streams also closes the socket, so the connection is released once the
        // details are resolved or reading has failed.
        try {
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        LogUtil.log(3, LOG_ENABLED, TAG, "Stop");
    }
}
