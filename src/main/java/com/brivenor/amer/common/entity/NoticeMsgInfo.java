/*
 * Holds one page of notices read from JSON, each with an id, title, release time, digest and cover
 * image URL.
 */
package com.brivenor.amer.common.entity;

import java.util.List;

/**
 * 公告, one page (gson)
 */
public class NoticeMsgInfo {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int id;
        private String title;
        /** epoch milliseconds */
        private long releaseTime;
        private String digested;
        private String coverUrl;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        /**
         * A long, so new Date(getReleaseTime()) gives the time directly; a missing key gives 0,
         * the epoch start.
         */
        public long getReleaseTime() {
            return releaseTime;
        }

        public String getDigested() {
            return digested;
        }

        public String getCoverUrl() {
            return coverUrl;
        }
    }
}
