/*
 * Holds the invite-friends data in three parts: one activity description, the current user's own
 * invite record, and a list of other users' invite records. There is no constructor logic or
 * parsing here. Every field starts at its Java default, null for objects and lists and 0 for
 * numbers, and gets a value only through its setter. The nested classes are static, so each can be
 * created on its own without an enclosing InviteFriend, and none of these classes implement
 * Serializable.
 */
package com.brivenor.amer.common.entity;

import java.util.List;

public class InviteFriend {

    /**
     * Null until setInviteActivity is called, so callers must check it before reading its fields.
     */
    private InviteActivityBean inviteActivity;
    private MyInviteMoneyBean myInviteMoney;
    /**
     * Also null until set. The getter hands back the stored list itself, so changes made through
     * it are seen by this object.
     */
    private List<PreTenInviteMoneyListBean> preTenInviteMoneyList;

    public InviteActivityBean getInviteActivity() {
        return inviteActivity;
    }

    /**
     * Replaces the stored activity reference; passing null is accepted and clears it.
     */
    public void setInviteActivity(InviteActivityBean inviteActivity) {
        this.inviteActivity = inviteActivity;
    }

    public MyInviteMoneyBean getMyInviteMoney() {
        return myInviteMoney;
    }

    public void setMyInviteMoney(MyInviteMoneyBean myInviteMoney) {
        this.myInviteMoney = myInviteMoney;
    }

    public List<PreTenInviteMoneyListBean> getPreTenInviteMoneyList() {
        return preTenInviteMoneyList;
    }

    /**
     * Stores the given reference as is; passing null makes getPreTenInviteMoneyList return null
     * again.
     */
    public void setPreTenInviteMoneyList(List<PreTenInviteMoneyListBean> preTenInviteMoneyList) {
        this.preTenInviteMoneyList = preTenInviteMoneyList;
    }

    /**
     * Describes one invite activity as text fields, URL fields, several int amounts and flags, and
     * two long time values.
     */
    public static class InviteActivityBean {

        private String activityUrl;
        /**
         * addTime and updateTime are long, while every other numeric field in this class is int.
         */
        private long addTime;
        private String content;
        private String entranceUrl;
        private int id;
        /**
         * The money-named fields here are int, so they hold whole numbers only and cannot store a
         * fractional amount.
         */
        private int identiPassMoney;
        /**
         * An int rather than a boolean; with nothing set it reads 0.
         */
        private int isShowNotice;
        private String moneyUrl;
        private String noticeUrl;
        private int orderPassMoney;
        private String rule;
        /**
         * No values for this int code are defined in this class.
         */
        private int state;
        private String title;
        private long updateTime;
        /**
         * validOrderDay and validOrderMoney are plain ints with no range check, so any value
         * passed to their setters, including zero or a negative, is stored as given.
         */
        private int validOrderDay;
        private int validOrderMoney;

        /**
         * Each getter in this class returns the field as stored, with no formatting of URLs or
         * text.
         */
        public String getActivityUrl() {
            return activityUrl;
        }

        public void setActivityUrl(String activityUrl) {
            this.activityUrl = activityUrl;
        }

        public long getAddTime() {
            return addTime;
        }

