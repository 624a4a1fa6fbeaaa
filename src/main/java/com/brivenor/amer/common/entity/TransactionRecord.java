/*
 * Holds the transaction records read from JSON; the field is declared as ArrayList, so Gson builds
 * an ArrayList and callers get its methods directly.
 */
package com.brivenor.amer.common.entity;

import java.util.ArrayList;

/**
 * 交易记录 (gson)
 */
public class TransactionRecord {
    private ArrayList<ListBean> list;

    public ArrayList<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /** epoch milliseconds */
        private long resultTime;
        /** 0 提现中, 1 提现成功, 2 提现失败, 3 邀请奖励 */
        private int state;
        /**
         * Read as an int, so the server must send whole numbers.
         */
        private int money;
        private String bankCardID;
        private String bankCardBank;

        public long getResultTime() {
            return resultTime;
        }

        public int getState() {
            return state;
        }

        public int getMoney() {
            return money;
        }

        public String getBankCardID() {
            return bankCardID;
        }

        public String getBankCardBank() {
            return bankCardBank;
        }
    }
}
