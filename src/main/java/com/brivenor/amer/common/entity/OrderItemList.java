/*
 * Holds one row of an order list parsed from a JSON object, plus a request type supplied by the
 * caller rather than by the JSON. Unlike OrderDetails, every key is read with no has check, so any
 * absent or mistyped key throws. Because one try block wraps all reads, fields from that key on
 * keep their defaults while earlier ones stay set. Setters exist only for type and for the
 * express, color and store-type strings.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderItemList implements Serializable {
	
	/**
	 * orderId number                 订单id
     orderType number              订单类型
     title string                             标题
     money number                     原价
     firstPay number               首付
     term number                      期数
     state  number                        订单状态
     stateMark string                  订单状态描述
     monthPay number            月付
     imgUrl string                     图片
     orderTime number              下单时间
	 */
	
	private int orderId;
	private int orderType;
	private String title;
	private double money;
	private double firstPay;
	private int term;
	private int state;
	private String stateMark;
	private double monthPay;
	private String imgUrl;
	private long orderTime;
	private int type; // 传入的请求类型
	private String expressCompany;//快递公司
	private String expressNum;//快递单号
	private String color;
	/**
	 * Filled from the JSON key "type", not from the constructor argument, which goes to the
	 * separate type field.
	 */
	private String storeType;
	private int cardId;
	private int rechargeType;
	private String rechargeNumber;
	private int operatorCode;
	private double nominalValue;

	/**
	 * The type argument is stored between the orderTime and expressCompany reads, so it is still
	 * set when a later key such as "expressCompany" is missing. If any key up to "orderTime"
	 * fails, type stays 0 and the argument is dropped.
	 */
	public OrderItemList(JSONObject obj, int type) {
		
		try {
			 orderId = obj.getInt("orderId");
			 orderType = obj.getInt("orderType");
			 title = obj.getString("title");
			 money = obj.getDouble("money");
			 firstPay = obj.getDouble("firstPay");
			 term = obj.getInt("term");
			 state = obj.getInt("state");
			 stateMark = obj.getString("stateMark");
			 monthPay = obj.getDouble("monthPay");
			 imgUrl = obj.getString("imgUrl");
			 orderTime = obj.getLong("orderTime");
			 this.type = type;
			 expressCompany = obj.getString("expressCompany");
			 expressNum = obj.getString("expressNum");
			 color = obj.getString("color");
			 storeType = obj.getString("type");
            // The last five keys, "cardId" through "nominalValue", are read with no has or isNull
            // check, so a JSON null in "operatorCode" throws here and leaves nominalValue at 0.
            cardId=obj.getInt("cardId");
            rechargeType=obj.getInt("rechargeType");
            rechargeNumber=obj.getString("rechargeNumber");
            operatorCode=obj.getInt("operatorCode");
            nominalValue=obj.getDouble("nominalValue");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    public int getOrderId() {
		return orderId;
	}

	public int getOrderType() {
		return orderType;
	}

	public String getTitle() {
		return title;
	}

	public double getMoney() {
		return money;
	}

	public double getFirstPay() {
		return firstPay;
	}

	public int getTerm() {
		return term;
	}

	public int getState() {
		return state;
	}

	public String getStateMark() {
		return stateMark;
	}

	public double getMonthPay() {
		return monthPay;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public long getOrderTime() {
		return orderTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getExpressCompany() {return expressCompany;}

	public void setExpressCompany(String expressCompany) {this.expressCompany = expressCompany;}

	public String getExpressNum() {return expressNum;}

	public void setExpressNum(String expressNum) {this.expressNum = expressNum;}

	public String getColor() {return color;}

	public void setColor(String color) {this.color = color;}

	public String getStoreType() {return storeType;}

	public void setStoreType(String storeType) {this.storeType = storeType;}

	public int getCardId() {
		return cardId;
	}
	public int getRechargeType() {
		return rechargeType;
	}

	public String getRechargeNumber() {
		return rechargeNumber;
	}

	public int getOperatorCode() {
		return operatorCode;
	}

	public double getNominalValue() {
		return nominalValue;
	}

}
