package com.rentetor.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the SDK's servers, which can't be had here: one small HTTP server on this
 * machine's loopback, on a free port. It serves the config file /ftpsdkapi (point the meta-data
 * uniuftp at url()), the SDK server API under api/ (sign-in, auto login, Security/removeuser) and
 * the bill server under bill/ (purchase delivery), each answer computed from the request and what
 * it holds.
 */
public class SdkServer {
    /** The game's product id to Google's. */
    public final Map<String, String> payMap = new LinkedHashMap<>();
    /** Google's product id to its amount. */
    public final Map<String, String> amountMap = new LinkedHashMap<>();
    /** The game's subscription id to Google's. */
    public final Map<String, String> subscribeMap = new LinkedHashMap<>();
    public boolean googleLogin = true;
    /** Outside accounts that may sign in: "UserType:id" to the access token their service gave. */
    public final Map<String, String> accounts = new HashMap<>();
    /** The SDK's users by UId: UId, Token, UserType, Email. */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    public final List<JSONObject> deliveries = new ArrayList<>();
    private final Map<String, String> userOfAccount = new HashMap<>();
    private final HttpServer http;
    private int nextUser = 1;

    public SdkServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String reply;
        int status = 200;
        try {
            if (path.equals("/ftpsdkapi")) {
                reply = config();
            } else {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                switch (path) {
                    case "/api/Login/OtherLogin":
                        reply = otherLogin(body);
                        break;
                    case "/api/Login/AutoLogin":
                        reply = signedIn(body) ? ok(users.get(body.getString("UId"))) : refused("token expired");
                        break;
                    case "/api/Security/removeuser":
                        reply = signedIn(body) && users.remove(body.getString("UId")) != null ? ok(null) : refused("not signed in");
                        break;
                    case "/bill/GooglePay/Delivery":
                        reply = deliver(body);
                        break;
                    default:
                        status = 404;
                        reply = refused("no such path " + path);
                }
            }
        } catch (JSONException e) {
            status = 400;
            reply = e.toString();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The config, URL-encoded, with its lists encoded once more. */
    private String config() throws JSONException {
        JSONArray pay = new JSONArray();
        for (Map.Entry<String, String> entry : payMap.entrySet()) {
            pay.put(new JSONObject().put("uniugoodsid", entry.getKey()).put("googleid", entry.getValue()));
        }
        JSONArray amounts = new JSONArray();
        for (Map.Entry<String, String> entry : amountMap.entrySet()) {
            amounts.put(new JSONObject().put("googleid", entry.getKey()).put("googleamount", entry.getValue()));
        }
        JSONArray subscriptions = new JSONArray();
        for (Map.Entry<String, String> entry : subscribeMap.entrySet()) {
            subscriptions.put(new JSONObject().put("productid", entry.getKey()).put("googleid", entry.getValue())
                    .put("amount", amountMap.get(entry.getValue())));
        }
        JSONObject config = new JSONObject()
                .put("androidserverapi", url() + "api/")
                .put("googleLogin", googleLogin)
                .put("facebookPath", url() + "facebook")
                .put("googlePayMap", encode(pay.toString()))
                .put("googleAmountMap", encode(amounts.toString()))
                .put("googleSubscribeList", encode(subscriptions.toString()));
        return encode(config.toString());
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /** Signs an outside account in, making its SDK user on the first sign-in. */
    private String otherLogin(JSONObject body) throws JSONException {
        String account = body.getInt("UserType") + ":" + body.getString("UId");
        if (!body.getString("AccessToken").equals(accounts.get(account))) {
            return refused("sign-in refused");
        }
        String uid = userOfAccount.get(account);
        if (uid == null || !users.containsKey(uid)) {
            uid = "u" + nextUser++;
            userOfAccount.put(account, uid);
            users.put(uid, new JSONObject().put("UId", uid).put("UserType", body.getInt("UserType"))
                    .put("Email", body.optString("Email")));
        }
        JSONObject user = users.get(uid);
        user.put("Token", UUID.randomUUID().toString());
        return ok(user);
    }

    private boolean signedIn(JSONObject body) throws JSONException {
        JSONObject user = users.get(body.getString("UId"));
        return user != null && user.getString("Token").equals(body.getString("Token"));
    }

    /** Delivers a purchase once for each purchase token. */
    private String deliver(JSONObject body) throws JSONException {
        String token = body.getString("PurchaseToken");
        for (JSONObject delivered : deliveries) {
            if (delivered.getString("PurchaseToken").equals(token)) {
                return refused("already delivered");
            }
        }
        deliveries.add(body);
        return ok(null);
    }

    private static String ok(JSONObject data) throws JSONException {
        return new JSONObject().put("Code", 0).put("Data", data == null ? JSONObject.NULL : data).toString();
    }

    private static String refused(String msg) {
        return "{\"Code\":1,\"Msg\":" + JSONObject.quote(msg) + "}";
    }
}