        public void setAddTime(long addTime) {
            this.addTime = addTime;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getEntranceUrl() {
            return entranceUrl;
        }

        public void setEntranceUrl(String entranceUrl) {
            this.entranceUrl = entranceUrl;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getIdentiPassMoney() {
            return identiPassMoney;
        }

        public void setIdentiPassMoney(int identiPassMoney) {
            this.identiPassMoney = identiPassMoney;
        }

        public int getIsShowNotice() {
            return isShowNotice;
        }

        public void setIsShowNotice(int isShowNotice) {
            this.isShowNotice = isShowNotice;
        }

        public String getMoneyUrl() {
            return moneyUrl;
        }

        public void setMoneyUrl(String moneyUrl) {
            this.moneyUrl = moneyUrl;
        }

        public String getNoticeUrl() {
            return noticeUrl;
        }

        public void setNoticeUrl(String noticeUrl) {
            this.noticeUrl = noticeUrl;
        }

        public int getOrderPassMoney() {
            return orderPassMoney;
        }

        public void setOrderPassMoney(int orderPassMoney) {
            this.orderPassMoney = orderPassMoney;
        }

        public String getRule() {
            return rule;
        }

        public void setRule(String rule) {
            this.rule = rule;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public int getValidOrderDay() {
            return validOrderDay;
        }

        public void setValidOrderDay(int validOrderDay) {
            this.validOrderDay = validOrderDay;
        }

        public int getValidOrderMoney() {
            return validOrderMoney;
        }

        public void setValidOrderMoney(int validOrderMoney) {
            this.validOrderMoney = validOrderMoney;
        }
    }

    /**
     * The current user's own invite record. It repeats every field of PreTenInviteMoneyListBean
     * and adds the bank-card fields, headImgUrl and inviteCount.
     */
    public static class MyInviteMoneyBean {

        private String bankCardBank;
        /**
         * Card details are kept as strings, so leading zeros or letters in them survive unchanged.
         */
        private String bankCardID;
        private String bankCardName;
        private String cellphone;
        private int hasIdentified;
        private String headImgUrl;
        private int identiAwardId;
        /**
         * inviteCount and invitePassCount are set independently, and no relation between them is
         * checked here.
         */
        private int inviteCount;
        private int inviteMoney;
        private int invitePassCount;
        private int inviteState;
        /**
         * limitInviteMoney and inviteMoney are separate ints, and this class does not compare or
         * clamp them.
         */
        private int limitInviteMoney;
        private int orderAwardId;
        private int orderFee;
        private int userId;
        private String userName;

        public String getBankCardBank() {
            return bankCardBank;
        }

        public void setBankCardBank(String bankCardBank) {
            this.bankCardBank = bankCardBank;
        }

        public String getBankCardID() {
            return bankCardID;
        }

        public void setBankCardID(String bankCardID) {
            this.bankCardID = bankCardID;
        }

        public String getBankCardName() {
            return bankCardName;
        }

        public void setBankCardName(String bankCardName) {
            this.bankCardName = bankCardName;
        }

        public String getCellphone() {
            return cellphone;
        }

        public void setCellphone(String cellphone) {
            this.cellphone = cellphone;
        }

        public int getHasIdentified() {
            return hasIdentified;
        }

        public void setHasIdentified(int hasIdentified) {
            this.hasIdentified = hasIdentified;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public void setHeadImgUrl(String headImgUrl) {
            this.headImgUrl = headImgUrl;
        }

        public int getIdentiAwardId() {
            return identiAwardId;
        }

        public void setIdentiAwardId(int identiAwardId) {
            this.identiAwardId = identiAwardId;
        }

        public int getInviteMoney() {
            return inviteMoney;
        }

        public void setInviteMoney(int inviteMoney) {
            this.inviteMoney = inviteMoney;
        }

        public int getInvitePassCount() {
            return invitePassCount;
        }

        public void setInvitePassCount(int invitePassCount) {
            this.invitePassCount = invitePassCount;
        }

        public int getInviteState() {
            return inviteState;
        }

        public void setInviteState(int inviteState) {
            this.inviteState = inviteState;
        }

        public int getLimitInviteMoney() {
            return limitInviteMoney;
        }

        public void setLimitInviteMoney(int limitInviteMoney) {
            this.limitInviteMoney = limitInviteMoney;
        }

        public int getOrderAwardId() {
            return orderAwardId;
        }

        public void setOrderAwardId(int orderAwardId) {
            this.orderAwardId = orderAwardId;
        }

        public int getOrderFee() {
            return orderFee;
        }

        public void setOrderFee(int orderFee) {
            this.orderFee = orderFee;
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

        /**
         * The inviteCount accessors sit after the others but work like every other pair: a plain
         * read and a plain overwrite.
         */
        public int getInviteCount() {
            return inviteCount;
        }

        public void setInviteCount(int inviteCount) {
            this.inviteCount = inviteCount;
        }
    }

    /**
     * One element of preTenInviteMoneyList. The list puts no limit on how many elements it holds,
     * and it may be null or empty.
     */
    public static class PreTenInviteMoneyListBean {

        /**
         * These eleven fields match MyInviteMoneyBean field for field, but the two classes share
         * no parent type, so a change to one must be copied to the other by hand.
         */
        private String cellphone;
        private int hasIdentified;
        private int identiAwardId;
        private int inviteMoney;
        /**
         * As in MyInviteMoneyBean, counts and money are ints with no checks, so zero and negative
         * values pass through unchanged.
         */
        private int invitePassCount;
        private int inviteState;
        private int limitInviteMoney;
        private int orderAwardId;
        private int orderFee;
        /**
         * userId and userName are set separately, and nothing here keeps the two consistent.
         */
        private int userId;
        private String userName;

        public String getCellphone() {
            return cellphone;
        }

        public void setCellphone(String cellphone) {
            this.cellphone = cellphone;
        }

        public int getHasIdentified() {
            return hasIdentified;
        }

        public void setHasIdentified(int hasIdentified) {
            this.hasIdentified = hasIdentified;
        }

        public int getIdentiAwardId() {
            return identiAwardId;
        }

        public void setIdentiAwardId(int identiAwardId) {
            this.identiAwardId = identiAwardId;
        }

        public int getInviteMoney() {
            return inviteMoney;
        }

        public void setInviteMoney(int inviteMoney) {
            this.inviteMoney = inviteMoney;
        }

        public int getInvitePassCount() {
            return invitePassCount;
        }

        public void setInvitePassCount(int invitePassCount) {
            this.invitePassCount = invitePassCount;
        }

        public int getInviteState() {
            return inviteState;
        }

        public void setInviteState(int inviteState) {
            this.inviteState = inviteState;
        }

        public int getLimitInviteMoney() {
            return limitInviteMoney;
        }

        public void setLimitInviteMoney(int limitInviteMoney) {
            this.limitInviteMoney = limitInviteMoney;
        }

        public int getOrderAwardId() {
            return orderAwardId;
        }

        public void setOrderAwardId(int orderAwardId) {
            this.orderAwardId = orderAwardId;
        }

        public int getOrderFee() {
            return orderFee;
        }

        public void setOrderFee(int orderFee) {
            this.orderFee = orderFee;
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
    }
}
