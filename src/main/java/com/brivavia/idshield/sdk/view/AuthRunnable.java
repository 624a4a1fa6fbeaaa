/*
 * Runs off the main thread: run calls idAuth, a blocking post of "idAuth" through the given
 * ApiClient, and hands the Result to the activity's handler as message what 0. idAuth is static,
 * so AuditRunnable sends the same request with its own arguments.
 */
package com.brivavia.idshield.sdk.view;

import com.jalnovia.cm10085.common.ApiClient;
import com.jalnovia.cm10085.common.Result;

import java.util.HashMap;
import java.util.Map;

/** Checks the encrypted ID card (and its pictures, if any) with the ID service; the Result goes to AuthActivity's handler. */
class AuthRunnable implements Runnable {
    private final AuthActivity activity;
    private final ApiClient client;
    /**
     * Every request value is fixed at construction, so the runnable sends that snapshot even if
     * the activity's fields change later.
     */
    private final String cardInfo, transactionId, userId, psw, requestSource, frontImage, backImage, signature;

    AuthRunnable(AuthActivity activity, ApiClient client, String cardInfo, String transactionId, String userId,
                 String psw, String requestSource, String frontImage, String backImage, String signature) {
        this.activity = activity;
        this.client = client;
        this.cardInfo = cardInfo;
        this.transactionId = transactionId;
        this.userId = userId;
        this.psw = psw;
        this.requestSource = requestSource;
        this.frontImage = frontImage;
        this.backImage = backImage;
        this.signature = signature;
    }

    @Override
    public void run() {
        Result result = idAuth(client, cardInfo, transactionId, userId, psw, requestSource, frontImage, backImage, signature);
        // Sending through the handler moves the Result off this worker thread onto the handler's
        // own thread before anything reads it.
        activity.handler.obtainMessage(0, result).sendToTarget();
    }

    /** The service's identity check: custInfo is the ID card's JSON encrypted under the session's pushKey. */
    static Result idAuth(ApiClient client, String custInfo, String transactionId, String userId, String psw,
                         String requestSource, String frontImage, String backImage, String signature) {
        // Every key is put even when its value is null, for example when there are no pictures;
        // how a null value is sent depends on the client.
        Map<String, String> params = new HashMap<>();
        params.put("custInfo", custInfo);
        params.put("transactionId", transactionId);
        params.put("userId", userId);
        params.put("psw", psw);
        params.put("requestSource", requestSource);
        params.put("frontImage", frontImage);
        params.put("backImage", backImage);
        params.put("signature", signature);
        return client.post("idAuth", params);
    }
}
