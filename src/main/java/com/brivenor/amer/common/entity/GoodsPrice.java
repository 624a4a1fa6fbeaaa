/*
 * Holds one price option of a goods item, built directly from a JSONObject rather than by Gson.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商品的一个价格项. Passed on in the "priceList" Bundle entry, so it is Serializable.
 */
public class GoodsPrice implements Serializable {
    private int id;
    private double price;
    private double oldPrice;
    private String color;
    private String type;

    /**
     * The opt getters do not throw on a missing key: optInt gives 0, optDouble falls back to the 0
     * passed here, and optString gives an empty string, so a bare {} yields id 0, both prices 0.0
     * and empty color and type.
     */
    public GoodsPrice(JSONObject object) {
        id = object.optInt("id");
        price = object.optDouble("price", 0);
        oldPrice = object.optDouble("oldPrice", 0);
        color = object.optString("color");
        type = object.optString("type");
    }

    public int getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }

    public double getOldPrice() {
        return oldPrice;
    }

    public String getColor() {
        return color;
    }

    public String getType() {
        return type;
    }
}
