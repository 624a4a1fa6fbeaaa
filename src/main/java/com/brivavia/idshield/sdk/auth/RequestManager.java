package com.brivavia.idshield.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivavia.idshield.sdk.R;
import com.brivavia.idshield.sdk.auth.dto.UdResponse;
import com.jalnovia.cm10085.common.ApiClient;

import java.util.Map;

/**
 * Sends an action of the SDK service: a form POST to {api_base_url}sdk/{action}; values that are
 * not Strings go as JSON. The reply {code, message, data} comes to the callback on the main thread:
 * code "1000" to onInfoReady, anything else (or no reply) to onInfoFailed.
 */
public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void request(Context context, final InfoCallback callback, final Map params, final String action) {
        final String url = context.getString(R.string.api_base_url) + "sdk/" + action;
        new Thread(new Runnable() {
            @Override
            public void run() {
                UdResponse response = null;
                String failure = "网络异常";
                try {
                    JSONObject reply = JSON.parseObject(ApiClient.send(url, params));
                    response = new UdResponse(action, reply.getString("code"), reply.getString("message"), reply.getString("data"));
                    failure = "1000".equals(response.getCode()) ? null
                            : response.getMessage() != null ? response.getMessage() : String.valueOf(response.getCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final UdResponse ready = failure == null ? response : null;
                final InfoError error = failure == null ? null : new InfoError(action, failure);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ready != null) callback.onInfoReady(ready);
                        else callback.onInfoFailed(error);
                    }
                });
            }
        }).start();
    }
}
