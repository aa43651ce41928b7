/*
 * Blocking HTTP POST packaged as a Runnable, so it has to run off the UI thread, where Android
 * refuses network I/O. It sends body as UTF-8 JSON, accepts only status 200 and reads the whole
 * reply. The outcome reaches the callback through activity.runOnUiThread, so callback code may
 * touch views.
 */
package com.brivivan.qzf.paytypesdk.http;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs a JSON body to url; the reply body or the failure goes to the callback on the activity's
 * UI thread.
 */
public class HttpRequest implements Runnable {
    private final String url;
    private final String body;
    private final Activity activity;
    private final HttpCallback callback;

    public HttpRequest(String url, String body, Activity activity, HttpCallback callback) {
        this.url = url;
        this.body = body;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                // A null body throws here. Like every failure inside the try, it reaches onFailure
                // rather than the caller of run.
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Any other status, 201 as much as 404, becomes an IOException whose message is "HTTP
            // " plus the code, e.g. "HTTP 404".
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, n);
                }
            }
            // Decoding only after all bytes are collected keeps a multi-byte UTF-8 character that
            // is split across two 4096-byte reads intact.
            final String response = reply.toString("UTF-8");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(response);
                }
            });
        } catch (final Exception e) {
            // The exception is final so the anonymous Runnable can capture it. Errors from
            // connecting, writing, the status check or reading all arrive here.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(e);
                }
            });
        }
    }
}
