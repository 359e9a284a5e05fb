/*
 * Sends a firmware image file to the reader as a series of checksummed frames over an
 * Ro900MiProtocol link. The whole file is read into memory and cut into 44-byte chunks. Each chunk
 * is wrapped with a block length, a target address, a pad byte and a CRC, then sent with
 * writeBytes. The address moves on by 44 after each accepted frame, and progress is posted through
 * postMessage. beginUpgrade and endUpgrade each send one frame through other protocol calls, and
 * the only state kept between calls is the protocol reference set in the constructor.
 */
package com.jaldetor.lib.rfid.vendor.chip.impinj;

import com.jaldetor.lib.rfid.protocol.Ro900MiProtocol;
import com.jaldetor.lib.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FirmwareUpgrader {
    private static final String TAG = "FWUpgrader";
    private static final boolean DEBUG = true;

    /**
     * Address written into the first frame; each accepted frame adds PAYLOAD_SIZE to it.
     */
    private static final long START_ADDRESS = 1064960;

    /**
     * A full frame holds 12 header bytes, 4 CRC bytes at index 12, a 4-byte field at 16 and 44
     * data bytes from index 20, which fills FRAME_SIZE exactly.
     */
    private static final int PAYLOAD_SIZE = 44;
    private static final int FRAME_SIZE = 64;

    private Ro900MiProtocol mProtocol = null;

    private final long[] CRC_TABLE = {};

    byte[] seed = {0x00, 0x00, 0x00, 0x00};

    public FirmwareUpgrader(Ro900MiProtocol protocol) {
        LogUtil.log(3, DEBUG, TAG, "FWUpgradeUtils");

        // With a null protocol, mProtocol stays null, so isReady fails and every public method
        // returns false.
        if (null == protocol) {
            LogUtil.log(0, DEBUG, TAG, "No protocol available!");
            return;
        }

        mProtocol = protocol;
    }

    /**
     * Table-driven MSB-first CRC: each step indexes CRC_TABLE with the register's top byte XOR the
     * next input byte, then XORs that entry with the register shifted left eight bits.
     */
    private long fastCrc32(long crc, byte[] pcBlock, int off, long len) {
        // len and the starting crc are cut to their low 32 bits, so the loop and the shifts act as
        // if on unsigned ints.
        len &= 0xFFFFFFFFL;
        long ret = (crc & 0xFFFFFFFFL);

        while (len-- > 0) {
            ret = (CRC_TABLE[(int) (((ret >> 24) & 0xFFFFFFFFL) ^ pcBlock[off++] & 0xFF) & 0xFFFFFFFF] & 0xFFFFFFFFL)
                ^ ((ret << 8) & 0xFFFFFFFFL);
        }

        LogUtil.log(3, DEBUG, TAG,
                "calculateFastCrc32(): crc=" + String.format("", ret));
        return ret;
    }

    private boolean isReady() {
        LogUtil.log(3, DEBUG, TAG, "checkSerial");

        return (mProtocol != null);
    }

    public boolean upgradeFirmware(String filepath) {
        LogUtil.log(3, DEBUG, TAG, "upgradeFW");

        if (!isReady()) {
            return false;
        }

        int fileLength = 0;
        byte[] fileData = null;
        try {
            File file = new File(filepath);
            if (!file.exists()) {
                return false;
            }

            // The length is cast to int and the whole file is held in one array, which the loop
            // below slices at offset loopCount * 44.
            fileLength = (int) file.length();
            fileData = new byte[fileLength];
            InputStream inputStream = new FileInputStream(file);
            if (inputStream.read(fileData) < 0) {
                LogUtil.log(0, DEBUG, TAG, "failed to read data!");
            }
            inputStream.close();
        } catch (Exception e) {
            LogUtil.log(0, DEBUG, TAG, "Exception = " + e.toString());
            return false;
        }

        // An empty file returns false here, after the read, so no frame is sent.
        if (fileLength <= 0) {
            return false;
        }

        byte[] buffer = {};
        byte[] sendData = new byte[FRAME_SIZE];
        System.arraycopy(buffer, 0, sendData, 0, 12);


        // The frame count rounds up: a 1000-byte file gives 22 full chunks plus one of 32 bytes,
        // so 23 frames.
        int totalLoopCount = fileLength / PAYLOAD_SIZE;
        if (fileLength % PAYLOAD_SIZE > 0) {
            ++totalLoopCount;
        }

        LogUtil.log(3, DEBUG, TAG,
                "fileLength=" + fileLength + ", totalLoopCount=" + totalLoopCount);

        boolean result;
        long address = START_ADDRESS;
        long crc;
        int payloadSize;
        int tempDataSize;
        int remainDataSize = fileLength;
        for (int loopCount = 0; remainDataSize > 0; ++loopCount) {
            // payload data length
            if (remainDataSize < PAYLOAD_SIZE) {
                // Last of data
                payloadSize = remainDataSize;
                // Only the short last chunk gets an array sized exactly 20 + payload, so no stale
                // bytes from the 64-byte frame trail its data; the header bytes are copied in
                // again from buffer.
                sendData = new byte[12 + payloadSize + 8];

                System.arraycopy(buffer, 0, sendData, 0, 12);
                tempDataSize = remainDataSize;
                // This always leaves remainDataSize at zero, which ends the loop after this frame.
                remainDataSize = remainDataSize - tempDataSize;
            } else {
                payloadSize = PAYLOAD_SIZE;
                remainDataSize -= PAYLOAD_SIZE;
            }

            LogUtil.log(3, DEBUG, TAG,
                    "remainDataSize=" + remainDataSize + ", payloadSize=" + payloadSize);

            // block length
            sendData[4] = (byte) (((payloadSize + 12) / 4)
                    & 0xff);
            // block address
            sendData[8] = (byte) (address & 0xFF);
            // The address goes into bytes 8..11, low byte first. Byte 4 counts 4-byte words of
            // payload plus header: a 44-byte chunk gives 56 / 4 = 14, and a 10-byte last chunk
            // gives 22 / 4 = 5. Byte 16 holds twice the chunk length mod 4, so it is 0 for full
            // chunks and 4 for a 10-byte one.
            sendData[9] = (byte) ((address >> 8) & 0xFF);
            sendData[10] = (byte) ((address >> 16) & 0xFF);
            sendData[11] = (byte) ((address >> 24) & 0xFF);

            // pad
            sendData[16] = (byte) ((payloadSize % 4) << 1);

            // Copy data
            System.arraycopy(fileData, (loopCount * PAYLOAD_SIZE), sendData,
                    20, payloadSize);

            // CRC
            crc = 0;
            // The CRC covers header bytes 0..11, skips its own slot at 12..15, covers bytes 16
            // through the end of the data, and then takes the four seed bytes. It is stored low
            // byte first in 12..15, and only its low 32 bits are used.
            crc = crc32Bitwise(crc, sendData, 0, 12);
            crc = crc32Bitwise(crc, sendData, 16,
                    payloadSize + 4);
            crc = crc32Bitwise(crc, seed, 0, 4);
            sendData[12] = (byte) (crc & 0xFF);
            sendData[13] = (byte) (crc >> 8 & 0xFF);
            sendData[14] = (byte) (crc >> 16 & 0xFF);
            sendData[15] = (byte) (crc >> 24 & 0xFF);

            // A return of 0 from writeBytes counts as success; any other value ends the upgrade
            // with false, and no frame is retried.
            result = (mProtocol.writeBytes(sendData)) == 0;
            if (result) {
                address += PAYLOAD_SIZE;
                // Progress is posted with code 16 every twelfth frame and at 100 percent. With 23
                // frames it fires at frame 12 (1200 / 23 = 52) and at frame 23 (100).
                int per = (loopCount + 1) * 100 / totalLoopCount;

                boolean showMessage = ((loopCount + 1) % 12 == 0);
                if (showMessage || per == 100) {
                    mProtocol.postMessage(16, per, null);
                }
            } else {
                return false;
            }
        }
        return true;
    }

    // MSB-first CRC-32 with polynomial 0x04C11DB7, fed bit by bit
    long crc32Bitwise( long crc, byte[] in, int pos, long len )
    {
        byte ch;
        long crc_g = 0x4c11db7;
        int j;

        while( len-- > 0 )
        {
            ch = in[ pos++ ];
            for( j = 0; j < 8; j++ )
            {
                // Each input bit, top bit first, is shifted into bit 0, while the old bit 31
                // decides whether the polynomial is XORed in. The long is never masked, so bits
                // above 31 build up, but they never reach the low 32 bits the caller keeps.
                long msb = crc & 0x80000000L;
                crc <<= 1;
                if( ((ch) & 0x80) != 0 )
                {
                    crc |= 0x01;
                }
                if( msb != 0 )
                {
                    crc ^= crc_g;
                }
                // ch is a byte, so the compound shift narrows back to eight bits, and 0x80 tests
                // the next bit on each pass.
                ch <<= 1;
            }
        }
        return crc;
    }

    public boolean beginUpgrade() {
        LogUtil.log(3, DEBUG, TAG, "upgradeFWBegin");

        if (!isReady()) {
            return false;
        }

        byte[] sendData = {};
        // This frame goes through sendBytes, while upgradeFirmware uses writeBytes and endUpgrade
        // uses transmitBytes; in each case 0 means success.
        return (mProtocol.sendBytes(sendData)) == 0;
    }

    public boolean endUpgrade() {
        LogUtil.log(3, DEBUG, TAG, "upgradeFWEnd");

        if (!isReady()) {
            return false;
        }

        byte[] sendData = {};
        return (mProtocol.transmitBytes(sendData)) == 0;
    }
}
