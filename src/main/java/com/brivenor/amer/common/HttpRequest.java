/*
 * request reads the cookie and resolves the address on the caller's thread. It then starts a new
 * Thread for each call, which form-encodes the params, POSTs them and reads the body. The outcome
 * is posted through a Handler on the main looper, so for each request one of onHttpSuccess or
 * onHttpFail runs, on the UI thread. Each call opens its own connection; calls share only the
 * application context and this handler.
 */
package com.brivenor.amer.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brivenor.amer.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts form parameters to a backend URL on a background thread, with the session cookie, and
 * answers on the main thread.
 */
public class HttpRequest {

    /** status is the HTTP status (0 when no reply came); code is -1 for a failed request. */
    public interface HttpCallback {
        void onHttpSuccess(int status, String body);

        void onHttpFail(int status, int code, String msg);
    }

    private final Context context;
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread posts
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpRequest(Context context) {
        // Keeps the application context rather than the caller's, so the background thread holds
        // no screen.
        this.context = context.getApplicationContext();
    }

    /** url is a full URL or a path relative to the base URL (see ApiConfig). */
    public void request(final HttpCallback callback, final String url, final Map<String, ?> params) {
        // Read before the thread starts, so a cookie changed afterwards does not affect a request
        // already under way.
        final String cookie = AppConfig.getInstance(context).getCookie();
        final String address = ApiConfig.url(context, url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                HttpURLConnection conn = null;
                try {
                    // Builds key=value pairs joined by &, with both sides URL-encoded in UTF-8.
                    // For example, {a: "x y", b: null} gives a=x+y&b=, because a null value is
                    // sent as empty. A null params map sends an empty body. Pairs follow the map's
                    // iteration order, so a TreeMap sends its keys sorted.
                    StringBuilder form = new StringBuilder();
                    if (params != null) {
                        for (Map.Entry<String, ?> entry : params.entrySet()) {
                            if (form.length() > 0) form.append('&');
                            Object value = entry.getValue();
                            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                    .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
                        }
                    }
                    conn = (HttpURLConnection) new URL(address).openConnection();
                    // Connecting and each read are limited to 15 seconds; a timeout throws and
                    // ends in onHttpFail, with status still 0 if no reply came.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    if (!TextUtils.isEmpty(cookie)) {
                        // The value is sent under the fixed cookie name "cookie"; a null or empty
                        // cookie sends no Cookie header.
                        conn.setRequestProperty("Cookie", "cookie=" + cookie);
                    }
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    // getResponseCode waits for the status line; from here on a failure reports
                    // this status instead of 0.
                    status = conn.getResponseCode();
                    // Any status of 400 or more becomes an exception, so it reaches onHttpFail
                    // with that status and code -1. For example, a 500 gives onHttpFail(500, -1,
                    // "HTTP 500").
                    if (status >= 400) {
                        throw new java.io.IOException("HTTP " + status);
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Copies the body in 4 KB chunks until read returns -1 at end of stream.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    conn.disconnect();
                    // Final copies, because the anonymous Runnable can only capture final locals.
                    final int okStatus = status;
                    final String text = body.toString("UTF-8");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onHttpSuccess(okStatus, text);
                        }
                    });
                } catch (final Exception e) {
                    final int failStatus = status;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a null exception message into the text "null"
                            // rather than passing null.
                            callback.onHttpFail(failStatus, -1, String.valueOf(e.getMessage()));
                        }
                    });
                } finally {
                    // Runs on both paths, so the connection is also released when an exception
                    // skipped the disconnect above.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
