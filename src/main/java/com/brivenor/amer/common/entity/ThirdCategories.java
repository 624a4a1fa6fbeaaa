package com.brivenor.amer.common.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 三级分类 (an entry of SecondCategories' "thirdCategories").
 */
public class ThirdCategories implements Serializable {
    private int thirdId;
    private String name;
    private String imgUrl;

    public ThirdCategories(JSONObject jo) {
        thirdId = jo.optInt("thirdId");
        name = jo.optString("name");
        imgUrl = jo.optString("imgUrl");
    }
}
