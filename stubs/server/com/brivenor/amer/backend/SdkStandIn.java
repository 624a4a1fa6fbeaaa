package com.brivenor.amer.backend;

import com.alibaba.fastjson.JSON;
import com.brivavia.idshield.sdk.auth.dto.IdCard2;
import com.brivavia.idshield.sdk.util.Encryptor;
import com.brivavia.idshield.sdk.util.IdCardValidator;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the ID-check SDK's service, under BackendStandIn at /sdk/{name}. RequestManager's
 * actions answer {code ("1000" = OK), message, data}; the ID service's methods (the OCR side's
 * ApiClient: idAuth, portraitCompare, ocr) answer a Result {statusCode (100 = OK), responseInfo}.
 * State: merchants and their transactions. There is no face comparison and no OCR engine here:
 * portraitCompare answers "to be reviewed by hand" (104), ocr answers "not recognized" (73).
 */
public class SdkStandIn {

    /** One run of the SDK for a host user: the session fields the SDK keeps, and what it reported. */
    public static class Transaction {
        public String id, merchNo, outUserId, userId, psw, signature, pushKey;
        public String custName, custCertNo;
        public boolean idChecked;
        public String checkResult, resultDesc, checkScore;
        public final List<String> debts = new ArrayList<>();
    }

    /** merchant number → partner key */
    public final Map<String, String> merchants = new LinkedHashMap<>();
    public final Map<String, Transaction> transactions = new LinkedHashMap<>();

    public SdkStandIn() {
        merchants.put("M0001", "PK0001");
    }

    synchronized JSONObject answer(String name, Map<String, String> p) throws JSONException {
        if (name.equals("authEntry")) return authEntry(p);
        Transaction t = transactions.get(p.get("transactionId"));
        if (name.equals("getMobileNFCParameter")) {
            // The SDK asks with its host's user id alone: that user's newest transaction.
            for (Transaction one : transactions.values()) {
                if (one.outUserId.equals(p.get("userId"))) t = one;
            }
        }
        switch (name) {
            case "idAuth":
                return t == null ? result(101, "交易不存在") : idAuth(t, p.get("custInfo"));
            case "portraitCompare":
                if (t == null || !t.idChecked) return result(101, "无身份信息");
                if (p.get("portrait") == null || p.get("portrait").isEmpty()) return result(20, "无法获取资源图片");
                return result(100, new JSONObject().put("checkResult", 104).put("resultDesc", "待人工审核").put("checkScore", "0").toString());
            case "ocr":
                return t == null ? result(101, "交易不存在") : result(73, "无法识别");
        }
        if (t == null) return reply("1002", "交易不存在", null);
        switch (name) {
            case "merchDebt":
                t.debts.add(JSON.parseObject(p.get("reqInfo")).getString("product"));
                return reply("1000", "成功", dto(t));
            case "getMobileNFCParameter":
                return reply("1000", "成功", dto(t));
            case "insertUserIDInfos": {
                com.alibaba.fastjson.JSONObject info = JSON.parseObject(p.get("reqInfo"));
                t.custName = info.getString("custname");
                t.custCertNo = info.getString("custcertno");
                return reply("1000", "成功", dto(t));
            }
            case "insertPortraitCheckedResult": {
                com.alibaba.fastjson.JSONObject info = JSON.parseObject(p.get("reqInfo"));
                t.checkResult = info.getString("checkResult");
                t.resultDesc = info.getString("resultDesc");
                t.checkScore = info.getString("checkScore");
                return reply("1000", "成功", dto(t));
            }
            case "queryProtraitCheckedResult":
                return reply("1000", "成功", new JSONObject().put("checkresult", t.checkResult == null ? "0" : t.checkResult)
                        .put("resultdesc", t.checkResult == null ? "未比对" : t.resultDesc));
            default:
                return reply("1004", "未知请求", null);
        }
    }

    /** Opens a transaction for the merchant's user, or resumes one whose ID passed but whose portrait was never reported. */
    private JSONObject authEntry(Map<String, String> p) throws JSONException {
        String merchNo = p.get("merchNo");
        if (merchNo == null || !merchants.containsKey(merchNo) || !merchants.get(merchNo).equals(p.get("partnerKey"))) {
            return reply("1001", "商户验证失败", null);
        }
        for (Transaction old : transactions.values()) {
            if (old.merchNo.equals(merchNo) && old.outUserId.equals(p.get("outUserId")) && old.idChecked && old.checkResult == null) {
                return reply("1000", "成功", dto(old).put("lastTransactionId", old.id)
                        .put("relatedCustName", old.custName).put("relatedCustCertNo", old.custCertNo));
            }
        }
        Transaction t = new Transaction();
        t.id = "T" + (transactions.size() + 1);
        t.merchNo = merchNo;
        t.outUserId = String.valueOf(p.get("outUserId"));
        t.userId = "U" + merchNo;
        t.psw = UUID.randomUUID().toString().substring(0, 8);
        t.signature = UUID.randomUUID().toString().replace("-", "");
        t.pushKey = UUID.randomUUID().toString().substring(0, 16);
        transactions.put(t.id, t);
        return reply("1000", "成功", dto(t));
    }

    /** Decrypts the card with the transaction's pushKey; a name and a valid ID number pass. */
    private JSONObject idAuth(Transaction t, String custInfo) throws JSONException {
        IdCard2 card;
        try {
            card = JSON.parseObject(new Encryptor(t.pushKey).decrypt(custInfo, "utf-8"), IdCard2.class);
        } catch (Exception e) {
            return result(41, "结果解密失败");
        }
        if (card.getCustName() == null || card.getCustName().trim().isEmpty() || !IdCardValidator.isValid(card.getCustCertNo())) {
            return result(101, "身份信息有误");
        }
        t.custName = card.getCustName();
        t.custCertNo = card.getCustCertNo();
        t.idChecked = true;
        return result(100, "认证成功");
    }

    private static JSONObject dto(Transaction t) throws JSONException {
        return new JSONObject().put("transactionID", t.id).put("requestSource", t.merchNo).put("userId", t.userId)
                .put("psw", t.psw).put("signture", t.signature).put("pushKey", t.pushKey)
                .put("merchNo", t.merchNo).put("outUserId", t.outUserId);
    }

    private static JSONObject reply(String code, String message, JSONObject data) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("data", data == null ? JSONObject.NULL : data);
    }

    private static JSONObject result(int statusCode, String responseInfo) throws JSONException {
        return new JSONObject().put("statusCode", statusCode).put("responseInfo", responseInfo);
    }
}
