// Stand-in for the ccpay server (not part of this project): a small HTTP server on a loopback
// address that answers the bus API that ProtocolBase posts to, and the HttpDns host list.
// Each request's token is checked (MD5 of action name and params; for several actions, MD5 of
// their tokens joined by "&"); a wrong one gets 403. Each action is answered from what was sent:
// syncLogin signs the partner user in, createBuyOrder makes an order for a signed-in user and a
// positive price, nginxCacheLoad serves config URLs on this server, uploadUserPlayLog is kept.
package stubs.ccpay;

import com.garnorio.ccpay.network.ProtocolBase;
import com.garnorio.ccpay.utils.MD5Util;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCPayServer {

    /**
     * One action that the server answered, with its params and its request's headers.
     */
    public static class Request {
        public final String action;
        public final JSONObject params;
        public final Headers headers;

        Request(String action, JSONObject params, Headers headers) {
            this.action = action;
            this.params = params;
            this.headers = headers;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final String host;
    private final Map<String, String> authorizations = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    public CCPayServer(String host) throws IOException {
        this.host = host;
        server = HttpServer.create(new InetSocketAddress(host, 0), 0);
        server.createContext("/bus/api", this::bus);
        server.createContext("/tools/check", this::hosts);
        server.start();
    }

    public String getBaseUrl() {
        return "http://" + host + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void bus(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            Map<String, String> body = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject data = new JSONObject(body.get("data"));
            String[] actions = query.get("action").split(",");
            List<String> tokens = new ArrayList<>();
            for (String action : actions) {
                tokens.add(MD5Util.string2MD5(action + data.getJSONObject(action)));
            }
            String token = actions.length == 1 ? tokens.get(0) : MD5Util.string2MD5(String.join("&", tokens));
            if (!token.equals(query.get("token"))) {
                reply(exchange, 403, "{\"msg\":\"invalid token\"}");
                return;
            }
            JSONObject answer = new JSONObject();
            for (String action : actions) {
                JSONObject params = data.getJSONObject(action);
                requests.add(new Request(action, params, exchange.getRequestHeaders()));
                answer.put(action, answer(action, params));
            }
            reply(exchange, 200, answer.toString());
        } catch (JSONException | RuntimeException e) {
            reply(exchange, 400, "{\"msg\":\"bad request\"}");
        }
    }

    private JSONObject answer(String action, JSONObject params) throws JSONException {
        switch (action) {
            case "v3.ccsdk.syncLogin": {
                String partnerUserId = text(params, "partnerUserId");
                if (partnerUserId.isEmpty() || text(params, "partnerUserToken").isEmpty()) {
                    return refuse("partner user missing");
                }
                String authorization = UUID.randomUUID().toString();
                authorizations.put(partnerUserId, authorization);
                String userId = String.valueOf(ids.incrementAndGet());
                return success(new JSONObject().put("user_id", userId).put("authorization_token", authorization)
                        .put("username", text(params, "partnerCode") + "_" + userId).put("display_name", "player " + userId)
                        .put("phone", "").put("partnerUserId", partnerUserId));
            }
            case "v3.ccsdk.createBuyOrder": {
                String partnerUserId = text(params, "partnerUserId");
                if (partnerUserId.isEmpty() || !text(params, "partnerUserToken").equals(authorizations.get(partnerUserId))) {
                    return refuse("user not logged in");
                }
                String amount = text(params, "customAmount");
                if (!amount.matches("\\d+(\\.\\d+)?") || !(Double.parseDouble(amount) > 0)) {
                    return refuse("invalid amount: " + amount);
                }
                String orderId = "CC" + ids.incrementAndGet();
                String ts = String.valueOf(System.currentTimeMillis());
                return success(new JSONObject().put("orderInfo", new JSONObject().put("orderID", orderId)
                        .put("orderAmount", amount).put("transactionNo", text(params, "cpTransactionNo"))
                        .put("productId", text(params, "productId")).put("productTitle", text(params, "productName"))
                        .put("extension", text(params, "partnerExt")).put("partnerUserId", partnerUserId)
                        .put("payResultNotifyUrl", getBaseUrl() + "/pay/notify").put("ts", ts)
                        .put("signature", MD5Util.string2MD5(orderId + "&" + amount + "&" + ts))));
            }
            case "v3.config.nginxCacheLoad":
                return success(new JSONObject().put("H5_BASE", getBaseUrl() + "/h5/#")
                        .put("USER_ANTI_ADDICT_SYSTEM", getBaseUrl() + "/prevent-fatigue.html")
                        .put("USER_PARENT_2_SUPERVISE", getBaseUrl() + "/family-controls.html")
                        .put("CONTACT_US_URL", getBaseUrl() + "/contact.html")
                        .put("USER_PRIVACY_URL", getBaseUrl() + "/privacy.html"));
            case "reportLog.developGame.uploadUserPlayLog":
                return success(new JSONObject());
            default:
                return refuse("unknown action: " + action);
        }
    }

    /**
     * The hosts to check for hijacking: this server's own, with its IP.
     */
    private void hosts(HttpExchange exchange) throws IOException {
        try {
            JSONObject entry = new JSONObject().put("name", MD5Util.string2MD5(host)).put("kvalue", ProtocolBase.encode(host));
            reply(exchange, 200, new JSONObject().put("results", new JSONArray().put(entry)).toString());
        } catch (JSONException e) {
            reply(exchange, 500, "{}");
        }
    }

    private static JSONObject success(JSONObject results) throws JSONException {
        return new JSONObject().put("isSuccess", true).put("results", results);
    }

    private static JSONObject refuse(String msg) throws JSONException {
        return new JSONObject().put("isSuccess", false).put("msg", msg);
    }

    private static String text(JSONObject params, String key) {
        return params.isNull(key) ? "" : params.optString(key);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
