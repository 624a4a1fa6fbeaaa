/*
 * Holds one page of goods search results read from JSON, each with prices, a monthly payment and
 * two sale flags.
 */
package com.brivenor.amer.common.entity;

import java.util.List;

/**
 * 商品搜索结果, one page (gson)
 */
public class SearchGoodInfo {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int id;
        private String imgUrl;
        private String title;
        private double price;
        /**
         * Taken from the server as given; nothing here works it out from price.
         */
        private double monthPay;
        /** 1 = 今日特卖 */
        private int isSpringToday;
        /** 1 = 特卖 */
        private int isSpringSale;
        /**
         * 0.0 when the key is absent, which cannot be told apart from a real zero.
         */
        private double oldPrice;

        public int getId() {
            return id;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getTitle() {
            return title;
        }

        public double getPrice() {
            return price;
        }

        public double getMonthPay() {
            return monthPay;
        }

        public int getIsSpringToday() {
            return isSpringToday;
        }

        public int getIsSpringSale() {
            return isSpringSale;
        }

        public double getOldPrice() {
            return oldPrice;
        }
    }
}
