/*
 * Runs off the main thread. It reads the whole photo file into memory, encodes it as Base64
 * without line breaks and reuses PortraitSubmitTask.compare for the service call. It then posts
 * the Result as what 0 to the activity's handler. Any exception while reading or comparing becomes
 * a SOURCE_PIC_NOT_FOUND Result, so the handler gets a message either way.
 */
package com.brivavia.idshield.sdk.view;

import android.util.Base64;

import com.jalnovia.cm10085.common.ApiClient;
import com.jalnovia.cm10085.common.Result;

import java.io.File;
import java.io.FileInputStream;

/** Compares the liveness picture (a file) with the ID on record; the Result goes to AuthCameraActivity's handler. */
class PortraitCompareTask implements Runnable {
    private final AuthCameraActivity activity;
    private final ApiClient client;
    private final String transactionId, requestSource, photoPath, userId, psw, hasToken, processId, signature;

    PortraitCompareTask(AuthCameraActivity activity, ApiClient client, String transactionId, String requestSource,
                        String photoPath, String userId, String psw, String hasToken, String processId, String signature) {
        this.activity = activity;
        this.client = client;
        this.transactionId = transactionId;
        this.requestSource = requestSource;
        this.photoPath = photoPath;
        this.userId = userId;
        this.psw = psw;
        this.hasToken = hasToken;
        this.processId = processId;
        this.signature = signature;
    }

    @Override
    public void run() {
        Result result;
        try {
            File file = new File(photoPath);
            // The buffer is sized from the file length; a missing file reports length 0, and the
            // FileInputStream below then throws into the catch.
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            // read may return fewer bytes than asked, so the loop keeps filling from offset n. For
            // example, a 10000-byte file may arrive as 8192 and then 1808 bytes. The loop stops
            // early if read reports no more data.
            for (int n = 0, r; n < bytes.length && (r = in.read(bytes, n, bytes.length - n)) > 0; ) n += r;
            in.close();
            result = PortraitSubmitTask.compare(client, transactionId, requestSource, Base64.encodeToString(bytes, Base64.NO_WRAP),
                    userId, psw, hasToken, processId, signature);
        } catch (Exception e) {
            // Every failure, including one inside compare, is reported with this one fixed status
            // and message.
            result = new Result(Result.SOURCE_PIC_NOT_FOUND, "无法获取图片");
        }
        activity.handler.obtainMessage(0, result).sendToTarget();
    }
}
