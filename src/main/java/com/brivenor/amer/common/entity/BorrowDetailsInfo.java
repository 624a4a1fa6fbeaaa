/*
 * Holds one loan platform's details read from JSON under the loanPlatform key. Gson fills the
 * private fields by name, so a missing key leaves strings null and numbers zero, and a caller
 * cannot tell an absent maxMoney or monthRatio from zero.
 */
package com.brivenor.amer.common.entity;

/**
 * 借款平台详情 (gson)
 */
public class BorrowDetailsInfo {
    private LoanPlatformBean loanPlatform;

    public LoanPlatformBean getLoanPlatform() {
        return loanPlatform;
    }

    public static class LoanPlatformBean {
        private String name;
        /**
         * Whole numbers only: for an int field, Gson rejects a fractional JSON value with a parse
         * error.
         */
        private int maxMoney;
        private int minMoney;
        private String range;
        /**
         * Kept as a double, so a fractional value such as 0.5 survives where the int amounts would
         * not.
         */
        private double monthRatio;
        /** 可选天数, 逗号分隔, 如 "7,14" */
        private String dayRange;
        /** 可选月数, 逗号分隔, 如 "3,6" */
        private String monthRange;
        private String applyDesc;
        private String requireDesc;
        private String applyPoint;
        private String platformUrl;

        public String getName() {
            return name;
        }

        public int getMaxMoney() {
            return maxMoney;
        }

        public int getMinMoney() {
            return minMoney;
        }

        public String getRange() {
            return range;
        }

        public double getMonthRatio() {
            return monthRatio;
        }

        public String getDayRange() {
            return dayRange;
        }

        public String getMonthRange() {
            return monthRange;
        }

        public String getApplyDesc() {
            return applyDesc;
        }

        public String getRequireDesc() {
            return requireDesc;
        }

        public String getApplyPoint() {
            return applyPoint;
        }

        public String getPlatformUrl() {
            return platformUrl;
        }
    }
}
