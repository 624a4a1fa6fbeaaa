/*
 * Holds a bills summary with totals, debt figures and a list of per-term bill entries held as
 * AlipayBillsBean. Values arrive only through setters, and there is no constructor logic. Every
 * number in the outer class starts at 0, and paymentDay and alipayBills start at null, until set.
 * Nothing here computes totals from the entries; each total is stored as given.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;
import java.util.List;

public class NewBillsInfo implements Serializable{

    /**
     * totalLateFee : 51  //本期逾期费用
     * totalMoney : 2046  //当期债务
     * hasBill : 1
     * paymentDay : 14
     * hyTotalMoney : 2046
     * alipayTotalMoney : 0
     * hasYuqiBefore : 0
     * curMonthDebt : 2046
     * nextMonthDebt : 4094
     * alipayBills : [{"id":3460,"channel":1,"orderType":0,"orderId":4302,"currentTerm":21,
     * "latestPaymentDate":1512403200000,"state":0,"money":1023,
     * "term":1,"primeCost":1012,"interest":11,"lateFee":25.5,
     * "orderNum":"83104000000292017122623054171","serviceFee":133},
     * {"id":3460,"channel":1,"orderType":0,"orderId":4300,
     * "currentTerm":22,"latestPaymentDate":1512403200000,"state":0,
     * "money":1023,"term":1,"primeCost":1012,"interest":11,
     * "lateFee":25.5,"orderNum":"83104000000292017122623054172",
     * "serviceFee":133}]
     */

    private double totalLateFee;
    /**
     * In the sample above, totalMoney 2046 equals two entries of money 1023, and totalLateFee 51
     * equals two lateFee values of 25.5. These sums are neither computed nor checked here.
     */
    private double totalMoney;
    private int hasBill;
    /**
     * paymentDay is a String even though the sample shows the number 14, so callers that need a
     * day number must convert it themselves.
     */
    private String paymentDay;          //下期还款日期
    private double hyTotalMoney;
    private double alipayTotalMoney;
    /**
     * hasYuqiBefore and hasBill are int flags with no named constants; the sample shows 0 and 1.
     */
    private int hasYuqiBefore;
    private double curMonthDebt;    //当期债务
    private double nextMonthDebt;   //下期债务
    /**
     * Null until setAlipayBills is called, so callers should check for null before iterating.
     */
    private List<AlipayBillsBean> alipayBills;

    public double getTotalLateFee() {
        return totalLateFee;
    }

    public void setTotalLateFee(double totalLateFee) {
        this.totalLateFee = totalLateFee;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    public int getHasBill() {
        return hasBill;
    }

    public void setHasBill(int hasBill) {
        this.hasBill = hasBill;
    }

    public String getPaymentDay() {
        return paymentDay;
    }

    public void setPaymentDay(String paymentDay) {
        this.paymentDay = paymentDay;
    }

    public double  getHyTotalMoney() {
        return hyTotalMoney;
    }

    public void setHyTotalMoney(double hyTotalMoney) {
        this.hyTotalMoney = hyTotalMoney;
    }

    public double getAlipayTotalMoney() {
        return alipayTotalMoney;
    }

    public void setAlipayTotalMoney(double alipayTotalMoney) {
        this.alipayTotalMoney = alipayTotalMoney;
    }

    public int getHasYuqiBefore() {
        return hasYuqiBefore;
    }

    public void setHasYuqiBefore(int hasYuqiBefore) {
        this.hasYuqiBefore = hasYuqiBefore;
    }

    public double getCurMonthDebt() {
        return curMonthDebt;
    }

    public void setCurMonthDebt(double curMonthDebt) {
        this.curMonthDebt = curMonthDebt;
    }

    public double getNextMonthDebt() {
        return nextMonthDebt;
    }

    public void setNextMonthDebt(double nextMonthDebt) {
        this.nextMonthDebt = nextMonthDebt;
    }

    public List<AlipayBillsBean> getAlipayBills() {
        return alipayBills;
    }

    public void setAlipayBills(List<AlipayBillsBean> alipayBills) {
        this.alipayBills = alipayBills;
    }

    /**
     * One bill entry per term. The fields from id down match the keys in the sample. itemType,
     * allMoney and hyPayProcessing do not appear in the sample and keep their defaults unless set.
     */
    public static class AlipayBillsBean {
        // 每期数据
        private int itemType;  // 0  单个期数     1  多个期数
        /**
         * Starts at -1 rather than 0 and keeps -1 until setAllMoney is called, so a single-term
         * entry left untouched reports -1.
         */
        private double allMoney = -1;   // 多期 总款项
        /**
         * id : 3460
         * channel : 1
         * orderType : 0
         * orderId : 4302
         * currentTerm : 21
         * latestPaymentDate : 1512403200000
         * state : 0
         * money : 1023
         * term : 1
         * primeCost : 1012
         * interest : 11
         * lateFee : 25.5
         * orderNum : 83104000000292017122623054171
         * serviceFee : 133
         */

        private int id;
        /**
         * In the sample, both entries share id 3460 and differ in orderId and currentTerm, so id
         * alone does not tell them apart.
         */
        private int orderType;
        private int orderId;
        private int currentTerm;
        /**
         * Stored as long because the sample value 1512403200000 exceeds the int range.
         */
        private long latestPaymentDate;
        /**
         * state is an int code with no constants defined here; both sample entries show 0.
         */
        private int state;
        /**
         * In the sample, money 1023 equals primeCost 1012 plus interest 11, with lateFee and
         * serviceFee outside that sum. Nothing here enforces that relation.
         */
        private double money;
        private int term;
        private double primeCost;
        private double interest;
        private double lateFee;
        /**
         * orderNum is a String, which keeps every digit of order numbers longer than a long can
         * hold, such as the 29-digit sample.
         */
        private String orderNum;
        private double serviceFee;
        private int channel;

        /**
         * Not in the sample payload; as an int it reads 0 when never set.
         */
        private int hyPayProcessing;

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public double getAllMoney() {
            return allMoney;
        }

        public void setAllMoney(double allMoney) {
            this.allMoney = allMoney;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getOrderType() {
            return orderType;
        }

        public void setOrderType(int orderType) {
            this.orderType = orderType;
        }

        public int getOrderId() {
            return orderId;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public int getCurrentTerm() {
            return currentTerm;
        }

        public void setCurrentTerm(int currentTerm) {
            this.currentTerm = currentTerm;
        }

        public long getLatestPaymentDate() {
            return latestPaymentDate;
        }

        public void setLatestPaymentDate(long latestPaymentDate) {
            this.latestPaymentDate = latestPaymentDate;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public int getTerm() {
            return term;
        }

        public void setTerm(int term) {
            this.term = term;
        }

        public double getPrimeCost() {
            return primeCost;
        }

        public void setPrimeCost(double primeCost) {
            this.primeCost = primeCost;
        }

        public double getLateFee() {
            return lateFee;
        }

        public void setLateFee(double lateFee) {
            this.lateFee = lateFee;
        }

        public String getOrderNum() {
            return orderNum;
        }

        public void setOrderNum(String orderNum) {
            this.orderNum = orderNum;
        }

        public double getInterest() {
            return interest;
        }

        public void setInterest(double interest) {
            this.interest = interest;
        }

        public double getServiceFee() {
            return serviceFee;
        }

        public void setServiceFee(double serviceFee) {
            this.serviceFee = serviceFee;
        }

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public int getHyPayProcessing() {
            return hyPayProcessing;
        }

        public void setHyPayProcessing(int hyPayProcessing) {
            this.hyPayProcessing = hyPayProcessing;
        }
    }
}
