/*
 * Holds the search page's hot words read from JSON; each entry wraps one hotWord string, which is
 * null if its key is absent.
 */
package com.brivenor.amer.common.entity;

import java.util.List;

/**
 * 搜索热词 (gson)
 */
public class HotWordsInfo {
    private List<SearchHotWordListBean> searchHotWordList;

    public List<SearchHotWordListBean> getSearchHotWordList() {
        return searchHotWordList;
    }

    public static class SearchHotWordListBean {
        private String hotWord;

        public String getHotWord() {
            return hotWord;
        }
    }
}
