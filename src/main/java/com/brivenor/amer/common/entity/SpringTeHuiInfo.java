/*
 * Holds the home page sale read from JSON: a countdown and the goods on sale.
 */
package com.brivenor.amer.common.entity;

import java.util.List;

/**
 * 首页特卖 (gson)
 */
public class SpringTeHuiInfo {
    /** 距结束的秒数 */
    private String deadTimeStamp;
    private List<ItemListBean> itemList;

    /**
     * Returned as a String, so a caller must parse it, e.g. Long.parseLong("3600") for one hour
     * left; parsing throws on null or non-digits.
     */
    public String getDeadTimeStamp() {
        return deadTimeStamp;
    }

    public List<ItemListBean> getItemList() {
        return itemList;
    }

    /**
     * The same fields as MallItemInfo's floor items without isSpringSale, kept in a separate
     * class.
     */
    public static class ItemListBean {
        private int id;
        private String imgUrl;
        private String title;
        private double price;
        private double oldPrice;
        private double itemRate;
        private int maxTerm;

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

        public double getOldPrice() {
            return oldPrice;
        }

        public double getItemRate() {
            return itemRate;
        }

        public int getMaxTerm() {
            return maxTerm;
        }
    }
}
