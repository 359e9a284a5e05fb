/*
 * Walks a Bluetooth LE advertising payload as length-type-value fields, collecting 16-bit and
 * 128-bit service UUIDs and the complete local name into a BleAdvertisedData. Since the length
 * byte counts the type byte plus payload, each case consumes length minus one bytes, landing on
 * the next field.
 */
package com.jaldetor.lib.bytes;

import com.jaldetor.lib.remote.type.BleAdvertisedData;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AdvDataParser {
    private static final String TAG = "BleUtil";
    private static final boolean DEBUG = true;

    public static BleAdvertisedData parse(byte[] data)
    {
        List<UUID> serviceUuids = new ArrayList<UUID>();
        String deviceName = null;

        if (data == null) {
            return new BleAdvertisedData(serviceUuids, deviceName);
        }

        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Stops at a zero length or at a length exceeding the bytes left, so truncated fields are
        // never read.
        while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xFF;
            if (length == 0)
                break;
            if (length > buffer.remaining())
                break;

            byte type = buffer.get();
            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    // Excludes the type byte; an odd leftover byte is skipped by the position jump
                    // after the loop.
                    length--;
                    while (length >= 2) {
                        // Formats the short as unsigned hex into the base UUID: bytes 0D 18 give
                        // 0000180d-0000-1000-8000-00805f9b34fb.
                        serviceUuids.add(UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                        length -= 2;
                    }
                    ((Buffer) buffer).position(buffer.position() + length);
                    break;

                case 0x06: // Partial list of 128-bit UUIDs
                case 0x07: // Complete list of 128-bit UUIDs
                    length--;
                    while (length >= 16) {
                        // Bytes arrive least significant first, so the first little-endian long is
                        // the low half.
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        serviceUuids.add(new UUID(msb, lsb));
                        length -= 16;
                    }
                    ((Buffer) buffer).position(buffer.position() + length);
                    break;

                case 0x09: // Complete local name
                    // A later name field overwrites an earlier one.
                    byte[] nameBytes = new byte[length - 1];
                    buffer.get(nameBytes);
                    deviceName = new String(nameBytes, StandardCharsets.UTF_8);
                    break;

                default: // skip
                    ((Buffer) buffer).position(buffer.position() + length - 1);
                    break;
            }
        }

        return new BleAdvertisedData(serviceUuids, deviceName);
    }
}
