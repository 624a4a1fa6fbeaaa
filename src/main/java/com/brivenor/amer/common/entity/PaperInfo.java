/*
 * Holds the home page articles read from JSON, keeping only each article's id and cover image URL.
 */
package com.brivenor.amer.common.entity;

import java.util.List;

/**
 * 首页文章 (gson)
 */
public class PaperInfo {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int id;
        private String coverUrl;

        public int getId() {
            return id;
        }

        public String getCoverUrl() {
            return coverUrl;
        }
    }
}
