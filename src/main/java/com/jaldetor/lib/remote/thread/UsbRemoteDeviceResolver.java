/*
 * Asks an attached supported USB device for its details through a two-step command exchange and
 * posts the result to a Handler. run() opens the last matching device, claims interface 0 and
 * picks IN and OUT endpoints. It sends command 0, then polls the IN endpoint and passes each read
 * to PacketHandler.handlePacketCallback with this object as the callback. onPacket answers the
 * command-0 response by parsing a RemoteDevice.Detail and sending command 1. The command-1
 * response completes that detail and posts it as USB_DEVICE_INFO_RECEIVED. Setting resolved ends
 * polling, after which the interface is released and the connection closed.
 */
package com.jaldetor.lib.remote.thread;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.jaldetor.lib.remote.handler.PacketHandler;
import com.jaldetor.lib.remote.type.IntPair;
import com.jaldetor.lib.remote.type.Msg;
import com.jaldetor.lib.remote.type.Packet;
import com.jaldetor.lib.remote.type.RemoteDevice;
import com.jaldetor.lib.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UsbRemoteDeviceResolver extends Thread implements PacketHandler.PacketCallback {
    private static final String logTag = "UsbRemoteDeviceResolver";
    private static final boolean debug = true;

    private final UsbManager usbManager;
    private final Handler handler;
    private final PacketHandler dataHandler;

    /**
     * Checked together with the interrupt flag between the 100 ms reads in run.
     */
    private volatile boolean stopRequested = false;
    private final List<IntPair> supportedDevices = new ArrayList<>();

    /**
     * connection, outEndpoint and usbDevice are assigned in run and read in onPacket, so onPacket
     * needs run to have opened the device first.
     */
    private UsbDeviceConnection connection;
    private UsbEndpoint outEndpoint;
    private UsbDevice usbDevice;
    private RemoteDevice.Detail detail;
    /**
     * Ends the read loop; it is set after the status response is handled, after a failed command-1
     * write, or in run when the first write fails.
     */
    private boolean resolved = false;

    public UsbRemoteDeviceResolver(Context context, Handler handler) {
        this.handler = handler;
        this.dataHandler = new PacketHandler(handler);
        this.usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        supportedDevices.add(new IntPair(0x18d1, 0x2d00));
        supportedDevices.add(new IntPair(0x18d1, 0x2d01));
        supportedDevices.add(new IntPair(0x18d1, 0x2d02));
        supportedDevices.add(new IntPair(0x18d1, 0x2d03));
        supportedDevices.add(new IntPair(0x18d1, 0x2d04));
        supportedDevices.add(new IntPair(0x18d1, 0x2d05));
    }

    private boolean isStopRequested() {
        return stopRequested || Thread.currentThread().isInterrupted();
    }

    public void requestStop() {
        stopRequested = true;
    }

    @Override
    public void onPacket(Packet packet) {
        int r;
        // Only responses are acted on, and the command they answer selects the step.
        if (packet.isResponse()) {
            switch (packet.getPreviousCmd()) {
                case 0:
                    LogUtil.log(1, debug, logTag, "Received device information.");
                    detail = RemoteDevice.parseFrom(packet.getData());
                    Packet cmdGetInformation = Packet.createCommand(1, null);
                    if (cmdGetInformation == null) {
                        return;
                    }
                    // A timeout of 0 makes this write wait without limit; on success it returns
                    // early, so resolved stays false and run keeps reading for the status
                    // response.
                    r = connection.bulkTransfer(outEndpoint, cmdGetInformation.toBytes(),
                            cmdGetInformation.getLength(), 0);
                    if (r >= 0) {
                        // keep waiting for the status response
                        return;
                    }
                    LogUtil.log(0, debug, logTag, "Failed to write to USB device!");
                    // Falls through to resolved = true, ending the exchange without posting any
                    // message.
                    break;
                case 1:
                    LogUtil.log(1, debug, logTag, "Received device status.");
                    // Relies on detail from the command-0 response; e.g. vendor ID 4 and product
                    // ID 255 format as "0x0004:0x00FF".
                    detail.mAddress = String.format(Locale.US, "0x%04X:0x%04X",
                            usbDevice.getVendorId(), usbDevice.getProductId());

                    byte[] data = packet.getData();
                    detail.mBarcodeStatus = data[0];
                    detail.mRfidStatus = data[1];
                    // Bytes 0 and 1 are read unconditionally; the third byte is optional, so a
                    // 2-byte payload gives mForceConnect 0.
                    detail.mForceConnect = (data.length >= 3) ? data[2] : 0;

                    handler.obtainMessage(Msg.USB_DEVICE_INFO_RECEIVED, detail).sendToTarget();
                    break;
                default:
                    // Responses to any other command leave resolved false, so polling continues.
                    return;
            }
            resolved = true;
        }
    }

    @Override
    public void run() {
        LogUtil.log(1, debug, logTag, "Start");
        if (usbManager == null) {
            LogUtil.log(0, debug, logTag, "Failed to get USB manager!");
            return;
        }
        if (handler == null) {
            LogUtil.log(0, debug, logTag, "Handler is null!");
            return;
        }
        List<UsbDevice> dl = new ArrayList<>(usbManager.getDeviceList().values());
        if (dl.isEmpty()) {
            LogUtil.log(0, debug, logTag, "No USB device!");
            return;
        }

        // As in the client thread, the inner break leaves only the pair loop, so the last matching
        // device in the list is kept.
        for (UsbDevice dev : dl) {
            for (IntPair pair : supportedDevices) {
                if (pair.first == dev.getVendorId() && pair.second == dev.getProductId()) {
                    usbDevice = dev;
                    break;
                }
            }
        }

        if (usbDevice == null) {
            LogUtil.log(0, debug, logTag, "No supported USB device!");
            return;
        }

        UsbInterface usbInterface = usbDevice.getInterface(0);
        connection = usbManager.openDevice(usbDevice);
        if (connection == null) {
            LogUtil.log(0, debug, logTag, "Failed to get connection!");
            return;
        }
        if (!connection.claimInterface(usbInterface, true)) {
            LogUtil.log(0, debug, logTag, "Failed to claim interface!");
            connection.close();
            return;
        }

        LogUtil.log(1, debug, logTag,
                "Connecting to usb[" + usbDevice.getDeviceName() + "] with #1 endpoint.");

        int endpointCount = usbInterface.getEndpointCount();
        int r;
        byte[] buffer = new byte[16384];

        UsbEndpoint inEndpoint = null;
        // Every endpoint that is not IN becomes outEndpoint; with several in one direction, the
        // last one wins.
        for (int i=0; i<endpointCount; i++) {
            UsbEndpoint ep = usbInterface.getEndpoint(i);
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                inEndpoint = ep;
            } else {
                outEndpoint = ep;
            }
        }

        if (inEndpoint != null && outEndpoint != null) {
            Packet cmdGetVersion = Packet.createCommand(0, null);
            if (cmdGetVersion != null) {
                r = connection.bulkTransfer(outEndpoint, cmdGetVersion.toBytes(),
                        cmdGetVersion.getLength(), 0);
                if (r < 0) {
                    LogUtil.log(0, debug, logTag, "Failed to write to USB device!");
                    // Marking resolved here skips the read loop, so the connection is closed right
                    // away.
                    resolved = true;
                }

                while (!resolved && !isStopRequested()) {
                    // The 100 ms timeout bounds how long a stop request or interrupt waits to be
                    // noticed; negative results are logged and reading goes on.
                    r = connection.bulkTransfer(inEndpoint, buffer, buffer.length, 100);  // 100 msec
                    if (r > 0) {
                        LogUtil.log(1, debug, logTag, "read " + r + " bytes from endpoint #0");
                        dataHandler.handlePacketCallback(buffer, r, this);
                    } else if (r < 0) {
                        LogUtil.log(0, debug, logTag, "Endpoint I/O error!");
                    }
                }
            }
            // Reached whether the exchange finished, failed or was stopped, and also when command
            // 0 could not be created.
            connection.releaseInterface(usbInterface);
            connection.close();
            LogUtil.log(1, debug, logTag, "Stop");
        } else {
            connection.releaseInterface(usbInterface);
            connection.close();
            LogUtil.log(0, debug, logTag, "Failed to get in/out endpoint pair!");
        }
    }
}
