/*
 * A TimerTask whose run moves onto the activity's UI thread and calls submitUserInfo there.
 */
package com.brivavia.idshield.sdk.view;

import java.util.TimerTask;

/** Sends AuthOcrActivity's ID record (insertUserIDInfos) later, on the main thread. */
class OcrDelayedTask extends TimerTask {
    private final AuthOcrActivity activity;

    OcrDelayedTask(AuthOcrActivity activity, boolean isFront) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // runOnUiThread is needed because a Timer calls run on its own background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.submitUserInfo();
            }
        });
    }
}
