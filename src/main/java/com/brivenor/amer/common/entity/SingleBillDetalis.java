/*
 * Parses one bill from a JSON object: scalar order fields, an optional yuqiReceiveChannel, and a
 * termList of BillDetails built from each element of "termList". Only yuqiReceiveChannel is
 * guarded by has; every other key is required. Because one try block wraps all reads, a failing
 * key leaves itself and every later field at its default. Fields are exposed through getters only.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleBillDetalis implements Serializable {

    /**
     * id number		账单id
     *
     * title string		标题
     price number		原价
     term number     	期数
     orderNum string		订单号
     orderTime number	下单时间
     hasFreeServiceFee   服务费免费
     payMoney  number		已还款项
     termList array
     */
    private int id;
    private String title;
    private double price;
    private int term;
    private String orderNum;
    private long orderTime;
    private int hasFreeServiceFee;
    private double payMoney;
    /**
     * Created empty at declaration, so getTermList returns an empty list rather than null when
     * parsing fails before the loop.
     */
    private ArrayList<BillDetails> termList = new ArrayList<BillDetails>();
    private int yuqiReceiveChannel;

    public int getYuqiReceiveChannel() {
        return yuqiReceiveChannel;
    }

    public SingleBillDetalis(JSONObject obj) {
        try {
            id = obj.getInt("id");
            title = obj.getString("title");
            price = obj.getDouble("price");
            term = obj.getInt("term");
            orderNum = obj.getString("orderNum");
            orderTime = obj.getLong("orderTime");
            hasFreeServiceFee = obj.getInt("hasFreeServiceFee");
            payMoney = obj.getDouble("payMoney");
            // The array is fetched before the optional key is read but filled only afterwards. A
            // missing "termList" therefore throws here, which also skips yuqiReceiveChannel and
            // leaves termList empty.
            JSONArray array = obj.getJSONArray("termList");
            if(obj.has("yuqiReceiveChannel")) {
                yuqiReceiveChannel = obj.getInt("yuqiReceiveChannel");
            }
            for (int i = 0; i < array.length(); i++) {
                 termList.add( new BillDetails(array.getJSONObject(i)));
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public int getTerm() {
        return term;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public int getHasFreeServiceFee() {
        return hasFreeServiceFee;
    }

    public double getPayMoney() {
        return payMoney;
    }

    public ArrayList<BillDetails> getTermList() {
        return termList;
    }
}
