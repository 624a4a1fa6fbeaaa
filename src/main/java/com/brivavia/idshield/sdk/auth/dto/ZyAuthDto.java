/*
 * Holds the parameters of an authentication request as mutable string fields, each with a getter
 * and a chainable setter that returns the same instance. Nothing here builds, checks or encodes
 * any value. Fields are stored as given, read back unchanged, and are null until set, so a caller
 * can populate only the ones a given request needs.
 */
package com.brivavia.idshield.sdk.auth.dto;

/**
 * 认证dto
 */
public class ZyAuthDto {

    //请求端类型
    private String requestSource;
    //合作方秘钥
    private String partnerKey;
    //回调流水id
    private String transactionID;
    /**
     * userId and psw, like pushKey, outUserId and merchNo below, have no description and no format
     * rules.
     */
    private String userId;
    private String psw;
    //签名串
    private String signture;
    private String pushKey;
    private String outUserId;
    private String merchNo;

    public String getRequestSource() {
        return requestSource;
    }

    public ZyAuthDto setRequestSource(String requestSource) {
        this.requestSource = requestSource;
        return this;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public ZyAuthDto setTransactionID(String transactionID) {
        this.transactionID = transactionID;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public ZyAuthDto setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getPsw() {
        return psw;
    }

    public ZyAuthDto setPsw(String psw) {
        this.psw = psw;
        return this;
    }

    public String getSignture() {
        return signture;
    }

    /**
     * Only stores the given string; this class computes no signature from the other fields.
     */
    public ZyAuthDto setSignture(String signture) {
        this.signture = signture;
        return this;
    }

    public String getPushKey() {
        return pushKey;
    }

    public ZyAuthDto setPushKey(String pushKey) {
        this.pushKey = pushKey;
        return this;
    }

    public String getOutUserId() {
        return outUserId;
    }

    public ZyAuthDto setOutUserId(String outUserId) {
        this.outUserId = outUserId;
        return this;
    }

    public String getMerchNo() {
        return merchNo;
    }

    public ZyAuthDto setMerchNo(String merchNo) {
        this.merchNo = merchNo;
        return this;
    }

    public String getPartnerKey() {
        return partnerKey;
    }

    public ZyAuthDto setPartnerKey(String partnerKey) {
        this.partnerKey = partnerKey;
        return this;
    }
}
