package com.jaldetor.lib.remote.type;

/**
 * Fixed-size circular byte buffer. The read position is not stored; it is writePos - count, plus
 * capacity when negative. Example: capacity 8, writePos 2, count 5 gives a read start of 5. There
 * is no synchronization.
 */
public class StreamBuffer {
    private final String NAME = "StreamBuffer";

    private final boolean initialized = true;

    private final int capacity;

    private final byte[] buffer;

    private int writePos = 0;

    private int count = 0;

    public StreamBuffer(int capacity) {
        this.capacity = capacity;
        this.buffer = new byte[capacity];
    }

    public int size() {
        return count;
    }

    public int peekBytes(byte[] buffer) {
        return peekBytes(buffer, buffer.length);
    }

    /**
     * Same as readBytes but leaves count unchanged. The target must hold the bytes copied.
     */
    public int peekBytes(byte[] buffer, int nBytes) {
        int fromIndex;
        int toIndex;
        int ret = 0;

        // Here the data is contiguous from writePos - count up to writePos.
        if (count <= writePos) {
            /* read position is less than write position. */
            fromIndex = writePos - count;
            toIndex = fromIndex + Math.min(count, nBytes);

            for (int index = fromIndex; index < toIndex; index++) {
                buffer[ret++] = this.buffer[index];
            }
        } else {
            /* separated data. */
            fromIndex = writePos - count + capacity;

            /* copy from fromIndex to end of data. */
            if (nBytes <= capacity - fromIndex) {
                /* can be copied by single action. */
                toIndex = fromIndex + nBytes;

                for (int index = fromIndex; index < toIndex; index++) {
                    buffer[ret++] = this.buffer[index];
                }
            } else {
                /* can be copied by two separated actions. */
                for (int index = fromIndex; index < capacity; index++) {
                    buffer[ret++] = this.buffer[index];
                }

                /* copy from beginning of data to write position. */
                for (int index = 0, limit = Math.min(writePos, nBytes - ret); index < limit; index++) {
                    buffer[ret++] = this.buffer[index];
                }
            }
        }

        return ret;
    }

    /**
     * A request larger than count drops nothing, not a partial amount. Bytes are dropped from the
     * read side.
     */
    public void discard(int nBytes) {
        if (nBytes > 0 && count >= nBytes) {
            count -= nBytes;
        }
    }

    public boolean writeByte(byte data) {
        if (count >= capacity) {
            /* buffer full. */
            return false;
        }

        // writePos may equal capacity after a write that filled the end. It wraps only on the next
        // write.
        if (writePos >= capacity) {
            writePos = 0; // rotate
        }

        buffer[writePos++] = data;
        count++;
        return true;
    }

    public int writeBytes(byte[] data) {
        return writeBytes(data, data.length);
    }

    /**
     * Returns how many bytes were stored. This may be less than nBytes when free space runs out.
     */
    public int writeBytes(byte[] data, int nBytes) {
        int ret = 0;

        if (writePos > count) {
            /* write position is greater than read position. */

            /* write into end of buffer. */
            if (nBytes <= capacity - writePos) {
                /* can write in free space by only one action. */
                for (int index = 0; index < nBytes; index++) {
                    buffer[writePos++] = data[ret++];
                }
                count += ret;
            } else {
                /* can write after free space of buffer by two actions. */

                /* write into free space. */
                for ( ; writePos < capacity; ret++) {
                    buffer[writePos++] = data[ret];
                }

                /* write into beginning space of buffer. */
                int limit;
                // The free space at the start ends at the read position, which equals capacity -
                // count - ret here.
                for (writePos = 0, limit = Math.min(nBytes - ret, capacity - count - ret); writePos < limit; ret++) {
                    buffer[writePos++] = data[ret];
                }
                count += ret;
            }
        } else {
            /* free space lies between write position and read position. */
            int limit = capacity - count + writePos;
            // Free slots run from writePos to the read position. Example: capacity 8, count 6,
            // writePos 3 leaves slots 3-4 free, so limit is 5.
            for ( ; writePos < limit && ret < nBytes; ret++) {
                buffer[writePos++] = data[ret];
            }
            count += ret;
        }

        return ret;
    }

    public void discardAll() {
        discard(size());
    }

    /**
     * Returns 0 when empty, which looks the same as a stored zero byte. Check size() first.
     */
    public byte peekByte() {
        if (count == 0) {
            /* no data. */
            return 0;
        }

        int index = writePos - count;
        if (index < 0) {
            index += capacity;
        }
        return buffer[index];
    }

    public int readBytes(byte[] buffer) {
        return readBytes(buffer, buffer.length);
    }

    public int readBytes(byte[] buffer, int nBytes) {
        int fromIndex;
        int toIndex;
        int ret = 0;

        if (count <= writePos) {
            /* read position is less than write position. */
            fromIndex = writePos - count;
            // Same copy as peekBytes, but count drops by the bytes taken.
            toIndex = fromIndex + Math.min(count, nBytes);

            for (int index = fromIndex; index < toIndex; index++) {
                buffer[ret++] = this.buffer[index];
            }

            count -= ret;
        } else {
            /* separated data. */
            fromIndex = writePos - count + capacity;

            /* copy from fromIndex to end of data. */
            if (nBytes <= capacity - fromIndex) {
                /* can be copied by single action. */
                toIndex = fromIndex + nBytes;

                for (int index = fromIndex; index < toIndex; index++) {
                    buffer[ret++] = this.buffer[index];
                }

                count -= nBytes;
            } else {
                /* can be copied by two separated actions. */
                for (int index = fromIndex; index < capacity; index++) {
                    buffer[ret++] = this.buffer[index];
                }

                /* copy from beginning of data to write position. */
                for (int index = 0, limit = Math.min(writePos, nBytes - ret); index < limit; index++) {
                    buffer[ret++] = this.buffer[index];
                }

                count -= ret;
            }
        }

        return ret;
    }

    public int freeSpace() {
        return capacity - count;
    }

    /**
     * The stored bytes are not cleared, only the positions.
     */
    public void reset() {
        writePos = 0;
        count = 0;
    }

    /**
     * Also returns 0 when empty. Check size() to tell that apart from data.
     */
    public byte readByte() {
        if (count == 0) {
            /* no data. */
            return 0;
        }

        int index = writePos - count;
        if (index < 0) {
            index += capacity;
        }
        count--;
        return buffer[index];
    }
}
