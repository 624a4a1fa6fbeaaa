package com.brivenor.amer.common.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 三级分类 (an entry of SecondCategories' "thirdCategories").
 */
public class ThirdCategories implements Serializable {

    public ThirdCategories(JSONObject jo) {
    }
}
