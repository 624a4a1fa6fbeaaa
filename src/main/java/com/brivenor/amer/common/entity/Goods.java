/*
 * Holds one product list entry read from a JSON object, plus extra fields set only by callers.
 * Required keys are read in order. The first missing or unreadable one is logged, leaving it and
 * every later field at 0 or null; inventory alone is optional. The no-argument constructor with
 * the setters lets callers build an entry without JSON.
 */
package com.brivenor.amer.common.entity;

import com.brivenor.amer.common.util.CommonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品模块
 * 
 */
public class Goods implements Serializable {
	private String mImgUrl;
	private String mTitle;
	private double mPrice;
	private double mRate;
	private int mMaxTerm;
	private String mUrl;
	private int id;
	private int saleCount;
	/**
	 * 品牌名称
	 */
	private String brandName;
	/**
	 * 品牌id
	 */
	private int brandId;
	/**
	 * saleRate and restCount are never read from JSON; they stay 0 until their setters are called.
	 */
	private double saleRate;
	private int restCount;
	private int isSpringSale;
	/**
	 * 原价
	 */
	private double oldPrice;

	private double mMonthPay;

	private int mIsSpringToday;

	public int getIsSpringToday() {
		return mIsSpringToday;
	}

	public void setIsSpringToday(int mIsSpringToday) {
		this.mIsSpringToday = mIsSpringToday;
	}

	public String getBrandName() {
		return brandName;
	}

	public int getBrandId() {
		return brandId;
	}
	/**
	 * 销量
	 */
	public int getSaleCount() {
		return saleCount;
	}

	public Goods() {

	}

	public Goods(JSONObject jObject) {
		try {
			mImgUrl = jObject.getString("imgUrl");
			mTitle = jObject.getString("title");
			mPrice = jObject.getDouble("price");
			mMaxTerm = jObject.getInt("maxTerm");
			// The rate and link come from the keys "itemRate" and "itemUrl", not from names that
			// match the fields.
			mRate = jObject.getDouble("itemRate");
			mUrl = jObject.getString("itemUrl");
			saleCount = jObject.getInt("saleCount");
			id = jObject.getInt("id");
			oldPrice = jObject.getDouble("oldPrice");
			isSpringSale = jObject.getInt("isSpringSale");
			mIsSpringToday = jObject.getInt("isSpringToday");
			brandId = jObject.getInt("brandId");
			mMonthPay = jObject.getDouble("monthPay");
			brandName = jObject.getString("brandName");
			// inventory is read last and only when present. If an earlier key fails, it stays 0
			// even when the JSON holds it.
			if (jObject.has("inventory")){
				inventory = jObject.getInt("inventory");
			}
		} catch (JSONException e) {
			CommonUtils.log("------Goods------" + e.toString());
		}

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return mUrl;
	}

	public double getMonthPay() {
		return mMonthPay;
	}

	public void setMonthPay(double mMonthPay) {
		this.mMonthPay = mMonthPay;
	}

	public String getImgUrl() {
		return mImgUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Boxes the primitive field into a Double, so the result is never null; getRate does the same.
	 */
	public Double getPrice() {
		return mPrice;
	}

	public int getMaxTerm() {
		return mMaxTerm;
	}

	public Double getRate() {
		return mRate;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public void setmImgUrl(String mImgUrl) {
		this.mImgUrl = mImgUrl;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	/**
	 * Takes a Double that is unboxed on assignment, so passing null throws NullPointerException.
	 * setmRate behaves the same way.
	 */
	public void setmPrice(Double price) {
		this.mPrice = price;
	}

	public void setmMaxTerm(int mMaxTerm) {
		this.mMaxTerm = mMaxTerm;
	}

	public void setmRate(Double rate) {
		this.mRate = rate;
	}
	public void setSaleCount(int saleCount) {
		this.saleCount = saleCount;
	}
	/**
	 * 品牌id的set方法
	 * @param brandId
	 */
	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}
	/**
	 * 品牌名称set方法
	 * @param brandName
	 */
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public void setIsSpringSale(int isSpringSale) {
		this.isSpringSale = isSpringSale;
	}

	public int getIsSpringSale() {
		return isSpringSale;
	}

	public double getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(double oldPrice) {
		this.oldPrice = oldPrice;
	}

	public int getRestCount() {
		return restCount;
	}

	public void setRestCount(int restCount) {
		this.restCount = restCount;
	}


	public double getSaleRate() {
		return saleRate;
	}

	public void setSaleRate(double saleRate) {
		this.saleRate = saleRate;
	}

	private int inventory;

	public int getInventory() {
		return inventory;
	}

}
