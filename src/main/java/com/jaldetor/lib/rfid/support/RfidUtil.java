/*
 * Static checks and conversions for reader input: memory bank numbers, hex passwords and keys, a
 * CRC-16 over bytes, and packing a hex password into an int. The checks log failures through
 * LogUtil and return false instead of throwing.
 */
package com.jaldetor.lib.rfid.support;

import com.jaldetor.lib.rfid.type.RFID;
import com.jaldetor.lib.util.HexUtil;
import com.jaldetor.lib.util.LogUtil;

import java.util.regex.Pattern;

public class RfidUtil {
    private static final String TAG = "RfidUtil";
    private static final boolean DEBUG = true;

    /**
     * Accepts banks 0 to 3 only; for example 4 or -1 returns false.
     */
    public static boolean checkBank(int bank) {
        LogUtil.log(3, DEBUG, TAG, "checkBank() bank=" + bank);
        if (bank < 0 || bank > 3) {
            LogUtil.log(0, DEBUG, TAG, "Invalid memory bank type: " + bank);
            return false;
        }
        return true;
    }

    /**
     * matches() needs the whole string to be hex, and the + makes an empty string fail.
     */
    private static Pattern HEX_PATTERN = Pattern.compile("[0-9a-fA-F]+");
    public static boolean checkEncryptionKey(int cryptoSuite, String key) {
        LogUtil.log(3, DEBUG, TAG, "checkEncryptionKey() csi=" + cryptoSuite);

        int keyByteLen = RFID.CryptoSuite.keyByteLength(cryptoSuite);
        // An Integer.MAX_VALUE from keyByteLength skips the length test; otherwise a 16-byte key
        // needs exactly 32 characters.
        if (key == null || ((keyByteLen != Integer.MAX_VALUE) && (key.length() != (keyByteLen * 2)))) {
            LogUtil.log(0, DEBUG, TAG, "Invalid length: " + (key != null ? key.length() : "null"));
            return false;
        }

        return checkHexPassword(key);
    }

    public static boolean checkHexPassword(String hexString) {
        LogUtil.log(3, DEBUG, TAG, "checkPassword()");
        // A null argument makes Pattern.matcher throw NullPointerException, so callers must rule
        // out null first.
        return HEX_PATTERN.matcher(hexString).matches();
    }

    public static boolean checkPassword(String password) {
        LogUtil.log(3, DEBUG, TAG, "checkPassword()");
        String msg;
        // Exactly 8 hex digits, with no sign, that Long.parseLong can read in base 16 are accepted.
        if (password != null && password.length() == 8) {
            try {
                if (!checkHexPassword(password)) throw new NumberFormatException();
                Long.parseLong(password, 16);
                return true;
            } catch (Exception ignore) {
                msg = "Invalid HEX string!";
            }

        } else {
            msg = "Invalid length: " + (password != null ? password.length() : "null");
        }

        LogUtil.log(0, DEBUG, TAG, msg);
        return false;
    }

    // CRC-16 with polynomial 0x1021, initial value 0xFFFF and inverted result.
    public static int crc16(final byte[] data, int length) {
        long crc = 0xFFFF;

        // Reads only the first length bytes; a length larger than data.length throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < length; ++i) {
            crc = crc16Step(crc, data[i]);
        }
        // crc stays within 16 bits, so subtracting from 0xffff equals inverting all 16 bits.
        return 0xffff - (int) crc;
    }

    public static long crc16Step(long crc, long value) {
        for (int i = 0; i < 8; ++i) {
            // (value << i) & 0x80 picks bit 7-i of value, so data bits enter most significant
            // first, XORed with the register's top bit.
            boolean msb = (((crc >> 8) ^ (value << i)) & 0x80L) != 0;
            crc = (crc << 1) & 0xfffe;
            if (msb) {
                crc ^= 0x1021;
            }
        }

        return crc;
    }

    public static int makePasswordValue(String password) {
        LogUtil.log(3, DEBUG, TAG, "makePasswordValue()");

        if (password != null) {
            // Null or longer than 8 characters returns 0.
            if (password.length() > 8) {
                return 0;
            }

            char[] pwdBuff = password.toCharArray();
            int[] pwdValue = new int[10];

            HexUtil.packHexChars(pwdValue, pwdBuff);

            // Forces "0" to 0 whatever packHexChars left in the first two entries.
            if ("0".equals(password)) {
                pwdValue[0] = pwdValue[1] = 0;
            }

            // Joins the first two packed entries, the first one in the upper 16 bits.
            return (pwdValue[0] << 16) | pwdValue[1];
        }

        return 0;
    }
}
