/*
 * Wraps a single BuyUserBean that holds the user data needed to buy a product. Neither class
 * parses JSON: every value, including the nested bean, is set through setters. The wrapper
 * therefore starts with a null bean, and each bean field starts at 0 or null. Both types are
 * Serializable, so the wrapper and its bean can be serialized together.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;

/**
 * 购买产品所需要的用户信息
 */
public class BuyUserInfo implements Serializable {


    /**
     * Null until setBuyUser is called. getBuyUser returns it as is, so callers must check for
     * null.
     */
    private BuyUserBean buyUser;

    public BuyUserBean getBuyUser() {
        return buyUser;
    }

    public void setBuyUser(BuyUserBean buyUser) {
        this.buyUser = buyUser;
    }


    /**
     * A static nested class, so a bean can be created and used without an enclosing BuyUserInfo
     * instance.
     */
    public static class BuyUserBean implements Serializable{

        private int userId;
        private double availableMoney;

        public int getHasIdentified() {
            return hasIdentified;
        }

        public void setHasIdentified(int hasIdentified) {
            this.hasIdentified = hasIdentified;
        }

        /**
         * Declared after its accessors, which has no effect on how it is read or written.
         */
        private int hasIdentified;
        private int channel;

        /**
         * Held as an int here, while CreditInfo keeps a field of the same name as a String.
         */
        private int bankCard_id;
        private int buyStatus;
        private int minTerm;
        private int maxTerm;
        private int payDay;

        /**
         * idnumber and userName are stored exactly as the setters receive them, with no format
         * check.
         */
        private String idnumber;
        private String userName;


        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getIdnumber() {
            return idnumber;
        }

        public void setIdnumber(String idnumber) {
            this.idnumber = idnumber;
        }



        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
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

        public int getBuyStatus() {
            return buyStatus;
        }

        public void setBuyStatus(int buyStatus) {
            this.buyStatus = buyStatus;
        }

        public int getMinTerm() {
            return minTerm;
        }

        public void setMinTerm(int minTerm) {
            this.minTerm = minTerm;
        }

        public int getMaxTerm() {
            return maxTerm;
        }

        public void setMaxTerm(int maxTerm) {
            this.maxTerm = maxTerm;
        }

        public int getPayDay() {
            return payDay;
        }

        public void setPayDay(int payDay) {
            this.payDay = payDay;
        }
    }
}
