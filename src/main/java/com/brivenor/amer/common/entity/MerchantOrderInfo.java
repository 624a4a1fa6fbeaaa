/*
 * Wraps a single user-status record in a serializable holder. The outer class only carries the
 * UserStatusBean. The nested bean keeps the user, merchant, bank-card and credit-rate values
 * through plain getters and setters, with no parsing or checks.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;

public class MerchantOrderInfo implements Serializable {

    private UserStatusBean userStatus;

    public UserStatusBean getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(UserStatusBean userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * This class implements Serializable too, because serializing MerchantOrderInfo also writes
     * this field, and a non-null bean that was not serializable would make that fail. Neither
     * class declares serialVersionUID, so adding or removing fields changes the computed one and
     * older serialized copies no longer load.
     */
    public static class UserStatusBean implements Serializable{

        private int hasIdentified;
        /**
         * availableMoney is a double, unlike the int fields around it, so it can hold fractional
         * amounts, subject to binary floating-point rounding.
         */
        private double availableMoney;
        private int channel;
        /**
         * The underscore carries into the accessor names getBankCard_id and setBankCard_id, so
         * renaming the field means renaming them too.
         */
        private int bankCard_id;
        private String merchantName;
        private String title;
        private int payDay;
        private int userId;
        private String userName;
        /**
         * idnumber is held as a String, so any leading zeros or letters are kept as given.
         */
        private String idnumber;

        public int getPayDay() {
            return payDay;
        }

        public void setPayDay(int payDay) {
            this.payDay = payDay;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getHasIdentified() {
            return hasIdentified;
        }

        public void setHasIdentified(int hasIdentified) {
            this.hasIdentified = hasIdentified;
        }

        public double getAvailableMoney() {
            return availableMoney;
        }

        public void setAvailableMoney(double availableMoney) {
            this.availableMoney = availableMoney;
        }

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public int getBankCard_id() {
            return bankCard_id;
        }

        public void setBankCard_id(int bankCard_id) {
            this.bankCard_id = bankCard_id;
        }

        public String getMerchantName() {
            return merchantName;
        }

        public void setMerchantName(String merchantName) {
            this.merchantName = merchantName;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public double getCreditInterestRatio() {
            return creditInterestRatio;
        }

        public void setCreditInterestRatio(double creditInterestRatio) {
            this.creditInterestRatio = creditInterestRatio;
        }

        /**
         * The accessor names follow the field spelling creditServiceRaio exactly, so callers
         * depend on that spelling.
         */
        public double getCreditServiceRaio() {
            return creditServiceRaio;
        }

        public void setCreditServiceRaio(double creditServiceRaio) {
            this.creditServiceRaio = creditServiceRaio;
        }

        public String getIdnumber() {
            return idnumber;
        }

        public void setIdnumber(String idnumber) {
            this.idnumber = idnumber;
        }

        /**
         * These two fields are declared after the methods but behave like the others and start at
         * 0.0.
         */
        private double creditInterestRatio;              //权益费率
        private double creditServiceRaio;              //信息服务费


    }
}
