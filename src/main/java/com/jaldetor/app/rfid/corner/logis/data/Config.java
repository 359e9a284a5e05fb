/*
 * Holds the server endpoints and RFID reader settings as process-wide static fields, keeps them in
 * the private shared preferences named after the package, and builds request URLs from them. load
 * reads each key with a default and must run before the getters are relied on, because until then
 * the strings and trigger mode are null and the ints are zero. save writes the same keys back.
 * Each URL getter joins the base from getServerUrl with one stored script name and logs the
 * result.
 */
package com.jaldetor.app.rfid.corner.logis.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldetor.lib.diagnostics.ALog;

import java.util.Locale;

public class Config {
    private static final String TAG = Config.class.getSimpleName();

    /**
     * Passed to ALog.i as the switch for info messages; every log call in this class uses it.
     */
    private static final boolean I = true;
    private static final boolean E = true;

    /**
     * Preference keys. load and save must use the same key for each field, or a saved value will
     * not be read back.
     */
    private static final String KEY_API_SERVER_ADDRESS = "api_server_address";
    private static final String KEY_API_SERVER_PORT = "api_server_port";
    private static final String KEY_GET_PICKING_LIST_TYPE = "get_picking_list_type";
    private static final String KEY_GET_PICKING_LIST = "get_picking_list";
    private static final String KEY_SET_PICKING_STATUS = "set_picking_status";
    private static final String KEY_GET_LOCATION = "get_location";
    private static final String KEY_SET_LOCATION = "set_location";
    private static final String KEY_CHECK_ORDER = "check_order";
    private static final String KEY_GET_CLASSIFIED_LIST = "get_classified_list";
    private static final String KEY_SET_CLASSIFIED_DONE = "set_classified_done";
    private static final String KEY_GET_GOODS_CODE = "get_goods_code";
    private static final String KEY_SET_ORDER_DELIVERY = "set_order_delivery";

    private static final String KEY_RFID_TX_ON_TIME = "rfid_tx_on_time";
    private static final String KEY_RFID_TX_OFF_TIME = "rfid_tx_off_time";
    private static final String KEY_RFID_DWELL_TIME = "rfid_dwell_time";
    private static final String KEY_RFID_POWER_GAIN = "rfid_power_gain";
    private static final String KEY_RFID_TRIGGER_MODE = "rfid_trigger_mode";

    /**
     * Port that getServerUrl leaves out of the base URL, so the standard HTTP port yields a URL
     * without a ":port" part.
     */
    private static final int DEFAULT_HTTP_PORT = 80;

    /**
     * One copy for the whole process. Setters change these in memory only, and a change outlasts
     * the process only after save is called.
     */
    private static String apiServerAddress;
    private static int apiServerPort;
    private static String getPickingListType;
    private static String getPickingList;
    private static String setPickingStatus;
    private static String getLocation;
    private static String setLocation;
    private static String checkOrder;
    private static String getClassifiedList;
    private static String setClassifiedDone;
    private static String getGoodsCode;
    private static String setOrderDelivery;

    /**
     * Reader timing and power values. load falls back to fixed defaults when a key is absent, and
     * nothing in this class checks their range.
     */
    private static int txOnTime;
    private static int txOffTime;
    private static int dwellTime;
    private static int powerGain;
    private static TriggerMode triggerMode;

    public static String getApiServerAddress() {
        return apiServerAddress;
    }

    public static void setApiServerAddress(String apiServerAddress) {
        Config.apiServerAddress = apiServerAddress;
    }

    public static int getApiServerPort() {
        return apiServerPort;
    }

    /**
     * Setting 80 makes getServerUrl drop the port from every URL; any other value is appended
     * after a colon.
     */
    public static void setApiServerPort(int apiServerPort) {
        Config.apiServerPort = apiServerPort;
    }

    public static String getGetPickingListType() {
        return getPickingListType;
    }

    /**
     * Script names are joined after a single slash by the URL getters, so a name given with a
     * leading slash ends up with "//" in the URL.
     */
    public static void setGetPickingListType(String getPickingListType) {
        Config.getPickingListType = getPickingListType;
    }

    public static String getGetPickingList() {
        return getPickingList;
    }

    public static void setGetPickingList(String getPickingList) {
        Config.getPickingList = getPickingList;
    }

    public static String getSetPickingStatus() {
        return setPickingStatus;
    }

    public static void setSetPickingStatus(String setPickingStatus) {
        Config.setPickingStatus = setPickingStatus;
    }

    public static String getGetLocation() {
        return getLocation;
    }

    public static void setGetLocation(String getLocation) {
        Config.getLocation = getLocation;
    }

    public static String getSetLocation() {
        return setLocation;
    }

    public static void setSetLocation(String setLocation) {
        Config.setLocation = setLocation;
    }

    public static String getCheckOrder() {
        return checkOrder;
    }

