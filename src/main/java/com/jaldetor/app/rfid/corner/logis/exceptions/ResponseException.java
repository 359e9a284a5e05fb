package com.jaldetor.app.rfid.corner.logis.exceptions;

/**
 * A server answer whose result_code is not 200: the code and the server's message.
 */
public class ResponseException extends Exception {
    private final int code;

    public ResponseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
