/*
 * Reads JSON fields with null handling: a missing or JSON-null int returns the given default (0 if
 * none is given), and such a string returns null.
 */
package com.jaldetor.app.rfid.corner.logis.util;

import org.json.JSONObject;

public class JsonUtil {

    public static int getInt(JSONObject obj, String name) throws Exception {
        return getInt(obj, name, 0);
    }

    public static int getInt(JSONObject obj, String name, int defaultVal) throws Exception {
        if (obj.isNull(name)) return defaultVal;
        // Other values follow org.json getInt rules and throw JSONException when they cannot be
        // converted.
        return obj.getInt(name);
    }

    public static String getString(JSONObject obj, String name) throws Exception {
        if (obj.isNull(name)) return null;
        return obj.getString(name);
    }
}
