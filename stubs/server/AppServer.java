/*
 * Stand-in for the app's server, which can't be had: a small working replacement on the JDK's
 * HTTP server, seeded from server-data.json beside it. It keeps users (keyed by device id, or by
 * the WeChat code for a WeChat login) and orders in memory. Orders check as unpaid until a
 * test's own call to markPaid. Run alone: java server.AppServer [port].
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {

    private final JSONObject data;
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private HttpServer httpServer;

    public AppServer() throws IOException {
        try (InputStream in = AppServer.class.getResourceAsStream("server-data.json")) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Listens on this machine; port 0 takes a free one. */
    public AppServer start(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.createContext("/", this::handle);
        httpServer.start();
        return this;
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
    }

    /** For tests only: the payment of this order (order number or prepay id) has arrived. */
    public void markPaid(String orderNoOrPrepayId) {
        for (JSONObject order : orders.values()) {
            if (orderNoOrPrepayId.equals(order.getString("orderNo")) || orderNoOrPrepayId.equals(order.getString("prepayId"))) {
                order.put("paid", true);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (path.startsWith("/page/")) {
            String page = data.getJSONObject("pages").getString(path.substring("/page/".length()));
            send(exchange, page == null ? 404 : 200, "text/html",
                    "<html><meta charset=\"utf-8\"><body>" + (page == null ? "页面不存在" : page) + "</body></html>");
            return;
        }
        JSONObject reply;
        switch (path) {
            case "/user/login": reply = login(params.get("openId"), params.get("deviceId")); break;
            case "/user/info": reply = ok(users.get(params.getOrDefault("memberId", ""))); break;
            case "/config/switch": reply = switchConfig(params.get("key")); break;
            case "/app/more": reply = ok(data.getJSONArray("apps")); break;
            case "/recharge/configs": reply = ok(data.getJSONArray("rechargeConfigs")); break;
            case "/order/alipay": reply = createOrder("alipay", params.get("id")); break;
            case "/order/wechat": reply = createOrder("wechat", params.get("id")); break;
            case "/order/alipay/check": reply = checkOrder("orderNo", params.get("orderNo")); break;
            case "/order/wechat/check": reply = checkOrder("prepayId", params.get("prepayId")); break;
            default: send(exchange, 404, "application/json", fail(404, "接口不存在").toJSONString()); return;
        }
        send(exchange, 200, "application/json", reply.toJSONString());
    }

    /** A device id finds or makes its user; without one, the WeChat code stands for the user. */
    private JSONObject login(String openId, String deviceId) {
        boolean byDevice = deviceId != null && !deviceId.isEmpty();
        if (!byDevice && (openId == null || openId.isEmpty())) {
            return fail(400, "缺少设备标识");
        }
        String key = byDevice ? "device:" + deviceId : "wechat:" + openId;
        JSONObject user = null;
        for (JSONObject known : users.values()) {
            if (key.equals(known.getString("key"))) {
                user = known;
            }
        }
        if (user == null) {
            user = new JSONObject();
            user.put("key", key);
            user.put("memberId", String.valueOf(10000 + users.size() + 1));
            user.put("openId", byDevice ? "" : openId);
            user.put("vip", false);
            users.put(user.getString("memberId"), user);
        }
        return ok(user);
    }

    private JSONObject switchConfig(String key) {
        Object value = key == null ? null : data.getJSONObject("switches").get(key);
        return value == null ? fail(404, "配置不存在") : ok(value);
    }

    private JSONObject createOrder(String type, String configId) {
        JSONObject config = null;
        JSONArray configs = data.getJSONArray("rechargeConfigs");
        for (int i = 0; i < configs.size(); i++) {
            if (configs.getJSONObject(i).getString("id").equals(configId)) {
                config = configs.getJSONObject(i);
            }
        }
        if (config == null) {
            return fail(404, "套餐不存在");
        }
        JSONObject order = new JSONObject();
        order.put("orderNo", "NO" + System.currentTimeMillis() + orders.size());
        order.put("prepayId", "wx" + UUID.randomUUID().toString().replace("-", ""));
        order.put("paid", false);
        orders.put(order.getString("orderNo"), order);
        if (type.equals("alipay")) {
            // Unlike an order string for the Alipay SDK, which carries an app id, a method and a
            // signature, this one has only the trade number, amount and subject; the stub PayTask
            // never reads it.
            return ok("out_trade_no=" + order.getString("orderNo") + "&total_amount=" + config.getString("discountPrice")
                    + "&subject=" + config.getString("title"));
        }
        JSONObject wechat = data.getJSONObject("wechat");
        JSONObject pay = new JSONObject();
        pay.put("appid", wechat.getString("appid"));
        pay.put("partnerid", wechat.getString("partnerid"));
        pay.put("prepayid", order.getString("prepayId"));
        pay.put("package", "Sign=WXPay");
        pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The sign is only a hash code of the other fields. It is not a WeChat Pay signature made
        // with a merchant key, so WeChat itself would not accept the request.
        pay.put("sign", Integer.toHexString(pay.toJSONString().hashCode()));
        return ok(pay);
    }

    private JSONObject checkOrder(String field, String value) {
        for (JSONObject order : orders.values()) {
            if (order.getString(field).equals(value)) {
                return order.getBooleanValue("paid") ? ok(order.getString("orderNo")) : fail(402, "订单未支付");
            }
        }
        return fail(404, "订单不存在");
    }

    private static JSONObject ok(Object value) {
        JSONObject reply = new JSONObject();
        reply.put("status", 200);
        reply.put("success", true);
        reply.put("data", value);
        return reply;
    }

    private static JSONObject fail(int status, String msg) {
        JSONObject reply = new JSONObject();
        reply.put("status", status);
        reply.put("success", false);
        reply.put("msg", msg);
        return reply;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("app server on http://127.0.0.1:" + server.getPort());
    }
}
