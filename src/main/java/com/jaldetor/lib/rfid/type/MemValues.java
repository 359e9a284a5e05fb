package com.jaldetor.lib.rfid.type;

import com.jaldetor.lib.util.LogUtil;

import java.util.Locale;

/**
 * Holds the state of the command being run. address, value and status are shared by all commands,
 * so their meaning depends on rfCommand. Every getter and setter writes a level 3 log line.
 */
public class MemValues {
    private static final String TAG = "MemValues";
    /**
     * Being a constant true, reads log as well as writes, so a getter called in a loop writes one
     * line per call.
     */
    private static final boolean LOG_ENABLED = true;

    // Constants
    private static final int UNSET = -1;

    private int rfCommand;
    /**
     * address, value and status use UNSET (-1) for "not set". A stored -1 reads back the same as a
     * reset field.
     */
    private int address;
    private int value;
    private int status;
    /**
     * key and iChallenge are null until set and after setDefault.
     */
    private String key;
    private String iChallenge;

    public MemValues() {
        // A new object starts in the same state that setDefault restores, and construction
        // therefore also logs "setDefault()".
        setDefault();
    }

    /**
     * {@link #rfCommand} 값을 사람이 알아볼 수 있는 문자열 형태로 변환하는 함수.
     * 디버그용 함수이다.
     * @param command 변환할 값.
     * @return 변환된 문자열.
     */
    private String commandName(int command) {
        // Stays null for any code without a case, so the log then reads "cmd=null" instead of
        // throwing.
        String commandName = null;

        // Cases are not in numeric order (15 follows 2, 41 sits among 140s, 34 before 30) and the
        // codes have gaps such as 61 to 69 and 96 to 99. Search the whole switch for a label
        // before adding a code, since a duplicate case constant will not compile.
        switch (command) {
            case 0:
                commandName = "NONE";
                break;
            case 1:
                commandName = "INVENTORY";
                break;
            case 2:
                commandName = "STOP_INVENTORY";
                break;
            case 15:
                commandName = "START_INVENTORY";
                break;
            case 3:
                commandName = "READ";
                break;
            case 4:
                commandName = "WRITE";
                break;
            case 5:
                commandName = "KILL";
                break;
            case 6:
                commandName = "LOCK";
                break;
            case 7:
                commandName = "BLOCK_WRITE";
                break;
            case 8:
                commandName = "BLOCK_ERASE";
                break;
            case 9:
                commandName = "BLOCK_PERMALOCK_READ";
                break;
            case 10:
                commandName = "BLOCK_PERMALOCK_WRITE";
                break;
            case 11:
                commandName = "WRITE_ACCESS_PASSWORD";
                break;
            case 12:
                commandName = "WRITE_KILL_PASSWORD";
                break;
            case 13:
                commandName = "CANCEL_OPERATION";
                break;
            case 14:
                commandName = "ABORT_OPERATION";
                break;
            case 120:
                commandName = "EXT_VENDOR_LONGJING_LED_TAG_SELECT";
                break;
            case 130:
                commandName = "EXT_VENDOR_EMMICRO_GET_SENSOR_DATA";
                break;
            case 100:
                commandName = "EXT_VENDOR_RFMICRON_CARRIER";
                break;
            case 110:
                commandName = "EXT_VENDOR_FUJITSU_CHG_WORD_LOCK";
                break;
            case 111:
                commandName = "EXT_VENDOR_FUJITSU_CHG_BLOCK_LOCK";
                break;
            case 112:
                commandName = "EXT_VENDOR_FUJITSU_READ_BLOCK_LOCK";
                break;
            case 113:
                commandName = "EXT_VENDOR_FUJITSU_CHG_AREA_GROUP_PWD";
                break;
            case 114:
                commandName = "EXT_VENDOR_FUJITSU_BURST_WRITE";
                break;
            case 115:
                commandName = "EXT_VENDOR_FUJITSU_BURST_ERASE";
                break;
            case 116:
                commandName = "EXT_VENDOR_FUJITSU_AREA_READ_LOCK";
                break;
            case 117:
                commandName = "EXT_VENDOR_FUJITSU_AREA_WRITE_LOCK";
                break;
            case 118:
                commandName = "EXT_VENDOR_FUJITSU_AREA_WRITE_LOCK_WO_PWD";
                break;
            case 140:
                commandName = "EXT_VENDOR_IDRO_NXP_V2_AUTH_TAM1";
                break;
            case 141:
                commandName = "EXT_VENDOR_IDRO_NXP_V2_AUTH_TAM2";
                break;
            case 41:
                commandName = "REBOOT";
                break;
            case 1000:
                commandName = "READ_REGISTER";
                break;
            case 1001:
                commandName = "WRITE_REGISTER";
                break;
            case 42:
                commandName = "TOGGLE";
                break;
            case 43:
                commandName = "HOPPING";
                break;
            case 44:
                commandName = "HOPPINGCHANNEL";
                break;
            case 16:
                commandName = "V2_READBUFFER";
                break;
            case 23:
                commandName = "V2_FILELIST";
                break;
            case 17:
                commandName = "V2_FILEOPEN";
                break;
            case 18:
                commandName = "V2_CHALLENGE";
                break;
            case 19:
                commandName = "V2_AUTHENTICATE";
                break;
            case 20:
                commandName = "V2_SECURECOMM";
                break;
            case 21:
                commandName = "V2_AUTHCOMM";
                break;
            case 22:
                commandName = "V2_UNTRACEABLE";
                break;
            case 24:
                commandName = "V2_KEYUPDATE";
                break;
            case 25:
                commandName = "V2_TAGPRIVILEGE_READ";
                break;
            case 26:
                commandName = "V2_TAGPRIVILEGE_WRITE";
                break;
            case 27:
                commandName = "V2_FILEPRIVILEGE_READ";
                break;
            case 28:
                commandName = "V2_FILEPRIVILEGE_WRITE";
                break;
            case 29:
                commandName = "V2_FILESETUP";
                break;

            case 34:
                commandName = "MAC_VERSION";
                break;
            case 30:
                commandName = "TAGMSK_BANK";
                break;
            case 31:
                commandName = "TAGMSK_PTR";
                break;
            case 32:
                commandName = "TAGMSK_CFG";
                break;
            case 33:
                commandName = "TAGMSK_LEN";
                break;
            case 45:
                commandName = "TAGMSK_MASK_0_3";
                break;
            case 46:
                commandName = "TAGMSK_MASK_4_7";
                break;
            case 47:
                commandName = "TAGMSK_MASK_8_11";
                break;
            case 48:
                commandName = "TAGMSK_MASK_12_15";
                break;
            case 49:
                commandName = "TAGMSK_MASK_16_19";
                break;
            case 50:
                commandName = "TAGMSK_MASK_20_23";
                break;
            case 51:
                commandName = "TAGMSK_MASK_24_27";
                break;
            case 52:
                commandName = "TAGMSK_MASK_28_31";
                break;
            case 35:
                commandName = "SINGULATION";
                break;
            case 36:
                commandName = "MIN_SINGULATION";
                break;
            case 37:
                commandName = "MAX_SINGULATION";
                break;
            case 38:
                commandName = "GET_SELECTION";
                break;
            case 39:
                commandName = "SELECTION";
                break;
            case 40:
                commandName = "REMOVE_SELECTION";
                break;
            case 53:
                commandName = "ANT_CYCLES";
                break;
            case 54:
                commandName = "ANT_DESC_SEL";
                break;
            case 55:
                commandName = "ANT_DESC_CFG";
                break;
            case 56:
                commandName = "ANT_DESC_STAT";
                break;
            case 57:
                commandName = "ANT_DESC_PORTDEF";
                break;
            case 58:
                commandName = "ANT_DESC_DWELL";
                break;
            case 59:
                commandName = "ANT_DESC_RFPOWER";
                break;
            case 60:
                commandName = "ANT_DESC_INV_CNT";
                break;
            case 70:
                commandName = "RFMODE";
                break;
            case 71:
                commandName = "REGION";
                break;
            case 72:
                commandName = "BAUD_RATE";
                break;
            case 73:
                commandName = "REGULATORY";
                break;
            case 74:
                commandName = "DRM_MODE";
                break;
            case 75:
                commandName = "ANT_AVAIL";
                break;
            case 76:
                commandName = "GPIO_AVAIL";
                break;
            case 80:
                commandName = "ACCESS_PWD";
                break;
            case 81:
                commandName = "KILL_PWD";
                break;
            case 82:
                commandName = "INV_RSSI_REPORT";
                break;
            case 83:
                commandName = "INV_SELECTION_TARGET";
                break;
            case 84:
                commandName = "INV_SESSION_TARGET";
                break;
            case 85:
                commandName = "SESSION";
                break;
            case 86:
                commandName = "ACCESS_TIMEOUT";
                break;
            case 87:
                commandName = "ACCESS_RETRY_INTERVAL";
                break;
            case 88:
                commandName = "SELECTION_STATE";
                break;
            case 89:
                commandName = "INV_PHASE_REPORT";
                break;
            case 90:
                commandName = "INV_FASTID_REPORT";
                break;
            case 91:
                commandName = "INV_CHANNEL_REPORT";
                break;
            case 92:
                commandName = "INV_PC_REPORT";
                break;
            case 93:
                commandName = "INV_ANT_PORT_REPORT";
                break;
            case 94:
                commandName = "INV_FILTER_STATE";
                break;
            case 95:
                commandName = "INV_MODE";
                break;
            default:
                break;
        }

        return commandName;
    }