    public static void setCheckOrder(String checkOrder) {
        Config.checkOrder = checkOrder;
    }

    public static String getGetClassifiedList() {
        return getClassifiedList;
    }

    public static void setGetClassifiedList(String getClassifiedList) {
        Config.getClassifiedList = getClassifiedList;
    }

    public static String getSetClassifiedDone() {
        return setClassifiedDone;
    }

    public static void setSetClassifiedDone(String setClassifiedDone) {
        Config.setClassifiedDone = setClassifiedDone;
    }

    public static String getSetOrderDelivery() {
        return setOrderDelivery;
    }

    public static void setSetOrderDelivery(String setOrderDelivery) {
        Config.setOrderDelivery = setOrderDelivery;
    }

    public static String getGetGoodsCode() {
        return getGoodsCode;
    }

    public static void setGetGoodsCode(String getGoodsCode) {
        Config.getGoodsCode = getGoodsCode;
    }

    public static int getTxOnTime() {
        return txOnTime;
    }

    public static void setTxOnTime(int txOnTime) {
        Config.txOnTime = txOnTime;
    }

    public static int getTxOffTime() {
        return txOffTime;
    }

    public static void setTxOffTime(int txOffTime) {
        Config.txOffTime = txOffTime;
    }

    public static int getDwellTime() {
        return dwellTime;
    }

    public static void setDwellTime(int dwellTime) {
        Config.dwellTime = dwellTime;
    }

    public static int getPowerGain() {
        return powerGain;
    }

    public static void setPowerGain(int powerGain) {
        Config.powerGain = powerGain;
    }

    public static TriggerMode getTriggerMode() {
        return triggerMode;
    }

    /**
     * isPushMode reflects the new value at once; save stores it as its int code.
     */
    public static void setTriggerMode(TriggerMode triggerMode) {
        Config.triggerMode = triggerMode;
    }

    /**
     * Returns false while triggerMode is null, which is the case before load has run.
     */
    public static boolean isPushMode() {
        return (triggerMode == TriggerMode.Push);
    }

    /**
     * Opens the preferences under the package name in private mode; save opens the same file.
     */
    public static void load(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        // Every read supplies a default, so a fresh install gets the built-in server address, port
        // 80 and the default script names.
        apiServerAddress = pref.getString(KEY_API_SERVER_ADDRESS, "203.0.113.10");
        apiServerPort = pref.getInt(KEY_API_SERVER_PORT, DEFAULT_HTTP_PORT);
        getPickingListType = pref.getString(KEY_GET_PICKING_LIST_TYPE, "getPickingListType.php");
        getPickingList = pref.getString(KEY_GET_PICKING_LIST, "getPickingList.php");
        setPickingStatus = pref.getString(KEY_SET_PICKING_STATUS, "setPickingStatus.php");
        getLocation = pref.getString(KEY_GET_LOCATION, "getLocation.php");
        setLocation = pref.getString(KEY_SET_LOCATION, "setLocation.php");
        checkOrder = pref.getString(KEY_CHECK_ORDER, "chkOrder.php");
        getClassifiedList = pref.getString(KEY_GET_CLASSIFIED_LIST, "getClassifiedList.php");
        setClassifiedDone = pref.getString(KEY_SET_CLASSIFIED_DONE, "setClassifiedDone.php");
        getGoodsCode = pref.getString(KEY_GET_GOODS_CODE, "getGoodscd.php");
        setOrderDelivery = pref.getString(KEY_SET_ORDER_DELIVERY, "setOrderDelivery.php");

        txOnTime = pref.getInt(KEY_RFID_TX_ON_TIME, 50);
        txOffTime = pref.getInt(KEY_RFID_TX_OFF_TIME, 150);
        dwellTime = pref.getInt(KEY_RFID_DWELL_TIME, 2000);
        powerGain = pref.getInt(KEY_RFID_POWER_GAIN, 10);
        // The stored value is an int code that TriggerMode.codeOf turns back into the enum. save
        // stores getCode(), so the two must map the same codes. Code 1 is used when no mode was
        // saved.
        triggerMode = TriggerMode.codeOf(pref.getInt(KEY_RFID_TRIGGER_MODE, 1));

        ALog.i(TAG, I, "INFO. load()");
    }

