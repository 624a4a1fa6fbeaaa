/*
 * Gson target for the loan-market home page reply. It holds the list of new platforms, the image
 * banners with their link URLs, the scrolling borrow reports and one credit-card URL. NewListBean
 * is reused for a second array of the same reply, so one adapter can show both lists. Lists that
 * are absent from the reply stay null.
 */
package com.brivenor.amer.common.entity;

import java.util.List;

/**
 * 借款超市首页 (gson). The "highList" array of the same reply is parsed into NewListBean by the
 * caller.
 */
public class YiBorrowInfo {
    /**
     * The same element type also receives the "highList" entries, so any change to NewListBean's
     * fields affects both lists.
     */
    private List<NewListBean> newList;
    private List<BannerListBean> bannerList;
    private List<SlideListBean> slideList;
    private String creditCardUrl;

    public List<NewListBean> getNewList() {
        return newList;
    }

    public List<BannerListBean> getBannerList() {
        return bannerList;
    }

    public List<SlideListBean> getSlideList() {
        return slideList;
    }

    public String getCreditCardUrl() {
        return creditCardUrl;
    }

    public static class NewListBean {
        private int id;
        private String logo;
        private String name;
        /**
         * maxMoney and minMoney are ints, so the reply must send whole numbers here. Gson rejects
         * a fractional value for an int field.
         */
        private int maxMoney;
        private int minMoney;
        private String platformDesc;
        private int userCount;
        /** 月利率, 百分数 */
        private double monthRatio;
        /** 1 = 新, 2 = 推荐 */
        private int platformState;

        public int getId() {
            return id;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public int getMaxMoney() {
            return maxMoney;
        }

        public int getMinMoney() {
            return minMoney;
        }

        public String getPlatformDesc() {
            return platformDesc;
        }

        public int getUserCount() {
            return userCount;
        }

        public double getMonthRatio() {
            return monthRatio;
        }

        public int getPlatformState() {
            return platformState;
        }
    }

    public static class BannerListBean {
        private String imgUrl;
        private String url;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * 滚动的借款播报
     */
    public static class SlideListBean {
        private String phone;
        private String name;
        /**
         * money is a String, so it is shown exactly as the server sends it, with no formatting
         * applied.
         */
        private String money;

        public String getPhone() {
            return phone;
        }

        public String getName() {
            return name;
        }

        public String getMoney() {
            return money;
        }
    }
}
