/*
 * Reads the personal-center user record from a JSONObject once, in the constructor, and then only
 * exposes it through getters, with no setters. Every field is filled with an opt* call, so the
 * object never fails on a missing key: strings become empty, and ints and doubles become 0. The
 * flag fields hold small integer codes that callers compare against the values noted on each
 * field.
 */
package com.brivenor.amer.common.entity;

import org.json.JSONObject;

/**
 * 个人中心的用户信息 (INFO). Missing keys give empty strings and zeros.
 */
public class UserLoginInfo {
    private String headImgUrl;
    private String name;
    private String cellphone;
    private String nickName;
    /** 1 = 已实名 */
    private int hasIdentified;
    /** 1 = 显示邀请好友 */
    private int state;
    /** 1 = 显示银行卡 */
    private int channel;
    /** 0 = 旧账单页面 */
    private int isPayForHy;
    private int paymentDay;
    private int billDay;
    private double availableMoney;
    private double creditAvailableMoney;
    private double monthlyDebt;
    private int remainDueDay;
    private String entranceUrl;

    public UserLoginInfo(JSONObject object) {
        // optString with no fallback returns an empty string for an absent key, so no getter here
        // ever returns null for a missing string key.
        headImgUrl = object.optString("headImgUrl");
        name = object.optString("name");
        cellphone = object.optString("cellphone");
        nickName = object.optString("nickName");
        hasIdentified = object.optInt("hasIdentified");
        state = object.optInt("state");
        channel = object.optInt("channel");
        isPayForHy = object.optInt("isPayForHy");
        paymentDay = object.optInt("paymentDay");
        billDay = object.optInt("billDay");
        // The explicit 0 fallback matters because optDouble without a fallback yields NaN for a
        // missing key, and NaN would then show up in any amount formatted from it.
        availableMoney = object.optDouble("availableMoney", 0);
        creditAvailableMoney = object.optDouble("creditAvailableMoney", 0);
        monthlyDebt = object.optDouble("monthlyDebt", 0);
        remainDueDay = object.optInt("remainDueDay");
        entranceUrl = object.optString("entranceUrl");
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getName() {
        return name;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getNickName() {
        return nickName;
    }

    public int getHasIdentified() {
        return hasIdentified;
    }

    public int getState() {
        return state;
    }

    public int getChannel() {
        return channel;
    }

    public int getIsPayForHy() {
        return isPayForHy;
    }

    public int getPaymentDay() {
        return paymentDay;
    }

    public int getBillDay() {
        return billDay;
    }

    public double getAvailableMoney() {
        return availableMoney;
    }

    public double getCreditAvailableMoney() {
        return creditAvailableMoney;
    }

    public double getMonthlyDebt() {
        return monthlyDebt;
    }

    public int getRemainDueDay() {
        return remainDueDay;
    }

    public String getEntranceUrl() {
        return entranceUrl;
    }
}
