/*
 * Holds shared bounds for range checks; isInRange tests a value against the current min and max,
 * both inclusive.
 */
package com.jaldetor.lib.rfid.codec;

/**
 * 공용 경계값 정의
 */
public class Limits {
    /**
     * 범위 체크용 공용 경계값
     */
    public static class Bounds {
        public static int min = 0;
        public static int one = 1;
        public static int two = 2;
        public static int max = 3;

        public static boolean isInRange(int value) {
            return (value >= min && value <= max);
        }
    }
}
