/*
 * Plain serializable holder of int flags and double amounts, filled through setters, with no JSON
 * constructor and no checks between fields.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;

public class PurseIdentifyInfo implements Serializable{
	private int isPayForHy;
	private int hasYuqiBefore;
	private int hasBill;
	private double nextMonthDebt;
	private double curMonthDebt;
	private double money;
	private double lateFee;


	public int getIsPayForHy() {
		return isPayForHy;
	}

	public void setIsPayForHy(int isPayForHy) {
		this.isPayForHy = isPayForHy;
	}

	public int getHasYuqiBefore() {
		return hasYuqiBefore;
	}

	public void setHasYuqiBefore(int hasYuqiBefore) {
		this.hasYuqiBefore = hasYuqiBefore;
	}

	public int getHasBill() {
		return hasBill;
	}

	public void setHasBill(int hasBill) {
		this.hasBill = hasBill;
	}

	public double getNextMonthDebt() {
		return nextMonthDebt;
	}

	/**
	 * Accepts an int, which Java widens to the stored double; for example, 120 is stored as 120.0.
	 * setCurMonthDebt works the same way, while setMoney and setLateFee take a double directly.
	 */
	public void setNextMonthDebt(int nextMonthDebt) {
		this.nextMonthDebt = nextMonthDebt;
	}

	public double getCurMonthDebt() {
		return curMonthDebt;
	}

	public void setCurMonthDebt(int curMonthDebt) {
		this.curMonthDebt = curMonthDebt;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public double getLateFee() {
		return lateFee;
	}

	public void setLateFee(double lateFee) {
		this.lateFee = lateFee;
	}

}
