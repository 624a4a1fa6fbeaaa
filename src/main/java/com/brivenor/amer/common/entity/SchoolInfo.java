package com.brivenor.amer.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 学校列表 (gson)
 */
public class SchoolInfo {
    private List<SchoolListBean> schoolList;

    public List<SchoolListBean> getSchoolList() {
        return schoolList;
    }

    /**
     * Returned to the caller as the "data" extra.
     */
    public static class SchoolListBean implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }
}
