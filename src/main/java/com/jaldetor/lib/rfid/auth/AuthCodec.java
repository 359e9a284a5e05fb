package com.jaldetor.lib.rfid.auth;

import com.jaldetor.lib.util.RandomUtil;
import com.jaldetor.lib.util.HexUtil;

/**
 * 인증 패킷 빌더 및 파서
 */
public class AuthCodec {

    /**
     * 인증 옵션
     */
    public static class AuthOptions {
        public final int protocol;
        public boolean enabled;
        public boolean locked;

        public AuthOptions() {
            // The protocol is fixed at 114 and cannot change after construction.
            this.protocol = 114;
            this.enabled = false;
            this.locked = false;
        }
    }

    /**
     * 인증 패킷 빌더
     */
    public static class PacketBuilder {
        /**
         * Builds a 15-byte packet made of two fixed header bytes, 10 random bytes, two
         * mode/timeout bytes and a final config byte. An invalid mode, timeout or confAttr returns
         * null.
         */
        public static byte[] buildPacket(int modeIndex,
                                         int timeoutNaturalValue,
                                         int confAttr) {
            if (modeIndex != 1 && modeIndex != 2 && modeIndex != 3) return null;
            if (timeoutNaturalValue < 0 || timeoutNaturalValue > 0xFFF) return null;
            if (confAttr < 0 || confAttr > 0x1) return null;

            byte[] buf = new byte[15];
            int position = 0;

            buf[position++] = (byte) (0x20);
            buf[position++] = (byte) 0x01;

            // 10 random bytes
            byte[] tid = RandomUtil.randomHexBytes(20);
            // Only the first 10 bytes of the random buffer are used.
            System.arraycopy(tid, 0, buf, position, 10);
            position += 10;

            // (modeIndex-1) from bit 4, timeout >> 8 OR'ed into the same byte
            int modeByteHigh = (modeIndex - 1) << 4;
            int timeoutHi = timeoutNaturalValue >> 8;
            // Example: mode 2 with timeout 0x0102 gives this byte as 0x11 and the next one as
            // 0x02.
            buf[position++] = (byte) (modeByteHigh | timeoutHi);

            // timeout low byte
            int timeoutLo = timeoutNaturalValue & 0xFF;
            buf[position++] = (byte) timeoutLo;

            // confAttr in bit 4, bit 0 always set
            buf[position] = (byte) (((confAttr & 0x01) << 4) | 0x01);

            return buf;
        }

        public static String buildPacketHex(int modeIndex, int timeoutMsValue, int confAttr) {
            return HexUtil.toHexString(buildPacket(modeIndex, timeoutMsValue, confAttr));
        }

        /**
         * 30자 인증 문자열에서 4..24 구간 추출
         */
        public static String extractPayload(String auth) {
            // Only a string of exactly 30 characters is accepted, and the 20 characters at indices
            // 4 through 23 are returned.
            if (auth == null || auth.length() != 30) return null;
            return auth.substring(4,4+20);
        }
    }



    /**
     * Nonce를 생성한다.
     */
    public static class Nonce {
        /**
         * Nonce 생성
         * @return nonce 바이트 배열
         */
        public static byte[] generateNonce() {
            // Layout is two zero header bytes followed by 10 random bytes.
            byte[] nonce = new byte[12];

            nonce[0] = (byte) 0x00;

            nonce[1] = (byte) 0x00;

            // nonce 10바이트 난수 생성 (20 hex chars)
            byte[] nb = RandomUtil.randomHexBytes(10 * 2);
            System.arraycopy(nb, 0, nonce, 2, 10);

            return nonce;
        }

        /**
         * Nonce를 생성한다.
         *
         * @return Nonce
         */
        public static String generateNonceHex() {
            // 2바이트 헤더 + 10바이트 난수
            return HexUtil.toHexString(generateNonce());
        }

        /**
         * 인증 nonce 추출
         */
        public static String extractNonce(String auth) {
            // Only 24-character input is accepted, and the first four characters are dropped to
            // leave 20.
            if (auth == null || auth.length() != (4+20)) return null;
            return auth.substring(4);
        }
    }
}
