/*
 * Produces random ints and random hex digits, either as a string or decoded into bytes, from one
 * shared Random.
 */
package com.jaldetor.lib.util;

import java.util.Random;

public class RandomUtil {
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    private static final Random RANDOM = new Random();

    /**
     * max must be positive, or nextInt throws.
     */
    public static int random(int max) {
        return RANDOM.nextInt(max);
    }

    /**
     * length counts hex digits, not bytes, so 8 gives 4 bytes; it must be even for parseHexBytes.
     */
    public static byte[] randomHexBytes(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(HEX_DIGITS[random(HEX_DIGITS.length)]);
        }
        return HexUtil.parseHexBytes(sb.toString());
    }

    public static String randomHexString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(HEX_DIGITS[random(HEX_DIGITS.length)]);
        }
        return sb.toString();
    }
}
