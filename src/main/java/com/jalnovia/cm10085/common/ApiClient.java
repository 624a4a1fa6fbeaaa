/*
 * Forms the URL from the api_base_url string resource, "sdk/" and a method name. It sends the
 * params as a URL-encoded form POST and parses the reply body with fastjson into a Result. post
 * does not throw: any failure while sending or parsing becomes a Result with HTTP_ERROR. send
 * blocks on network I/O.
 */
package com.jalnovia.cm10085.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.brivavia.idshield.sdk.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Calls a method of the ID service (identity check, portrait comparison, OCR): a form POST to
 * {api_base_url}sdk/{method}, answered with a Result {statusCode, responseInfo}. Blocking: run it
 * off the main thread.
 */
public class ApiClient {
    private final String baseUrl;

    public ApiClient(Context context) {
        // Plain concatenation, so the resource must end with '/'. A base ending in api/ gives
        // api/sdk/ocr for the method ocr.
        baseUrl = context.getString(R.string.api_base_url) + "sdk/";
    }

    public Result post(String method, Map<String, String> params) {
        try {
            return JSON.parseObject(send(baseUrl + method, params), Result.class);
        } catch (Exception e) {
            e.printStackTrace();
            return new Result(Result.HTTP_ERROR, "网络异常");
        }
    }

    /** A form POST (values that are not Strings go as JSON); returns the reply body. */
    public static String send(String url, Map<?, ?> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<?, ?> e : params.entrySet()) {
            // A null value drops the whole pair, key included.
            if (e.getValue() == null) continue;
            // Non-String values go as JSON text, so Integer 5 becomes "5" and a list becomes
            // "[...]".
            String value = e.getValue() instanceof String ? (String) e.getValue() : JSON.toJSONString(e.getValue());
            if (form.length() > 0) form.append('&');
            // Example: {side=front, userId=a b} becomes side=front&userId=a+b, since URLEncoder
            // turns spaces into '+'. The pair order follows the map's iteration.
            form.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Waits 15 s to connect and 30 s for reads. A timeout throws, and post turns it into
        // HTTP_ERROR.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        // With output enabled, HttpURLConnection sends the request as a POST.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try {
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body in 4 KB chunks until read returns -1.
            for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            in.close();
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
