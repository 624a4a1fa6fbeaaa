/*
 * Runs on a Timer thread, so it posts finishWithResult to the UI thread with runOnUiThread. The
 * Result is captured when the task is created.
 */
package com.brivavia.idshield.sdk.view;

import com.jalnovia.cm10085.common.Result;

import java.util.TimerTask;

/** Ends AuthCameraActivity with its comparison Result, on the main thread. */
class DelayedFinishTask extends TimerTask {
    private final AuthCameraActivity activity;
    private final Result result;

    DelayedFinishTask(AuthCameraActivity activity, Result result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finishWithResult(result);
            }
        });
    }
}
