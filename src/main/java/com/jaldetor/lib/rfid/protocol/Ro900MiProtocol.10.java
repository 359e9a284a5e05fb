/*
 * Reads a serial byte stream from an RFID reader on a dedicated thread, rebuilds it into packets
 * and hands each packet to the enclosing protocol object. ReaderThread first drains stale input
 * until the line stays quiet. It then copies every read into a queue that PacketAnalyzerThread
 * parses. Fixed-size replies are gathered by reader status (9 to 15); other traffic is split by a
 * length field and two eight-byte marker patterns, and bytes left over are prepended to the next
 * chunk. IndyResponseThread polls the status until it returns to 0 or a timeout passes, and
 * CommandChannel holds counters plus the abort and flush flags the parser consumes.
 */
package com.jaldetor.lib.rfid.protocol;

import android.os.Build;
import android.os.SystemClock;
import com.jaldetor.lib.serial.SerialPort2;
import com.jaldetor.lib.rfid.type.ReaderConfig;
import com.jaldetor.lib.rfid.type.SelectionCriterias;
import com.jaldetor.lib.rfid.type.StreamBuffer;
import com.jaldetor.lib.rfid.vendor.chip.impinj.ControlResponse;
import com.jaldetor.lib.util.ByteUtil;
import com.jaldetor.lib.util.HexUtil;
import com.jaldetor.lib.util.LogUtil;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the state the nested threads reach through their protocol reference; readPacketStream,
 * getStatus, analyzePacket, analyzeOtherPacket, setResultString and setState are the calls they
 * make into it.
 */
public class Ro900MiProtocol {
    public static final int DEFAULT_STATE = 2;


    /**
     * Shared with the analyzer: its abort flag makes parseRfidPacket search for a control response
     * before normal parsing, and its buffer-flush flag makes it drop stored leftover bytes once.
     */
    private final CommandChannel channel;

    private final ReaderConfig deviceInfo;

    private int mode;

    private SerialPort2 serialPort;

    private String lastMessage;

    private SelectionCriterias selectionCriterias;

    /**
     * Owns the serial read loop and the analyzer thread it feeds; stopLoop and clearCollections
     * are the hooks for shutting it down and for discarding buffered data.
     */
    public class ReaderThread extends Thread {
        private static final String LOG_TAG = "SerialReadThread";
        private static final boolean DEBUG_ENABLED = true;

        /**
         * Size of each read buffer, and also the largest packet length parseRfidPacket accepts; a
         * longer computed length is treated as invalid.
         */
        private static final int BUFFER_SIZE = 4096;

        /**
         * Byte totals a reply must reach before parseRfidPacket dispatches it: 48 for status 11
         * and 32 for status 12; the values below give 64 for 13, 16 for 14 and 15, and 8 for 9 and
         * 10.
         */
        private static final int REGION_GET_PACKET_SIZE = 48;
        private static final int REGION_SET_PACKET_SIZE = 32;
        private static final int UPDATE_FW_BEGIN_PACKET_SIZE = 64;
        private static final int UPDATE_FW_PACKET_SIZE = 16;
        private static final int UPDATE_FW_END_PACKET_SIZE = 16;
        private static final int POWER_SET_PACKET_SIZE = 8;

        /**
         * The only queued packet type the analyzer parses; handlePacket always enqueues with this
         * type, and other types are removed from the queue unread.
         */
        private static final int DATA_PACKET_TYPE = 4;

        private final Ro900MiProtocol protocol;

        private boolean running;
        /**
         * Quiet interval in ms that ends the startup flush and the abort drain, fixed at
         * construction by getReadDelay.
         */
        private final int resetDelay;

        private boolean abortPending;
        private boolean flushPending;
        /**
         * Chunks that handlePacket prepends to the next read; cleared whenever they are merged,
         * flushed or aborted.
         */
        private final CopyOnWriteArrayList<byte[]> pendingPackets;

        private PacketAnalyzerThread analyzer;
        private final byte[] readBuffer;

        /**
         * A null protocol is only logged here, and run then returns at once. The analyzer is
         * created but not started, so it consumes nothing until run has finished the startup
         * flush.
         */
        public ReaderThread(final Ro900MiProtocol protocol) {
            if (protocol == null) {
                LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "protocol is null");
            }

            this.protocol = protocol;
            this.resetDelay = getReadDelay();

            this.abortPending = false;
            this.flushPending = false;

            this.pendingPackets = new CopyOnWriteArrayList<byte[]>();

            this.analyzer = new PacketAnalyzerThread();
            this.analyzer.setName("PacketAnalyzerThread");
            this.analyzer.setPriority(MAX_PRIORITY);
            // Runs after the analyzer exists, so the analyzer's queues are emptied too.
            clearCollections();

