/*
 * Opens the first port of the first USB-to-serial driver found and keeps a two-way link over it. A
 * SerialReceiverThread polls the port and decodes incoming bytes through a PacketHandler.
 * Meanwhile run copies bytes from the pipe to the port until the pipe ends, an I/O error occurs or
 * a stop is requested. The handler gets REMOTE_CONNECTED once the port is configured and the
 * receiver is running, and REMOTE_DISCONNECTED after the pipe is closed. Setup failures before the
 * port opens return with no handler message. The writer and the receiver share stopRequested and
 * the port; the receiver closes the port, and each thread interrupts the other when it finishes.
 */
package com.jaldetor.lib.remote.thread;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.jaldetor.lib.remote.handler.PacketHandler;
import com.jaldetor.lib.comm.usbserial.driver.UsbSerialDriver;
import com.jaldetor.lib.comm.usbserial.driver.UsbSerialPort;
import com.jaldetor.lib.comm.usbserial.driver.UsbSerialProber;
import com.jaldetor.lib.remote.type.Msg;
import com.jaldetor.lib.util.LogUtil;

import java.io.IOException;
import java.io.PipedInputStream;
import java.util.List;

public class SerialClientThread extends Thread {

    private static final String TAG = "SerialRemoteClient";
    private static final boolean DEBUG = true;

    private final Handler handler;
    /**
     * Looked up from the context in the constructor; if it is null, run returns at once.
     */
    private final UsbManager usbManager;

    private final PipedInputStream pipedInput;
    /**
     * Passed to setParameters together with the fixed framing used below.
     */
    private final int baudRate;
    private final int mode;

    private Thread receiverThread;

    private volatile boolean stopRequested = false;


    public SerialClientThread(
            Context context, PipedInputStream in, Handler handler,
            int baudRate, int mode) {
        this.handler = handler;
        this.pipedInput = in;
        this.baudRate = baudRate;
        this.mode = mode;

        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    private boolean shouldStop() {
        return stopRequested || Thread.currentThread().isInterrupted();
    }

    public void requestStop() {
        stopRequested = true;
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

        // Only the first driver and its first port are used; any other attached adapters are left
        // alone.
        List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
        if (drivers.isEmpty()) {
            LogUtil.log(0, true, TAG, "No available USB to Serial driver!");
            return;
        }

        UsbSerialDriver driver = drivers.get(0);
        UsbDeviceConnection connection = usbManager.openDevice(driver.getDevice());
        // openDevice returns null when the device could not be opened; the thread then ends
        // without a handler message.
        if (connection == null) {
            LogUtil.log(0, true, TAG, "Failed to get connection!");
            return;
        }

        UsbSerialPort targetPort = (UsbSerialPort) driver.getPorts().get(0);
        if (targetPort == null) {
            LogUtil.log(0, true, TAG, "port is null!");
            return;
        }

        try {
            if (DEBUG) LogUtil.log(1, true, TAG, "Connecting to serial[" + targetPort.getDisplayName() + "] with " + baudRate + " bps");

            targetPort.open(connection);
            // Sets 8 data bits, 1 stop bit and parity code 0 at the configured baud rate.
            targetPort.setParameters(baudRate, 8, 1, 0);

            receiverThread = new SerialClientThread.SerialReceiverThread(this, targetPort, handler);
            receiverThread.start();

            byte[] writeBuffer = new byte[16 * 1024];
            int readBytes = 0;
            // notify the handler that the link is up
            handler.sendEmptyMessage(Msg.REMOTE_CONNECTED);
            while (!shouldStop()) {
                readBytes = pipedInput.read(writeBuffer);
                if (readBytes == -1) {
                    // pipe was closed
                    if (DEBUG) LogUtil.log(3, true, TAG, "Stream pipe closed!");
                    break;
                } else if (readBytes > 0) {
                    // write takes a whole array and no length, so the chunk is copied into an
                    // array of exactly readBytes. If 5 bytes are read, a 5-byte array is sent
                    // rather than the 16 KiB buffer.
                    byte[] outputBuffer = new byte[readBytes];
                    System.arraycopy(writeBuffer, 0, outputBuffer, 0, readBytes);
                    targetPort.write(outputBuffer, 0);
                    if (DEBUG) LogUtil.log(3, true, TAG, "Written " + readBytes + " bytes to " + targetPort.getName());
                }
            }
        } catch (IOException e) {
            LogUtil.log(0, true, TAG, "Socket I/O error!");
            // receiverThread is still null only when open, setParameters or thread creation
            // failed, so no other code will close the port and the connection. Once the receiver
            // exists, it closes the port itself.
            if (receiverThread == null) {
                try {
                    targetPort.close();
                } catch (IOException ce) {
                    LogUtil.log(0, true, TAG, "Failed to close port I/O!");
                }
                connection.close();
            }
        }

        try {
            // Only the pipe is closed here. The port is closed by the receiver thread, or above
            // when the receiver was never started.
            pipedInput.close();
        } catch (IOException e) {
            LogUtil.log(0, true, TAG, "Failed to close streams!");
            e.printStackTrace();
        }

        // notify the handler that the link is down
        handler.sendEmptyMessage(Msg.REMOTE_DISCONNECTED);

        // The null check covers setup failing before the receiver was created.
        if (receiverThread != null && receiverThread.isAlive()) {
            if (!receiverThread.isInterrupted()) {
                receiverThread.interrupt();
            }

            try {
                receiverThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (DEBUG) LogUtil.log(3, true, TAG, "Stop");
    }

    /**
     * Polls the port and hands each non-empty chunk to a PacketHandler bound to the outer handler.
     * On exit it closes the port, stops the decoder's heartbeat and buffering, and interrupts the
     * writer.
     */
    private class SerialReceiverThread extends Thread {
        private final Thread parentThread;
        private final UsbSerialPort port;
        private final PacketHandler decoder;

        public SerialReceiverThread(final Thread parent, final UsbSerialPort port, Handler handler) {
            this.parentThread = parent;
            this.port = port;
            this.decoder = new PacketHandler(handler);
        }

        @Override
        public void run() {
            if (DEBUG) LogUtil.log(3, true, TAG, "Start receiver thread.");

            if (port == null) {
                LogUtil.log(0, true, TAG, "USB Serial port is null!");
                return;
            }

            byte[] buffer;
            int readBytes = 0;

            // mode is the decoder's heartbeat-timeout setting and is applied before the first
            // read.
            decoder.setHeartbeatTimeout(mode);

            try {
                buffer = new byte[16 * 1024];
                while (!shouldStop()) {
                    readBytes = port.read(buffer, 1000);    // timeout 1 seconds for non-block
                    // A poll that times out returns 0 and is skipped, so an idle loop rechecks
                    // shouldStop at least once per timeout.
                    if (readBytes > 0) {
                        decoder.handlePacket(buffer, readBytes);
                    }
                }
            } catch (IOException e) {
                LogUtil.log(0, true, TAG, "Port I/O error!");
            }

            try {
                // Runs after both a normal exit and a port I/O error.
                port.close();
            } catch (IOException e) {
                LogUtil.log(0, true, TAG, "Failed to close port I/O!");
            }

            decoder.stopHeartbeat();
            decoder.stopBuffering();

            // Interrupting the writer lets it leave its pipe loop; the writer then sends
            // REMOTE_DISCONNECTED and joins this thread.
            if (!parentThread.isInterrupted()) {
                parentThread.interrupt();
            }

            if (DEBUG) LogUtil.log(3, true, TAG, "Stop receiver thread.");
        }
    }
}
