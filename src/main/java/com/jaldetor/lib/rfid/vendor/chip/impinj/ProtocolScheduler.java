package com.jaldetor.lib.rfid.vendor.chip.impinj;

import com.jaldetor.lib.bytes.codec.ByteConverter;

/**
 * Nine public 32-bit scheduler fields, kept in the same order as their 36-byte serialized block.
 */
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
        // Shorter input yields null, and bytes past 36 are ignored. Any read failure also returns
        // null rather than a partly filled object.
        if(data != null && data.length >= 36) {
            ProtocolScheduler scheduler = new ProtocolScheduler();

            try {
                scheduler.mRegulatoryRegion = ByteConverter.readInt(data, 0 );
                scheduler.mLbtConfiguration = ByteConverter.readInt(data, 4 );
                scheduler.mFallbackTime = ByteConverter.readInt(data, 8 );
                scheduler.mTxOnTime = ByteConverter.readInt(data, 12 );
                scheduler.mTxOffTime = ByteConverter.readInt(data, 16 );
                scheduler.mAdjustCarrierConfiguration = ByteConverter.readInt(data, 20 );
                scheduler.mTxOnOverheadTime = ByteConverter.readInt(data, 24 );
                scheduler.mTxOffOverheadTime = ByteConverter.readInt(data, 28 );
                scheduler.mLbtRssi = ByteConverter.readInt(data, 32);
            } catch(Exception e) {
                return null;
            }

            return scheduler;
        }

        return null;
    }

    public byte[] toBytes() {
        // 12 * 3 is 36 bytes, nine fields of 4 bytes each. The size and the offsets must change
        // together if a field is added.
        byte[] data = new byte[12 * 3];

        try {
            ByteConverter.putInt(mRegulatoryRegion, data, 0 );
            ByteConverter.putInt(mLbtConfiguration, data, 4 );
            ByteConverter.putInt(mFallbackTime, data, 8 );
            ByteConverter.putInt(mTxOnTime, data, 12 );
            ByteConverter.putInt(mTxOffTime, data, 16 );
            ByteConverter.putInt(mAdjustCarrierConfiguration, data, 20 );
            ByteConverter.putInt(mTxOnOverheadTime, data, 24 );
            ByteConverter.putInt(mTxOffOverheadTime, data, 28 );
            ByteConverter.putInt(mLbtRssi, data, 32 );
        } catch(Exception e) {
            return null;
        }

        return data;
    }
}
