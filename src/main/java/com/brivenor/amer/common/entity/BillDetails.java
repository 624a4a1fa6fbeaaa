/*
 * Holds one bill read from a JSON object, plus fields the JSON never fills: selection state, pay
 * time, a total, overdue and size values and a type marker, which callers set through setters.
 * Required keys are read in a fixed order, and two optional keys are read only when present. A
 * parse error is printed and swallowed, so a partly filled object is still returned.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐单
 */
public class BillDetails implements Serializable {

    private int id;
    private int orderType;
    private int orderId;
    private int currentTerm;
    private int state;
    private int term;
    private String title;
    private double money;
    private double lateFee;
    private long latestPaymentDate;
    private long addTime;
    private double primeCost;
    /**
     * Not read by the JSON constructor, so it stays 0 until setPayTime is called.
     */
    private long payTime;
    private int hyPayProcessing;
    private int channel;

    /**
     * Starts false for every instance, parsed or not, and only setSelected changes it.
     */
    private boolean isSelected = false;
    /**
     * This field and the two after it are never set from JSON and stay 0 until their setters are
     * called.
     */
    private double allBillMoney;
    private int overTime;
    private int billSize;
    /**
     * 表示当前类型
     */
    private int type = 1;

    /**
     * Leaves every field at its default, with type at 1 and isSelected false.
     */
    public BillDetails() {

    }

    public BillDetails(JSONObject jObject) {
		try {

			// Required keys are read top to bottom. If one is missing or not a number, reading
			// stops there and the trace is printed. That field and every later one, including the
			// two optional keys, keep their defaults.
			id = jObject.getInt("id");
			orderType = jObject.getInt("orderType");
			orderId = jObject.getInt("orderId");
			currentTerm = jObject.getInt("currentTerm");
			state = jObject.getInt("state");
			term = jObject.getInt("term");
			title = jObject.getString("title");
			money = jObject.getDouble("money");
			lateFee = jObject.getDouble("lateFee");
            latestPaymentDate = jObject.getLong("latestPaymentDate");
			addTime = jObject.getLong("addTime");
			primeCost = jObject.getDouble("primeCost");
            // hyPayProcessing and channel are optional: when absent they stay 0 and no error is
            // raised.
            if (jObject.has("hyPayProcessing")){
                hyPayProcessing = jObject.getInt("hyPayProcessing");
            }
            if (jObject.has("channel")){
                channel = jObject.getInt("channel");
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    public int getHyPayProcessing() {
        return hyPayProcessing;
    }

    public void setHyPayProcessing(int hyPayProcessing) {
        this.hyPayProcessing = hyPayProcessing;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getId() {
		return id;
	}

	public int getOrderType() {
		return orderType;
	}

	public int getOrderId() {
		return orderId;
	}

	public int getCurrentTerm() {
		return currentTerm;
	}

	public int getState() {
		return state;
	}

	public int getTerm() {
		return term;
	}

	public String getTitle() {
		return title;
	}

	public double getMoney() {
		return money;
	}

	public double getLateFee() {
		return lateFee;
	}

	public long getLatestPaymentDate() {
		return latestPaymentDate;
	}

	public double getPrimeCost() {
		return primeCost;
	}

	public long getAddTime() {
		return addTime;
	}

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public double getAllBillMoney() {
        return allBillMoney;
    }

    public void setAllBillMoney(double allBillMoney) {
        this.allBillMoney = allBillMoney;
    }

    public int getOverTime() {
        return overTime;
    }

    public void setOverTime(int overTime) {
        this.overTime = overTime;
    }

    public int getBillSize() {
        return billSize;
    }

    public void setBillSize(int billSize) {
        this.billSize = billSize;
    }

    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Among the JSON-filled fields, only term, hyPayProcessing and channel have setters. The
     * others change only through a new parse.
     */
    public void setTerm(int term) {
        this.term = term;
    }
}
