package com.jalnovia.cm10085.common.ocr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalnovia.cm10085.common.Result;

/** Told by the camera preview whether it started (what 1 = started): then frames go to recognition. */
class AuthHandler extends Handler {
    private final RecognizeActivity activity;

    AuthHandler(RecognizeActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.previewController.setPreviewCallback(activity);
        } else {
            activity.finishWithResult(new Result(Result.CAMERA_ERROR, "相机出错"));
        }
    }
}
