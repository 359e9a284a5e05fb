/*
 * Static helpers that POST JSON requests to server endpoints whose URLs come from Config,
 * returning the parsed reply or null. Each public call builds a parameter object with fixed key
 * names, returns null if building it throws JSONException, and otherwise delegates to callMethod.
 * callMethod sends the body, accepts only HTTP 200, reads the whole reply and parses it as one
 * JSON object. It logs any failure and returns null, so callers must null-check and then inspect
 * fields such as result_code themselves. connectTimeout is shared static state that every new
 * connection reads.
 */
package com.jaldetor.app.rfid.corner.logis.network;

import com.jaldetor.app.rfid.corner.logis.data.Config;
import com.jaldetor.app.rfid.corner.logis.types.ClassifyType;
import com.jaldetor.app.rfid.corner.logis.types.PickingType;
import com.jaldetor.lib.diagnostics.ALog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebMethod {
    private static final String TAG = WebMethod.class.getSimpleName();
    private static final boolean infoLogEnabled = true;
    private static final boolean errorLogEnabled = true;

    /**
     * Milliseconds: 10 * 1000 gives 10 seconds. It limits only connection setup, because no read
     * timeout is set.
     */
    private static int connectTimeout = 10 * 1000;

    public static int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Only connections opened after the change use the new value.
     */
    public static void setConnectTimeout(int connectTimeout) {
        WebMethod.connectTimeout = connectTimeout;
    }

    /**
     * Sends a POST with no body; doOutput is turned off in that case.
     */
    private static JSONObject callMethod(String urlStr) {
        return callMethod(urlStr, null);
    }

    private static JSONObject callMethod(String urlStr, JSONObject param) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(connectTimeout);
            // Every request is a POST, even one with no body.
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            if (param != null) {
                conn.setDoOutput(true);
                // Opening the output stream already connects, so the later connect() call has no
                // further effect when a body is sent.
                OutputStream output = conn.getOutputStream();
                // getBytes() encodes with the platform default charset, which is UTF-8 on Android.
                output.write(param.toString().getBytes());
                output.flush();
                output.close();
            } else {
                conn.setDoOutput(false);
            }

            conn.connect();

            int resCode = conn.getResponseCode();
            // Any status other than 200, for example 201 or 500, yields null without reading the
            // body.
            if (resCode != HttpURLConnection.HTTP_OK) {
                ALog.e(TAG, errorLogEnabled, "ERROR. callMethod([%s], [%s]) - Failed to error response [%d]", urlStr, param == null ? "" : param.toString(), resCode);
                return null;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String line;
            // readLine strips line endings, so a newline is appended to keep lines apart; the JSON
            // parser ignores the extra whitespace.
            while((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            reader.close();

            // The reply must be a single JSON object. A top-level array or an empty body throws
            // JSONException, which is logged, and null is returned.
            JSONObject res = new JSONObject(builder.toString());
            ALog.i(TAG, infoLogEnabled, "INFO. callMethod([%s], [%s]) - [%s]", urlStr, param != null ? param.toString() : "", res.toString());
            return res;
        } catch (JSONException e) {
            ALog.e(TAG, errorLogEnabled, e, "ERROR. callMethod([%s], [%s]) - Failed to parse json [%s]", urlStr, param != null ? param.toString() : "", e.getMessage());
        } catch (Exception e) {
            ALog.e(TAG, errorLogEnabled, e, "ERROR. callMethod([%s], [%s]) - Failed to call method [%s]", urlStr, param != null ? param.toString() : "", e.getMessage());
        } finally {
            // Runs on every path, including the early null return for a bad status.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    public static JSONObject callGetPickingListType(PickingType pickingType) {
        JSONObject param = new JSONObject();
        try {
            // The enum's getValue() result is what goes on the wire, not its name.
            param.put("pickingType", pickingType.getValue());
        } catch (JSONException e) {
            ALog.e(TAG, errorLogEnabled, e, "ERROR. callGetPickingList([%s]) - Failed to make json [%s]", pickingType, e.getMessage());
            return null;
        }
        return callMethod(Config.getGetPickingListTypeUrl(), param);
    }

    public static JSONObject callGetPickingList(String pickingListType) {
        JSONObject param = new JSONObject();
        try {
            param.put("pickingListType", pickingListType);
        } catch (JSONException e) {
            ALog.e(TAG, errorLogEnabled, e, "ERROR. callGetPickingList([%s]) - Failed to make json [%s]", pickingListType, e.getMessage());
            return null;
        }
        return callMethod(Config.getGetPickingListUrl(), param);
    }

    public static JSONObject callGetLocation(String code) {
        JSONObject param = new JSONObject();
        try {
            param.put("goodscd", code);
        } catch (JSONException e) {
            ALog.e(TAG, errorLogEnabled, e, "ERROR. callGetLocation([%s]) - Failed to make json [%s]", code, e.getMessage());
            return null;
        }
        return callMethod(Config.getGetLocationUrl(), param);
    }

    /**
     * tags must be non-null; an empty list sends an empty goodstags array.
     */
    public static JSONObject callSetLocation(String location, List<String> tags) {
        JSONObject param = new JSONObject();
        try {
            param.put("location", location);
            JSONArray ary = new JSONArray();
            for (String tag : tags) {
                ary.put(tag);
            }
            param.put("goodstags", ary);
        } catch (JSONException e) {
            ALog.e(TAG, errorLogEnabled, e, "ERROR. callSetLocation([%s], [%s]) - Failed to make json [%s]", location, ALog.array(tags),  e.getMessage());
            return null;
        }
        return callMethod(Config.getSetLocationUrl(), param);
    }

    public static JSONObject callCheckOrder(String orderNo) {
        JSONObject param = new JSONObject();
        try {
            param.put("ordno", orderNo);
        } catch (JSONException e) {
            ALog.e(TAG, errorLogEnabled, e, "ERROR. callCheckOrder(%d) - Failed to make json [%s]", orderNo, e.getMessage());
            return null;
        }
        return callMethod(Config.getCheckOrderUrl(), param);
    }

    public static JSONObject callGetClassifiedList(ClassifyType classifyType) {
        JSONObject param = new JSONObject();
        try {
            param.put("classificationType", classifyType.getValue());
        } catch (JSONException e) {
            ALog.e(TAG, errorLogEnabled, e, "ERROR. callGetClassifiedList([%s]) - Failed to make json [%s]", classifyType.getValue(), e.getMessage());
            return null;
        }
        return callMethod(Config.getGetClassifiedListUrl(), param);
    }

    /**
     * goodsno is sent as a JSON number, not a string.
     */
    public static JSONObject callSetClassifiedDone(int goodNo, ClassifyType classifyType) {
        JSONObject param = new JSONObject();
        try {
            param.put("goodsno", goodNo);
            param.put("classificationType", classifyType.getValue());
        } catch (JSONException e) {
            ALog.e(TAG, errorLogEnabled, e, "ERROR. callSetClassifiedDone(%d, [%s]) - Failed to make json [%s]", goodNo, classifyType.getValue(), e.getMessage());
            return null;
        }
        return callMethod(Config.getSetClassifiedDoneUrl(), param);
    }

    /**
     * Sends only the goodstags array; the reply is expected to map the tags to goods codes.
     */
    public static JSONObject callGetGoodsCode(List<String> tags) {
        JSONObject param = new JSONObject();
        try {
            JSONArray ary = new JSONArray();
            for (String tag : tags) {
                ary.put(tag);
            }
            param.put("goodstags", ary);
        } catch (JSONException e) {
            ALog.e(TAG, errorLogEnabled, e, "ERROR. callGetGoodsCode([%s]) - Failed to make json [%s]", ALog.array(tags), e.getMessage());
            return null;
        }
        return callMethod(Config.getGetGoodsCodeUrl(), param);
    }

    public static JSONObject callSetOrderDelivery(String orderNo, String deliveryCode) {
        JSONObject param = new JSONObject();
        try {
            param.put("ordno", orderNo);
            param.put("deliverycode", deliveryCode);
        } catch (JSONException e) {
            ALog.e(TAG, errorLogEnabled, e, "ERROR. callSetOrderDelivery([%s], [%s]) - Failed to make json [%s]", orderNo, deliveryCode, e.getMessage());
            return null;
        }
        return callMethod(Config.getSetOrderDeliveryUrl(), param);
    }

    /**
     * Posts to the same configured URL as callSetLocation, but with trollycode in place of
     * goodstags.
     */
    public static JSONObject callSetLocationTrolly(String location, String trollyCode) {
        JSONObject param = new JSONObject();
        try {
            param.put("location", location);
            param.put("trollycode", trollyCode);
        } catch (JSONException e) {
            ALog.e(TAG, errorLogEnabled, e, "ERROR. callSetLocationTrolly([%s], [%s]) - Failed to make json [%s]", location, trollyCode, e.getMessage());
            return null;
        }
        return callMethod(Config.getSetLocationUrl(), param);
    }

    /**
     * sno carries the picking number and status its new state string.
     */
    public static JSONObject callSetPickingStatus(int pickingNo, String status) {
        JSONObject param = new JSONObject();
        try {
            param.put("sno", pickingNo);
            param.put("status", status);
        } catch (JSONException e) {
            ALog.e(TAG, errorLogEnabled, e, "ERROR. callUpdatePicking([%d], [%s]) - Failed to make json [%s]", pickingNo, status, e.getMessage());
            return null;
        }
        return callMethod(Config.getSetPickingStatusUrl(), param);
    }
}
