/*
 * Runs as a Timer callback and switches to the UI thread. After a passed check it starts
 * AuthCameraActivity with the card's name, number and full JSON, then finishes AuthActivity.
 */
package com.brivavia.idshield.sdk.view;

import android.content.Intent;

import com.alibaba.fastjson.JSON;

import java.util.TimerTask;

/** Ends AuthActivity; after a passed identity check it opens the liveness step first. */
class DelayedTask extends TimerTask {
    private final AuthActivity activity;
    private final boolean success;

    DelayedTask(AuthActivity activity, boolean success) {
        this.activity = activity;
        this.success = success;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // activity.idCard is read when the task runs, after the delay, not when the task
                // was created.
                if (success) {
                    Intent intent = new Intent(activity, AuthCameraActivity.class);
                    intent.putExtra("custName", activity.idCard.getCustName());
                    intent.putExtra("custCertNo", activity.idCard.getCustCertNo());
                    intent.putExtra("idCardJson", JSON.toJSONString(activity.idCard));
                    intent.putExtra("busiCode", "INPUT_TYPE_MANUAL");
                    activity.startActivity(intent);
                }
                // Reached on both branches, so AuthActivity closes whether or not the next screen
                // was opened.
                activity.finish();
            }
        });
    }
}
