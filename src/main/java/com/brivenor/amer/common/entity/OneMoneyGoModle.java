/*
 * Builds one goods category from JSON: its id, its name, and a Goods object for each element of
 * items.
 */
package com.brivenor.amer.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneMoneyGoModle {

    private int typeId;

    private String typeName;

    // 商品列表
    private List<Goods> list = new ArrayList<>();


    public OneMoneyGoModle(JSONObject object) {
        JSONArray jsonArray;
        try {
            // id, name and items are read without has checks, so a missing key throws. The catch
            // logs it, later reads are skipped, and the list stays empty rather than null.
            typeId = object.getInt("id");
            typeName = object.getString("name");
            jsonArray = object.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(new Goods(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public List<Goods> getList() {
        return list;
    }




}
