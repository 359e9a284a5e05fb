/*
 * Defines the integer result codes the RFID library reports and turns them into text. The codes
 * fall in three ranges: negative values for SDK-side failures, 0x01 to 0x0A for reader module
 * access errors, and 0x0B to 0x14 for errors reported by a tag. Two translators convert raw error
 * numbers into these codes, one for tag backscatter error numbers and one for module access error
 * numbers. Every code either translator returns, including its fallback of -1, has a case in
 * getErrorMessage, so a raw number can go through a translator and then straight to
 * getErrorMessage.
 */
package com.jaldetor.lib.rfid.type;

public class RfidResult {
    public static String ERROR_STR = "Error";

    /**
     * Zero means no error on both sides, because getResultFromMacAccessError maps a raw 0x0000 to
     * this value.
     */
    public static final int SUCCESS = 0x0000; // 0-no error

    // SDK error
    public static final int OTHER_ERROR = -1; // -1-other error
    public static final int BUFFER_SIZE_ERROR = -2; // -2-buffer size error
    public static final int ARGUMENT_ERROR = -3; // -3-argument error
    public static final int OTHER_CMD_RUNNING_ERROR = -4; // -4-can't run command while other command is running
    public static final int PERMISSION_ERROR = -5; // -5-permission error
    public static final int MODE_ERROR = -6; // -6-mode error
    public static final int READER_OR_SERIAL_STATUS_ERROR = -7; // -7-Reader or serial status error
    public static final int INVALID_ENCRYPTION_KEY = -8; // -8-Invalid encryption key
    public static final int NOT_INVENTORY_STATE = -11; // -11-Not inventory state
    public static final int LOW_BATTERY = -12; // -12-Low battery
    public static final int INVALID_FILE_PATH = -13; // -13-Invalid file path
    public static final int ACCESS_TIMEOUT = -32; // -32- access timeout
    /**
     * -17, -32, -100 and -101 do not follow on from -1 to -13; getErrorMessage matches by exact
     * value, so each new SDK code needs its own case there.
     */
    public static final int STOP_FAILED_TRY_AGAIN = -17; // -17-Failed to stop, try again.
    public static final int NO_READER_DEVICE = -100; // -100-No reader device
    public static final int NOT_SUPPORTED = -101; // -101-Not supported

    // Module error 0x01 ~ 0x0A
    public static final int HANDLE_MISMATCH_ERROR = 0x0001;
    public static final int CRC_ERROR_ON_TAG_RESPONSE = 0x0002;
    public static final int NO_TAG_REPLY = 0x0003;
    public static final int INVALID_PASSWORD = 0x0004;
    public static final int ZERO_KILL_PASSWORD = 0x0005;
    public static final int TAG_LOST = 0x0006;
    public static final int COMMAND_FORMAT_ERROR = 0x0007;
    public static final int READ_COUNT_INVALID = 0x0008;
    public static final int OUT_OF_RETRIES = 0x0009;
    public static final int OPERATION_FAILED = 0x000A;

    // TAG error 0x0B ~ 0x14(11 ~ 20)
    public static final int INVALID_MEMORY = 0x000B; // not existed memory bank
    public static final int MEMORY_LOCKED = 0x000C;
    public static final int INSUFFICIENT_POWER = 0x000D;
    public static final int NONSPECIFIC_ERROR = 0x000E;
    public static final int NOT_SUPPORTED_ERROR = 0x000F;
    public static final int INSUFFICIENT_PRIVILEGES = 0x0010;
    public static final int CRYPTO_SUITE_ERROR = 0x0011;
    public static final int COMMAND_NOT_ENCAPSULATED = 0x0012;
    public static final int RESPONSE_BUFFER_OVERFLOW = 0x0013;
    public static final int SECURITY_TIMEOUT = 0x0014;

