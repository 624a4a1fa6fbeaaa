/*
 * A background job: it picks the front or back image by comparing its request code with the
 * activity's front code and calls the OCR client in line. It then posts the Result to the
 * activity's handler with the request code as what, so the receiving handler can tell the two
 * sides apart.
 */
package com.brivavia.idshield.sdk.view;

import com.jalnovia.cm10085.common.Result;
import com.jalnovia.cm10085.common.ocr.OcrClient;

/** Has the service read one side's photo of AuthOcrActivityPic; the Result goes to its handler under the side's request code. */
class OcrRunnable implements Runnable {
    private final AuthOcrActivityPic activity;
    private final int requestCode;
    private final OcrClient client;
    private final String transactionId, userId, psw, requestSource, signature;

    OcrRunnable(AuthOcrActivityPic activity, int requestCode, OcrClient client, String transactionId, String userId,
                String psw, String requestSource, String signature) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.client = client;
        this.transactionId = transactionId;
        this.userId = userId;
        this.psw = psw;
        this.requestSource = requestSource;
        this.signature = signature;
    }

    @Override
    public void run() {
        // Any code other than frontRequestCode counts as the back side; for example,
        // backRequestCode reads backImageData and passes front=false.
        boolean front = requestCode == activity.frontRequestCode;
        Result result = client.recognize(front ? activity.frontImageData : activity.backImageData, front,
                transactionId, userId, psw, requestSource, signature);
        // obtainMessage sets what to requestCode and obj to the Result, and sendToTarget queues it
        // on the handler's looper, so the answer leaves this worker thread.
        activity.handler.obtainMessage(requestCode, result).sendToTarget();
    }
}
