package com.brivenor.amer.ui.activity;

import android.app.Activity;
import android.os.Handler;

/**
 * A Handler on the main thread of the screen that builds it, for its delayed work.
 */
public class DelayedTask extends Handler {

    public DelayedTask(Activity activity) {
        super(activity.getMainLooper());
    }
}