    /**
     * {@link #address} 변수의 값을 반환한다.
     *
     * @return {@link #address} 변수의 값.
     * @see #setAddress(int)
     */
    public int getAddress() {
        // %04x sets only a minimum width. 0x12 logs as 0x0012, but a negative address prints all
        // eight hex digits, so the UNSET value logs as 0xffffffff.
        LogUtil.log(3, LOG_ENABLED, TAG, "getAddress() address="
                + String.format(Locale.US, "0x%04x", address));

        return address;
    }

    /**
     * {@link #address} 변수의 값을 변경한다.
     *
     * @param address 모듈의 메모리를 접근할 때 사용할 주소값.
     * @see #getAddress()
     */
    public void setAddress(int address) {
        LogUtil.log(3, LOG_ENABLED, TAG, "setAddress() address=" + String.format(Locale.US, "0x%04x", address));

        this.address = address;
    }

    /**
     * 명령어별로 {@link #address}, {@link #value}, {@link #status}를 공용으로 사용하기 때문에, 한꺼번에 값을
     * 변경할 수 있는 함수를 제공한다.
     *
     * @param address 모듈의 메모리를 접근할 때 사용할 주소값.
     * @param value   메모리 접근 수행 결과 값.
     * @param status  메모리 접근 수행 결과 상태 값.
     */
    public void setAllValues(int address, int value, int status) {
        // Status is logged in decimal and in hex so negative codes stay readable; -1 appears as
        // "-1(0xffffffff)".
        LogUtil.log(3, LOG_ENABLED, TAG, "setAllValues() address=" + String.format(Locale.US, "0x%04x", address)
                + " value=" + String.format(Locale.US, "0x%08x", value)
                + " status=" + status + "(" + String.format(Locale.US, "0x%08x", status) + ")");

        // All three fields are replaced together with no check on rfCommand, so values left by an
        // earlier command are overwritten.
        this.address = address;
        this.value = value;
        this.status = status;
    }

