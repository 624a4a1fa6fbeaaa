/*
 * A Handler bound to the main looper, so handleMessage always runs on the UI thread whichever
 * worker sends the message; msg.obj must hold a Result.
 */
package com.brivavia.idshield.sdk.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalnovia.cm10085.common.Result;

/** Takes the identity check's Result for AuthOcrActivity: records it, then the portrait step. */
class OcrHandler extends Handler {
    private final AuthOcrActivity activity;

    OcrHandler(AuthOcrActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Result result = (Result) msg.obj;
        // authSuccess is set first, so it is already current when submitUserInfo and the branch
        // below run. The record is sent on both paths, success and failure.
        activity.authSuccess = result.getStatusCode() == Result.SUCCESS;
        activity.submitUserInfo();
        if (activity.authSuccess) {
            activity.goHandActivity();
        } else {
            activity.dismissProgress();
            activity.showToast(result.getResponseInfo());
        }
    }
}
