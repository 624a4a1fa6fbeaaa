/*
 * Wraps one row of the transaction list so that header rows and record rows fit one list.
 */
package com.brivenor.amer.common.entity;

/**
 * 交易记录列表的一行: type 1 is a month header with its totals, type 0 one record.
 */
public class Item {
    public int type;
    public String groupName;
    private int income;
    private int expend;
    private TransactionRecord.ListBean record;

    /**
     * Header constructor: record stays null, so the record getters below throw
     * NullPointerException on a header row.
     */
    public Item(int type, String groupName, int income, int expend) {
        this.type = type;
        this.groupName = groupName;
        this.income = income;
        this.expend = expend;
    }

    /**
     * Record constructor: income and expend stay 0 and groupName stays null.
     */
    public Item(int type, TransactionRecord.ListBean record) {
        this.type = type;
        this.record = record;
    }

    public int getIncome() {
        return income;
    }

    public int getExpend() {
        return expend;
    }

    /**
     * Delegates to record, so a caller must check type before calling this or the getters after
     * it.
     */
    public long getResultTime() {
        return record.getResultTime();
    }

    public int getState() {
        return record.getState();
    }

    public int getMoney() {
        return record.getMoney();
    }

    public String getBankCardID() {
        return record.getBankCardID();
    }

    public String getBankCardBank() {
        return record.getBankCardBank();
    }
}
