/*
 * Opens the first USB-to-serial port found, asks the attached device for its identity and status,
 * and posts the result to the handler as SERIAL_DEVICE_INFO_RECEIVED. run configures the port and
 * writes command 0. It then polls the port and passes each chunk to the PacketHandler with this
 * object as the callback. onPacket handles the response to command 0 by parsing the device detail
 * and writing command 1. The response to command 1 adds a vendor/product address and the status
 * bytes, posts the detail and sets messageReceived, which ends the poll loop. The port and the
 * connection are closed after the poll loop ends or an I/O error occurs.
 */
package com.jaldetor.lib.remote.thread;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.jaldetor.lib.remote.handler.PacketHandler;
import com.jaldetor.lib.comm.usbserial.driver.UsbSerialDriver;
import com.jaldetor.lib.comm.usbserial.driver.UsbSerialPort;
import com.jaldetor.lib.comm.usbserial.driver.UsbSerialProber;
import com.jaldetor.lib.remote.type.Msg;
import com.jaldetor.lib.remote.type.Packet;
import com.jaldetor.lib.remote.type.RemoteDevice;
import com.jaldetor.lib.util.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SerialDeviceResolver extends Thread implements PacketHandler.PacketCallback {

    private static final String TAG = "SerialRemoteDeviceResolver";
    private static final boolean DEBUG = true;

    private final Handler handler;
    private final UsbManager usbManager;
    /**
     * Decoder bound to the handler; the callback form used in run returns complete packets through
     * onPacket.
     */
    private final PacketHandler decoder;
    private final int baudRate;

    private boolean messageReceived = false;
    private volatile boolean stopRequested = false;

    private RemoteDevice.Detail deviceDetail;
    /**
     * Kept so that onPacket can build the address from its vendor and product IDs.
     */
    private UsbDevice device;
    /**
     * Shared with onPacket, which writes the status request to it.
     */
    private UsbSerialPort port;

    public SerialDeviceResolver(Context context, Handler handler, int baudRate) {
        this.handler = handler;

        decoder = new PacketHandler(handler);

        this.baudRate = baudRate;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    private boolean shouldStop() {
        return stopRequested || Thread.currentThread().isInterrupted();
    }

    public void requestStop() {
        stopRequested = true;
    }

    @Override
    public void onPacket(Packet packet) {
        // Ignores anything that is not a response, as well as responses to commands other than 0
        // and 1.
        if (packet.isResponse()) {
            int previousCommand = packet.getPreviousCmd();
            switch (previousCommand) {
                case 0: // device information request
                    if (DEBUG) LogUtil.log(1, true, TAG, "Received device information.");
                    deviceDetail = RemoteDevice.parseFrom(packet.getData());
                    Packet statusValue = Packet.createCommand(1, null);
                    if (statusValue != null) {
                        try {
                            port.write(statusValue.toBytes(), 0);
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtil.log(0, true, TAG, "Failed to write status request!");
                            // Setting stopRequested makes the poll loop in run end instead of
                            // waiting for a reply to a request that was never sent.
                            stopRequested = true;
                        }
                    }
                    break;
                case 1: // device status request
                    if (DEBUG) LogUtil.log(1, true, TAG, "Received device status.");
                    // The address is the vendor ID and product ID as four-digit uppercase hex, so
                    // vendor 4660 and product 22136 give "0x1234:0x5678".
                    deviceDetail.mAddress = String.format(
                            Locale.US, "0x%04X:0x%04X", device.getVendorId(), device.getProductId());
                    byte[] dataValue = packet.getData();
                    // Byte 0 is the barcode status, byte 1 the RFID status, and byte 2, when
                    // present, the force-connect flag; a two-byte payload leaves force-connect at
                    // 0.
                    deviceDetail.mBarcodeStatus = dataValue[0];
                    deviceDetail.mRfidStatus = dataValue[1];
                    deviceDetail.mForceConnect = dataValue.length >= 3 ? dataValue[2] : 0;
                    handler.obtainMessage(Msg.SERIAL_DEVICE_INFO_RECEIVED, deviceDetail).sendToTarget();
                    messageReceived = true;
                    break;
            }
        }
    }

    @Override
    public void run() {
        if (DEBUG) LogUtil.log(1, true, TAG, "Start");

        if (usbManager == null) {
            LogUtil.log(0, true, TAG, "Failed to get USB manager!");
            return;
        }

        if (handler == null) {
            LogUtil.log(0, true, TAG, "Handler is null!");
            return;
        }

        List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
        if (drivers.isEmpty()) {
            LogUtil.log(0, true, TAG, "No available USB to Serial driver!");
            return;
        }

        UsbSerialDriver driver = drivers.get(0);
        device = driver.getDevice();
        UsbDeviceConnection connection = usbManager.openDevice(device);
        if (connection == null) {
            LogUtil.log(0, true, TAG, "Failed to get connection!");
            return;
        }

        // Only the first port of the first driver is used.
        port = (UsbSerialPort) driver.getPorts().get(0);
        if (port == null) {
            LogUtil.log(0, true, TAG, "port is null!");
            return;
        }

        try {
            if (DEBUG) LogUtil.log(1, true, TAG, "Connecting to serial[" + port.getDisplayName() + "] with " + baudRate + " bps");

            port.open(connection);
            // Sets 8 data bits, 1 stop bit and parity code 0 at the configured baud rate.
            port.setParameters(baudRate, 8, 1, 0);

            byte[] readBuffer = new byte[16 * 1024];
            int readBytes = 0;

            Packet infoValue = Packet.createCommand(0, null);
            if (infoValue != null) {
                port.write(infoValue.toBytes(), 0);
                // Ends once the status response has been handled, or on a stop or interrupt. If no
                // reply comes, it keeps polling on the read timeout until it is stopped.
                while (!messageReceived && !shouldStop()) {
                    readBytes = port.read(readBuffer, 1000);    // timeout 1 seconds for non-block
                    if (readBytes > 0) {
                        if (DEBUG) LogUtil.log(1, true, TAG, "read " + readBytes + " bytes from port:" + port.getDisplayName() + ")");
                        decoder.handlePacketCallback(readBuffer, readBytes, this);
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.log(0, true, TAG, "Socket error!");
        }

        // Reached after a normal end or an I/O error, so the port and connection are closed in
        // both cases; the early returns above all happen before the port is opened.
        try {
            port.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        connection.close();

        if (DEBUG) LogUtil.log(1, true, TAG, "Stop");
    }

}
