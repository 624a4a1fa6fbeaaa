/*
 * Bound to the main looper, so every branch runs on the UI thread and may touch the activity's
 * views.
 */
package com.brivavia.idshield.sdk.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalnovia.cm10085.common.Result;

/**
 * Takes AuthOcrActivityPic's Results: what = the side's request code for an OCR answer, 0 for the
 * identity check (then the liveness step).
 */
class ResultHandler extends Handler {
    private final AuthOcrActivityPic activity;

    ResultHandler(AuthOcrActivityPic activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Result result = (Result) msg.obj;
        if (msg.what == activity.frontRequestCode) {
            activity.handleFrontResult(result);
        } else if (msg.what == activity.backRequestCode) {
            activity.handleBackResult(result);
        } else {
            activity.authSuccess = result.getStatusCode() == Result.SUCCESS;
            // uploadUserInfo runs on both outcomes, after authSuccess has been updated.
            activity.uploadUserInfo();
            if (activity.authSuccess) {
                activity.goToCamera();
            } else {
                activity.dismissProgress();
                activity.showToast(result.getResponseInfo());
            }
        }
    }
}
