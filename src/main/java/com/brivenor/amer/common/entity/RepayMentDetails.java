/*
 * Parses one repayment period from a JSON object into five double amounts, a latest-payment date
 * kept as an unparsed string, and the current term number. Reading stops at the first missing or
 * mistyped key, leaving the later fields at 0 or null.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RepayMentDetails implements Serializable {
	
	/** * money double    每期还款总额
	interest double      每期基金利息
	serviceFee double    每期信用服务费
	poundage double      每期服务费
	primeCost double     每期成本（本金）
	latestPaymentDate string 还款最晚日期
	*curTerm number           当前期数 */
	
	private double money;
	private double interest;
	private double serviceFee;
	private double primeCost;
	private double poundage;
	private String latestPaymentDate;
	private int curTerm;

    public RepayMentDetails(JSONObject obj) {
        try {
            money = obj.getDouble("money");
            interest = obj.getDouble("interest");
            serviceFee = obj.getDouble("serviceFee");
            poundage = obj.getDouble("poundage");
            // primeCost is read after poundage although it is declared before it. The read order,
            // not the field order, decides what is lost: a missing "poundage" also leaves
            // primeCost, the date and curTerm unset.
            primeCost = obj.getDouble("primeCost");
            latestPaymentDate = obj.getString("latestPaymentDate");
            curTerm = obj.getInt("curTerm");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	public double getMoney() {
		return money;
	}

	public int getCurTerm() {
		return curTerm;
	}

	public double getInterest() {
		return interest;
	}

	public double getServiceFee() {
		return serviceFee;
	}

	public double getPrimeCost() {
		return primeCost;
	}

	public double getPoundage() {return poundage; }

	public String getLatestPaymentDate() {
		return latestPaymentDate;
	}

}
