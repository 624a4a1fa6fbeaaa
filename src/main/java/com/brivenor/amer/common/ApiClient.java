package com.brivenor.amer.common;

import android.content.Context;

import com.brivenor.amer.common.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumSet;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sends an action to the backend (see HttpRequest) and reads its reply envelope
 * {errcode, info, data}: errcode 0 hands data to onSuccess; any other errcode shows info and
 * calls onError. The pre-submit and confirm actions get the whole envelope in onSuccess, since
 * their callers read errcode and info themselves. Callbacks come on the main thread.
 */
public class ApiClient {

    public interface ApiCallback {
        void onSuccess(int action, String body);

        void onError(int action, int errType, String msg);
    }

    private static final EnumSet<ApiAction> WHOLE_REPLY = EnumSet.of(ApiAction.PRE_SUBMIT_CREDIT_ORDER,
            ApiAction.PRE_SUBMIT_ITEM_ORDER, ApiAction.OFFLINE_PRE_SUBMIT_MERCHANT_ORDER,
            ApiAction.XNYW_PRE_SUBMIT_RECHARGE_ORDER, ApiAction.CONFIRM_SUBMIT_ORDER, ApiAction.PRE_BIND_BANK,
            ApiAction.CONFIRM_BIND_BANK, ApiAction.RISK_SUBMIT_WORK_INFO, ApiAction.RISK_SUBMIT_ZM_OPEN_ID);

    private final Context context;

    public ApiClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void request(ApiCallback callback, ApiAction action) {
        requestWithParams(callback, action, new TreeMap<String, Object>());
    }

    public void requestWithParams(final ApiCallback callback, final ApiAction action, Map<String, ?> params) {
        new HttpRequest(context).request(new HttpRequest.HttpCallback() {
            @Override
            public void onHttpSuccess(int status, String body) {
                int errcode;
                String info;
                String data;
                try {
                    JSONObject reply = new JSONObject(body);
                    errcode = reply.getInt("errcode");
                    info = reply.optString("info");
                    data = reply.has("data") ? reply.get("data").toString() : "{}";
                } catch (JSONException e) {
                    onHttpFail(status, -1, "数据异常");
                    return;
                }
                if (WHOLE_REPLY.contains(action)) {
                    callback.onSuccess(action.code, body);
                } else if (errcode == 0) {
                    callback.onSuccess(action.code, data);
                } else {
                    CommonUtils.showToast(context, info);
                    callback.onError(action.code, errcode, info);
                }
            }

            @Override
            public void onHttpFail(int status, int code, String msg) {
                CommonUtils.showToast(context, "网络异常，请稍后重试");
                callback.onError(action.code, code, msg);
            }
        }, "api/" + action.code, params);
    }
}
