/*
 * Parses a bills summary from JSON into scalar debt values plus a list of BillDetails, built one
 * per element of billList.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBills implements Serializable{

    private int hasYuqiBefore;
    /**
     * Created up front, so getBillList never returns null even when parsing stops early. The
     * getter returns this live list, not a copy.
     */
    private ArrayList<BillDetails> billList = new ArrayList<>(); // 账单
    private double nextMonthDebt;   // 下期债务
    private double curMonthDebt;  // 当期债务
    private int hasBill;         // 账单 标记

    /**
     * billList : [{"date":{"date":30,"hours":0,"seconds":0,"month":4,"year":117,"minutes":0,"time":1496073600000,"day":2,"timezoneOffset":-480},"paidBackAmount":205.6,"slightlyOverdueFine":4,"seriousOverdueFine":0,"collect":0,"repaymentGrace":0,"overdueDays":12}]
     * nextMonthDebt : 168.67
     * curMonthDebt : 46.09
     * hasBill : 0
     */

    public MyBills(JSONObject object) {
        JSONArray jsonArray;
        try {
            if (object.has("hasYuqiBefore"))
            hasYuqiBefore = object.getInt("hasYuqiBefore");

            if (object.has("nextMonthDebt"))
            nextMonthDebt = object.getDouble("nextMonthDebt");

            if (object.has("curMonthDebt"))
            curMonthDebt = object.getDouble("curMonthDebt");

            if (object.has("hasBill"))
            hasBill = object.getInt("hasBill");

            // Unlike the scalar keys, billList is read without a has check. A missing key throws,
            // the catch logs it, and the scalars already read are kept alongside an empty list.
            jsonArray = object.getJSONArray("billList");
            // If one element fails to parse, the bills added before it stay and the rest are
            // skipped.
            for (int i = 0; i < jsonArray.length(); i++) {
                billList.add(new BillDetails(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public int getHasYuqiBefore() {
        return hasYuqiBefore;
    }

    public ArrayList<BillDetails> getBillList() {
        return billList;
    }

    public double getNextMonthDebt() {
        return nextMonthDebt;
    }

    public double getCurMonthDebt() {
        return curMonthDebt;
    }

    public int getHasBill() {
        return hasBill;
    }
}
