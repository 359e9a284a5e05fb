/*
 * Holds nine int protocol scheduler fields and converts them to and from a 36-byte block through
 * ByteUtil, one four-byte value per field at offsets 0 to 32. Byte order is whatever ByteUtil
 * uses. parseFrom returns null on short input or a failed read, and toBytes returns null if a
 * write fails.
 */
package com.jaldetor.lib.rfid.vendor.chip.impinj;

import com.jaldetor.lib.bytes.ByteUtil;

public class ProtocolScheduler {

    public int mRegulatoryRegion = 0;
    public int mLbtConfiguration = 0;
    public int mFallbackTime = 0;
    public int mTxOnTime = 0;
    public int mTxOffTime = 0;
    public int mAdjustCarrierConfiguration = 0;
    public int mTxOnOverheadTime = 0;
    public int mTxOffOverheadTime = 0;
    public int mLbtRssi = 0;


    // Nine 32-bit values, 4 bytes each, in field order.
    public static ProtocolScheduler parseFrom(byte[] data) {
        // Bytes past the first 36 are ignored.
        if(data != null && data.length >= 36) {
            ProtocolScheduler scheduler = new ProtocolScheduler();

            try {
                scheduler.mRegulatoryRegion = ByteUtil.readInt(data, 0 );
                scheduler.mLbtConfiguration = ByteUtil.readInt(data, 4 );
                scheduler.mFallbackTime = ByteUtil.readInt(data, 8 );
                scheduler.mTxOnTime = ByteUtil.readInt(data, 12 );
                scheduler.mTxOffTime = ByteUtil.readInt(data, 16 );
                scheduler.mAdjustCarrierConfiguration = ByteUtil.readInt(data, 20 );
                scheduler.mTxOnOverheadTime = ByteUtil.readInt(data, 24 );
                scheduler.mTxOffOverheadTime = ByteUtil.readInt(data, 28 );
                scheduler.mLbtRssi = ByteUtil.readInt(data, 32);
            } catch(Exception e) {
                // A failed read discards the partly filled object instead of returning it.
                return null;
            }

            return scheduler;
        }

        return null;
    }

    public byte[] toBytes() {
        // 12 * 3 = 36 bytes, the size parseFrom requires, written at the same offsets it reads.
        byte[] data = new byte[12 * 3];

        try {
            ByteUtil.putInt(mRegulatoryRegion, data, 0 );
            ByteUtil.putInt(mLbtConfiguration, data, 4 );
            ByteUtil.putInt(mFallbackTime, data, 8 );
            ByteUtil.putInt(mTxOnTime, data, 12 );
            ByteUtil.putInt(mTxOffTime, data, 16 );
            ByteUtil.putInt(mAdjustCarrierConfiguration, data, 20 );
            ByteUtil.putInt(mTxOnOverheadTime, data, 24 );
            ByteUtil.putInt(mTxOffOverheadTime, data, 28 );
            ByteUtil.putInt(mLbtRssi, data, 32 );
        } catch(Exception e) {
            return null;
        }

        return data;
    }
}
