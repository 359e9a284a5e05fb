package com.jaldetor.lib.rfid.type;

/**<p>
 * RFID reader module type, identified by a numeric code.
 *
 */
public enum ReaderModuleType {

    /**
     * This is default value. This indicates no module type or unidentified module type.
     */
    NONE(0, "NONE"),

    /**
     * Codes 1..4 are consecutive. REMOTE uses 50.
     */
    IDRO900MI(1, "IDRO900MI"),

    A211(2, "A211"),
    A212(3, "A212"),
    A213(4, "A213"),

    /**
     * Remote module.
     */
    REMOTE(50, "REMOTE");;

    private final int code;
    private final String label;

    private ReaderModuleType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Overloads the built-in valueOf(String). An unmatched code returns NONE rather than null or
     * an exception. Each call copies values() and scans it linearly.
     */
    public static ReaderModuleType valueOf(int code) {
        ReaderModuleType[] elements = ReaderModuleType.values();
        for (ReaderModuleType element : elements) {
            if (element.getCode() == code) {
                return element;
            }
        }

        return ReaderModuleType.NONE;
    }

    public int getCode() {
        return this.code;
    }

    @Override
    public String toString() {
        return this.label;
    }

}
