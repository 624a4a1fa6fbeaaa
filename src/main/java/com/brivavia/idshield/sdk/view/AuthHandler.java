/*
 * Runs on the main looper. After the toast it inserts the user info whatever the outcome, then
 * schedules finishing 1500 ms later, passing along whether the check passed.
 */
package com.brivavia.idshield.sdk.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalnovia.cm10085.common.Result;

/** Takes the identity check's Result for AuthActivity: records it and closes the step. */
class AuthHandler extends Handler {
    private final AuthActivity activity;

    AuthHandler(AuthActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Result result = (Result) msg.obj;
        activity.dismissProgress();
        // Only Result.SUCCESS counts as passed; any other status code is a failure.
        activity.authSuccess = result.getStatusCode() == Result.SUCCESS;
        activity.showToast(activity.authSuccess ? "认证成功" : result.getResponseInfo());
        activity.insertUserInfo();
        activity.scheduleFinish(1500, activity.authSuccess);
    }
}
