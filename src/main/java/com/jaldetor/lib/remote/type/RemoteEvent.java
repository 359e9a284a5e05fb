/*
 * Builds and parses event packets that share RemoteData's header byte: each build method sets bit
 * 7, the module in bits 4 to 6 and an event type in bits 0 to 1, then appends a type-specific
 * payload. A RemoteEvent wraps the bytes of an existing RemoteData, and getEventType decides which
 * getters fit the layout, as toString shows by reading state, key, response or setting fields
 * accordingly. The getters check only array length, so one meant for another type reads bytes from
 * the wrong layout rather than failing.
 */
package com.jaldetor.lib.remote.type;

import com.jaldetor.lib.bytes.ByteUtil;
import com.jaldetor.lib.event.DeviceEvent;
import com.jaldetor.lib.util.HexUtil;
import com.jaldetor.lib.util.LogUtil;

import java.util.Arrays;

public class RemoteEvent extends RemoteData {
    private static final String TAG = "RemoteEvent";
    private static final boolean LOG_ENABLED = true;

    public static final int TYPE_INVALID = RemoteData.INVALID;

    public static final int TYPE_STATE = 0x00;

    public static final int TYPE_RESPONSE = 0x01;

    public static final int TYPE_KEY = 0x02;

    public static final int TYPE_SETTING = 0x03;

    /**
     * Shares the source's array rather than copying it, so a change to either packet shows in
     * both.
     */
    public RemoteEvent(RemoteData data) {
        this.data = data.data;
    }

    public static byte[] buildStateEvent(int module, int state) {
        if (!Module.isValid(module)) {
            if (LOG_ENABLED) LogUtil.log(0, LOG_ENABLED, TAG, "Invalid module id(" + module + ")");
            return null;
        }

        byte[] data = new byte[2];
        // E.g. module 2 gives ((2 << 4) & 0x70) | 0x80 | 0x00 = 0xA0, followed by the state
        // truncated to one byte.
        data[0] = (byte) (((module << 4) & 0x70) | 0x80 | TYPE_STATE);
        data[1] = (byte) state;

        return data;
    }

    public static byte[] buildKeyEvent(int module, int action, int code) {
        if (!Module.isValid(module)) {
            if (LOG_ENABLED) LogUtil.log(0, LOG_ENABLED, TAG, "Invalid module id(" + module + ")");
            return null;
        }

        byte[] data = new byte[3];
        // E.g. module 2 gives header 0xA2, then action and code each truncated to one byte.
        data[0] = (byte) (((module << 4) & 0x70) | 0x80 | TYPE_KEY);
        data[1] = (byte) (action);
        data[2] = (byte) (code);

        return data;
    }

