/*
 * Holds the top-up page banner read from JSON; BannerBean must be Serializable as well, since the
 * whole object goes into an extra.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;

/**
 * 充值页横幅 (gson). Passed on as the "imgData" extra.
 */
public class ReChargeBannerInfo implements Serializable {
    private BannerBean banner;

    public BannerBean getBanner() {
        return banner;
    }

    public static class BannerBean implements Serializable {
        private String img;

        public String getImg() {
            return img;
        }
    }
}
