/*
 * Stand-in for the game's pay server, which can't be had here: a plain HTTP server on 127.0.0.1 that
 * answers the pay library's order requests from the posted form. The tests and the start run it.
 */
package com.selsatra.payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderServer {
    private final HttpServer server;
    private volatile Map<String, String> lastForm;

    public OrderServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/alipay/createOrder", exchange -> answer(exchange, true));
        server.createContext("/weixin/createOrder", exchange -> answer(exchange, false));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The form of the last order request. */
    public Map<String, String> lastForm() {
        return lastForm;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, boolean alipay) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                form.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
            }
        }
        lastForm = form;
        JSONObject reply = new JSONObject();
        try {
            String amount = form.get(alipay ? "total_amount" : "total_fee");
            if (amount == null || amount.isEmpty()) {
                reply.put("error", 1).put("msg", "missing amount");
            } else if (alipay) {
                Map<String, String> order = new TreeMap<>();
                order.put("app_id", form.get("app_id"));
                order.put("out_trade_no", form.get("product_code"));
                order.put("total_amount", amount);
                order.put("subject", form.get("subject"));
                order.put("body", form.get("body"));
                // The order string carries no sign or sign_type, which a real Alipay app order
                // string has.
                reply.put("error", 0).put("data", new JSONObject().put("orderInfo", query(order)));
            } else {
                Map<String, String> data = new TreeMap<>();
                data.put("appid", form.get("appid"));
                data.put("partnerid", "YOUR_PARTNER_ID");
                // Made from the posted trade number, where a real WeChat Pay prepay id is issued
                // by WeChat's order call.
                data.put("prepayid", "wx" + form.get("out_trade_no"));
                data.put("package", "Sign=WXPay");
                data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // MD5 of the sorted, URL-encoded pairs with no merchant key appended, unlike
                // WeChat Pay, which signs the raw values followed by the key.
                data.put("sign", md5(query(data)));
                reply.put("error", 0).put("data", new JSONObject(data));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String query(Map<String, String> sorted) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            query.append(query.length() > 0 ? "&" : "").append(entry.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
        }
        return query.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
