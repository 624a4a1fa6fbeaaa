/*
 * Gson target for one page of membership cards. The reply's card_list array becomes a list of
 * CardListBean, which is Serializable so that a card can travel in an Intent extra.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 会员卡列表, one page (gson)
 */
public class VipcardInfo {
    /**
     * Named after the JSON key so Gson can fill it by reflection. It stays null when the reply has
     * no card_list, so code that iterates it must handle null.
     */
    private List<CardListBean> card_list;

    public List<CardListBean> getCard_list() {
        return card_list;
    }

    /**
     * Passed on as the "listData" extra.
     */
    public static class CardListBean implements Serializable {
        private int id;
        private String name;
        private String img;
        /** 会员类型, 逗号分隔 */
        private String cardTypes;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public String getCardTypes() {
            return cardTypes;
        }
    }
}