    /**
     * {@link #iChallenge} 변수의 값을 변경한다.
     *
     * @param iChallenge 상호인증에서 사용할 iChallenge.
     * @see #getIChallenge()
     */
    public void setIChallenge(String iChallenge) {
        // iChallenge is logged in full, unlike key.
        LogUtil.log(3, LOG_ENABLED, TAG, "setIChallenge() iChallenge=" + iChallenge);

        this.iChallenge = iChallenge;
    }

    /**
     * {@link #iChallenge} 변수의 값을 반환한다.
     *
     * @return {@link #iChallenge} 변수의 값.
     * @see #setIChallenge(String)
     */
    public String getIChallenge() {
        LogUtil.log(3, LOG_ENABLED, TAG, "getIChallenge() iChallenge=" + iChallenge);

        return iChallenge;
    }

    /**
     * {@link #key} 변수의 값을 변경한다.
     *
     * @param key 메모리 접근 수행 시 인증에서 사용할 키 값.
     * @see #getKey()
     */
    public void setKey(String key) {
        // 키 값은 로그에 남기지 않는다.
        LogUtil.log(3, LOG_ENABLED, TAG, "setKey()");

        this.key = key;
    }

    /**
     * {@link #key} 변수의 값을 반환한다.
     *
     * @return {@link #key} 변수의 값.
     * @see #setKey(String)
     */
    public String getKey() {
        // As in setKey, the key never appears in the log, even on reads.
        LogUtil.log(3, LOG_ENABLED, TAG, "getKey()");

        return key;
    }