    /**
     * Writes every field back through one editor. If load has not run, triggerMode is null and
     * triggerMode.getCode() throws before anything is committed.
     */
    public static void save(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(KEY_API_SERVER_ADDRESS, apiServerAddress);
        editor.putInt(KEY_API_SERVER_PORT, apiServerPort);
        editor.putString(KEY_GET_PICKING_LIST_TYPE, getPickingListType);
        editor.putString(KEY_GET_PICKING_LIST, getPickingList);
        editor.putString(KEY_SET_PICKING_STATUS, setPickingStatus);
        editor.putString(KEY_GET_LOCATION, getLocation);
        editor.putString(KEY_SET_LOCATION, setLocation);
        editor.putString(KEY_CHECK_ORDER, checkOrder);
        editor.putString(KEY_GET_CLASSIFIED_LIST, getClassifiedList);
        editor.putString(KEY_SET_CLASSIFIED_DONE, setClassifiedDone);
        editor.putString(KEY_GET_GOODS_CODE, getGoodsCode);
        editor.putString(KEY_SET_ORDER_DELIVERY, setOrderDelivery);

        editor.putInt(KEY_RFID_TX_ON_TIME, txOnTime);
        editor.putInt(KEY_RFID_TX_OFF_TIME, txOffTime);
        editor.putInt(KEY_RFID_DWELL_TIME, dwellTime);
        editor.putInt(KEY_RFID_POWER_GAIN, powerGain);
        editor.putInt(KEY_RFID_TRIGGER_MODE, triggerMode.getCode());

        // commit writes synchronously on the calling thread and returns whether it succeeded; that
        // result is not checked here.
        editor.commit();

        ALog.i(TAG, I, "INFO. save()");
    }

    /**
     * Builds one log line: address and port, then the ten script names, then the four reader
     * numbers, matching the order of the format slots.
     */
    public static String getString() {
        return String.format(Locale.US, "[[%s]:%d], [[%s], [%s], [%s], [%s], [%s], [%s], [%s], [%s], [%s], [%s]], [%d, %d], %d, %d",
                apiServerAddress, apiServerPort,
                getPickingListType, getPickingList, setPickingStatus,
                getLocation, setLocation, checkOrder, getClassifiedList,
                setClassifiedDone, getGoodsCode, setOrderDelivery,
                txOnTime, txOffTime, dwellTime, powerGain);
    }

    private static String getServerUrl() {
        return (apiServerPort == DEFAULT_HTTP_PORT)
                ? String.format(Locale.US, "http://%s", apiServerAddress)
                : String.format(Locale.US, "http://%s:%d", apiServerAddress, apiServerPort);
    }

    public static String getGetPickingListTypeUrl() {
        String url = String.format(Locale.US, "%s/%s", getServerUrl(), getPickingListType);
        ALog.i(TAG, I, "INFO. getGetPickingListTypeUrl() - [%s]", url);
        return url;
    }

    /**
     * Rebuilt and logged on every call, so a changed address, port or script name takes effect on
     * the next request without reloading.
     */
    public static String getGetPickingListUrl() {
        String url = String.format(Locale.US, "%s/%s", getServerUrl(), getPickingList);
        ALog.i(TAG, I, "INFO. getGetPickingListUrl() - [%s]", url);
        return url;
    }

    public static String getSetPickingStatusUrl() {
        String url = String.format(Locale.US, "%s/%s", getServerUrl(), setPickingStatus);
        ALog.i(TAG, I, "INFO. getSetPickingStatusUrl() - [%s]", url);
        return url;
    }

    public static String getGetLocationUrl() {
        String url = String.format(Locale.US, "%s/%s", getServerUrl(), getLocation);
        ALog.i(TAG, I, "INFO. getGetLocationUrl() - [%s]" , url);
        return url;
    }

    public static String getSetLocationUrl() {
        String url = String.format(Locale.US, "%s/%s", getServerUrl(), setLocation);
        ALog.i(TAG, I, "INFO. getSetLocationUrl() - [%s]", url);
        return url;
    }

    /**
     * Its default script name is "chkOrder.php", which differs from the key name, so a URL built
     * with the default ends in that file name.
     */
    public static String getCheckOrderUrl() {
        String url = String.format(Locale.US, "%s/%s", getServerUrl(), checkOrder);
        ALog.i(TAG, I, "INFO. getCheckOrderUrl() - [%s]", url);
        return url;
    }

    public static String getGetClassifiedListUrl() {
        String url = String.format(Locale.US, "%s/%s", getServerUrl(), getClassifiedList);
        ALog.i(TAG, I, "INFO. getGetClassifiedListUrl() - [%s]", url);
        return url;
    }

    public static String getSetClassifiedDoneUrl() {
        String url = String.format(Locale.US, "%s/%s", getServerUrl(), setClassifiedDone);
        ALog.i(TAG, I, "INFO. getSetClassifiedDoneUrl() - [%s]", url);
        return url;
    }

    /**
     * Its default script name is "getGoodscd.php"; the key is "get_goods_code".
     */
    public static String getGetGoodsCodeUrl() {
        String url = String.format(Locale.US, "%s/%s", getServerUrl(), getGoodsCode);
        ALog.i(TAG, I, "INFO. getGetGoodsCodeUrl() - [%s]", url);
        return url;
    }

    public static String getSetOrderDeliveryUrl() {
        String url = String.format(Locale.US, "%s/%s", getServerUrl(), setOrderDelivery);
        ALog.i(TAG, I, "INFO. getSetOrderDeliveryUrl() - [%s]", url);
        return url;
    }
}
