/*
 * Integer identifiers for app screens, plus getView, which turns an identifier back into the text
 * of its constant's name, for example for log output.
 */
package com.jaldetor.app.rfid.corner.logis.types;

public class Const {
    /**
     * Values run 0 to 12 with no gaps or repeats; each must stay distinct because getView uses
     * every one as a case label, and a repeat would not compile.
     */
    public static final int VIEW_MENU_MAIN = 0;
    public static final int VIEW_MENU_SUB = 1;
    public static final int VIEW_PICKING_BATCH = 2;
    public static final int VIEW_PICKING_INDIVIDUAL = 3;
    public static final int VIEW_CHECK = 4;
    /**
     * VIEW_LOAD2 takes 5 and VIEW_LOAD takes 6, so the numeric order does not follow the names.
     */
    public static final int VIEW_LOAD2 = 5;
    public static final int VIEW_LOAD = 6;
    public static final int VIEW_CLASSIFIED = 7;
    public static final int VIEW_CHECK_TAG = 8;
    public static final int VIEW_PICKING_BATCH_WITH_DAS = 9;
    public static final int VIEW_PICKING_BATCH_WITHOUT_DAS = 10;
    public static final int VIEW_PICKING_BATCH_WITHOUT_B2B_OUTBOUND = 11;
    public static final int VIEW_PICKING_BATCH_WITHOUT_REMOVAL = 12;

    /**
     * Maps each known identifier to its constant's name, so 9 returns
     * "VIEW_PICKING_BATCH_WITH_DAS".
     */
    public static final String getView(int v) {

        // Starts empty and the switch has no default, so any value outside 0 to 12, such as 13 or
        // -1, returns the empty string.
        String value = "";

        switch (v) {
            case VIEW_MENU_MAIN: {
                value = "VIEW_MENU_MAIN";
                break;
            }

            case VIEW_MENU_SUB: {
                value = "VIEW_MENU_SUB";
                break;
            }

            case VIEW_PICKING_BATCH: {
                value = "VIEW_PICKING_BATCH";
                break;
            }

            case VIEW_PICKING_INDIVIDUAL: {
                value = "VIEW_PICKING_INDIVIDUAL";
                break;
            }

            case VIEW_CHECK: {
                value = "VIEW_CHECK";
                break;
            }

            case VIEW_LOAD2: {
                value = "VIEW_LOAD2";
                break;
            }

            case VIEW_LOAD: {
                value = "VIEW_LOAD";
                break;
            }

            case VIEW_CLASSIFIED: {
                value = "VIEW_CLASSIFIED";
                break;
            }

            case VIEW_CHECK_TAG: {
                value = "VIEW_CHECK_TAG";
                break;
            }

            case VIEW_PICKING_BATCH_WITH_DAS: {
                value = "VIEW_PICKING_BATCH_WITH_DAS";
                break;
            }

            case VIEW_PICKING_BATCH_WITHOUT_DAS: {
                value = "VIEW_PICKING_BATCH_WITHOUT_DAS";
                break;
            }


            case VIEW_PICKING_BATCH_WITHOUT_B2B_OUTBOUND: {
                value = "VIEW_PICKING_BATCH_WITHOUT_B2B_OUTBOUND";
                break;
            }

            case VIEW_PICKING_BATCH_WITHOUT_REMOVAL: {
                value = "VIEW_PICKING_BATCH_WITHOUT_REMOVAL";
                break;
            }

        }
        return value;
    }
}
