/*
 * Runs on the main looper so it may touch AuthCameraActivity's state. It stores the Result and the
 * check fields on the activity, then always calls submitCheckedResult.
 */
package com.brivavia.idshield.sdk.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.cm10085.common.Result;

/** Takes the liveness picture's comparison Result for AuthCameraActivity and reports it to the service. */
class CameraHandler extends Handler {
    private final AuthCameraActivity activity;

    CameraHandler(AuthCameraActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Result result = (Result) msg.obj;
        activity.dismissProgress();
        activity.result = result;
        if (result.getStatusCode() == Result.SUCCESS) {
            // On success the response text must parse as JSON; a missing checkResult reads as 0
            // through getIntValue.
            JSONObject info = JSON.parseObject(result.getResponseInfo());
            activity.checkResult = info.getIntValue("checkResult");
            activity.resultDesc = info.getString("resultDesc");
            activity.checkScore = info.getString("checkScore");
        } else {
            // On failure the status code stands in for checkResult and the response text for
            // resultDesc; checkScore keeps its earlier value.
            activity.checkResult = result.getStatusCode();
            activity.resultDesc = result.getResponseInfo();
            activity.showToast(result.getResponseInfo());
        }
        activity.submitCheckedResult();
    }
}
