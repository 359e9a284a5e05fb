/*
 * Supplies a selection criterion that matches tags by a fixed EPC prefix rather than a full EPC;
 * EmmicroReader.selectSensor uses it.
 */
package com.jaldetor.lib.rfid.vendor.tag.sensor.emmicro;

import com.jaldetor.lib.rfid.type.SelectionCriterias;
import com.jaldetor.lib.util.LogUtil;

public class EmmicroTag {
    private static final String TAG = "EmmicroTag";
    private static final boolean DEBUG = true;

    private static final String EPC_PREFIX = "E280B0";

    public static SelectionCriterias getTagSelect() {
        SelectionCriterias result = new SelectionCriterias();
        // 24 is four per character of the six-character prefix, the same scale the per-EPC masks
        // use.
        LogUtil.log(3, EmmicroTag.DEBUG, EmmicroTag.TAG, "getTagSelect() result=" + result.makeCriteria(4, 2, EmmicroTag.EPC_PREFIX, 0x00, 24, 0x00)); // Epc Prefix.
        LogUtil.log(3, EmmicroTag.DEBUG, EmmicroTag.TAG, result.toString());
        return result;
    }

}
