/*
 * Integer codes for the modules of a remote device, and for a module's enabled or disabled status.
 */
package com.jaldetor.lib.remote.type;

public class Module {
    public static final int BARCODE = 0;
    public static final int DEVICE = 7;
    public static final int NFC = 2;
    public static final int RFID = 1;
    public static final int SYSTEM = 6;
    public static final int UNKOWN = -1;

    /**
     * Codes 3, 4 and 5 are unassigned, so isValid(3) and isValid(UNKOWN) both return false.
     */
    public static boolean isValid(int module) {
        return module == 0 || module == 1 || module == 2 || module == 6 || module == 7;
    }

    public static class Status {
        public static final int DISABLED = 0;
        public static final int ENABLED = 1;
    }
}
