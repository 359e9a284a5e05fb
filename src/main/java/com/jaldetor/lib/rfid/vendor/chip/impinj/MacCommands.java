package com.jaldetor.lib.rfid.vendor.chip.impinj;

import com.jaldetor.lib.util.LogUtil;

public class MacCommands {
    private static final String TAG = "MacCmd";
    private static final boolean DEBUG = true;

    private static final int BLOCK_SIZE = 64;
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

        return new byte[] {
        };
    }

    public byte[] macReadRegisterCommand(int reg) {
        LogUtil.log(3, DEBUG, TAG, "getMacReadRegisterData");

        byte[] command = new byte[]{};
        return command;
    }

    public byte[] macWriteRegisterCommand(int reg, int data) {
        LogUtil.log(3, DEBUG, TAG, "getMacWriteRegisterData");

        byte[] command = new byte[] {
        };
        return command;
    }

    public byte[] radioCancelCommand() {
        LogUtil.log(3, DEBUG, TAG, "getRadioCancelOperationData");

        return new byte[] {
        };
    }

    public byte[] radioGetSnCommand() {
        LogUtil.log(3, DEBUG, TAG, "getRadioGetSnOperationData");

        return new byte[] {
        };
    }

    public byte[] radioPauseCommand() {
        LogUtil.log(3, DEBUG, TAG, "getRadioPauseOperationData");

        return new byte[] {
        };
    }

    public byte[] radioRebootCommand() {
        LogUtil.log(3, DEBUG, TAG, "getRadioRebootData");

        return new byte[] {
        };
    }

    public byte[] radioResetToBlCommand() {
        LogUtil.log(3, DEBUG, TAG, "getRadioResetToBlOperationData");

        return new byte[] {
        };
    }

    public byte[] radioResumeCommand() {
        LogUtil.log(3, DEBUG, TAG, "getRadioResumeOperationData");

        return new byte[] {
        };
    }
}