    /**
     * Finds the message by an exact-value switch, and the [SDK], [Module] or [TAG] prefix names
     * the range the code belongs to. Any value without a case, such as 21 or -9, keeps the initial
     * "Unknown error".
     */
    public static String getErrorMessage(int result) {
        String msg = "Unknown error";
        switch (result) {
            case SUCCESS:
                msg = "Success";
                break;
            case OTHER_ERROR:
                msg = "[SDK]Operation fail or other error";
                break;
            case BUFFER_SIZE_ERROR:
                msg = "[SDK]Buffer size error";
                break;
            case ARGUMENT_ERROR:
                msg = "[SDK]Argument error";
                break;
            case OTHER_CMD_RUNNING_ERROR:
                msg = "[SDK]Other command running";
                break;
            case PERMISSION_ERROR:
                msg = "[SDK]Permission error";
                break;
            case MODE_ERROR:
                msg = "[SDK]Mode error";
                break;
            case READER_OR_SERIAL_STATUS_ERROR:
                msg = "[SDK]Reader I/O error";
                break;
            case INVALID_ENCRYPTION_KEY:
                msg = "[SDK]Invalid encryption key";
                break;
            case NOT_INVENTORY_STATE:
                msg = "[SDK]Inventory not running";
                break;
            case LOW_BATTERY:
                msg = "[SDK]Low battery";
                break;
            case INVALID_FILE_PATH:
                msg = "[SDK]Invalid file path";
                break;
            case ACCESS_TIMEOUT:
                msg = "[SDK]Access timeout";
                break;
            case STOP_FAILED_TRY_AGAIN:
                msg = "[SDK]Failed to stop, try again";
                break;
            case NO_READER_DEVICE:
                msg = "[SDK]No reader device";
                break;
            case NOT_SUPPORTED:
                msg = "[SDK]Not supported";
                break;
            case HANDLE_MISMATCH_ERROR:
                msg = "[Module]Handle mismatch error";
                break;
            case CRC_ERROR_ON_TAG_RESPONSE:
                msg = "[Module]CRC error on TAG reponse";
                break;
            case NO_TAG_REPLY:
                msg = "[Module]No TAG reply";
                break;
            case INVALID_PASSWORD:
                msg = "[Module]Invalid password";
                break;
            case ZERO_KILL_PASSWORD:
                msg = "[Module]Zero kill passowrd";
                break;
            case TAG_LOST:
                msg = "[Module]TAG lost";
                break;
            case COMMAND_FORMAT_ERROR:
                msg = "[Module]Command format error";
                break;
            case READ_COUNT_INVALID:
                msg = "[Module]Read count invalid";
                break;
            case OUT_OF_RETRIES:
                msg = "[Module]Out of retries";
                break;
            case OPERATION_FAILED:
                msg = "[Module]Operation failed";
                break;
            case INVALID_MEMORY:
                msg = "[TAG]Invalid memory";
                break;
            case MEMORY_LOCKED:
                msg = "[TAG]Memory locked";
                break;
            case INSUFFICIENT_POWER:
                msg = "[TAG]Insufficient power";
                break;
            case NONSPECIFIC_ERROR:
                msg = "[TAG]Nonspecific error";
                break;
            case NOT_SUPPORTED_ERROR:
                msg = "[TAG]Not supported error";
                break;
            case INSUFFICIENT_PRIVILEGES:
                msg = "[TAG]Insufficient privileges";
                break;
            case CRYPTO_SUITE_ERROR:
                msg = "[TAG]Crypto suite error";
                break;
            case COMMAND_NOT_ENCAPSULATED:
                msg = "[TAG]Command not encapsulated";
                break;
            case RESPONSE_BUFFER_OVERFLOW:
                msg = "[TAG]Response buffer overflow";
                break;
            case SECURITY_TIMEOUT:
                msg = "[TAG]Security timeout";
                break;
        }
        return msg;
    }

    /**
     * Translates a tag backscatter error number into a TAG-range code through a fixed table. Raw
     * 0x01 to 0x08 map to tag codes that are not in numeric order, for example 0x03 gives
     * INVALID_MEMORY (11) and 0x04 gives MEMORY_LOCKED (12). Raw 0x0B and 0x0F are the only other
     * numbers with a mapping.
     */
    public static int getResultFromBackScatterError(int errorNum) {
        // A number without a case, such as 0x00 or 0x09, keeps -1, which is OTHER_ERROR, so
        // unmapped input still gets an SDK message.
        int resultCode = -1;
        switch(errorNum) {
            case 0x01:
                resultCode = NOT_SUPPORTED_ERROR;
                break;
            case 0x02:
                resultCode = INSUFFICIENT_PRIVILEGES;
                break;
            case 0x03:
                resultCode = INVALID_MEMORY;
                break;
            case 0x04:
                resultCode = MEMORY_LOCKED;
                break;
            case 0x05:
                resultCode = CRYPTO_SUITE_ERROR;
                break;
            case 0x06:
                resultCode = COMMAND_NOT_ENCAPSULATED;
                break;
            case 0x07:
                resultCode = RESPONSE_BUFFER_OVERFLOW;
                break;
            case 0x08:
                resultCode = SECURITY_TIMEOUT;
                break;
            case 0x0B:
                resultCode = INSUFFICIENT_POWER;
                break;
            case 0x0F:
                resultCode = NONSPECIFIC_ERROR;
                break;
        }
        return resultCode;
    }

    /**
     * Translates a module access error number: 0x0000 to 0x0009 each map to the code of the same
     * value (0x0003 gives NO_TAG_REPLY, 3), and 0xFFFF gives OPERATION_FAILED.
     */
    public static int getResultFromMacAccessError(int errorNum) {
        // Unlisted numbers, including 0x000A itself, stay at -1 (OTHER_ERROR), so only a raw
        // 0xFFFF yields OPERATION_FAILED.
        int resultCode = -1;
        switch(errorNum) {
            case 0x0000:
                resultCode = SUCCESS;
                break;
            case 0x0001:
                resultCode = HANDLE_MISMATCH_ERROR;
                break;
            case 0x0002:
                resultCode = CRC_ERROR_ON_TAG_RESPONSE;
                break;
            case 0x0003:
                resultCode = NO_TAG_REPLY;
                break;
            case 0x0004:
                resultCode = INVALID_PASSWORD;
                break;
            case 0x0005:
                resultCode = ZERO_KILL_PASSWORD;
                break;
            case 0x0006:
                resultCode = TAG_LOST;
                break;
            case 0x0007:
                resultCode = COMMAND_FORMAT_ERROR;
                break;
            case 0x0008:
                resultCode = READ_COUNT_INVALID;
                break;
            case 0x0009:
                resultCode = OUT_OF_RETRIES;
                break;
            case 0xFFFF:
                resultCode = OPERATION_FAILED;
                break;
        }
        return resultCode;
    }



}
