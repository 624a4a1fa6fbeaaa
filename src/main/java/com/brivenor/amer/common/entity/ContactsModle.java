/*
 * Holds one contact from the phone's address book with its name, number and two pinyin forms.
 * There are no constructor arguments, so whoever builds a contact fills each field through its
 * setter. It is Serializable, so a contact, or an ArrayList of them, can be put in a Bundle.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;

/**
 * 通讯录联系人, 由本机通讯录生成
 */
public class ContactsModle implements Serializable {
    private String userName;
    private String userPhone;
    private String pinYin;
    private String firstPinYin;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getFirstPinYin() {
        return firstPinYin;
    }

    public void setFirstPinYin(String firstPinYin) {
        this.firstPinYin = firstPinYin;
    }
}
