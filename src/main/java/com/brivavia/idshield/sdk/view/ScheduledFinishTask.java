/*
 * Keeps the Result given at construction; when the Timer fires, it hops to the activity's UI
 * thread to call finishWithResult with it.
 */
package com.brivavia.idshield.sdk.view;

import com.jalnovia.cm10085.common.Result;

import java.util.TimerTask;

/** Ends HandActivity with its comparison Result, on the main thread. */
class ScheduledFinishTask extends TimerTask {
    private final HandActivity activity;
    private final Result result;

    ScheduledFinishTask(HandActivity activity, Result result) {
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
