/*
 * Bridges a local byte pipe and a matching USB device through bulk transfers, using two threads
 * that share one claimed connection. run() opens the last attached device whose vendor and product
 * IDs are in the supported list and claims interface 0. It then starts a UsbReceiverThread, which
 * feeds IN-endpoint data to a PacketHandler. Meanwhile this thread copies whatever arrives on the
 * pipe to the OUT endpoint until the pipe closes, a write fails or a stop is requested. The
 * handler gets REMOTE_CONNECTED and REMOTE_DISCONNECTED around the session, and each thread
 * interrupts the other when it ends.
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
import com.jaldetor.lib.util.LogUtil;

import java.io.IOException;
import java.io.PipedInputStream;
import java.util.ArrayList;
import java.util.List;

public class UsbRemoteClientThread extends Thread {
    private static final String logTag = "UsbRemoteClient";
    private static final boolean debug = true;

    private final UsbManager usbManager;
    private final PipedInputStream pipe;
    private final Handler handler;
    /**
     * Not used by this class directly; the receiver thread passes it unchanged to
     * PacketHandler.setHeartbeatTimeout.
     */
    private final int mode;
    private Thread receiverThread;

    /**
     * Shared by both threads: the receiver's loop also reads this field through isStopRequested,
     * so one requestStop ends both loops.
     */
    private volatile boolean stopRequested = false;
    /**
     * Assigned in run before the receiver starts; the receiver looks it up after a failed read to
     * test whether the device is still attached.
     */
    private String deviceName;
    /**
     * Vendor and product ID pairs, matched as first against getVendorId and second against
     * getProductId.
     */
    private final List<IntPair> supportedDevices = new ArrayList<>();

    public UsbRemoteClientThread(Context context, PipedInputStream pipe, Handler handler, int mode) {
        this.handler = handler;
        this.pipe = pipe;
        this.usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        supportedDevices.add(new IntPair(0x18d1, 0x2d00));
        supportedDevices.add(new IntPair(0x18d1, 0x2d01));
        supportedDevices.add(new IntPair(0x18d1, 0x2d02));
        supportedDevices.add(new IntPair(0x18d1, 0x2d03));
        supportedDevices.add(new IntPair(0x18d1, 0x2d04));
        supportedDevices.add(new IntPair(0x18d1, 0x2d05));
        this.mode = mode;
    }

    /**
     * Also true when the calling thread has been interrupted, which is how each of the two threads
     * signals the other to finish.
     */
    private boolean isStopRequested() {
        return stopRequested || Thread.currentThread().isInterrupted();
    }

    /**
     * Only sets the flag: the receiver notices it within about one 100 ms read, while the writer
     * notices it only after its current pipe.read returns.
     */
    public void requestStop() {
        stopRequested = true;
    }

    /**
     * Reads the IN endpoint on its own thread so incoming packets are handled while the outer
     * thread blocks on the pipe.
     */
    private class UsbReceiverThread extends Thread {
        private final Thread parentThread;
        private final UsbInterface usbInterface;
        private final UsbDeviceConnection connection;
        private final PacketHandler dataHandler;
        public UsbReceiverThread(Thread parentThread, UsbInterface usbInterface, UsbDeviceConnection connection,
                                 Handler handler) {
            this.parentThread = parentThread;
            this.usbInterface = usbInterface;
            this.connection = connection;
            this.dataHandler = new PacketHandler(handler);
        }
        @Override
        public void run() {
            LogUtil.log(3, debug, logTag, "Start receiver thread.");
            if (usbInterface == null) {
                LogUtil.log(0, debug, logTag, "USB endpoint is null!");
                return;
            }
            if (connection == null) {
                LogUtil.log(0, debug, logTag, "USB endpoint is null!");
                return;
            }
            if (dataHandler == null) {
                LogUtil.log(0, debug, logTag, "USB endpoint is null!");
                return;
            }
            dataHandler.setHeartbeatTimeout(mode);

            byte[] buffer = new byte[16384];
            int r;
            int endpointCount = usbInterface.getEndpointCount();

            UsbEndpoint end0 = null;
            // When several IN endpoints exist, the last one found is the one read.
            for (int i=0; i<endpointCount; i++) {
                UsbEndpoint ep = usbInterface.getEndpoint(i);
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    end0 = ep;
                }
            }
            if (end0 == null) {
                LogUtil.log(0, debug, logTag, "Failed to get in endpoint!");
            } else {
                while (!isStopRequested()) {
                    // The 100 ms timeout limits how long a stop request waits before the flag is
                    // checked again. Negative results are logged and reading continues while the
                    // device is still attached.
                    r = connection.bulkTransfer(end0, buffer, buffer.length, 100);  // 100 msec
                    if (r > 0) {
                        dataHandler.handlePacket(buffer, r);
                    } else if (r < 0) {
                        LogUtil.log(0, debug, logTag, "Endpoint I/O error!");
                        // A negative result alone does not end the session; the loop stops only
                        // once deviceName is gone from the attached-device map.
                        if (!usbManager.getDeviceList().containsKey(deviceName)) {
                            break;
                        }
                    }
                }
            }
            // Teardown of the shared connection happens here, so it runs whenever the reader loop
            // exits, including the no-IN-endpoint case.
            connection.releaseInterface(usbInterface);
            connection.close();
            dataHandler.stopHeartbeat();
            dataHandler.stopBuffering();
            // Interrupting the parent makes its isStopRequested true, so when the reader ends
            // first the writer stops at its next loop check.
            if (!parentThread.isInterrupted()) {
                parentThread.interrupt();
            }
            LogUtil.log(3, debug, logTag, "Stop receiver thread.");
        }
    }

    @Override
    public void run() {
        LogUtil.log(1, debug, logTag, "Start");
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

        UsbDevice usbDevice = null;
        // The inner break only leaves the pair loop, so when several attached devices match, the
        // last one in the map's iteration order is chosen.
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

        // Only interface 0 is used; passing true to claimInterface lets it detach a kernel driver
        // from that interface if needed.
        UsbInterface usbInterface = usbDevice.getInterface(0);
        UsbDeviceConnection connection = usbManager.openDevice(usbDevice);
        if (connection == null) {
            LogUtil.log(0, debug, logTag, "Failed to get connection!");
            return;
        }
        if (!connection.claimInterface(usbInterface, true)) {
            LogUtil.log(0, debug, logTag, "Failed to claim interface!");
            connection.close();
            return;
        }
        // Must be set before the receiver starts, because the receiver's error path checks this
        // name against getDeviceList.
        deviceName = usbDevice.getDeviceName();

        LogUtil.log(1, debug, logTag,
                "Connecting to usb[" + usbDevice.getDeviceName() + "] with #1 endpoint.");

        try {
            // Started before the OUT endpoint is searched; if none is found, the cleanup after the
            // try still interrupts and joins it.
            receiverThread = new UsbReceiverThread(this, usbInterface, connection, handler);
            receiverThread.start();

            int endpointCount = usbInterface.getEndpointCount();
            int r;
            byte[] buffer = new byte[16384];
            handler.sendEmptyMessage(Msg.REMOTE_CONNECTED);

            UsbEndpoint end1 = null;
            for (int i=0; i<endpointCount; i++) {
                UsbEndpoint ep = usbInterface.getEndpoint(i);
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    end1 = ep;
                }
            }
            if (end1 == null) {
                LogUtil.log(0, debug, logTag, "Failed to get out endpoint!");
            } else {
                while (!isStopRequested()) {
                    r = pipe.read(buffer);
                    if (r == -1) {
                        LogUtil.log(3, debug, logTag, "Stream pipe closed!");
                        break;
                    } else if (r > 0) {
                        // Only the r bytes just read are sent, e.g. a 12-byte read goes out as one
                        // 12-byte transfer rather than the 16384-byte buffer.
                        byte[] data = new byte[r];
                        System.arraycopy(buffer, 0, data, 0, r);
                        // A zero result is neither logged nor treated as failure, and the loop
                        // moves on to the next pipe read.
                        r = connection.bulkTransfer(end1, data, data.length, 100);
                        if (r > 0) {
                            LogUtil.log(3, debug, logTag, "Written "
                                    + data.length + " bytes to endpoint #1");
                        } else if (r < 0) {
                            LogUtil.log(0, debug, logTag, "Endpoint I/O error!");
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.log(0, debug, logTag, "Socket I/O error!");
        }

        // Runs after every exit from the try, whether the pipe ended, a write failed, no OUT
        // endpoint existed or an IOException was caught.
        try {
            pipe.close();
        } catch (IOException e) {
            LogUtil.log(0, debug, logTag, "Failed to close streams!");
            e.printStackTrace();
        }

        handler.sendEmptyMessage(Msg.REMOTE_DISCONNECTED);
        // The interrupt makes the receiver's isStopRequested true; join waits until it has
        // released and closed the connection, so this thread finishes after that teardown.
        if (receiverThread.isAlive()) {
            if (!receiverThread.isInterrupted()) {
                receiverThread.interrupt();
            }
            try {
                receiverThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LogUtil.log(3, debug, logTag, "Stop");
    }
}
