/*
 * Holds a bill summary read from a JSON object: an amount, two int flags and a date string. The
 * four keys are read in order. A missing or unreadable key stops the read and its trace is
 * printed, and later fields keep 0 or null.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AllBills implements Serializable {
	
	private double payMoney;
	private int isCurMonth;
	private int isYuqi;
	private String latestPaymentDate;
	
	public AllBills(JSONObject jObject) {
		try {
			payMoney = jObject.getDouble("payMoney");
			isCurMonth = jObject.getInt("isCurMonth");
			isYuqi = jObject.getInt("isYuqi");
			latestPaymentDate = jObject.getString("latestPaymentDate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public double getPayMoney() {
		return payMoney;
	}

	public int getIsCurMonth() {
		return isCurMonth;
	}

	public int getIsYuqi() {
		return isYuqi;
	}

	public String getLatestPaymentDate() {
		return latestPaymentDate;
	}

}
