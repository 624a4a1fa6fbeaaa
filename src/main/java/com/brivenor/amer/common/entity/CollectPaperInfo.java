/*
 * Holds saved or searched articles read from JSON. Each entry has a numeric id and a separate
 * string articleId; checked is the only field with a setter.
 */
package com.brivenor.amer.common.entity;

import java.util.List;

/**
 * 收藏或搜索到的文章 (gson)
 */
public class CollectPaperInfo {
    private List<ArticlesBean> articles;

    public List<ArticlesBean> getArticles() {
        return articles;
    }

    public static class ArticlesBean {
        private int id;
        private String articleId;
        private String title;
        private String digested;
        /** "2" = 热门 */
        private String isTop;
        private String coverUrl;
        /** 编辑模式下的选中状态, 只在本地使用 */
        private boolean checked;

        public int getId() {
            return id;
        }

        public String getArticleId() {
            return articleId;
        }

        public String getTitle() {
            return title;
        }

        public String getDigested() {
            return digested;
        }

        public String getIsTop() {
            return isTop;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
