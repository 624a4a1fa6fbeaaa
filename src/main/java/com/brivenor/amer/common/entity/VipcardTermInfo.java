/*
 * Gson target for the price terms of one membership card. Each CardListBean holds a term's id,
 * display name, two prices, a first-payment limit and a run state. There are no setters, so values
 * come only from Gson, and fields absent from the JSON keep their Java defaults of 0 or null.
 */
package com.brivenor.amer.common.entity;

import java.util.List;

/**
 * 一种会员卡的各期限价格 (gson)
 */
public class VipcardTermInfo {
    /**
     * Matches the JSON key card_list exactly. It is null rather than empty when the key is
     * missing.
     */
    private List<CardListBean> card_list;

    public List<CardListBean> getCard_list() {
        return card_list;
    }

    public static class CardListBean {
        private int id;
        private String timeName;
        private double price;
        private double springPrice;
        private double limitFirstPay;
        /** 0 = 备货中 */
        private int runState;

        public int getId() {
            return id;
        }

        public String getTimeName() {
            return timeName;
        }

        public double getPrice() {
            return price;
        }

        public double getSpringPrice() {
            return springPrice;
        }

        public double getLimitFirstPay() {
            return limitFirstPay;
        }

        public int getRunState() {
            return runState;
        }
    }
}
