/*
 * Parses three settings from a JSON object in one try block: two doubles and an int, "betweenDay".
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Ratio implements Serializable {
    private double creditInterestRatio;
    private double creditServiceRaio;
    private int betweenDay;

    public Ratio(JSONObject object) {

        try {
            // Keys are read in order, so if "creditInterestRatio" is missing nothing else is read
            // and all three getters return 0.
            creditInterestRatio = object.getDouble("creditInterestRatio");
            creditServiceRaio = object.getDouble("creditServiceRaio");
            betweenDay = object.getInt("betweenDay");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public double getCreditInterestRatio() {
        return creditInterestRatio;
    }

    public double getCreditServiceRaio() {
        return creditServiceRaio;
    }

    public int getBetweenDay() {
        return betweenDay;
    }
}
