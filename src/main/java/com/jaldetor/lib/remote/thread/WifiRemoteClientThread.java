/*
 * Connects a TCP socket to a host name or an address, then copies bytes read from a piped input
 * stream to the socket while a nested receiver thread reads the socket and feeds each chunk to a
 * PacketHandler that reports to the Android Handler. run() opens the socket, starts the receiver,
 * posts REMOTE_CONNECTED and loops on the pipe. The two threads share the stop flag and tear each
 * other down. When the socket read ends, the receiver interrupts this thread. When the pipe loop
 * ends, this thread closes its streams, posts REMOTE_DISCONNECTED, then interrupts and joins the
 * receiver.
 */
package com.jaldetor.lib.remote.thread;

import android.os.Handler;

import com.jaldetor.lib.remote.handler.PacketHandler;
import com.jaldetor.lib.remote.type.Msg;
import com.jaldetor.lib.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.net.InetAddress;
import java.net.Socket;

public class WifiRemoteClientThread extends Thread {
    private static final boolean LOG_ENABLED = true;
    private static final String TAG = "WifiRemoteClient";

    private final Handler handler;
    private final PipedInputStream pipe;
    private final int port;
    /**
     * Not final because each constructor sets only one of host and address, and run() tries host
     * first.
     */
    private String host;
    private InetAddress address;
    // Passed to the packet decoder of the receiver thread
    private final int flags;

    private Thread receiverThread;
    private OutputStream outputStream;

    private volatile boolean stopRequested = false;

    /**
     * Runs on whichever thread calls it, so the interrupt flag checked is the caller's own, not
     * necessarily this thread's.
     */
    private boolean isStopped() {
        return (stopRequested || Thread.currentThread().isInterrupted());
    }

    /**
     * An inner class rather than a static one, so it reads the outer handler, flags and isStopped
     * directly.
     */
    private class ReceiverThread extends Thread {
        private final InputStream inputStream;
        private final Thread clientThread;
        private final PacketHandler decoder;

        ReceiverThread(Thread thread, InputStream stream, Handler handler) {
            clientThread = thread;
            inputStream = stream;
            decoder = new PacketHandler(handler);
        }

        @Override
        public void run() {
            LogUtil.log(3, LOG_ENABLED, TAG, "Start receiver thread.");

            if (inputStream == null) {
                LogUtil.log(0, LOG_ENABLED, TAG, "Input Stream is null!");
                return;
            }

            if (handler == null) {
                LogUtil.log(0, LOG_ENABLED, TAG, "Handler is null!");
                return;
            }

            // The heartbeat must be set up before the first packet is decoded, and it is stopped
            // again after the loop.
            decoder.setHeartbeatTimeout(flags);

            try {
                int bytes;
                // Each read returns at most 16384 bytes, and handlePacket receives the real count,
                // so a partial read of 10 bytes passes only buffer[0..9].
                byte[] buffer = new byte[16384];

                while (!isStopped()) {
                    bytes = inputStream.read(buffer);
                    // A return of -1 means the peer closed the connection, which ends the loop
                    // without an exception.
                    if (bytes == -1) {
                        LogUtil.log(3, LOG_ENABLED, TAG, "Socket closed!");
                        break;
                    }

                    if (bytes > 0)
                        decoder.handlePacket(buffer, bytes);
                }

                inputStream.close();
            } catch (IOException ex) {
                LogUtil.log(0, LOG_ENABLED, TAG, "Socket I/O error!");
            }

            // Reached after a normal end or after an I/O error, so the decoder's timers and
            // buffers are stopped either way.
            decoder.stopHeartbeat();
            decoder.stopBuffering();

            // Wakes the client thread so its pipe loop sees the interrupt at its isStopped check
            // and shuts down instead of waiting for more data.
            if (!clientThread.isInterrupted())
                clientThread.interrupt();

            LogUtil.log(3, LOG_ENABLED, TAG, "Stop receiver thread.");
        }
    }

    public WifiRemoteClientThread(String host, int port, PipedInputStream stream, Handler handler, int flags) {
        this.handler = handler;
        this.host = host;
        this.port = port;
        this.pipe = stream;
        this.flags = flags;
    }

    public WifiRemoteClientThread(InetAddress address, int port, PipedInputStream stream, Handler handler, int flags) {
        this.handler = handler;
        this.address = address;
        this.port = port;
        this.pipe = stream;
        this.flags = flags;
    }

    /**
     * The flag is only checked between reads, so a thread blocked in read() keeps waiting until
     * data, end of stream or an error arrives.
     */
    public void requestStop() {
        stopRequested = true;
    }

    @Override
    public void run() {
        int bytes;
        byte[] buffer;

        LogUtil.log(3, LOG_ENABLED, TAG, "Start");

        // Connection errors are swallowed, so a failed connect shows up only as a null socket
        // below.
        Socket socket = null;
        try {
            if (this.host != null)
                socket = new Socket(host, port);
            else
                socket = new Socket(this.address, port);
        } catch (IOException ignored) {
        }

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

            InputStream inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            // Started before REMOTE_CONNECTED is posted, so incoming packets can already be
            // decoded when the handler learns of the connection.
            receiverThread = new ReceiverThread(this, inputStream, handler);
            receiverThread.start();

            buffer = new byte[16384];

            handler.sendEmptyMessage(Msg.REMOTE_CONNECTED);

            while (!isStopped()) {
                bytes = pipe.read(buffer);
                if (bytes == -1) {
                    LogUtil.log(3, LOG_ENABLED, TAG, "Stream pipe closed!");
                    break;
                }

                if (bytes > 0) {
                    // Bytes go out in the same chunks they were read from the pipe, so packet
                    // framing is left entirely to the writer on the pipe's other end.
                    outputStream.write(buffer, 0, bytes);
                    LogUtil.log(3, LOG_ENABLED, TAG, "Written " + bytes + " bytes to " + host);
                }
            }
        } catch (IOException e) {
            LogUtil.log(0, LOG_ENABLED, TAG, "Socket I/O error!");
        }

        try {
            pipe.close();
            // Closing a socket's output stream closes the socket, which makes a read blocked in
            // the receiver fail and lets that thread finish.
            outputStream.close();
        } catch (IOException e) {
            LogUtil.log(0, LOG_ENABLED, TAG, "Failed to close streams!");
            e.printStackTrace();
        }

        handler.sendEmptyMessage(Msg.REMOTE_DISCONNECTED);

        // Joining waits for the receiver to stop the decoder's heartbeat and buffering before this
        // thread logs its own end.
        if (receiverThread.isAlive()) {
            if (!receiverThread.isInterrupted())
                receiverThread.interrupt();

            try {
                receiverThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        LogUtil.log(3, LOG_ENABLED, TAG, "Stop");
    }
}
