package com.jaldetor.app.rfid.corner.logis.data;

/**
 * How the trigger key drives reading. The code is the position in the reader settings spinner
 * and the value stored in Config.
 */
public enum TriggerMode {

    Push(0, "누르는 동안 읽기"),
    Toggle(1, "누를 때마다 시작/정지");

    private final int code;
    private final String name;

    TriggerMode(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * An unknown code gives Toggle, the default mode.
     */
    public static TriggerMode codeOf(int code) {
        for (TriggerMode item : values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return Toggle;
    }

    /**
     * The labels in code order, for the spinner.
     */
    public static String[] getStringArray() {
        TriggerMode[] modes = values();
        String[] names = new String[modes.length];
        for (int i = 0; i < modes.length; i++) {
            names[i] = modes[i].toString();
        }
        return names;
    }
}
