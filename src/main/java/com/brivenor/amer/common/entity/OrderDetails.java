/*
 * Holds one order's detail fields, filled once from a JSON object and then read only through
 * getters. Each key is read only when present, so an absent key leaves the Java default: null for
 * strings and 0 for numbers. Every read shares one try block. A key that is present but of the
 * wrong type, or holds JSON null, throws and skips all keys after it in the order written, while
 * earlier ones keep their values. There are no setters, so an instance keeps its parsed values.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetails implements Serializable {
	/**
	 * userRemark string
	 state number            订单状态
	 receivePhone string    		收货人电话
	 orderNum string        		订单号
	 orderTime number    		下单时间
	 type string         		类型
	 itemPrice number      		总价
	 stateMark string    		订单状态描述
	 imgUrl string    			图片
	 firstPay number            首付
	 title string            	标题
	 term number             	分期期数
	 color string            	颜色-规格
	 receiveName string    		收货人姓名
	 monthPay                	月付/每期还款 
	 receiveAddress string    	收货地址
	 tips string             	留言
     bankCardID  银行卡号
	 bankCardName   银行卡姓名
     bankCardBank   银行卡银行名字
	 * 
	 */
	private String userRemark;
	private int state;
	private String receivePhone;
	private String orderNum;
	private long orderTime ;
	private String type;
	private double itemPrice;
	private String stateMark;
	private String imgUrl;
	private double firstPay;
	private String title;
	private int term;   
	private String color;
	private String receiveName;
	private double monthPay;
	private String receiveAddress;
	private String tips;
	private String bankCardID;
	private String bankCardName;
	private String bankCardBank;
	/**
	 * Read straight from "money", separately from itemPrice, firstPay and monthPay; nothing in
	 * this class derives one amount from the others.
	 */
	private double money;
	private String cellphone;
    private int afterSaleServiceType;
    /**
     * Read with getLong like orderTime; 0 means the key was absent, held null, or was never
     * reached.
     */
    private long passTime;
	private int rechargeType;
	private String rechargeNumber;
	private int operatorCode;
	private double nominalValue;
	private String merchantName;
	private String remark;
	/**
	 * "isPayForHy" is the last key read, so it stays 0 both when the key is absent and when any
	 * earlier read has failed.
	 */
	private int isPayForHy;

	public int getIsPayForHy() {
		return isPayForHy;
	}

	/**
	 * Reads keys in a fixed order, and that order matters because one failing read ends the whole
	 * parse. For example, if "state" held a non-numeric string, getInt would throw, and every
	 * field from "receivePhone" on would stay null or 0 even when those keys are present.
	 */
	public OrderDetails(JSONObject obj) {
		try {
            if(obj.has("userRemark"))
			    userRemark = obj.getString("userRemark");
            if(obj.has("state"))
			    state = obj.getInt("state");
            if(obj.has("receivePhone"))
			    receivePhone = obj.getString("receivePhone");
            if(obj.has("orderNum"))
			    orderNum = obj.getString("orderNum");
            if(obj.has("orderTime"))
			    orderTime = obj.getLong("orderTime");
            if(obj.has("type"))
			    type = obj.getString("type");
            if(obj.has("itemPrice"))
			    itemPrice = obj.getDouble("itemPrice");
            if(obj.has("stateMark"))
			    stateMark = obj.getString("stateMark");
            if(obj.has("imgUrl"))
			    imgUrl = obj.getString("imgUrl");
            if(obj.has("firstPay"))
			    firstPay = obj.getDouble("firstPay");
            if(obj.has("title"))
			    title = obj.getString("title");
            if(obj.has("term"))
			    term = obj.getInt("term");
            if(obj.has("color"))
			    color = obj.getString("color"); 
            if(obj.has("receiveName"))
			    receiveName = obj.getString("receiveName"); 
            if(obj.has("monthPay"))
			    monthPay = obj.getDouble("monthPay");
            if(obj.has("receiveAddress"))
			    receiveAddress = obj.getString("receiveAddress");
            if(obj.has("tips"))
			    tips = obj.getString("tips");
            if(obj.has("bankCardID"))
			    bankCardID = obj.getString("bankCardID");
            if(obj.has("bankCardName"))
			    bankCardName = obj.getString("bankCardName");
            if(obj.has("bankCardBank"))
			    bankCardBank = obj.getString("bankCardBank");
            if(obj.has("money"))
				money = obj.getDouble("money");
            if(obj.has("cellphone"))
				cellphone = obj.getString("cellphone");
            if(obj.has("afterSaleServiceType"))
				afterSaleServiceType = obj.getInt("afterSaleServiceType");
            if(obj.has("rechargeType"))
				rechargeType = obj.getInt("rechargeType");
            if(obj.has("rechargeNumber"))
				rechargeNumber = obj.getString("rechargeNumber");
            // operatorCode and passTime also check isNull because org.json's getInt and getLong
            // throw on a JSON null. Without the check, a null would abort the rest of the parse;
            // with it, the field stays 0 and reading continues.
            if(obj.has("operatorCode") && !obj.isNull("operatorCode")) {
				operatorCode = obj.getInt("operatorCode");
			}
            if(obj.has("nominalValue"))
				nominalValue = obj.getDouble("nominalValue");
            // This is the same null guard as for operatorCode: a null "passTime" yields 0 rather
            // than stopping the reads of "merchantName", "remark" and "isPayForHy".
            if(obj.has("passTime") && !obj.isNull("passTime"))
				passTime = obj.getLong("passTime");
            if(obj.has("merchantName"))
				merchantName = obj.getString("merchantName");
            if(obj.has("remark"))
				remark = obj.getString("remark");
            if(obj.has("isPayForHy"))
				isPayForHy = obj.getInt("isPayForHy");
		} catch (JSONException e) {
			// Errors are only printed, and the constructor still returns a partly filled object,
			// so callers see a failed key the same way as an absent one.
			e.printStackTrace();
		}
		 
	}
	
	public String getUserRemark() {
		return userRemark;
	}

	public int getState() {
		return state;
	}

	public String getReceivePhone() {
		return receivePhone;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public long getOrderTime() {
		return orderTime;
	}

	public String getType() {
		return type;
	}

	public double getItemPrice() {
		return itemPrice;
	}

	public String getStateMark() {
		return stateMark;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public double getFirstPay() {
		return firstPay;
	}

	public String getTitle() {
		return title;
	}

	public int getTerm() {
		return term;
	}

	public String getColor() {
		return color;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public double getMonthPay() {
		return monthPay;
	}

	public String getReceiveAddress() {
		return receiveAddress;
	}

	public String getTips() {
		return tips;
	}


	public String getBankCardID() {
		return bankCardID;
	}

	public String getBankCardName() {
		return bankCardName;
	}

	public String getBankCardBank() {
		return bankCardBank;
	}

	public double getMoney(){
		return money;
	}
	public String getCellphone(){
		return cellphone;
	}

	public int getAfterSaleServiceType() {
		return afterSaleServiceType;
	}

	public long getPassTime() {
		return passTime;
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
	public String getMerchantName() {
		return merchantName;
	}
	public String getRemark() {
		return remark;
	}
}
