package com.wawaxccoach.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the app's live server (serverDomain), on a port of this machine: hands out push
 * addresses, keeps uploaded preview images and answers each channel's status with what it was sent.
 * Run: java com.wawaxccoach.server.LiveServer [port]
 */
public class LiveServer {
    public static final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/live/GetLivePushRtmpUrl", exchange -> {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            answer(exchange, "rtmp://" + host + "/live/" + query.get("userId") + "_" + query.get("channelName"));
        });
        server.createContext("/api/File/UpLoadBase64Img", exchange -> {
            String id = UUID.randomUUID().toString();
            images.put(id, Base64.getMimeDecoder().decode(form(body(exchange)).get("base64Str")));
            answer(exchange, new JSONObject(Map.of("ID", id)));
        });
        server.createContext("/api/live/UpLoadLiveChannelStatus", exchange -> {
            answer(exchange, new JSONObject(form(body(exchange))));
        });
        server.start();
        return server;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static void answer(HttpExchange exchange, Object data) throws IOException {
        byte[] json;
        try {
            json = new JSONObject().put("Code", 0).put("Data", data).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090).getAddress().getPort();
        System.out.println("live server on http://127.0.0.1:" + port + "/");
    }
}
