/*
 * Enumerates classification modes, each with a numeric position, a string value and a display
 * label; codeOf maps a stored position back to its constant.
 */
package com.jaldetor.app.rfid.corner.logis.types;

public enum ClassifyType {

    Unknown(0, "", "선택 안됨"),
    LiveAgree(1, "ctn_agree", "CTN매입"),
    Undefined(2, "custom_list", "사용자지정"),
    LiveReturn(3, "ctn_return", "CTN리턴");

    private final int position;
    private final String value;
    private final String name;

    ClassifyType(int position, String value, String name) {
        this.position = position;
        this.value = value;
        this.name = name;
    }

    public int getPosition() {
        return this.position;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Returns the Korean display label, not the constant name, so string concatenation and list
     * adapters show the label.
     */
    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Scans values() in order and returns the first match; an unmatched position such as 9 yields
     * Unknown rather than null.
     */
    public static ClassifyType codeOf(int position) {
        for (ClassifyType item : values()) {
            if (item.getPosition() == position) {
                return item;
            }
        }
        return Unknown;
    }

}