    public static byte[] buildResultEvent(int module, int id, int result, int reason) {
        if (!Module.isValid(module)) {
            if (LOG_ENABLED) LogUtil.log(0, LOG_ENABLED, TAG, "Invalid module id(" + module + ")");
            return null;
        }

        // Layout: header, id at 1, result from offset 2 and reason from offset 6 as written by
        // ByteUtil.putInt; a failed put is only printed and the array is still returned.
        byte[] data = new byte[10];
        data[0] = (byte) (((module << 4) & 0x70) | 0x80 | TYPE_RESPONSE);
        data[1] = (byte) id;
        try {
            ByteUtil.putInt(result, data, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ByteUtil.putInt(reason, data, 6);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public static byte[] buildSettingEvent(int module, int type, byte[] value) {
        if (!Module.isValid(module)) {
            if (LOG_ENABLED) LogUtil.log(0, LOG_ENABLED, TAG, "Invalid module id(" + module + ")");
            return null;
        }

        byte[] data = null;
        // A null or empty value yields a two-byte packet of header and type only, for which
        // getSettingValue later returns null.
        if (value == null || value.length <= 0) {
            data = new byte[2];
        } else {
            data = new byte[2 + value.length];
            System.arraycopy(value, 0, data, 2, value.length);
        }

        data[0] = (byte) (((module << 4) & 0x70) | 0x80 | TYPE_SETTING);
        data[1] = (byte) type;

        return data;
    }

    public String getDataText(int mode) {
        String dataText = null;

        // Mode 0 returns the bytes from offset 6 onward as text in the platform charset; mode 1 or
        // higher instead parses them as a length byte, an ID of that many bytes shown in hex, then
        // ';'-separated tagged attributes.
        if (data != null && data.length > 6) {
            dataText = new String(Arrays.copyOfRange(data, 6, data.length));
            if (mode >= 1) {
                StringBuilder sb = new StringBuilder();
                byte[] value = Arrays.copyOfRange(data, 6, data.length);
                int epcLength = value[0] & 0xFF;
                // If the length byte claims more bytes than remain, copyOfRange pads the ID with
                // zeros instead of throwing.
                sb.append(HexUtil.toHexStringOrNull(Arrays.copyOfRange(value, 1, 1 + epcLength)));

                // Attributes are parsed only when bytes remain after the length byte and the ID.
                if (data.length - 6 > epcLength + 1) {
                    String rawData = new String(Arrays.copyOfRange(value, epcLength + 1, data.length - 6));
                    String[] attrs = rawData.split(";");

                    for (String attr : attrs) {
                        if (attr.equals("")) {
                            continue;
                        }

                        // Only the first matching letter is handled, checked in the order r, f, p,
                        // c, a, but replace swaps every occurrence of it: "r-52" becomes
                        // "rssi:-52" and "c915" becomes "channel:915 MHz". An attribute with none
                        // of these letters is appended unchanged.
                        if (attr.contains("r")) {
                            attr = attr.replace("r", "rssi:");
                        } else if (attr.contains("f")) {
                            attr = attr.replace("f", "fastID:");
                        } else if (attr.contains("p")) {
                            attr = attr.replace("p", "phase:");
                        } else if (attr.contains("c")) {
                            attr = attr.replace("c", "channel:") + " MHz";
                        } else if (attr.contains("a")) {
                            attr = attr.replace("a", "antenna:");
                        }

                        sb.append(";").append(attr);
                    }
                }
                dataText = sb.toString();
            }
        }

        return dataText;
    }

    public String getDataString() {
        String dataText = null;

        if (data != null && data.length > 6) {
            dataText = new String(Arrays.copyOfRange(data, 6, data.length));
        }

        return dataText;
    }

    public int getId() {
        if (data == null || data.length < 2) {
            return RemoteData.INVALID;
        }

        // Unlike the key and setting getters this does not mask with 0xFF, so id bytes 0x80 to
        // 0xFF come back negative.
        return (int) (data[1]);
    }

    public int getResult() {
        // Requires at least six bytes before ByteUtil.readInt reads from offset 2; if that throws,
        // ONE is returned rather than INVALID.
        if (data == null || data.length < 6) {
            return RemoteData.INVALID;
        }

        try {
            return ByteUtil.readInt(data, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return RemoteData.ONE;
    }

    public int getKeyAction() {
        if (data == null || data.length < 3) {
            return RemoteData.INVALID;
        }

        return data[1] & 0xFF;
    }

    public int getKeyCode() {
        if (data == null || data.length < 3) {
            return RemoteData.INVALID;
        }

        return data[2] & 0xFF;
    }

    public int getSettingType() {
        if (data == null || data.length < 2) {
            return RemoteData.INVALID;
        }

        return data[1] & 0xFF;
    }

    public byte[] getSettingValue() {
        if (data == null || data.length <= 2) {
            return null;
        }

        // Returns a fresh copy of every byte after the type byte.
        return Arrays.copyOfRange(data, 2, data.length);
    }

    public DeviceEvent getState() {
        if (data == null || data.length < 2) {
            return DeviceEvent.UNKNOWN;
        }

        return DeviceEvent.from(data[1]);
    }

    public int getEventType() {
        if (data == null || data.length == 0) {
            return TYPE_INVALID;
        }

        // Only bits 0 and 1 hold the type, so any non-empty packet maps to one of the four TYPE
        // constants; the final else in toString is reached only for null or empty data.
        return (int) (data[0] & 0x03);
    }

    @Override
    public String toString() {
        int eventType = getEventType();

        StringBuilder sb = new StringBuilder();
        sb.append("[Remote Event] ");
        sb.append("module=").append(getModule());
        sb.append(", type=").append(eventType);

        if (eventType == TYPE_RESPONSE) {
            sb.append(", id=").append(getId());
            sb.append(", result=").append(getResult());
            // Mode 0 gives the raw text tail, not the parsed tag form.
            sb.append(", data=").append(getDataText(0));
        } else if (eventType == TYPE_KEY) {
            sb.append(", id=").append(getId());
            sb.append(", keyAction=").append(getKeyAction());
            sb.append(", keyCode=").append(getKeyCode());
        } else if (eventType == TYPE_SETTING) {
            sb.append(", setting type=").append(getSettingType());
            sb.append(", value=").append(ByteUtil.toSpacedHex(getSettingValue()));
        } else if (eventType == TYPE_STATE) {
            sb.append(", state=").append(getState());
        } else {
            sb.append(", invalid event type.");
        }

        return sb.toString();
    }
}
