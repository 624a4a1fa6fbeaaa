package com.jalnovia.cm10085.common.ocr;

import android.content.Context;

import com.jalnovia.cm10085.common.ApiClient;
import com.jalnovia.cm10085.common.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one side of an ID card (a Base64 JPEG/PNG) to the ID service's OCR. On SUCCESS the
 * responseInfo is JSON whose custInfo holds the encrypted card fields. Blocking.
 */
public class OcrClient {
    private final ApiClient client;

    public OcrClient(Context context) {
        client = new ApiClient(context);
    }

    public Result recognize(String image, boolean front, String transactionId, String userId, String psw,
                            String requestSource, String signature) {
        Map<String, String> params = new HashMap<>();
        params.put("image", image);
        params.put("side", front ? "front" : "back");
        params.put("transactionId", transactionId);
        params.put("userId", userId);
        params.put("psw", psw);
        params.put("requestSource", requestSource);
        params.put("signature", signature);
        return client.post("ocr", params);
    }
}