            this.readBuffer = new byte[BUFFER_SIZE];
        }

        /**
         * Merges any pending chunks with the new read, oldest first, and queues the result for the
         * analyzer. For example, 10 pending bytes plus a 30-byte read give a 40-byte packet with
         * the new bytes at offset 10. It cancels a running abort timer first and always returns 0.
         */
        private int handlePacket(final byte[] b, final int length) {
            cancelAbortTimer();

            int previousPacketsLength = 0;
            int packetLength = length;

            if (this.pendingPackets.size() > 0) {
                for (final byte[] packet : this.pendingPackets) {
                    previousPacketsLength += packet.length;
                }

                packetLength += previousPacketsLength;
            }

            final byte[] newPacket = new byte[packetLength];

            if (previousPacketsLength > 0) {
                int startIndex = 0;
                for (final byte[] packet : this.pendingPackets) {
                    System.arraycopy(packet, 0, newPacket, startIndex, packet.length);
                    startIndex += packet.length;
                }

                System.arraycopy(b, 0, newPacket, previousPacketsLength, length);
                this.pendingPackets.clear();

            } else {
                // No pending data, so packetLength equals length here and only the new bytes are
                // copied.
                System.arraycopy(b, 0, newPacket, 0, packetLength);
            }

            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "handleSerialPacket: length=" + length + ", receivedLength=" + packetLength + ", remainDataLength=" + previousPacketsLength);
            this.analyzer.enqueuePacket(DATA_PACKET_TYPE, newPacket);
            return 0;
        }

        /**
         * Runs on the Timer thread once no bytes have arrived for resetDelay ms; it also discards
         * pending chunks.
         */
        private void clearAbort() {
            this.abortPending = false;
            this.pendingPackets.clear();
        }

        /**
         * Runs on the Timer thread; setting flushPending to false is what ends the drain loop at
         * the start of run.
         */
        private void clearFlush() {
            this.flushPending = false;
            this.pendingPackets.clear();
        }

        /**
         * Chooses how long the stream must stay idle: 60 ms when the build fingerprint contains
         * "user" (which also matches a "userdebug" fingerprint) and 500 ms otherwise.
         */
        private int getReadDelay() {
            final boolean isProduction = Build.FINGERPRINT.contains("user");

            int delayMs = 500;
            if (isProduction) {
                delayMs = 60;
            }

            return delayMs;
        }

        /**
         * Restarts the abort countdown. The previous Timer is cancelled, then a new Timer, with
         * its own background thread, calls clearAbort once after resetDelay ms unless it is
         * cancelled again first.
         */
        private void startAbortTimer() {
            cancelAbortTimer();

            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    clearAbort();
                }
            };

            this.abortTimer = new Timer();
            this.abortTimer.schedule(task, this.resetDelay);
        }

        /**
         * Restarts the flush countdown the same way. Each call pushes the moment clearFlush runs
         * to resetDelay ms after the latest call, which is what lets run wait for a quiet line.
         */
        private void startFlushTimer() {
            cancelFlushTimer();

            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    clearFlush();
                }
            };

            this.flushTimer = new Timer();
            this.flushTimer.schedule(task, this.resetDelay);
        }

        /**
         * Timer.cancel discards the scheduled task. Nulling the field makes the next start create
         * a fresh Timer, since a cancelled one cannot be rescheduled.
         */
        private void cancelAbortTimer() {
            if (this.abortTimer != null) {
                this.abortTimer.cancel();
                this.abortTimer = null;
            }
        }

        private void cancelFlushTimer() {
            if (this.flushTimer != null) {
                this.flushTimer.cancel();
                this.flushTimer = null;
            }
        }


        private Timer flushTimer;
        private Timer abortTimer;

        /**
         * Clears the loop flag, asks the analyzer to stop after its current packet and waits for
         * it to end before dropping the reference. An interrupt while waiting is only printed, and
         * the reference is still cleared.
         */
        public void stopLoop() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "cance(): Cancel loop.");

            this.running = false;

            if (analyzer != null) {
                try {
                    analyzer.stopAnalyzing();

                    if (analyzer.isAlive()) {
                        analyzer.join();
                    }
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }

                this.analyzer = null;
            }
        }

        /**
         * Discards pending chunks plus the analyzer's leftover bytes and queued packets; the null
         * checks allow calls after stopLoop has dropped the analyzer.
         */
        public void clearCollections() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "clearCollections");

            if (this.pendingPackets != null) {
                this.pendingPackets.clear();
            }

            if (this.analyzer != null) {
                this.analyzer.clearQueues();
            }
        }

        /**
         * Lets the next abort marker be dispatched again rather than swallowed.
         */
        public void resetIgnoreAbort() {
            if (analyzer != null) {
                this.analyzer.resetIgnoreAbort();
            }
        }

        /**
         * Runs in two phases. A flush throws away whatever the reader sends until no bytes arrive
         * for resetDelay ms. The main loop then queues each read for parsing until stopLoop clears
         * running.
         */
        @Override
        public void run() {
            if (protocol == null) {
                LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "mProtocol is null");
                return;
            }

            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "read buffer flush");

            // Discard whatever arrives until the line stays quiet for the reset delay
            this.flushPending = true;
            startFlushTimer();


            // Each non-empty read restarts the timer, so the loop ends only after clearFlush
            // fires. For example, with a 60 ms delay and bytes arriving every 20 ms, the loop goes
            // on until the bytes stop for 60 ms.
            int receivedLength = 0;
            do {
                receivedLength = protocol.readPacketStream(this.readBuffer);
                if (receivedLength > 0) {
                    startFlushTimer();
                }

            } while (this.flushPending == true);

            // Drops anything collected during the flush so parsing starts from a clean stream.
            clearCollections();

            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Enter SerialReadThread loop");

            // The analyzer is null only after stopLoop; in that case the main loop is skipped and
            // the collections are cleared again.
            if (analyzer != null) {
                running = true;
                analyzer.start();

            } else {
                LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "PacketAnalyzerThread is null. Cancel loop.");
                running = false;
            }

            // readBuffer is overwritten by every readPacketStream call; each read is copied here,
            // and handlePacket copies from this buffer before the next read reuses it.
            final byte[] readingBuffer = new byte[BUFFER_SIZE];

            while (running) {
                receivedLength = protocol.readPacketStream(this.readBuffer);
                if (receivedLength > 0) {
                    System.arraycopy(readBuffer, 0, readingBuffer, 0, receivedLength);
                    ByteUtil.processReceived(readingBuffer, receivedLength);

                    if (handlePacket(readingBuffer, receivedLength) < 0) {
                        this.abortPending = true;
                        startAbortTimer();

                        do {
                            receivedLength = protocol.readPacketStream(this.readBuffer);
                            if (receivedLength > 0) {
                                startAbortTimer();
                            }

                        } while (this.abortPending && running);

                    } else {
                        // The analyzer's run returns as soon as its queue is empty, so the thread
                        // started above soon terminates. From then on, queued packets are parsed
                        // by calling run directly on this reader thread right after the read that
                        // queued them. While the analyzer is still alive, a new packet waits in
                        // the queue for a later pass.
                        if (analyzer.getState() == State.TERMINATED) {
                            analyzer.run();
                        }
                    }
                }
            }

            // Runs once the loop ends so leftover bytes and queued packets do not carry over into
            // a later session.
            clearCollections();

            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Escape SerialReadThread loop");
        }

        /**
         * Turns queued raw reads into whole packets; remainderChunks carries bytes that have not
         * yet formed a complete reply from one parseRfidPacket call to the next.
         */
        private class PacketAnalyzerThread extends Thread {
            private final StreamBuffer packetBuffer;
            private final CopyOnWriteArrayList<byte[]> remainderChunks;
            /**
             * Copy-on-write, so enqueuePacket on the reader side and removal in run do not disturb
             * an iterator already in progress.
             */
            private final CopyOnWriteArrayList<QueuedPacket> packetQueue;

            private boolean analyzing;
            /**
             * When set, the next eight-byte abort marker found after the normal packets is
             * swallowed instead of dispatched, and the flag clears itself.
             */
            private boolean ignoreAbort;

            public PacketAnalyzerThread() {
                this.packetBuffer = new StreamBuffer(2048);
                this.remainderChunks = new CopyOnWriteArrayList<byte[]>();
                this.packetQueue = new CopyOnWriteArrayList<QueuedPacket>();
                this.analyzing = false;

                setIgnoreAbort(false);
            }

            private synchronized void setIgnoreAbort(final boolean ignore) {
                this.ignoreAbort = ignore;
            }

            /**
             * Sends a complete packet to the protocol: statuses 9 to 15 go to analyzePacket and
             * every other status goes to analyzeOtherPacket. The status is read inside the lock,
             * so each packet is routed by the status at the moment it is dispatched.
             */
            private void dispatchPacket(final byte[] b) {
                synchronized (b) {
                    final int state = protocol.getStatus();

                    switch (state) {
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                            protocol.analyzePacket(b);
                            break;

                        default:
                            protocol.analyzeOtherPacket(b);
                            break;
                    }
                }
            }

            /**
             * Matches a fixed eight-byte marker whose byte 6 may take either of two values, so two
             * variants are recognised. Bytes are masked with 0xFF so values above 0x7F compare as
             * unsigned.
             */
            private boolean isImpinjAbortPacket(final byte[] buf, final int offset) {
                // It already asserted that there's enough size to read 8 bytes starting from offset

                if ((buf[offset] == 0x40) &&
                        (buf[1 + offset] == 0x03) &&
                        (((buf[2 + offset] & 0xFF) == 0xBF) &&
                                ((buf[3 + offset] & 0xFF) == 0xFC)) &&
                        (((buf[4 + offset] & 0xFF) == 0xBF) &&
                                ((buf[5 + offset] & 0xFF) == 0xFC)) &&
                        (((buf[6 + offset] & 0xFF) == 0xBF) ||
                                ((buf[6 + offset] & 0xFF) == 0xBE)) &&
                        ((buf[7 + offset] & 0xFF) == 0xFC)) {
                    return true;

                } else {
                    return false;
                }
            }

            /**
             * Matches an eight-byte marker that is all zero except byte 2, which must be 0x09; no
             * masking is needed since every compared value is below 0x80.
             */
            private boolean isImpinjEndPacket(final byte[] buf, final int offset) {
                // It already asserted that there's enough size to read 8 bytes starting from offset
                if ((buf[offset] == 0x00) &&
                        (buf[1 + offset] == 0x00) &&
                        (buf[2 + offset] == 0x09) &&
                        (buf[3 + offset] == 0x00) &&
                        (buf[4 + offset] == 0x00) &&
                        (buf[5 + offset] == 0x00) &&
                        (buf[6 + offset] == 0x00) &&
                        (buf[7 + offset] == 0x00)) {
                    return true;

                } else {
                    return false;
                }
            }

            private void feedBuffer(final byte[] b) {
                if (b == null || b.length == 0) {
                    return;
                }

                this.packetBuffer.write(b);

                int consumed;
                do {
                    consumed = handleControlResponse(this.packetBuffer);

                    if (consumed > 0) {
                        packetBuffer.skip(consumed);
                    }

                } while (consumed > 0);

                final int state = protocol.getStatus();
                switch (state) {
                    case 9:
                    case 10:
                        handleRegisterResponse(packetBuffer);
                        break;

                    default:
                        break;
                }
            }

            /**
             * Parses one queued chunk. In statuses 9 to 15 it collects chunks until a fixed reply
             * size is reached and dispatches them joined as one packet. In any other status it
             * prepends stored leftovers, cuts out length-prefixed packets, handles the two
             * eight-byte markers and stores the unparsed tail for the next call.
             */
            private void parseRfidPacket(final byte[] b) {
                int length;
                int receivedByteLength = b.length;

                // Fixed-size responses are collected until the expected size has arrived
                switch (protocol.getStatus()) {
                    case 9:
                    case 10:
                        {
                            // The chunk is stored as a copy so the running total counts it. Once
                            // the total reaches the size, that copy is removed again, because b
                            // itself is appended after the stored chunks below and must not be
                            // counted twice.
                            final byte[] newByte = new byte[receivedByteLength];

                            System.arraycopy(b, 0, newByte, 0, receivedByteLength);
                            this.remainderChunks.add(newByte);

                            length = 0;
                            for (int i = 0; i < remainderChunks.size(); i++) {
                                length += ((byte[]) remainderChunks.get(i)).length;
                            }

                            // Example: a 5-byte chunk is kept and the call returns; a following
                            // 3-byte chunk brings the total to 8, so both are joined below into
                            // one 8-byte packet.
                            if (length < POWER_SET_PACKET_SIZE) {
                                LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: length < POWER_SET_PACKET_SIZE");
                                return;

                            } else {
                                remainderChunks.remove(remainderChunks.size() - 1);
                            }
                        }

                        break;

                    case 11:
                    case 12:
                        {
                            final byte[] newByte = new byte[receivedByteLength];

                            System.arraycopy(b, 0, newByte, 0, receivedByteLength);
                            remainderChunks.add(newByte);

                            length = 0;
                            for (int i = 0; i < remainderChunks.size(); i++) {
                                length += ((byte[]) remainderChunks.get(i)).length;
                            }

                            // getStatus is read again here, so the threshold follows the current
                            // status. Example for status 11: a 20-byte chunk alone is held; a
                            // following 28-byte chunk reaches 48, and the two are dispatched as
                            // one 48-byte packet.
                            if (protocol.getStatus() == 11) {
                                if (length < REGION_GET_PACKET_SIZE) {
                                    LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: length < REGION_GET_PACKET_SIZE");
                                    return;

                                } else {
                                    remainderChunks.remove(remainderChunks.size() - 1);
                                }

                            } else if (protocol.getStatus() == 12) {
                                if (length < REGION_SET_PACKET_SIZE) {
                                    LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: length < REGION_SET_PACKET_SIZE");
                                    return;

                                } else {
                                    remainderChunks.remove(remainderChunks.size() - 1);
                                }
                            }
                        }

                        break;

                    case 13:
                    case 14:
                    case 15:
                        {
                            final byte[] newByte = new byte[receivedByteLength];

                            System.arraycopy(b, 0, newByte, 0, receivedByteLength);
                            remainderChunks.add(newByte);

                            length = 0;
                            for (int i = 0; i < remainderChunks.size(); i++) {
                                length += ((byte[]) remainderChunks.get(i)).length;
                            }

                            // Same collection rule with thresholds of 64, 16 and 16 bytes. A total
                            // above the threshold is still dispatched whole; for example, a single
                            // 20-byte chunk in status 14 goes out as one 20-byte packet.
                            if (protocol.getStatus() == 13) {
                                if (length < UPDATE_FW_BEGIN_PACKET_SIZE) {
                                    LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: length < UPDATE_FW_BEGIN_PACKET_SIZE");
                                    return;

                                } else {
                                    remainderChunks.remove(remainderChunks.size() - 1);
                                }

                            } else if (protocol.getStatus() == 14) {

                                if (length < UPDATE_FW_PACKET_SIZE) {
                                    LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: length < UPDATE_FW_PACKET_SIZE");
                                    return;
                                } else {
                                    remainderChunks.remove(remainderChunks.size() - 1);
                                }

                            } else if (protocol.getStatus() == 15) {

                                if (length < UPDATE_FW_END_PACKET_SIZE) {
                                    LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: length < UPDATE_FW_END_PACKET_SIZE");
                                    return;
                                } else {
                                    remainderChunks.remove(remainderChunks.size() - 1);
                                }
                            }
                        }

                        break;

                    default:
                        break;
                }

                // A flush request discards stored leftovers once and resets the flag, so the
                // current chunk is parsed on its own.
                if (protocol.channel.isBufferFlushRequested()) {
                    LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Buffer flush is requested. Flush buffer!");
                    protocol.channel.setBufferFlushRequested(false);
                    remainderChunks.clear();
                }

                // receivedByteLength grows from b.length to the joined size, while length keeps
                // the size of the leftover part so b can be copied in after it.
                final boolean remainderChunksExist = remainderChunks.size() > 0;
                length = 0;

                if (remainderChunksExist) {
                    for (final byte[] chunk : remainderChunks) {
                        length += chunk.length;
                    }
                    receivedByteLength += length;
                }

                LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: b.length=" + b.length
                        + ", receivedByteLength=" + receivedByteLength + ", remainedRfidDataLength=" + length);

                final byte[] buf = new byte[receivedByteLength];

                if (length > 0) {
                    int offset = 0;

                    for (final byte[] chunk : remainderChunks) {
                        System.arraycopy(chunk, 0, buf, offset, chunk.length);
                        offset = offset + chunk.length;
                    }

                    // receivedByteLength - length equals b.length, so all of b lands right after
                    // the leftovers.
                    System.arraycopy(b, 0, buf, length, receivedByteLength - length);

                    remainderChunks.clear();

                } else {
                    System.arraycopy(b, 0, buf, 0, receivedByteLength);
                }


                // Fixed-size replies are dispatched whole without any look at their contents.
                switch (protocol.getStatus()) {
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        dispatchPacket(buf);
                        return;
                    default:
                        break;
                }


                int pointer = 0;

                // Before normal packet processing, check for impinj abort packet.
                while (protocol.channel.isAbortRequested() && (receivedByteLength - pointer) >= 8) {
                    // While an abort is outstanding, each offset with at least eight bytes left is
                    // tried as a control response. The first match clears the request, and normal
                    // parsing starts at that offset. Bytes stepped over during the search are not
                    // parsed as packets.
                    if (ControlResponse.parse(buf, pointer) != null) {
                        LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Found abort packet.");
                        protocol.channel.setAbortRequested(false);
                        break;
                    }
                    pointer++;
                }


                // Five bytes or fewer cannot hold the length field, so such a buffer is stored
                // whole and waits for more data.
                if (receivedByteLength > 5) {
                    LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: check for normal packet.");

                    // Cuts out one packet per pass and advances pointer by its length; the loop
                    // stops at a short tail, at an oversize length or when five or fewer bytes
                    // remain.
                    while (pointer < receivedByteLength - 5) {
                        // Packet length from the word count read at offset 5
                        length = HexUtil.readUnsignedShort(buf, pointer + 5) * 4 + 8;
                        LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: packetLength=" + length);

                        // A length over BUFFER_SIZE means pointer is not at a packet start. If one
                        // of the eight-byte markers sits there, control moves to the marker
                        // handling below. Otherwise the method returns, and the rest of buf is
                        // neither dispatched nor stored.
                        if (length > BUFFER_SIZE) {
                            LogUtil.log(1, DEBUG_ENABLED,
                                    LOG_TAG, "parseRfidPacket: invalid packet length. skip");

                            if (receivedByteLength - pointer >= 8) {
                                LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: check for impinj packet.");
                                //	Skip Impinj packet
                                if (isImpinjAbortPacket(buf, pointer)) {
                                    break;
                                } else if (isImpinjEndPacket(buf, pointer)) {
                                    break;
                                }
                            }

                            return;
                        }

                        // An incomplete packet ends the loop; its bytes fall into the tail stored
                        // below and are completed by the next chunk.
                        if (receivedByteLength - pointer < length) {
                            LogUtil.log(3, DEBUG_ENABLED,
                                    LOG_TAG, "parseRfidPacket: not enough data. receivedByteLength < (pointer + packetLength)");
                            break;
                        }

                        // Each packet is dispatched as its own array, so the array length matches
                        // the packet length.
                        final byte[] packet = new byte[length];
                        System.arraycopy(buf, pointer, packet, 0, length);
                        dispatchPacket(packet);

                        pointer += length;
                    }

                    // Markers after the last whole packet: an abort marker is dispatched as an
                    // 8-byte packet unless ignoreAbort swallows it, and an end marker is skipped.
                    // Both advance pointer by 8.
                    if (receivedByteLength - pointer >= 8) {
                        LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: check for impinj packet.");
                        if (isImpinjAbortPacket(buf, pointer)) {
                            //	Skip Impinj packet
                            if (this.isIgnoreAbort()) {
                                this.setIgnoreAbort(false);

                            } else {
                                final byte[] packet = new byte[8];
                                System.arraycopy(buf, pointer, packet, 0, 8);
                                dispatchPacket(packet);
                            }

                            pointer += 8;
                        } else if (isImpinjEndPacket(buf, pointer)) {
                            //	Skip Impinj packet
                            pointer += 8;
                        }
                    }

                    // The unparsed tail, for example 6 bytes of a 20-byte packet, becomes the
                    // single stored chunk and is prepended to the next call's data.
                    if (pointer < receivedByteLength) {
                        final int index = receivedByteLength - pointer;
                        LogUtil.log(3, true, LOG_TAG,
                                "parseRfidPacket: store not processed packet data. len=" + index);

                        final byte[] newPacket = new byte[(receivedByteLength - pointer)];
                        System.arraycopy(buf, pointer, newPacket, 0, newPacket.length);
                        remainderChunks.add(newPacket);
                    }

                } else {
                    // The whole joined buffer is kept. Since remainderChunks was cleared after
                    // joining, stored bytes are never duplicated.
                    remainderChunks.add(buf);
                }
            }

            /**
             * Synchronized like setIgnoreAbort, so a value written under that lock on another
             * thread is seen here.
             */
            private synchronized boolean isIgnoreAbort() {
                return this.ignoreAbort;
            }

            /**
             * Only stops run between packets; the packet being parsed finishes first.
             */
            public void stopAnalyzing() {
                this.analyzing = false;
            }

            /**
             * Stores a copy of b, so the caller may reuse or change its array after the call.
             */
            public synchronized void enqueuePacket(final int type, final byte[] b) {
                final QueuedPacket packet = new QueuedPacket();
                packet.type = type;
                packet.data = new byte[b.length];
                System.arraycopy(b, 0, packet.data, 0, b.length);
                this.packetQueue.add(packet);
            }

            /**
             * Clears leftovers as well as queued packets, so the next chunk is parsed without any
             * earlier partial data.
             */
            public void clearQueues() {
                if (this.remainderChunks != null) {
                    this.remainderChunks.clear();
                }

                if (this.packetQueue != null) {
                    this.packetQueue.clear();
                }
            }

            public void resetIgnoreAbort() {
                LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "PacketAnalyzerThread resetIgnoreAbort");
                this.ignoreAbort = false;
            }

            /**
             * Makes one pass over the queue and then returns. The iterator is a snapshot, so
             * packets queued during the pass wait for the next call. Each handled packet is
             * removed after parsing, and a stop request ends the pass between packets.
             */
            @Override
            public void run() {
                this.analyzing = true;

                LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "PacketAnalyzerThread: enter");

                if (this.packetQueue == null) {
                    LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "PacketAnalyzerThread: exit due to mPacketQueue == null");
                    return;
                }

                // An empty queue ends the pass at once. This is why the started thread ends soon
                // after start and later passes run on the reader thread.
                if (this.packetQueue.size() <= 0) {
                    LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "PacketAnalyzerThread: exit due to mPacketQueue.size() <= 0");
                    return;
                }

                LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "packet size = " + packetQueue.size());

                final Iterator<QueuedPacket> iterator = this.packetQueue.iterator();
                while (this.analyzing && iterator.hasNext()) {
                    final QueuedPacket packet = iterator.next();

                    switch (packet.type) {
                        case DATA_PACKET_TYPE:
                            parseRfidPacket(packet.data);
                            break;

                        default:
                            break;
                    }

                    this.packetQueue.remove(packet);
                }

                LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "PacketAnalyzerThread: exit");
            }


            /**
             * No equals override, so packetQueue.remove matches the exact instance and leaves
             * other packets with equal bytes in place.
             */
            private class QueuedPacket {
                public byte[] data;
                public int type;
            }
        }
    }

    /**
     * Waits for a command reply by polling the protocol status; on timeout it records -32 as the
     * result string and forces the status to 0.
     */
    public static class IndyResponseThread extends Thread {
        private static final String LOG_TAG = "IndyResponseThread";
        private static final boolean DEBUG_ENABLED = true;

        protected static final long DEFAULT_TIMEOUT_MS = 200;

        private final Ro900MiProtocol protocol;

        private boolean looping;
        private long timeoutMs;

        /**
         * A timeout of 0 selects DEFAULT_TIMEOUT_MS (200 ms); other values, negative ones
         * included, are used as given. A negative value ends run on its first check unless the
         * status is already 0.
         */
        public IndyResponseThread(final Ro900MiProtocol protocol, final long timeoutMs) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "IndyResponseThread");

            if (protocol == null) {
                LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "protocol is null");
            }

            this.protocol = protocol;

            if (timeoutMs == 0) {
                this.timeoutMs = DEFAULT_TIMEOUT_MS;

            } else {
                this.timeoutMs = timeoutMs;
            }
        }

        /**
         * Ends run at its next check without touching the protocol state.
         */
        public void cancelLoop() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "cancel(): Cancel loop.");
            this.looping = false;
        }

        public void setTimeout(long timeoutMs) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "setTimeout");

            if (timeoutMs == 0) {
                this.timeoutMs = DEFAULT_TIMEOUT_MS;

            } else {
                this.timeoutMs = timeoutMs;
            }
        }

        public void setTimeoutDefault() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "setTimeoutDefault");

            this.timeoutMs = DEFAULT_TIMEOUT_MS;
        }

        /**
         * Spins without sleeping and checks, in this order, for a cancel request, status 0 and
         * then elapsed time. Example: with the 200 ms default, a status still nonzero 201 ms after
         * start sets -32 and status 0.
         */
        @Override
        public void run() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "IndyResponseThread::run...");

            if (this.protocol == null) {
                LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "mProtocol is null");
                return;
            }

            this.looping = true;
            long startTime = SystemClock.elapsedRealtime();

            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Enter IndyResponseThread loop");

            boolean cancelled = false;

            // Busy-wait until the reader returns to the idle state or the timeout passes
            while (true) {
                if (this.looping == false) {
                    cancelled = false;
                    break;
                }

                if (this.protocol.getStatus() == 0) {
                    LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Reader state is RS_NONE. Cancel loop.");
                    this.looping = false;
                    cancelled = false;
                    break;
                }

                long elapsed = SystemClock.elapsedRealtime();
                if ((elapsed - startTime) > this.timeoutMs) {
                    protocol.setResultString(Integer.toString(-32));
                    this.looping = false;

                    LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Thread timeout(nElapsed > mTimeout). Cancel loop.");

                    cancelled = true;
                    break;
                }
            }

            // Only a timeout sets cancelled, so a cancel or a status that reached 0 leaves the
            // state as it is.
            if (cancelled == true) {
                protocol.setState(0);
            }

            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Escape IndyResponseThread loop");
        }
    }

    /**
     * Per-operation bookkeeping: counters and error codes that resetCounters zeroes together, a
     * start time for elapsed-time checks, and the abort and buffer-flush flags that
     * parseRfidPacket reads and clears.
     */
    public static class CommandChannel {
        private static final String LOG_TAG = "Operations";
        private static final boolean DEBUG_ENABLED = true;

        /**
         * Value every counter and error code is reset to, and the value isNothingHappened compares
         * against.
         */
        private static final int DEFAULT_VALUE = 0x00;

        private int totalReadCount;
        private int tagErrorCode;
        private int proErrorCode;
        private int successfulAccessPackets;
        private int backScatteredError;
        private long startTime;
        private boolean abortRequested;
        private boolean bufferFlushRequested;

        public CommandChannel() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Operations()");
            resetCounters();
        }

        public int getBackScatteredError() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "getBackScatteredError() " + backScatteredError);
            return backScatteredError;
        }

        public void setAbortRequested(boolean abortRequested) {
            this.abortRequested = abortRequested;
        }

        /**
         * Compares the ms since startTime with timeout; a timeout of 0 or less never expires.
         * Example: 1500 ms after setStartTime, a timeout of 1000 returns true and one of 2000
         * returns false. At exactly 1000 ms it still returns false.
         */
        public boolean isTimeoutExpired(int timeout) {
            boolean expired = false;
            if (timeout > 0) {
                long diff = getElapsedTime();
                if (diff > timeout) {
                    expired = true;
                }
            }

            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "isTimeoutExpired() timeout=" + timeout + " -> " + expired);

            return expired;
        }

        /**
         * Uses elapsedRealtime, which keeps counting through deep sleep, so wall-clock changes do
         * not affect the result.
         */
        public long getElapsedTime() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "getElapsedTime()");
            return SystemClock.elapsedRealtime() - this.startTime;
        }

        public void setBackScatteredError(int errorCode) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "setBackScatteredError() " + errorCode);
            this.backScatteredError = errorCode;
        }

        public void setBufferFlushRequested(boolean bufferFlushRequested) {
            this.bufferFlushRequested = bufferFlushRequested;
        }

        public int getProErrorCode() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "getProErrorCode() " + proErrorCode);
            return proErrorCode;
        }

        public void setProErrorCode(int errorCode) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "setProErrorCode() " + errorCode);
            this.proErrorCode = errorCode;
        }

        public int getSuccessfulAccessPackets() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "getSuccesfulAccessPackets() " + successfulAccessPackets);
            return successfulAccessPackets;
        }

        public void setSuccessfulAccessPackets(int count) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "setSuccessfulAccessPackets() " + count);
            this.successfulAccessPackets = count;
        }

        public int getTagErrorCode() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "getTagErrorCode() " + tagErrorCode);
            return tagErrorCode;
        }

        public void setTagErrorCode(int errorCode) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "setTagErrorCode() " + errorCode);
            this.tagErrorCode = errorCode;
        }

        public int getTotalReadCount() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "getTotalReadCount() " + totalReadCount);
            return totalReadCount;
        }

        public void setTotalReadCount(int count) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "setTotalReadCount() " + count);
            this.totalReadCount = count;
        }

        public void incSuccessfulAccessPackets() {
            successfulAccessPackets++;
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "incSuccessfulAccessPackets() " + successfulAccessPackets);
        }

        public void incTotalReadCount() {
            totalReadCount++;
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "incTotalReadCount() " + totalReadCount);
        }

        public boolean isAbortRequested() {
            return abortRequested;
        }

        /**
         * True only when successful packets and all three error values are still 0. totalReadCount
         * is not checked, so reads alone still count as nothing happened.
         */
        public boolean isNothingHappened() {
            boolean b = false;

            if (successfulAccessPackets == DEFAULT_VALUE &&
                    tagErrorCode == DEFAULT_VALUE &&
                    proErrorCode == DEFAULT_VALUE &&
                    backScatteredError == DEFAULT_VALUE) {
                b = true;
            }

            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "isNothingHappened() -> " + b);

            return b;
        }

        public boolean isBufferFlushRequested() {
            return this.bufferFlushRequested;
        }

        /**
         * Also clears both flags and restarts the clock, so a pending abort or flush request does
         * not carry into the next operation.
         */
        public void resetCounters() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Default()");

            totalReadCount = DEFAULT_VALUE;
            tagErrorCode = DEFAULT_VALUE;
            proErrorCode = DEFAULT_VALUE;
            successfulAccessPackets = DEFAULT_VALUE;
            backScatteredError = DEFAULT_VALUE;
            abortRequested = false;
            bufferFlushRequested = false;

            setStartTime();
        }

        public void setStartTime() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "setStartTime()");

            startTime = SystemClock.elapsedRealtime();
        }
    }
}
