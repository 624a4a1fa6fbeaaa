/*
 * Holds a province, an operator name and a list of CardListBean entries as plain bean fields. Each
 * entry carries an id, four double amounts, an int runState and operatorCode, and two name
 * strings. Nothing here parses JSON; every field is filled through a setter. getCard_list returns
 * the stored list object itself, so changes made through it are seen by every holder of this
 * instance.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;
import java.util.List;

public class RechargeInfo implements Serializable {
    private String province;
    private String operatorName;
    /**
     * Starts null, so callers must check it, or call setCard_list first, before iterating.
     */
    private List<CardListBean> card_list;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public List<CardListBean> getCard_list() {
        return card_list;
    }

    public void setCard_list(List<CardListBean> card_list) {
        this.card_list = card_list;
    }

    /**
     * Static nested, so it can be created without an enclosing RechargeInfo. It implements
     * Serializable because serializing a RechargeInfo also writes each list element, and a
     * non-serializable element would make that fail.
     */
    public static class CardListBean implements Serializable {
        private int id;
        /**
         * nominalValue and price are separate doubles; nothing here computes one from the other.
         */
        private double nominalValue;
        private double price;
        private double springPrice;
        private double limitFirstPay;
        private int runState;
        private int operatorCode;
        private String timeName;
        private String vipTypeName;
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public double getNominalValue() {
            return nominalValue;
        }

        public void setNominalValue(double nominalValue) {
            this.nominalValue = nominalValue;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getSpringPrice() {
            return springPrice;
        }

        public void setSpringPrice(double springPrice) {
            this.springPrice = springPrice;
        }

        public double getLimitFirstPay() {
            return limitFirstPay;
        }

        public void setLimitFirstPay(double limitFirstPay) {
            this.limitFirstPay = limitFirstPay;
        }

        public int getRunState() {
            return runState;
        }

        public void setRunState(int runState) {
            this.runState = runState;
        }

        public int getOperatorCode() {
            return operatorCode;
        }

        public void setOperatorCode(int operatorCode) {
            this.operatorCode = operatorCode;
        }

        public String getTimeName() {
			return timeName;
		}

		public void setTimeName(String timeName) {
			this.timeName = timeName;
		}

		public String getVipTypeName() {
			return vipTypeName;
		}

		public void setVipTypeName(String vipTypeName) {
			this.vipTypeName = vipTypeName;
		}
    }

}
