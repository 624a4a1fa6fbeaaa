package com.brivavia.idshield.sdk.view;

import com.alibaba.fastjson.JSON;
import com.brivavia.idshield.sdk.auth.dto.IdCard2;
import com.brivavia.idshield.sdk.util.AuthHelper;
import com.brivavia.idshield.sdk.util.Encryptor;
import com.jalnovia.cm10085.common.ApiClient;
import com.jalnovia.cm10085.common.Result;

/**
 * Checks the ID card as confirmed in AuthOcrActivity's check popup, with both pictures, with the ID
 * service; the Result goes to its handler (what 0).
 */
class OcrSubmitTask implements Runnable {
    private final AuthOcrActivity activity;
    private final ApiClient client;
    private final String custInfo, transactionId, userId, psw, requestSource, frontImage, backImage, signature;

    OcrSubmitTask(AuthOcrActivity activity, ApiClient client, String transactionId, String userId, String psw, String requestSource, String cardInfo,
                  String frontImage, String backImage, String signature) {
        this.activity = activity;
        this.client = client;
        this.custInfo = cardInfo != null ? cardInfo : checkedCard(activity);
        this.transactionId = transactionId;
        this.userId = userId;
        this.psw = psw;
        this.requestSource = requestSource;
        this.frontImage = frontImage;
        this.backImage = backImage;
        this.signature = signature;
    }

    /** The popup's fields into the screen's ID card, encrypted under the session's pushKey (throws a RuntimeException if that fails). */
    private static String checkedCard(AuthOcrActivity activity) {
        IdCard2 card = activity.getIdCard();
        card.setCustName(activity.getCheckField("name"));
        card.setCustCertNo(activity.getCheckField("idno"));
        card.setNation(activity.getCheckField("nation"));
        card.setAddress(activity.getCheckField("address"));
        card.setIssuingAuthority(activity.getCheckField("issuingAuthority"));
        try {
            return new Encryptor(new AuthHelper(activity).getAuthDto().getPushKey()).encrypt(JSON.toJSONString(card));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void run() {
        Result result = AuthRunnable.idAuth(client, custInfo, transactionId, userId, psw, requestSource, frontImage, backImage, signature);
        activity.handler.obtainMessage(0, result).sendToTarget();
    }
}
