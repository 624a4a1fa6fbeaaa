/*
 * Holds a shipment's tracking result read from JSON, nested as expressInfo, then showapi_res_body,
 * then the carrier name, waybill number, phone, status and the list of tracking steps. If any
 * nested class lost Serializable, writing the outer object into a Bundle would throw
 * NotSerializableException.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 物流信息 (gson). Passed in a Bundle as "expressInfo", so every level is Serializable.
 */
public class ExpressInfo implements Serializable {
    private ExpressInfoBean expressInfo;

    public ExpressInfoBean getExpressInfo() {
        return expressInfo;
    }

    public static class ExpressInfoBean implements Serializable {
        /**
         * The field keeps the JSON key's underscores because Gson matches keys to field names.
         */
        private ShowapiResBodyBean showapi_res_body;

        public ShowapiResBodyBean getShowapi_res_body() {
            return showapi_res_body;
        }

        public static class ShowapiResBodyBean implements Serializable {
            private String expTextName;
            private String mailNo;
            private String tel;
            /**
             * Zero when the key is absent, as with any int field Gson fills.
             */
            private int status;
            /**
             * Null when no steps come back; each DataBean pairs a time string with a line of text.
             */
            private List<DataBean> data;

            public String getExpTextName() {
                return expTextName;
            }

            public String getMailNo() {
                return mailNo;
            }

            public String getTel() {
                return tel;
            }

            public int getStatus() {
                return status;
            }

            public List<DataBean> getData() {
                return data;
            }

            public static class DataBean implements Serializable {
                private String time;
                private String context;

                public String getTime() {
                    return time;
                }

                public String getContext() {
                    return context;
                }
            }
        }
    }
}
