/*
 * Lists the serial commands exchanged with the scanner, each stored as the bytes of a short string
 * in the platform default charset. Entries the scanner sends to the host are underscore-prefixed
 * names, commands from the host are one or two letter codes, and UNKNOWN is the catch-all.
 */
package com.jaldetor.lib.barcode.protocol.command;

/**
 * Scanner Command
 */
public enum ScannerCommand {
    /*
        Scanner --> Host
     */
    RECV_ACK ("_ACK".getBytes()),
    RECV_NAK ("_NAK".getBytes()),
    TIME_OUT ("_TIMEOUT".getBytes()),
    PARAM_REQUEST ("_PARAM_REQUEST".getBytes()),

    /*
        Host --> Scanner
     */
    START_READING ("Z".getBytes()),
    STOP_READING ("Y".getBytes()),
    TRANSMIT_SW_VERSION ("Z1".getBytes()),
    TRANSMIT_SETTINGS ("Z3".getBytes()),
    TRANSMIT_ONLY_CHANGES_FROM_DEFAULT ("EAR".getBytes()),
    TRANSMIT_ASCII_PRINTABLE_STRING ("ZA".getBytes()),
    TRANSMIT_ASCII_CONTROL_STRING ("YV".getBytes()),
    ENABLE_ACKNAK ("WC".getBytes()),
    DISABLE_ACKNAK ("WD".getBytes()),
    ISSUE_THE_GOOD_READ_BEEP ("B".getBytes()),
    ISSUE_THE_ERROR_BEEP ("E".getBytes()),
    SIGNAL_THE_GOOD_READ_LED ("L".getBytes()),
    SIGNAL_THE_BAD_READ_LED ("M".getBytes()),
    SIGNAL_THE_BOTH_LEDS ("O".getBytes()),

    MOTOR_OFF("G".getBytes()),
    MOTOR_ON("H".getBytes()),

    /**
     * This command stops laser beam from being emitted.
     */
    DISABLE_LASER("P".getBytes()),

    /**
     * This command allows laser beam to be emitted.
     */
    ENABLE_LASER("G".getBytes()),

    UNKNOWN ("_UNKNOWN".getBytes()),
    ;

    /**
     * getBytes() returns this array itself, shared by every caller, so callers must not write into
     * it.
     */
    private final byte[] commandBytes;

    private ScannerCommand(byte[] command) {
        commandBytes = command;
    }

    public byte[] getBytes() {
        return commandBytes;
    }
}
