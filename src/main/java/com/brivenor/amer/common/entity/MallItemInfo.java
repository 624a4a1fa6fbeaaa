/*
 * Holds the home page's category floors and a guess-you-like list, read from JSON. Each floor has
 * a name, an image, a url and its own items, while randItem is a flat list in the same item shape.
 * Prices and the rate are doubles and maxTerm is an int, all left at zero when their keys are
 * absent.
 */
package com.brivenor.amer.common.entity;

import java.util.List;

/**
 * 首页分类商品楼层和猜你喜欢 (gson)
 */
public class MallItemInfo {
    private List<ListBean> list;
    /**
     * Kept apart from list because its JSON key is randItem; RandItemBean only gives ItemsBean's
     * fields a type for that key.
     */
    private List<RandItemBean> randItem;

    public List<ListBean> getList() {
        return list;
    }

    public List<RandItemBean> getRandItem() {
        return randItem;
    }

    public static class ListBean {
        private String name;
        private String imgUrl;
        private String url;
        private List<ItemsBean> items;

        public String getName() {
            return name;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getUrl() {
            return url;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean {
            private int id;
            private String imgUrl;
            private String title;
            private double price;
            /** 1 = 特卖 */
            private int isSpringSale;
            /**
             * Gson leaves this 0.0 when the key is absent, the same value as a real zero.
             */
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

            public int getIsSpringSale() {
                return isSpringSale;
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

    /** 猜你喜欢: the same fields as a floor item. */
    public static class RandItemBean extends ListBean.ItemsBean {
    }
}
