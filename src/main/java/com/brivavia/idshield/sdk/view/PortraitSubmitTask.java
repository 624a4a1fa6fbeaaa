/*
 * Two entry points to one service action. run compares for HandActivity on a worker thread and
 * posts the Result as what 0 to its handler. The static compare builds the request and is also
 * used by PortraitCompareTask. compare returns only once client.post hands back its Result, and
 * both callers call it from inside a Runnable.
 */
package com.brivavia.idshield.sdk.view;

import com.jalnovia.cm10085.common.ApiClient;
import com.jalnovia.cm10085.common.Result;

import java.util.HashMap;
import java.util.Map;

/** Compares HandActivity's portrait (Base64 JPEG) with the ID on record; the Result goes to its handler. */
class PortraitSubmitTask implements Runnable {
    private final HandActivity activity;
    private final ApiClient client;
    private final String transactionId, requestSource, portrait, userId, psw, hasToken, processId, signature;

    PortraitSubmitTask(HandActivity activity, ApiClient client, String transactionId, String requestSource,
                       String portrait, String userId, String psw, String hasToken, String processId, String signature) {
        this.activity = activity;
        this.client = client;
        this.transactionId = transactionId;
        this.requestSource = requestSource;
        this.portrait = portrait;
        this.userId = userId;
        this.psw = psw;
        this.hasToken = hasToken;
        this.processId = processId;
        this.signature = signature;
    }

    @Override
    public void run() {
        // Simply forwards the fields captured at construction; the portrait must already be Base64
        // text.
        Result result = compare(client, transactionId, requestSource, portrait, userId, psw, hasToken, processId, signature);
        activity.handler.obtainMessage(0, result).sendToTarget();
    }

    /** The service's portrait comparison; on SUCCESS responseInfo is JSON {checkResult, resultDesc, checkScore}. */
    static Result compare(ApiClient client, String transactionId, String requestSource, String portrait, String userId,
                          String psw, String hasToken, String processId, String signature) {
        // One entry per argument other than client, eight in all, each under the same name as its
        // parameter. HashMap accepts a null value, so a null argument is put in as null rather
        // than skipped.
        Map<String, String> params = new HashMap<>();
        params.put("transactionId", transactionId);
        params.put("requestSource", requestSource);
        params.put("portrait", portrait);
        params.put("userId", userId);
        params.put("psw", psw);
        params.put("hasToken", hasToken);
        params.put("processId", processId);
        params.put("signature", signature);
        // The action name portraitCompare selects the service operation; the Result comes straight
        // from the client, unchanged.
        return client.post("portraitCompare", params);
    }
}
