/*
 * Wraps one JSON entry of an item list and keeps only its id. optInt makes a missing or
 * non-numeric id 0.
 */
package com.brivenor.amer.common.model;

import org.json.JSONObject;

/**
 * 分类商品列表的一项 (an entry of "itemList").
 */
public class ItemInfo {
    private int id;

    public ItemInfo(JSONObject jo) {
        id = jo.optInt("id");
    }

    public int getId() {
        return id;
    }
}
