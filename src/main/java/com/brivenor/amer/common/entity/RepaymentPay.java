/*
 * Plain serializable holder of a double payMoney, an int payTerm, a String orderIdStr and an int
 * channel. These are set and read only through accessors, with no validation and no defaults
 * beyond Java's 0 and null.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;

public class RepaymentPay implements Serializable{
    private double payMoney;
    private int payTerm;
    private String orderIdStr;
    private int channel;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public double getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(double payMoney) {
        this.payMoney = payMoney;
    }

    public int getPayTerm() {
        return payTerm;
    }

    public void setPayTerm(int payTerm) {
        this.payTerm = payTerm;
    }

    public String getOrderIdStr() {
        return orderIdStr;
    }

    public void setOrderIdStr(String orderIdStr) {
        this.orderIdStr = orderIdStr;
    }
}
