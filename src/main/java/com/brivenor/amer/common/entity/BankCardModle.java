/*
 * Holds one bank card's details read from a JSON object. It has getters only, so the values cannot
 * be changed after construction.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡信息
 */
public class BankCardModle implements Serializable{
	
	// 信息ID
	private int id ;
	// 银行卡号
	private String accNo;
	// 银行名称
	private String bankName;
	// 背景大图
	private String backGroundUrl;
	// 银行预留手机号
	private String mobile;
	// 背景小图
	private String smallBackGroundUrl ;
	
	
	
	public BankCardModle(JSONObject jObject) {
		// Keys are read in field order. The first missing or mistyped key ends the read and its
		// stack trace is printed. That field and every later one stay 0 or null instead of the
		// constructor failing.
		try {
			id = jObject.getInt("id");
			accNo = jObject.getString("accNo");
			bankName = jObject.getString("bankName");
			backGroundUrl = jObject.getString("backGroundUrl");
			mobile = jObject.getString("mobile");
			smallBackGroundUrl = jObject.getString("smallBackGroundUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}


	public String getAccNo() {
		return accNo;
	}

	public String getBackGroundUrl() {
		return backGroundUrl;
	}


	public String getBankName() {
		return bankName;
	}

	public String getSmallBackGroundUrl() {
		return smallBackGroundUrl;
	}

	public String getMobile() {
		return mobile;
	}




}
