/*
 * Returns a fixed SDK version string, and on each call logs it together with a fixed build date.
 */
package com.jaldetor.lib.util;

public final class VersionUtil {
    private static final String TAG = "VersionUtil";
    private static final boolean LOG_ENABLED = true;

    private static final String VERSION = "1.25.00U";
    private static final String BUILD_DATE = "2022.04.03";

    public static String getVersion() {
        LogUtil.log(2, LOG_ENABLED, TAG, "Unified SDK: " + VERSION + ", " + BUILD_DATE);
        return VERSION;
    }
}
