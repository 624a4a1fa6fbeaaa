/*
 * Holds the second-level categories and brands for one first-level category, read from JSON under
 * list. It has two titled groups: son holds SonBean entries and brands holds BrandBean entries.
 * Only SonBeanX and SonBean have setters, so code can build a SonBeanX by hand and fill it with
 * new SonBean entries, while the brand classes are fixed once parsed.
 */
package com.brivenor.amer.common.entity;

import java.util.List;

/**
 * 二级分类与品牌 (gson)
 */
public class ClassifySecondInfo {
    private ListBean list;

    public ListBean getList() {
        return list;
    }

    public static class ListBean {
        /**
         * The JSON key son names both this field and the list inside SonBeanX, so the sub-category
         * entries sit at list.son.son.
         */
        private SonBeanX son;
        private BrandsBean brands;

        public SonBeanX getSon() {
            return son;
        }

        public BrandsBean getBrands() {
            return brands;
        }

        /**
         * A titled group of sub-categories. Brands are copied into one of these too, with type 1
         * on each entry.
         */
        public static class SonBeanX {
            private String title;
            private List<SonBean> son;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public List<SonBean> getSon() {
                return son;
            }

            public void setSon(List<SonBean> son) {
                this.son = son;
            }

            /**
             * type stays 0 for entries whose JSON lacks it, so an entry counts as a brand only
             * when the server or the copying code sets it to 1.
             */
            public static class SonBean {
                private int id;
                private String imgUrl;
                private String name;
                /** 1 = 品牌 */
                private int type;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getImgUrl() {
                    return imgUrl;
                }

                public void setImgUrl(String imgUrl) {
                    this.imgUrl = imgUrl;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }
            }
        }

        public static class BrandsBean {
            private String title;
            private List<BrandBean> brand;

            public String getTitle() {
                return title;
            }

            public List<BrandBean> getBrand() {
                return brand;
            }

            /**
             * Same id, imgUrl and name as SonBean but with no type and no setters, so a brand must
             * be copied field by field into a new SonBean to join a SonBeanX list.
             */
            public static class BrandBean {
                private int id;
                private String imgUrl;
                private String name;

                public int getId() {
                    return id;
                }

                public String getImgUrl() {
                    return imgUrl;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}
