/*
 * Turns one JSON object describing a user's verification status into a serializable value object.
 * The constructor copies each recognized key into a field, and getters expose every field. Only
 * isNew, state and step can be changed afterwards, through setters. Keys that are absent leave
 * their field at the Java default, which is 0 for numbers and null for strings.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyStateModle implements Serializable {
    /**
     * 是否是学生
     */
    private int mIsStudent;

    // 重要显示 的 message
    private String message;

    // 重要显示 的 state
    //0. 未认证
    //1. 认证失败
    //2. 认证成功
    private int state;

    /**
     * No comment in the source explains this flag. Like the other int flags here, it reads as 0
     * whenever its key is missing from the JSON.
     */
    private int hasCompleteYDAuthentication;

    //    申请借款时显示（message）
    private String failReason;

    //    借款展示
    private int identificateType;

    //    认证成功有
    private int orderId;

    //    重要   是否获取了通讯录
    private int hasGetPhoneList;

    //   重要    是否已拍照
    private int hasOCR;

    //    重要  是否已授权zhima
    private int hadSetZmOpenId;

    //   重要   是否提交手机
    private int hasSubmitMobile;

    //    是否授权认证时用的
    private int hasSubmitJd;

    //step 字段    1、身份认证。2、芝麻认证。3、老师审核。4、意向金支付。5、财务审核。6、授信成功。
    private int step;

    /**
     * In the sample payload below, isNew is 1 and only isNew, step, state and message appear, so
     * every other field in that case stays 0 or null.
     */
    private int isNew;

    // 可能是

    // {"isNew":1,"step":1,"state":0,"message":"您的资料尚未认证完成，无法借款"}

    public IdentifyStateModle(JSONObject object) {
        // A single try covers all the reads. If one getInt or getString throws, for example
        // because a value cannot be read as a number, every field after it in this order keeps its
        // default while earlier fields keep their parsed values.
        try {

            // The has check turns a missing key into the default rather than an exception. A null
            // object is not guarded: it fails with NullPointerException, which this catch does not
            // handle.
            if (object.has("isStudent"))
                mIsStudent = object.getInt("isStudent");

            if (object.has("message"))
            message = object.getString("message");

            if (object.has("state"))
                state = object.getInt("state");

            if (object.has("failReason"))
            failReason = object.getString("failReason");

            if (object.has("hasCompleteYDAuthentication"))
            hasCompleteYDAuthentication = object.getInt("hasCompleteYDAuthentication");

            if (object.has("identificateType"))
            identificateType = object.getInt("identificateType");

            if (object.has("orderId"))
            orderId = object.getInt("orderId");

            if (object.has("hasGetPhoneList"))
            hasGetPhoneList = object.getInt("hasGetPhoneList");

            if (object.has("hasOCR"))
            hasOCR = object.getInt("hasOCR");

            if (object.has("hadSetZmOpenId"))
            hadSetZmOpenId = object.getInt("hadSetZmOpenId");

            if (object.has("hasSubmitMobile"))
                hasSubmitMobile = object.getInt("hasSubmitMobile");

            if (object.has("hasSubmitJd"))
                hasSubmitJd = object.getInt("hasSubmitJd");

            if (object.has("step"))
                step = object.getInt("step");

            if (object.has("isNew"))
                isNew = object.getInt("isNew");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public int getIsStudent() {
        return mIsStudent;
    }

    public String getMessage() {
        return message;
    }

    public int getState() {
        return state;
    }

    public String getFailReason() {
        return failReason;
    }

    public int getHasCompleteYDAuthentication() {
        return hasCompleteYDAuthentication;
    }

    public int getIdentificateType() {
        return identificateType;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getHasGetPhoneList() {
        return hasGetPhoneList;
    }

    public int getHasOCR() {
        return hasOCR;
    }

    public int getHadSetZmOpenId() {
        return hadSetZmOpenId;
    }

    public int getHasSubmitMobile() {
        return hasSubmitMobile;
    }

    public int getHasSubmitJd() {
        return hasSubmitJd;
    }

    public int getStep() {
        return step;
    }

    public int getIsNew() {
        return isNew;
    }

    /**
     * These three setters let a caller adjust isNew, state and step after parsing; every other
     * field is fixed once the constructor returns.
     */
    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
