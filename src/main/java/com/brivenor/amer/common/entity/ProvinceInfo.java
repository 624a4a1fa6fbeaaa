/*
 * Holds the province and city list read from JSON, two levels deep: each province has a name and
 * its cities, and each city has only a name.
 */
package com.brivenor.amer.common.entity;

import java.util.List;

/**
 * 省市列表 (gson)
 */
public class ProvinceInfo {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String name;
        /**
         * Null if a province has no cities key.
         */
        private List<CitiesBean> cities;

        public String getName() {
            return name;
        }

        public List<CitiesBean> getCities() {
            return cities;
        }

        public static class CitiesBean {
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
