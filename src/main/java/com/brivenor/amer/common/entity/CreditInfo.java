/*
 * Holds a user's credit, identity and bank card details read from one JSON object. Unlike the
 * other entities here, the constructor rethrows a parse failure, so a caller either gets a fully
 * read object or must handle JSONException. Most fields also have setters for local updates after
 * parsing, but mobile, channel and bankCard_id have getters only.
 */
package com.brivenor.amer.common.entity;

import com.brivenor.amer.common.util.CommonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class CreditInfo implements Serializable{

	//是否实名验证
	private int hasIdentified ;
	//信用额度
	private double creditAvailableMoney ;
	//是否首购
	private int isFirstBuy ;
	//额度限制
	private double limitMoney ;
	//信用费率
	private double creditRate ;
	//最大期数
	private int maxTerm ;
	//支付宝账号
	private String alipay ;
	//可用额度
	private double availableMoney ;
	//是否设置交易密码
	private int hasSetTransactionPassword ;
	//最大额度限制
	private double creditLimitMoney ;
	//银行卡银行名
	private String bankCardBank ;
	//最小期数
	private int minTerm ;
	//银行卡名字
	private String bankCardName ;
	/**
	 * Read from "firstCreditRate" and kept apart from creditRate; the two values are never
	 * combined here.
	 */
	private double firstCreditRate ;
	//银行卡ID
	private String bankCardID ;
	//还款日
	private int paymentDay;
	//账单日
	private int billDay ;
	private int betweenDay ;
	/**
	 * Held as a String and read with getString, while BuyUserBean keeps a field of the same name
	 * as an int.
	 */
	private String bankCard_id ;
    /**
     * Required in the JSON, unlike mobile, and changeable later through setState.
     */
    private int state;
    /**
     * 预留手机号
     */
    private String mobile;
    /**
     * A required key with a getter but no setter.
     */
    private int channel;

    /**
     * A required key read right after channel; setHasGetPhoneList can change it later.
     */
    private int hasGetPhoneList;

    public int getHasGetPhoneList() {
        return hasGetPhoneList;
    }

    public void setHasGetPhoneList(int hasGetPhoneList) {
        this.hasGetPhoneList = hasGetPhoneList;
    }


    /**
     * Every key except "mobile" is required, and they are read in the order written. Any missing
     * or mistyped key stops parsing there and the constructor throws JSONException.
     */
    public CreditInfo(JSONObject jObject) throws JSONException {
		try {
			hasIdentified = jObject.getInt("hasIdentified");
			creditAvailableMoney = jObject.getDouble("creditAvailableMoney");
			isFirstBuy = jObject.getInt("isFirstBuy");
			limitMoney = jObject.getDouble("limitMoney");
			creditRate = jObject.getDouble("creditRate");
			maxTerm = jObject.getInt("maxTerm");
			alipay = jObject.getString("alipay");
			availableMoney = jObject.getDouble("availableMoney");
			hasSetTransactionPassword = jObject.getInt("hasSetTransactionPassword");
			creditLimitMoney = jObject.getDouble("creditLimitMoney");
			bankCardBank = jObject.getString("bankCardBank");
			minTerm = jObject.getInt("minTerm");
			bankCardName = jObject.getString("bankCardName");
			firstCreditRate = jObject.getDouble("firstCreditRate");
			bankCardID = jObject.getString("bankCardID");
			paymentDay = jObject.getInt("paymentDay");
			billDay = jObject.getInt("billDay");
            // This read order differs from the field order. The read order decides which key a
            // failure is reported for.
            channel =jObject.getInt("channel");
            hasGetPhoneList =jObject.getInt("hasGetPhoneList");
			betweenDay = jObject.getInt("betweenDay");
			bankCard_id =jObject.getString("bankCard_id");
            state =jObject.getInt("state");
            // When the key is absent, mobile stays null, so getMobile may return null even for an
            // object that was built successfully.
            if (jObject.has("mobile")){
                mobile = jObject.getString("mobile");
            }
		} 
		catch (JSONException e) 
		{
			// The failure is both printed and logged, then rethrown so no half-filled object is
			// returned to the caller.
			e.printStackTrace();
			CommonUtils.log("exception:"+e.getMessage());
			// Rethrows the same exception object, so the caller sees the original message naming
			// the failing key.
			throw e;
		}
	}
	
	


	public int getHasIdentified() {
		return hasIdentified;
	}




	/**
	 * The setters here only assign the local field; nothing is re-read from JSON.
	 */
	public void setHasIdentified(int hasIdentified) {
		this.hasIdentified = hasIdentified;
	}




	public double getCreditAvailableMoney() {
		return creditAvailableMoney;
	}




	public void setCreditAvailableMoney(double creditAvailableMoney) {
		this.creditAvailableMoney = creditAvailableMoney;
	}




	public int getIsFirstBuy() {
		return isFirstBuy;
	}




	public void setIsFirstBuy(int isFirstBuy) {
		this.isFirstBuy = isFirstBuy;
	}




	public double getLimitMoney() {
		return limitMoney;
	}




	public void setLimitMoney(double limitMoney) {
		this.limitMoney = limitMoney;
	}




	public double getCreditRate() {
		return creditRate;
	}




	public void setCreditRate(double creditRate) {
		this.creditRate = creditRate;
	}




	public int getMaxTerm() {
		return maxTerm;
	}




	public void setMaxTerm(int maxTerm) {
		this.maxTerm = maxTerm;
	}




	public String getAlipay() {
		return alipay;
	}




	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}




	/**
	 * availableMoney and creditAvailableMoney come from separate keys and have separate setters,
	 * so changing one does not update the other.
	 */
	public double getAvailableMoney() {
		return availableMoney;
	}




	public void setAvailableMoney(double availableMoney) {
		this.availableMoney = availableMoney;
	}




	public int getHasSetTransactionPassword() {
		return hasSetTransactionPassword;
	}




	public void setHasSetTransactionPassword(int hasSetTransactionPassword) {
		this.hasSetTransactionPassword = hasSetTransactionPassword;
	}




	/**
	 * creditLimitMoney and limitMoney are separate keys. Neither is compared with the other or
	 * with the available amounts here.
	 */
	public double getCreditLimitMoney() {
		return creditLimitMoney;
	}




	public void setCreditLimitMoney(double creditLimitMoney) {
		this.creditLimitMoney = creditLimitMoney;
	}




	public String getBankCardBank() {
		return bankCardBank;
	}




	public void setBankCardBank(String bankCardBank) {
		this.bankCardBank = bankCardBank;
	}




	public int getMinTerm() {
		return minTerm;
	}




	public void setMinTerm(int minTerm) {
		this.minTerm = minTerm;
	}




	public String getBankCardName() {
		return bankCardName;
	}




	public void setBankCardName(String bankCardName) {
		this.bankCardName = bankCardName;
	}




	public double getFirstCreditRate() {
		return firstCreditRate;
	}




	public void setFirstCreditRate(double firstCreditRate) {
		this.firstCreditRate = firstCreditRate;
	}




	public String getBankCardID() {
		return bankCardID;
	}




	public void setBankCardID(String bankCardID) {
		this.bankCardID = bankCardID;
	}




	public int getPaymentDay() {
		return paymentDay;
	}




	public void setPaymentDay(int paymentDay) {
		this.paymentDay = paymentDay;
	}




	public int getBillDay() {
		return billDay;
	}




	public void setBillDay(int billDay) {
		this.billDay = billDay;
	}




	public int getBetweenDay() {
		return betweenDay;
	}




	public void setBetweenDay(int betweenDay) {
		this.betweenDay = betweenDay;
	}




	/**
	 * Returns the String form. There is no setter, so the value stays as parsed.
	 */
	public String getBankCard_id() {
		return bankCard_id;
	}

    public String getMobile() {
        return mobile;
    }

    public int getChannel() {
        return channel;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
