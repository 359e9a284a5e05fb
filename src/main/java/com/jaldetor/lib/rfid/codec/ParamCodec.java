package com.jaldetor.lib.rfid.codec;

import com.jaldetor.lib.rfid.type.RFID;

/**
 * 파라미터 검증 및 비트 패킹/언패킹 유틸
 */
public class ParamCodec {

    /**
     * Accepts 0..255 inclusive and is shared by the packers below to bound 8-bit fields.
     */
    public static boolean isByteValue(int value) {
        return value >= 0 && value <= 0xFF;
    }

    /**
     * boolean 값을 비트(0/1)로 변환
     */
    public static class BoolBit {
        public static int toBit(boolean condition) {
            return condition ? 1 : 0;
        }
    }

    /**
     * 비트 인코딩을 위한 bool 플래그 매핑
     */
    public static class FlagBit {
        public static int toBit(boolean flag) {
            return flag ? 1 : 0;
        }
    }

    /**
     * CryptoSuite + 두 플래그 조합 비트 조립
     */
    public static class CryptoFlags {
        /**
         * The crypto ID goes to bits 8 and up, only256 sets bit 0 and bapduPass sets bit 4. An
         * invalid ID returns -101 instead of flags. Example: ID 2 with both flags gives 0x211.
         */
        public static int buildFlags(int cryptoId, boolean only256, boolean bapduPass) {
            if (!RFID.CryptoSuite.valid(cryptoId)) {
                return -101;
            }

            int mRequestFlags = (cryptoId << 8);
            if (only256) {
                mRequestFlags |= 0x01;
            }
            if (bapduPass) {
                mRequestFlags |= 0x10;
            }
            return mRequestFlags;
        }

        /**
         * Reads back the bit that only256 sets.
         */
        public static boolean hasLowFlag(int flags) {
            return (flags & 0x01) != 0;
        }

        /**
         * Reads back the bit that bapduPass sets.
         */
        public static boolean hasHighFlag(int flags) {
            return (flags & 0x10) != 0;
        }
    }

    /**
     * Config 플래그 조합 시 파라미터 검증
     */
    public static class ConfigPacker {
        public static boolean isBinaryFlag(int v) { return v == 0 || v == 1; }
        public static boolean isFlagA(int v) { return isBinaryFlag(v); }
        public static boolean isLessThanThree(int v) { return v >= 0 && v < 3; }  // 0..2
        public static boolean isValidCode3(int v) { return v >= 0 && v <= 2; }    // 0..2
        public static boolean isValid5Bit(int v) { return v >= 0 && v <= 31; }

        public static boolean isFlagB(int v) { return isBinaryFlag(v); }

        /**
         * Layout is bit 0 u, bits 1-5 epcLength, bit 6 epc, bits 8-9 tid,
         * bit 10 user and bits 11-13 option selector. Any field out of range returns -3. Example:
         * (1, 3, 0, 2, 1, 1) gives 0xE07.
         */
        public static int packConfig(int u, int epcLength, int epc, int tid, int user, int range) {
            if (!isBinaryFlag(u)) return -3;
            if (!isValid5Bit(epcLength)) return -3;
            if (!isFlagA(epc)) return -3;
            if (!isLessThanThree(tid)) return -3;
            if (!isFlagB(user)) return -3;
            if (!isValidCode3(range)) return -3;

            int flags = 0;
            flags |= (u & 0x1);
            flags |= (epcLength & 0x1F) << 1;
            flags |= (epc & 0x1) << 6;
            flags |= (tid & 0x3) << 8;
            flags |= (user & 0x1) << 10;
            flags |= (range & 0x7) << 11;
            return flags;
        }
    }

    /**
     * 메모리 플래그 + 바이트 값 + 마스크 검증된 워드 값을 하나의 int로 압축
     */
    public static class FlagPacker {
        public static boolean isBinaryFlag(int value) { return value == 0 || value == 1; }
        /**
         * With memory flag 0, only bits 0-3 and 12-13 of the word may be set. With flag 1, only
         * bits 4-7 must be clear. Any other flag value is rejected.
         */
        public static boolean isValidMaskedWord(int memoryFlag, int value) {
            if (!isBinaryFlag(memoryFlag)) return false;
            if (memoryFlag == 0x00) {
                return value <= 0xFFFF && (value & 0xCFF0) == 0;
            } else {
                return value <= 0xFFFF && (value & 0x00F0) == 0;
            }
        }

