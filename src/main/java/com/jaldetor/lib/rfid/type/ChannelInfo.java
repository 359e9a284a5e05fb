/*
 * Converts channel records to and from a fixed 6-byte layout: entry number byte, enabled byte (any
 * nonzero byte reads as true), then a 4-byte integer frequency kept here as its decimal string.
 * Arrays are parsed by scanning the input and written by concatenating each record's bytes.
 */
package com.jaldetor.lib.rfid.type;

import com.jaldetor.lib.bytes.ByteUtil;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChannelInfo {
    public int mEntryNumber;
    public String mFrequency;
    public boolean mEnabled;

    public static ChannelInfo[] parseArraysFrom(byte[] bytes) {
        if ((bytes == null) || (bytes.length == 0)) {
            return null;
        }

        List<ChannelInfo> arrayList = new ArrayList<>();

        int cursor = 0;
        ChannelInfo one;

        // A parsed record advances 6 bytes and a failure advances 1 byte, so a tail under 6 bytes
        // is skipped and dropped: 14 bytes give two records. Input with no parsable record yields
        // an empty array.
        while (cursor < bytes.length) {
            one = ChannelInfo.parseFrom(bytes, cursor);
            if (one != null) {
                arrayList.add(one);
                cursor += 6;
            } else {
                cursor++;
            }
        }

        return arrayList.toArray(new ChannelInfo[0]);
    }

    public static ChannelInfo parseFrom(byte[] bytes) {
        return ChannelInfo.parseFrom(bytes, 0);
    }

    public static ChannelInfo parseFrom(byte[] bytes, int offset) {
        // Fewer than six bytes from offset return null, which parseArraysFrom treats as a one-byte
        // skip.
        if ((bytes == null) || (bytes.length < offset + 6)) {
            return null;
        }

        ChannelInfo channel = new ChannelInfo();

        int cursor = offset;

        channel.mEntryNumber    = bytes[cursor++] & 0xFF;
        channel.mEnabled        = bytes[cursor++] != 0x00;

        try {
            channel.mFrequency = String.valueOf(ByteUtil.readInt(bytes, cursor));
        } catch (Exception e) {
            return null;
        }

        return channel;
    }

    public static byte[] toBytes(ChannelInfo[] channels) {
        if (channels == null) {
            return null;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            for (ChannelInfo one: channels) {
                byte[] record = one.toBytes();
                // Records whose frequency fails to convert are left out of the output.
                if (record != null) {
                    bos.write(record);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bos.toByteArray();
    }

    public byte[] toBytes() {
        byte[] out = new byte[6];

        int cursor = 0;

        out[cursor++] = (byte) mEntryNumber;
        out[cursor++] = (byte) (this.mEnabled? 0x01 : 0x00);

        try {
            // The frequency must parse as a decimal int; null or non-numeric text makes the whole
            // record null.
            ByteUtil.putInt(Integer.parseInt(mFrequency), out, cursor);
        } catch (Exception e) {
            return null;
        }

        return out;
    }
}
