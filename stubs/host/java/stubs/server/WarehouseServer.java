/*
 * Stand-in for the warehouse server (stubs/server): a small working replacement for the HTTP/JSON
 * server the app talks to through network.WebMethod. It answers the app's ten calls on a loopback
 * port, under Config's default endpoint file names, keeping its data in memory, loaded from a data
 * file (default stubs/server/warehouse.json). Every answer is {result_code, message[, result]};
 * result_code 200 is success, otherwise message tells why. Runs inside Robolectric's sandbox
 * (org.json comes from android-all).
 */
package stubs.server;

import android.content.Context;

import com.jaldetor.app.rfid.corner.logis.data.Config;
import com.jaldetor.app.rfid.corner.logis.data.OrderItem;
import com.jaldetor.lib.util.LogUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WarehouseServer {
    private static final String TAG = WarehouseServer.class.getSimpleName();
    private static final boolean I = true;

    public static final Path DEFAULT_DATA = Paths.get("stubs", "server", "warehouse.json");
    public static final String ADDRESS = "127.0.0.1";

    private final JSONObject state;
    private final HttpServer http;

    /** A refused call: its result_code and message. */
    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One endpoint: the answer's result (a JSONArray, or null for a call that only changes state). */
    private interface Call {
        JSONArray answer(JSONObject request) throws Exception;
    }

    private WarehouseServer(JSONObject state, int port) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ADDRESS), port), 0);
        Map<String, Call> calls = new LinkedHashMap<>();
        calls.put("getPickingListType.php", this::getPickingListType);
        calls.put("getPickingList.php", this::getPickingList);
        calls.put("setPickingStatus.php", this::setPickingStatus);
        calls.put("getLocation.php", this::getLocation);
        calls.put("setLocation.php", this::setLocation);
        calls.put("chkOrder.php", this::checkOrder);
        calls.put("setOrderDelivery.php", this::setOrderDelivery);
        calls.put("getClassifiedList.php", this::getClassifiedList);
        calls.put("setClassifiedDone.php", this::setClassifiedDone);
        calls.put("getGoodscd.php", this::getGoodsCode);
        for (Map.Entry<String, Call> e : calls.entrySet()) {
            http.createContext("/" + e.getKey(), exchange -> handle(e.getKey(), e.getValue(), exchange));
        }
        http.start();
    }

    public static WarehouseServer start() throws IOException, JSONException {
        return start(DEFAULT_DATA, 0);
    }

    public static WarehouseServer start(Path dataFile) throws IOException, JSONException {
        return start(dataFile, 0);
    }

    /** Loads the data file and listens on 127.0.0.1:port (0 = any free port). */
    public static WarehouseServer start(Path dataFile, int port) throws IOException, JSONException {
        JSONObject state = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        return new WarehouseServer(state, port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Points the app at this server through its settings, as ConfigDialog does: the server address
     * and port go into Config, which is saved for SplashActivity's Config.load.
     */
    public void pointApp(Context context) {
        Config.load(context);
        Config.setApiServerAddress(ADDRESS);
        Config.setApiServerPort(port());
        Config.save(context);
    }

    /** A copy of the whole current state, in the data file's shape. */
    public synchronized JSONObject state() throws JSONException {
        return new JSONObject(state.toString());
    }

    /** A copy of the first entry of a state section whose key has the value, or null. */
    public synchronized JSONObject entry(String section, String key, Object value) throws JSONException {
        JSONObject found = find(section, key, value);
        return found == null ? null : new JSONObject(found.toString());
    }

    private void handle(String file, Call call, HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer = new JSONObject();
        try {
            try {
                JSONArray result;
                synchronized (this) {
                    result = call.answer(body.trim().isEmpty() ? new JSONObject() : new JSONObject(body));
                }
                answer.put("result_code", 200).put("message", "success");
                if (result != null) {
                    answer.put("result", result);
                }
            } catch (Refusal r) {
                answer.put("result_code", r.code).put("message", r.getMessage());
            } catch (JSONException e) {
                answer.put("result_code", 400).put("message", "bad request: " + e.getMessage());
            } catch (Exception e) {
                answer.put("result_code", 500).put("message", String.valueOf(e));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        LogUtil.log(2, I, TAG, file + " " + body + " -> " + answer);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // --- the calls ---

    private JSONArray getPickingListType(JSONObject req) throws Exception {
        String type = known("pickingTypes", need(req, "pickingType"), "picking type");
        JSONArray result = new JSONArray();
        for (JSONObject list : all("pickingLists", "type", type)) {
            result.put(new JSONObject().put("key", list.getString("key")).put("value", list.getString("value")));
        }
        return result;
    }

    private JSONArray getPickingList(JSONObject req) throws Exception {
        String value = need(req, "pickingListType");
        if (find("pickingLists", "value", value) == null) {
            throw new Refusal(404, "unknown picking list [" + value + "]");
        }
        JSONArray result = new JSONArray();
        for (JSONObject p : all("picking", "list", value)) {
            JSONObject goods = find("goods", OrderItem.KEY_NO, p.getInt("goodsno"));
            result.put(goodsJson(goods).put("location", goods.getString("location"))
                    .put("cnt", p.getInt("cnt")).put("sno", p.getInt("sno")).put("flag", p.getString("flag")));
        }
        return result;
    }

    private JSONArray setPickingStatus(JSONObject req) throws Exception {
        int sno = needInt(req, "sno");
        String status = need(req, "status");
        JSONObject p = find("picking", "sno", sno);
        if (p == null) {
            throw new Refusal(404, "unknown picking no [" + sno + "]");
        }
        if (!"complete".equals(status)) {
            throw new Refusal(400, "unknown status [" + status + "]");
        }
        p.put("flag", "1");
        return null;
    }

    private JSONArray getLocation(JSONObject req) throws Exception {
        String code = need(req, "goodscd");
        JSONArray result = new JSONArray();
        for (JSONObject goods : all("goods", OrderItem.KEY_CODE, code)) {
            result.put(goodsJson(goods).put("location", goods.getString("location")).put("cnt", 1));
        }
        if (result.length() == 0) {
            throw new Refusal(404, "unknown goods code [" + code + "]");
        }
        return result;
    }

    /** {location, goodstags} moves those goods; {location, trollycode} moves the trolly and its goods. */
    private JSONArray setLocation(JSONObject req) throws Exception {
        String location = known("locations", need(req, "location"), "location");
        JSONArray moved = new JSONArray();
        if (req.has("trollycode")) {
            String code = need(req, "trollycode");
            JSONObject trolly = find("trollies", "trollycode", code);
            if (trolly == null) {
                throw new Refusal(404, "unknown trolly [" + code + "]");
            }
            trolly.put("location", location);
            JSONArray nos = trolly.getJSONArray("goods");
            for (int i = 0; i < nos.length(); i++) {
                moved.put(find("goods", OrderItem.KEY_NO, nos.getInt(i)));
            }
        } else {
            JSONArray tags = req.optJSONArray("goodstags");
            if (tags == null || tags.length() == 0) {
                throw new Refusal(400, "goodstags is missing");
            }
            StringBuilder unknown = new StringBuilder();
            for (int i = 0; i < tags.length(); i++) {
                JSONObject goods = find("goods", OrderItem.KEY_TAG, tags.getString(i));
                if (goods == null) {
                    unknown.append(unknown.length() == 0 ? "" : ", ").append(tags.getString(i));
                }
                moved.put(goods);
            }
            if (unknown.length() > 0) {
                throw new Refusal(404, "unknown goods tags [" + unknown + "]");
            }
        }
        for (int i = 0; i < moved.length(); i++) {
            moved.getJSONObject(i).put("location", location);
        }
        return null;
    }

    private JSONArray checkOrder(JSONObject req) throws Exception {
        JSONObject order = openOrder(need(req, "ordno"));
        JSONArray result = new JSONArray();
        JSONArray nos = order.getJSONArray("goods");
        for (int i = 0; i < nos.length(); i++) {
            result.put(goodsJson(find("goods", OrderItem.KEY_NO, nos.getInt(i))));
        }
        return result;
    }

    private JSONArray setOrderDelivery(JSONObject req) throws Exception {
        JSONObject order = openOrder(need(req, "ordno"));
        order.put("deliverycode", need(req, "deliverycode"));
        return null;
    }

    private JSONArray getClassifiedList(JSONObject req) throws Exception {
        String type = known("classificationTypes", need(req, "classificationType"), "classification type");
        JSONArray result = new JSONArray();
        for (JSONObject c : all("classified", "type", type)) {
            if (!c.getBoolean("done")) {
                result.put(goodsJson(find("goods", OrderItem.KEY_NO, c.getInt("goodsno"))));
            }
        }
        return result;
    }

    private JSONArray setClassifiedDone(JSONObject req) throws Exception {
        String type = known("classificationTypes", need(req, "classificationType"), "classification type");
        int no = needInt(req, "goodsno");
        for (JSONObject c : all("classified", "type", type)) {
            if (c.getInt("goodsno") == no) {
                if (c.getBoolean("done")) {
                    throw new Refusal(409, "goods [" + no + "] is already done in [" + type + "]");
                }
                c.put("done", true);
                return null;
            }
        }
        throw new Refusal(404, "goods [" + no + "] is not in the [" + type + "] list");
    }

    /** The goods of the tags given; tags of no goods are left out. */
    private JSONArray getGoodsCode(JSONObject req) throws Exception {
        JSONArray tags = req.optJSONArray("goodstags");
        if (tags == null) {
            throw new Refusal(400, "goodstags is missing");
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < tags.length(); i++) {
            JSONObject goods = find("goods", OrderItem.KEY_TAG, tags.getString(i));
            if (goods != null) {
                result.put(goodsJson(goods));
            }
        }
        return result;
    }

    // --- state helpers ---

    /** The goods fields of an answer, under OrderItem's keys. */
    private static JSONObject goodsJson(JSONObject goods) throws JSONException {
        return new JSONObject()
                .put(OrderItem.KEY_NO, goods.getInt(OrderItem.KEY_NO))
                .put(OrderItem.KEY_CODE, goods.getString(OrderItem.KEY_CODE))
                .put(OrderItem.KEY_TAG, goods.getString(OrderItem.KEY_TAG))
                .put(OrderItem.KEY_IMAGE_URL, goods.getString(OrderItem.KEY_IMAGE_URL))
                .put(OrderItem.KEY_BRAND_NAME, goods.getString(OrderItem.KEY_BRAND_NAME));
    }

    /** An order that exists and has not gone out yet. */
    private JSONObject openOrder(String no) throws Exception {
        JSONObject order = find("orders", "ordno", no);
        if (order == null) {
            throw new Refusal(404, "unknown order [" + no + "]");
        }
        if (!order.getString("deliverycode").isEmpty()) {
            throw new Refusal(409, "order [" + no + "] was delivered [" + order.getString("deliverycode") + "]");
        }
        return order;
    }

    private static String need(JSONObject req, String key) throws Refusal {
        String value = req.optString(key, "");
        if (value.isEmpty()) {
            throw new Refusal(400, key + " is missing");
        }
        return value;
    }

    private static int needInt(JSONObject req, String key) throws Refusal {
        if (!req.has(key)) {
            throw new Refusal(400, key + " is missing");
        }
        try {
            return req.getInt(key);
        } catch (JSONException e) {
            throw new Refusal(400, key + " is not a number");
        }
    }

    /** The value when the named list of the state holds it. */
    private String known(String list, String value, String what) throws Exception {
        JSONArray values = state.getJSONArray(list);
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(value)) {
                return value;
            }
        }
        throw new Refusal(404, "unknown " + what + " [" + value + "]");
    }

    private JSONObject find(String section, String key, Object value) throws JSONException {
        List<JSONObject> found = all(section, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<JSONObject> all(String section, String key, Object value) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray entries = state.getJSONArray(section);
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (String.valueOf(entry.opt(key)).equals(String.valueOf(value))) {
                found.add(entry);
            }
        }
        return found;
    }
}