        /**
         * Byte index goes in bits 0-7, the memory flag in bit 8 and the word in bits 16-31, and
         * any invalid input returns -3. Example: (1, 0x05, 0x0003) gives 0x00030105.
         */
        public static int packFlags(int memoryFlag,
                                    int byteCountIndex,
                                    int value) {
            if (!isBinaryFlag(memoryFlag)) return -3;
            if (!isByteValue(byteCountIndex)) return -3;
            if (!isValidMaskedWord(memoryFlag, value)) return -3;
            return (byteCountIndex & 0xFF)
                    | ((memoryFlag & 0x01) << 8)
                    | ((value & 0xFFFF) << 16);
        }
    }

    /**
     * 10비트, 2비트, 4비트, 8비트, 8비트 값을 하나의 int로 압축
     */
    public static class QuintPacker {
        public static boolean isValidByte(int value) { return value >= 0 && value <= 0xFF; }
        public static boolean isValidTenBit(int value) { return value >= 0 && value <= 0x03FF; }
        public static boolean isValidNibble(int value) { return value >= 0 && value <= 0x0F; }
        public static boolean isValidTwoBit(int value) { return value >= 0 && value <= 0x03; }

        /**
         * Every value is range-checked before packing, and any failure returns -3 instead of a
         * packed value. Example: (0x005, 1, 2, 0x10, 0x20) gives 0x20102405.
         */
        public static int packQuint(int startWordLittleEndianHead,
                                    int antennaQCount,
                                    int windowWidth,
                                    int slWiden,
                                    int epc13BitCount) {
            if (!isValidTenBit(startWordLittleEndianHead)) return -3;
            if (!isValidTwoBit(antennaQCount)) return -3;
            if (!isValidNibble(windowWidth)) return -3;
            if (!isByteValue(slWiden)) return -3;
            if (!isValidByte(epc13BitCount)) return -3;

            return (startWordLittleEndianHead & 0x03FF)
                    | ((antennaQCount & 0x03) << 10)
                    | ((windowWidth & 0x0F) << 12)
                    | ((slWiden & 0xFF) << 16)
                    | ((epc13BitCount & 0xFF) << 24);
        }
    }

    /**
     * 8비트 값과 10비트 값을 하나의 int로 압축
     */
    public static class PairPacker {
        public static boolean isValidByte(int value) { return value >= 0 && value <= 0xFF; }
        /**
         * Zero is rejected here, so the valid range is 1..1023.
         */
        public static boolean isValidTenBit(int value) { return value > 0 && value <= 0x03FF; }

        /**
         * 첫 번째 값(8 bit, 0..255)을 하위 8bit에, 두 번째 값(10 bit, value > 0)을 bit 8부터 배치.
         * 범위 검증에 실패하면 정상값과 구분 가능한 음수(-3) 반환
         */
        public static int packPair(int lowByte, int tenBitValue) {
            if (!isValidByte(lowByte)) return -3;
            if (!isValidTenBit(tenBitValue)) return -3;

            // Example: (0xAB, 1) gives 0x1AB. The result fits in 18 bits, so a valid pair never
            // comes out negative.
            return (lowByte) | (tenBitValue << 8);
        }
    }

    /**
     * Bounds 범위 검증 후 상위 16bit로 이동
     */
    public static class HighWordPacker {
        /**
         * Only values inside Limits.Bounds are accepted, and anything else returns -3. Example: 2
         * gives 0x20000.
         */
        public static int shiftToHighWord(int natural12bitValue) {
            if (!Limits.Bounds.isInRange(natural12bitValue)) {
                return -3;
            }
            return natural12bitValue << 16;
        }
    }

    /**
     * 단어 체크
     */
    public static class WordLimits {
        public static boolean isValidCount(int wordsNaturalCount) {
            // Counts 1..256 are valid, and zero is rejected.
            return wordsNaturalCount > 0 && wordsNaturalCount <= 256;
        }
        public static boolean isValid12Bit(int value) {
            return value >= 0 && value <= 0x0FFF;
        }
    }

    /**
     * 0이 아닌 바이트 값(1..255) 검증
     */
    public static class NonZeroByte {
        public static boolean isNonZeroByte(int value) {
            return value > 0x00 && value <= 0xFF;
        }
    }
}