    /**
     * 현재 수행되고 있는 명령어를 설정하는 함수.
     * {@link #rfCommand} 변수의 값을 변경한다.
     *
     * @param cmd 수행 중인 명령어.
     */
    public void setRFCommand(int cmd) {
        // Log text uses the method names without the 2 suffix, so search logs for "setRFCommand"
        // to find calls to this method.
        LogUtil.log(3, LOG_ENABLED, TAG, "setRFCommand() cmd=" + commandName(cmd));

        this.rfCommand = cmd;
    }

    /**
     * {@link #rfCommand} 변수의 값을 반환한다.
     *
     * @return {@link #rfCommand} 변수의 값.
     * @see #setRFCommand(int)
     */
    public int getRFCommand() {
        // commandName runs on every read, so each call logs the command name, or "null" for an
        // unknown code.
        LogUtil.log(3, LOG_ENABLED, TAG, "getRFCommand() cmd=" + commandName(rfCommand));

        return rfCommand;
    }

    /**
     * {@link #status} 변수의 값을 변경한다.
     *
     * @param status 메모리 접근 수행 결과 상태 값.
     * @see #getStatus()
     */
    public void setStatus(int status) {
        // A status of 0 logs as "0(0x00000000)".
        LogUtil.log(3, LOG_ENABLED, TAG, "setStatus() status=" + status + "(" + String.format(Locale.US, "0x%08x", status) + ")");

        this.status = status;
    }

    /**
     * {@link #status} 변수의 값을 반환한다.
     *
     * @return {@link #status} 변수의 값.
     * @see #setStatus(int)
     */
    public int getStatus() {
        LogUtil.log(3, LOG_ENABLED, TAG, "getStatus() status=" + status + "(" + String.format(Locale.US, "0x%08x", status) + ")");

        return status;
    }

    /**
     * {@link #value} 변수의 값을 변경한다.
     *
     * @param value 메모리 접근 수행 결과 값.
     * @see #getValue()
     */
    public void setValue(int value) {
        LogUtil.log(3, LOG_ENABLED, TAG, "setValue() value=" + String.format(Locale.US, "0x%08x", value));

        this.value = value;
    }

    /**
     * {@link #value} 변수의 값을 반환한다.
     *
     * @return {@link #value} 변수의 값.
     * @see #setValue(int)
     */
    public int getValue() {
        LogUtil.log(3, LOG_ENABLED, TAG, "getValue() value=" + String.format(Locale.US, "0x%08x", value));

        return value;
    }

    /**
     * 멤버 변수들을 초기화하는 함수.
     */
    public void setDefault() {
        LogUtil.log(3, LOG_ENABLED, TAG, "setDefault()");

        this.address = UNSET;
        this.value = UNSET;
        this.status = UNSET;

        // rfCommand resets to 0, which commandName shows as NONE, and not to UNSET.
        this.rfCommand = 0;
        // After a reset getKey and getIChallenge return null until they are set again.
        this.key = null;
        this.iChallenge = null;
    }

}
