/*
 * Holds the user's saved goods read from JSON as one list of entries. Each entry keeps the current
 * price, an older price and the price at saving time, so a screen can compare collectPrice with
 * price. checked starts false unless the JSON carries that key, and setChecked is the only setter,
 * so all other fields are fixed once parsed.
 */
package com.brivenor.amer.common.entity;

import java.util.List;

/**
 * 收藏的商品 (gson)
 */
public class CollectGoods {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /** 收藏记录id */
        private int id;
        /** 商品id */
        private String itemId;
        private String title;
        private String imgUrl;
        private double price;
        private double oldPrice;
        /** 收藏时的价格 */
        private double collectPrice;
        /** 0 = 已下架 */
        private int runState;
        /** 编辑模式下的选中状态, 只在本地使用 */
        private boolean checked;

        public int getId() {
            return id;
        }

        public String getItemId() {
            return itemId;
        }

        public String getTitle() {
            return title;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public double getPrice() {
            return price;
        }

        public double getOldPrice() {
            return oldPrice;
        }

        public double getCollectPrice() {
            return collectPrice;
        }

        public int getRunState() {
            return runState;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
