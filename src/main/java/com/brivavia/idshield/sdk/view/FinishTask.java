/*
 * Runs as a Timer callback and posts to the UI thread. It always hides the progress notice, and it
 * finishes the screen only when the task was built with finish set to true.
 */
package com.brivavia.idshield.sdk.view;

import java.util.TimerTask;

/** Takes AuthOcrActivityPic's progress notice down, and closes the screen when asked to. */
class FinishTask extends TimerTask {
    private final AuthOcrActivityPic activity;
    private final boolean finish;

    FinishTask(AuthOcrActivityPic activity, boolean finish) {
        this.activity = activity;
        this.finish = finish;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissProgress();
                if (finish) {
                    activity.finish();
                }
            }
        });
    }
}
