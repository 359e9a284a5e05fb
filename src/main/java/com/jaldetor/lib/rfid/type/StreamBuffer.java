/*
 * Stores bytes in a fixed array that write and writeByte fill and read, readByte, peek and
 * peekByte drain or inspect, all through two counters, writePosition and count. Writes store only
 * what fits in the free space and report how many bytes went in; reads return at most what is
 * stored. skip and clear drop bytes by lowering count alone, leaving the array and writePosition
 * as they are, while reset also moves writePosition back to zero.
 */
package com.jaldetor.lib.rfid.type;

/**
 * Fixed-size ring buffer; data is read from (writePosition - count), wrapping around capacity.
 */
public class StreamBuffer {

    private final String name;
    private final byte[] buffer;
    private final int capacity;
    private final boolean enabled;

    /**
     * Index where the next byte goes, from 0 to capacity inclusive. It can equal capacity after
     * the last slot is filled and is moved to 0 by the next write.
     */
    private int writePosition;
    /**
     * Number of stored bytes, from 0 to capacity.
     */
    private int count;

    public StreamBuffer(final int capacity) {
        name = StreamBuffer.class.getSimpleName();
        enabled = true;

        writePosition = 0;
        count = 0;

        this.capacity = capacity;
        buffer = new byte[this.capacity];
    }

    public int getCount() {
        return count;
    }

    /**
     * Asks for as many bytes as the destination array holds.
     */
    public int peek(final byte[] buffer) {
        return peek(buffer, buffer.length);
    }

    /**
     * Copies like read but leaves count as it is. Example: capacity 8, writePosition 3, count 5
     * gives start 6; asking for 4 bytes copies slots 6 and 7, then min(3, 2) = 2 slots from 0.
     */
    public int peek(final byte[] buffer, final int length) {
        int readCount = 0;
        if (count <= writePosition) {
            final int start = writePosition-count;
            int max = Math.min(count, length);
            for (int i=start; i<start+max; i++) {
                buffer[readCount++] = this.buffer[i];
            }
        } else {
            int start = writePosition-count+capacity;
            if (length <= capacity-start) {
                for (int i=start; i<start+length; i++) {
                    buffer[readCount++] = this.buffer[i];
                }
            } else {
                for (int i=start; i<capacity; i++) {
                    buffer[readCount++] = this.buffer[i];
                }
                start = 0;
                int max = Math.min(writePosition, length-readCount);
                for (int i=start; i<start+max; i++) {
                    buffer[readCount++] = this.buffer[i];
                }
            }
        }
        return readCount;
    }

    /**
     * Lowers count only; the skipped bytes stay in the array and become free space.
     */
    public void skip(final int length) {
        count -= length;
    }

    /**
     * Returns false and stores nothing when the buffer is full. The wrap to 0 happens just before
     * the store, which is why writePosition may rest at capacity.
     */
    public boolean writeByte(final byte data) {
        if (count < capacity) {
            if (writePosition >= capacity) {
                writePosition = 0;
            }
            this.buffer[writePosition++] = data;
            ++count;
            return true;
        } else {
            return false;
        }
    }

    public int write(final byte[] data) {
        return write(data, data.length);
    }

    /**
     * Example: capacity 8, writePosition 6, count 2 with data in slots 4 and 5. Writing 5 bytes
     * fills slots 6 and 7, wraps, then writes min(3, 4) = 3 bytes into slots 0 to 2, leaving count
     * at 7.
     */
    public int write(final byte[] data, final int length) {
        int writeCount = 0;

        if (writePosition > count) {
            // free space is [writePosition, capacity) followed by [0, readPosition)
            if (length <= capacity-writePosition) {
                for (int i=0; i<length; i++) {
                    buffer[writePosition++] = data[writeCount++];
                }
                count += writeCount;
            } else {
                while (writePosition < capacity) {
                    buffer[writePosition++] = data[writeCount++];
                }
                writePosition = 0;
                final int max = Math.min(length-writeCount, capacity-count-writeCount);
                while (writePosition < max) {
                    buffer[writePosition++] = data[writeCount++];
                }
                count += writeCount;
            }
        } else {
            // free space is contiguous from writePosition up to the read position
            final int max = capacity-count+writePosition;
            while (writePosition < max && writeCount < length) {
                buffer[writePosition++] = data[writeCount++];
            }
            count += writeCount;
        }

        return writeCount;
    }

    /**
     * Drops all stored bytes but keeps writePosition, so the next write continues after the old
     * data.
     */
    public void clear() {
        skip(getCount());
    }

    /**
     * Returns 0 when empty, which looks the same as a stored zero byte, so callers check getCount
     * first.
     */
    public byte peekByte() {
        if (count == 0) {
            return 0x00;
        } else {
            int readPosition = writePosition-count;
            if (readPosition < 0) {
                readPosition += capacity;
            }
            return buffer[readPosition];
        }
    }

    public int read(final byte[] buffer) {
        return read(buffer, buffer.length);
    }

    /**
     * Same path as peek, then lowers count by the bytes copied; in the middle branch length equals
     * readCount.
     */
    public int read(final byte[] buffer, final int length) {
        int readCount = 0;
        if (count <= writePosition) {
            final int start = writePosition-count;
            int max = Math.min(count, length);
            for (int i=start; i<start+max; i++) {
                buffer[readCount++] = this.buffer[i];
            }
            count -= readCount;
        } else {
            int start = writePosition-count+capacity;
            if (length <= capacity-start) {
                for (int i=start; i<start+length; i++) {
                    buffer[readCount++] = this.buffer[i];
                }
                count -= length;
            } else {
                for (int i=start; i<capacity; i++) {
                    buffer[readCount++] = this.buffer[i];
                }
                start = 0;
                int max = Math.min(writePosition, length-readCount);
                for (int i=start; i<start+max; i++) {
                    buffer[readCount++] = this.buffer[i];
                }
                count -= readCount;
            }
        }
        return readCount;
    }

    public int remaining() {
        return capacity - count;
    }

    /**
     * Unlike clear, also moves writePosition back to slot 0.
     */
    public void reset() {
        writePosition = 0;
        count = 0;
    }

    /**
     * Returns 0 when empty and leaves count at zero; otherwise reads the oldest byte and lowers
     * count by one.
     */
    public byte readByte() {
        if (count == 0) {
            return 0x00;
        } else {
            int readPosition = writePosition - count;
            if (readPosition < 0) {
                readPosition += capacity;
            }
            --count;
            return buffer[readPosition];
        }
    }
}
