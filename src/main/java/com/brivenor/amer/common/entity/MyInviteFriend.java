/*
 * Holds one page of invited friends read from JSON, each a phone number and a verification flag.
 */
package com.brivenor.amer.common.entity;

import java.util.List;

/**
 * 我邀请的好友, one page (gson)
 */
public class MyInviteFriend {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * A row of InviteFriendAdapter.
     */
    public static class ListBean {
        /**
         * Kept exactly as the server sends it; this class does no masking or formatting.
         */
        private String cellphone;
        /** 1 = 已实名 */
        private int hasIdentified;

        public String getCellphone() {
            return cellphone;
        }

        public int getHasIdentified() {
            return hasIdentified;
        }
    }
}
