/*
 * Keeps a Bluetooth RFCOMM link to one device open for two-way traffic. run connects a client
 * socket and starts a ReceiverThread, which feeds incoming bytes to a PacketHandler. It then
 * copies bytes from the pipe to the socket until the pipe ends, an I/O error occurs or a stop is
 * requested. The handler gets REMOTE_CONNECTED once the streams are set up and the receiver is
 * running, and REMOTE_DISCONNECTED after the pipe and output stream are closed; a failed connect
 * returns before either message is sent. Both threads read the same stopRequested flag, and each
 * one interrupts the other when it finishes.
 */
package com.jaldetor.lib.remote.thread;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.jaldetor.lib.remote.handler.PacketHandler;
import com.jaldetor.lib.remote.type.Msg;
import com.jaldetor.lib.remote.type.RemoteUuids;
import com.jaldetor.lib.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;

public class BtSppClientThread extends Thread {

    private static final String TAG = "BtSppRemoteClient";
    private static final boolean DEBUG = true;

    private final Handler handler;
    private final BluetoothDevice device;
    private final int mode;

    /**
     * Source of outgoing bytes; whatever writes the other end of the pipe supplies the data, and
     * closing that end ends the writer loop.
     */
    private final PipedInputStream pipedInput;

    private OutputStream outputStream;
    private BluetoothSocket socket;
    private Thread receiverThread;

    /**
     * Volatile because requestStop is called from another thread, while the writer loop and the
     * receiver loop both read the flag through shouldStop.
     */
    private volatile boolean stopRequested = false;

    public BtSppClientThread(
            BluetoothDevice device, PipedInputStream in, Handler handler, int mode) {
        this.handler = handler;
        this.device = device;
        this.pipedInput = in;
        this.mode = mode;
    }

    /**
     * Checks the interrupt flag of the calling thread, so the writer and the receiver each see
     * their own interrupt while sharing one stop flag.
     */
    private boolean shouldStop() {
        return stopRequested || Thread.currentThread().isInterrupted();
    }

    /**
     * Only sets the flag; a loop that is blocked in read notices it after that read returns.
     */
    public void requestStop() {
        stopRequested = true;
    }

    @Override
    public void run() {
        if (DEBUG) LogUtil.log(3, true, TAG, "Start");

        try {
            // A failed connect closes the socket and drops it, so the null check below ends the
            // thread.
            socket = device.createRfcommSocketToServiceRecord(
                    RemoteUuids.COMMAND_CHARACTERISTIC_UUID);
            socket.connect();
        } catch (IOException e) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            socket = null;
        }

        if (socket == null) {
            LogUtil.log(0, true, TAG, "Socket is null!");
            return;
        }

        if (handler == null) {
            LogUtil.log(0, true, TAG, "Handler is null!");
            return;
        }

        try {
            if (DEBUG) LogUtil.log(3, true, TAG,
                    "Connecting to server[" + device.getName() + ", " + device.getAddress() + "]...");

            InputStream in = socket.getInputStream();
            outputStream = socket.getOutputStream();

            // Started before REMOTE_CONNECTED is sent, so replies that arrive right after the
            // handler is told are already being decoded.
            receiverThread = new ReceiverThread(this, in, handler);
            receiverThread.start();

            byte[] writeBuffer = new byte[16 * 1024];
            int readBytes = 0;
            // notify the handler that the link is up
            handler.sendEmptyMessage(Msg.REMOTE_CONNECTED);
            // Writes exactly the count that was read; a read of 0 writes nothing and the loop goes
            // round again.
            while (!shouldStop()) {
                readBytes = pipedInput.read(writeBuffer);
                if (readBytes == -1) {
                    // pipe was closed
                    LogUtil.log(1, true, TAG, "Stream pipe closed!");
                    break;
                } else if (readBytes > 0) {
                    outputStream.write(writeBuffer, 0, readBytes);
                    if (DEBUG) LogUtil.log(3, true, TAG, "Written " + readBytes + " bytes to " + device);
                }
            }
        } catch (IOException e) {
            LogUtil.log(0, true, TAG, "Socket I/O error!");
        }

        try {
            pipedInput.close();
            outputStream.close();
        } catch (IOException e) {
            LogUtil.log(0, true, TAG, "Failed to close streams!");
            e.printStackTrace();
        }

        // notify the handler that the link is down
        handler.sendEmptyMessage(Msg.REMOTE_DISCONNECTED);

        // The receiver is interrupted if it is still alive, and join then waits until its run has
        // finished before this thread logs Stop.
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

        if (DEBUG) LogUtil.log(3, true, TAG, "Stop");
    }

    /**
     * Reads from the socket input and passes each chunk, with its length, to a PacketHandler bound
     * to the outer handler. On exit it closes the input and socket, stops the decoder's heartbeat
     * and buffering, and interrupts the writer.
     */
    private class ReceiverThread extends Thread {
        private final Thread parentThread;
        private final InputStream input;
        private final PacketHandler decoder;

        public ReceiverThread(Thread parent, InputStream in, Handler handler) {
            this.parentThread = parent;
            this.input = in;
            this.decoder = new PacketHandler(handler);
        }

        @Override
        public void run() {
            if (DEBUG) LogUtil.log(3, true, TAG, "Start receiver thread.");

            if (input == null) {
                LogUtil.log(0, true, TAG, "Input Stream is null!");
                return;
            }

            if (handler == null) {
                LogUtil.log(0, true, TAG, "Handler is null!");
                return;
            }

            byte[] buffer;
            int readBytes = 0;

            // mode is handed to the decoder as its heartbeat-timeout setting before the first
            // read.
            decoder.setHeartbeatTimeout(mode);

            try {
                buffer = new byte[16 * 1024];
                while (!shouldStop()) {
                    readBytes = input.read(buffer);
                    if (readBytes == -1) {
                        LogUtil.log(1, true, TAG, "Socket closed!");
                        break;
                    } else if (readBytes > 0) {
                        decoder.handlePacket(buffer, readBytes);
                    }
                }
                // Reached when the loop ends on end of stream or a stop request.
                input.close();
                socket.close();
            } catch (IOException e) {
                LogUtil.log(0, true, TAG, "Socket I/O error!");
            }

            decoder.stopHeartbeat();
            decoder.stopBuffering();

            // Interrupting the writer makes its shouldStop check end its loop after its current
            // pipe read returns.
            if (!parentThread.isInterrupted()) {
                parentThread.interrupt();
            }

            if (DEBUG) LogUtil.log(3, true, TAG, "Stop receiver thread.");
        }
    }
}
