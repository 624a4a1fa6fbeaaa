/*
 * Holds the inputs for scanning one card side, filled through setters, and turns them into a
 * RecognizeActivity intent. Its extra keys are the ones DelayedTask reads back: isFront,
 * storagePath, transactionId, requestSource, userId, psw and signture.
 */
package com.jalnovia.cm10085.common.ocr;

import android.content.Context;
import android.content.Intent;

/** What a camera scan of one side needs; buildIntent starts RecognizeActivity with it. */
public class OcrRequestWrapper {
    private boolean front;
    private String transactionId;
    private String requestSource;
    /**
     * Sent as storagePath, the file DelayedTask writes the card picture to.
     */
    private String imagePath;
    private String userId;
    private String psw;
    /**
     * Sent under the key "signture", which DelayedTask reads with the same spelling. OcrClient
     * then posts the value as "signature".
     */
    private String signture;

    public void setFront(boolean front) { this.front = front; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public void setRequestSource(String requestSource) { this.requestSource = requestSource; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setPsw(String psw) { this.psw = psw; }
    public void setSignture(String signture) { this.signture = signture; }

    /**
     * Unset fields go as null extras and front as false, which matches DelayedTask's default for
     * isFront.
     */
    public Intent buildIntent(Context context) {
        return new Intent(context, RecognizeActivity.class).putExtra("isFront", front)
                .putExtra("storagePath", imagePath).putExtra("transactionId", transactionId)
                .putExtra("requestSource", requestSource).putExtra("userId", userId)
                .putExtra("psw", psw).putExtra("signture", signture);
    }
}
