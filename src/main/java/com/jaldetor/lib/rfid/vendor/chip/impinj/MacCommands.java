/*
 * Supplies the byte frames for radio control and MAC register access, building a fresh
 * FrameConstants frame on each call. The seven control methods differ only in the command code
 * placed in byte 1 of a ControlFrame. Register reads and writes go through ReadFrame and
 * WriteFrame. Nothing is sent from here; callers pass the returned array to the link.
 */
package com.jaldetor.lib.rfid.vendor.chip.impinj;

import com.jaldetor.lib.util.LogUtil;

public class MacCommands {
    private static final String TAG = "MacCmd";
    private static final boolean DEBUG = true;

    private static final int BLOCK_SIZE = 64;
    /**
     * Three 64-byte blocks, 192 bytes.
     */
    private static final int MAX_DATA_SIZE = (BLOCK_SIZE * 3);

    private static final int CODE_1 = 0x01;
    private static final int CODE_2 = 0x02;
    private static final int CODE_3 = 0x03;
    private static final int CODE_4 = 0x04;
    private static final int CODE_5 = 0x05;
    private static final int CODE_6 = 0x06;
    private static final int CODE_7 = 0x07;

    public MacCommands() {
        LogUtil.log(3, DEBUG, TAG, "MacCmd");
    }

    public byte[] radioAbortCommand() {
        LogUtil.log(3, DEBUG, TAG, "getRadioAbortOperationData");

        // Each call builds a new frame, so returned arrays are never shared between calls.
        return new FrameConstants.ControlFrame(CODE_3).getBytes();
    }

    public byte[] macReadRegisterCommand(int reg) {
        LogUtil.log(3, DEBUG, TAG, "getMacReadRegisterData");

        // The count passed is 0, and only the low 16 bits of reg reach the frame.
        return new FrameConstants.ReadFrame(reg, 0).getBytes();
    }

    public byte[] macWriteRegisterCommand(int reg, int data) {
        LogUtil.log(3, DEBUG, TAG, "getMacWriteRegisterData");

        // Carries the low 16 bits of reg and all 32 bits of data, both low byte first.
        return new FrameConstants.WriteFrame(reg, data).getBytes();
    }

    public byte[] radioCancelCommand() {
        LogUtil.log(3, DEBUG, TAG, "getRadioCancelOperationData");

        // Control codes in use: cancel 1, reboot 2, abort 3, pause 4, resume 5, get serial number
        // 6, resetToBl 7.
        return new FrameConstants.ControlFrame(CODE_1).getBytes();
    }

    public byte[] radioGetSnCommand() {
        LogUtil.log(3, DEBUG, TAG, "getRadioGetSnOperationData");

        return new FrameConstants.ControlFrame(CODE_6).getBytes();
    }

    public byte[] radioPauseCommand() {
        LogUtil.log(3, DEBUG, TAG, "getRadioPauseOperationData");

        return new FrameConstants.ControlFrame(CODE_4).getBytes();
    }

    public byte[] radioRebootCommand() {
        LogUtil.log(3, DEBUG, TAG, "getRadioRebootData");

        return new FrameConstants.ControlFrame(CODE_2).getBytes();
    }

    public byte[] radioResetToBlCommand() {
        LogUtil.log(3, DEBUG, TAG, "getRadioResetToBlOperationData");

        return new FrameConstants.ControlFrame(CODE_7).getBytes();
    }

    public byte[] radioResumeCommand() {
        LogUtil.log(3, DEBUG, TAG, "getRadioResumeOperationData");

        return new FrameConstants.ControlFrame(CODE_5).getBytes();
    }

    // The soft reset is the reboot control frame (40 02), answered by the 0xFD control response.
    public byte[] getSoftResetCommand() {
        return radioRebootCommand();
    }
}
