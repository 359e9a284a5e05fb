package com.jaldetor.lib.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fallbacks the RFID protocol rests on when it parses results and module replies. */
@RunWith(RobolectricTestRunner.class)
public class HexUtilTest {

    @Test
    public void failedParsesAndShortRepliesGiveTheirFallbacks() {
        // Result strings: "FFFFFFFF" (invalid firmware) and no result read as -1.
        assertEquals(-1, HexUtil.parseInt("FFFFFFFF"));
        assertEquals(-1, HexUtil.parseInt(null));
        assertEquals(-61, HexUtil.parseInt("-61"));
        // Setting values: an entry count that is no number counts as the default.
        assertEquals(1, HexUtil.parseIntOrDefault("x", 1));
        assertEquals(16, HexUtil.parseIntOrDefault("16", 1));

        // A register reply, little-endian fields read back from their last byte.
        byte[] reply = {0x00, 0x00, 0x05, 0x07, (byte) 0x90, 0x01, 0x00, 0x00};
        assertEquals(0x0705, HexUtil.readUnsignedShort(reply, 3));
        assertEquals(400, HexUtil.readInt(reply, 7));
        assertEquals(-1, HexUtil.readInt(reply, 8));
        assertEquals(-1, HexUtil.readUnsignedShort(reply, 8));
    }
}
