/*
 * Holds the phone number and delivery address used when placing an order, read field by field from
 * a JSONObject.
 */
package com.brivenor.amer.common.entity;

import org.json.JSONObject;

/**
 * 下单用的用户信息: 手机号与收货地址. A user without an address gets empty strings.
 */
public class UserInfo {
    private String mobile;
    private String receiveName;
    private String receivePhone;
    private String province;
    private String city;
    private String district;
    private String receiveAddress;

    /**
     * optString returns an empty string for a missing key, so no field is null afterwards and
     * callers test for emptiness instead; for example, {"mobile":"x"} leaves all six address
     * fields as "".
     */
    public UserInfo(JSONObject object) {
        mobile = object.optString("mobile");
        receiveName = object.optString("receiveName");
        receivePhone = object.optString("receivePhone");
        province = object.optString("province");
        city = object.optString("city");
        district = object.optString("district");
        receiveAddress = object.optString("receiveAddress");
    }

    public String getMobile() {
        return mobile;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public String getReceivePhone() {
        return receivePhone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getReceiveAddress() {
        return receiveAddress;
    }
}
