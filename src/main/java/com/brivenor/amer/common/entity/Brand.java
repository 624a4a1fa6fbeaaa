package com.brivenor.amer.common.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一级分类下的品牌 (an entry of OneSorts' "brands").
 */
public class Brand implements Serializable {

    public Brand(JSONObject jo) {
    }
}
