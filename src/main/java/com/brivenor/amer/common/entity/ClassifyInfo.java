/*
 * Holds the first-level category tree read from JSON: a list of named groups, each with its items.
 * Only ItemsBean is Serializable, so one item can travel in an Intent extra but the outer classes
 * cannot.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一级分类 (gson)
 */
public class ClassifyInfo {
    private List<FirstBean> first;

    public List<FirstBean> getFirst() {
        return first;
    }

    public static class FirstBean {
        private String name;
        /**
         * Null when a group's JSON has no items key, so a caller iterating it must check first.
         */
        private List<ItemsBean> items;

        public String getName() {
            return name;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        /**
         * Passed to HomeCategorySecondActivity as the "data" extra.
         */
        public static class ItemsBean implements Serializable {
            private int id;
            private String name;
            private String imgUrl;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getImgUrl() {
                return imgUrl;
            }
        }
    }
}
