/*
 * A main-thread handler that acts only on message 101 carrying an IdCard. On a new thread it
 * writes the card picture to storagePath and sends it Base64-encoded to OcrClient, along with the
 * side and credential extras from RecognizeActivity's intent. It then hands the Result to the
 * activity's finishWithResult on the UI thread.
 */
package com.jalnovia.cm10085.common.ocr;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.jalnovia.cm10085.bean.IdCard;
import com.jalnovia.cm10085.common.Result;

import java.io.FileOutputStream;

/**
 * Takes a scanned card (what 101): stores its picture at the storagePath extra, has the service
 * read it (OcrClient) and ends the scan with the service's Result.
 */
class DelayedTask extends Handler {
    private final RecognizeActivity activity;

    DelayedTask(RecognizeActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 101) return;
        // Read on the main thread before the worker starts, and final so the runnable can capture
        // it.
        final byte[] picture = ((IdCard) msg.obj).getAvatar();
        final Intent in = activity.getIntent();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result result;
                try {
                    // A missing storagePath or a failed write throws here and ends in the catch
                    // below, so no OCR request is sent.
                    FileOutputStream out = new FileOutputStream(in.getStringExtra("storagePath"));
                    try {
                        out.write(picture);
                    } finally {
                        out.close();
                    }
                    // NO_WRAP keeps the Base64 text free of line breaks, so the form value is a
                    // single line.
                    result = new OcrClient(activity).recognize(Base64.encodeToString(picture, Base64.NO_WRAP),
                            in.getBooleanExtra("isFront", false), in.getStringExtra("transactionId"),
                            in.getStringExtra("userId"), in.getStringExtra("psw"),
                            in.getStringExtra("requestSource"), in.getStringExtra("signture"));
                } catch (Exception e) {
                    // Any exception from recognize would also land here with this message, though
                    // ApiClient.post turns its own failures into a Result instead of throwing.
                    result = new Result(Result.FAIL, "图片保存失败");
                }
                final Result done = result;
                // Switches back to the UI thread, because finishWithResult works on the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finishWithResult(done);
                    }
                });
            }
        }).start();
    }
}
