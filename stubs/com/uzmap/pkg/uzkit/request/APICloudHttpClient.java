package com.uzmap.pkg.uzkit.request;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the APICloud engine's HTTP client: real HTTP off the UI thread (GET, or POST of the
 * params as a form), then the request's callback gets the response body, or null data on failure.
 */
public class APICloudHttpClient {
    public static APICloudHttpClient createInstance(Context context) {
        return new APICloudHttpClient();
    }

    public void request(HttpRequest request) {
        new Thread(() -> {
            HttpResult result = new HttpResult();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                if (request.params != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(request.params.encode().getBytes(StandardCharsets.UTF_8));
                    }
                }
                try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    result.data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
            }
            if (request.callback != null) request.callback.onFinish(result);
        }).start();
    }
}
