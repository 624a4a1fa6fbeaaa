package com.brivenor.amer.common.entity;

/**
 * 文章列表 (gson); its rows are drawn by MultiLayoutAdapter (item_paper_list).
 */
public class PaperListInfo {

    public static class ArticlesBean {
        /** 阅读数 */
        private int readingConut;
        /** 收藏数 */
        private int collection;
        private String coverUrl;

        public int getReadingConut() {
            return readingConut;
        }

        public int getCollection() {
            return collection;
        }

        public String getCoverUrl() {
            return coverUrl;
        }
    }
}
