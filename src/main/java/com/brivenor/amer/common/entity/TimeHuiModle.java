/*
 * Builds a list of Goods and a Banner from a JSON object, and keeps deadTimeStamp as an unparsed
 * string. Each element of "list" gets a fresh Goods filled by setters from nine keys. Parsing runs
 * in one try block, so a bad element stops the loop: the goods added before it are kept, and
 * deadTimeStamp and banner then stay null.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeHuiModle implements Serializable {

    private ArrayList<Goods> list;
    private String deadTimeStamp;
    private Banner banner;

    public TimeHuiModle(JSONObject obj) {
        // The list is created before the try, so getList returns an empty list rather than null
        // when "list" is missing.
        list = new ArrayList<>();
        Goods model;
        try {
            JSONArray jsonArray = obj.getJSONArray("list");
            for (int i=0;i<jsonArray.length();i++){
                JSONObject object = jsonArray.getJSONObject(i);
                model = new Goods();
                model.setId(object.getInt("id"));
                model.setmTitle(object.getString("title"));
                model.setmPrice(object.getDouble("price"));
                model.setOldPrice(object.getDouble("oldPrice"));
                // The JSON key "itemRate" feeds setmRate; JSON keys and setter names also differ
                // for title, price and imgUrl.
                model.setmRate(object.getDouble("itemRate"));
                model.setmImgUrl(object.getString("imgUrl"));
                model.setSaleCount(object.getInt("saleCount"));
                model.setSaleRate(object.getDouble("saleRate"));
                model.setRestCount(object.getInt("restCount"));

                list.add(model);
            }
            deadTimeStamp = obj.getString("deadTimeStamp");
            banner = new Banner();
            JSONObject object = obj.getJSONObject("banner");
            banner.setmImgUrl(object.getString("imgUrl"));
            banner.setmUrl(object.getString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public ArrayList<Goods> getList() {
        return list;
    }

    public void setList(ArrayList<Goods> list) {
        this.list = list;
    }


    public String getDeadTimeStamp() {
        return deadTimeStamp;
    }

    public void setDeadTimeStamp(String deadTimeStamp) {
        this.deadTimeStamp = deadTimeStamp;
    }

    public Banner getBanner() {
        return banner;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }
}
