/*
 * Enumerates picking modes, each with a numeric position, a string value and a display label;
 * codeOf maps a stored position back to its constant.
 */
package com.jaldetor.app.rfid.corner.logis.types;

public enum PickingType {

    Unknown(0,"", "선택 안됨"),
    WithDAS(1,"with_das", "DAS 차수 피킹"),
    WithoutDAS(2,"without_das", "DAS 없이 피킹"),
    CustomList(3, "custom_list", "사용자 지정 리스트 피킹"),
    /**
     * B2B_OUTBOUND_LIST and REMOVAL_LIST share WithoutDAS's label, so toString cannot tell these
     * three apart; use getValue or getPosition to distinguish them.
     */
    B2B_OUTBOUND_LIST(4, "b2b_outbound_list", "DAS 없이 피킹"),
    REMOVAL_LIST(5, "removal_list", "DAS 없이 피킹");

    private final int position;
    private final String value;
    private final String name;

    PickingType(int position, String value, String name) {
        this.position = position;
        this.value = value;
        this.name = name;
    }

    public int getPosition(){
        return this.position;
    }

    public String getValue(){
        return this.value;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Checks each constant in declaration order; an unmatched position returns Unknown, never
     * null.
     */
    public static PickingType codeOf(int position){
        for (PickingType item: values()){
            if (item.getPosition() == position){
                return item;
            }
        }

        return Unknown;
    }
}
