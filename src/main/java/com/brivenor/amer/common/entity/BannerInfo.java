/*
 * Holds the home page carousel read from JSON; each BannerListBean carries an image URL and a url
 * field, and bannerList stays null when the key is missing.
 */
package com.brivenor.amer.common.entity;

import java.util.List;

/**
 * 首页轮播图 (gson)
 */
public class BannerInfo {
    private List<BannerListBean> bannerList;

    public List<BannerListBean> getBannerList() {
        return bannerList;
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
}
