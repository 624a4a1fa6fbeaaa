/*
 * Holds other loan platforms read from JSON, each with a name, logo, link, amount limits and a
 * packed intro string.
 */
package com.brivenor.amer.common.entity;

import java.util.List;

/**
 * 其他借款平台 (gson)
 */
public class OhterCompany {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /** 时间,月费率,期限, 逗号分隔 */
        private String intro;
        /**
         * Int amounts that Gson leaves 0 when absent.
         */
        private int maxLimitMoney;
        private int minLimitMoney;
        private String platformName;
        private String logoUrl;
        private String platformUrl;

        /**
         * Returned unsplit; a caller splits on commas, so "a,b,c" gives three parts in the order
         * noted on the field.
         */
        public String getIntro() {
            return intro;
        }

        public int getMaxLimitMoney() {
            return maxLimitMoney;
        }

        public int getMinLimitMoney() {
            return minLimitMoney;
        }

        public String getPlatformName() {
            return platformName;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public String getPlatformUrl() {
            return platformUrl;
        }
    }
}
