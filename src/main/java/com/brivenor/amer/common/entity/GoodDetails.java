/*
 * Holds one product's detail data read from a JSON object: images, sale flags and times, term
 * range, rate, prices and collection state. Every key is required and read in a fixed order. The
 * first missing or unreadable key stops reading and is logged, leaving it and all later fields at
 * 0 or null, yet the object is still built. All fields except isOneRMBBuy also have setters for
 * local changes after parsing.
 */
package com.brivenor.amer.common.entity;

import com.brivenor.amer.common.util.CommonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 * 
 */
public class GoodDetails implements Serializable {
	
	private String imgUrl;
	/**
	 * Kept as one raw string, as are colors and types; nothing here splits them into lists.
	 */
	private String slideShows;
	private String title;
	private int isSpringSale;
	private String endTimeSpringSale;
	private String colors;
	private String types;
	private int minTerm;
	private int maxTerm;
	private double itemRate;
	private double price;
	private int saleCount;

	private double oldPrice;
	private int isSpringToday;
	private int isSpringTomorrow;
	/**
	 * Read with getDouble, so a whole-number timestamp is held as a double.
	 */
	private double deadTimeStamp;
	private double limitFirstPay;

	private int isOneRMBBuy;

	private int isShowAppleTitle;
	/**
	 * Filled from the key "isCollectItem"; the m prefix exists only on the field.
	 */
	private int mIsCollectItem;
	private double mMonthPay;

	public double getMonthPay() {
		return mMonthPay;
	}

	public void setMonthPay(double mMonthPay) {
		this.mMonthPay = mMonthPay;
	}

	public GoodDetails(JSONObject jObject) {
			// Read order does not follow field order: saleCount and isShowAppleTitle are read
			// before price. For example, a missing "price" leaves those two set, but price,
			// oldPrice and every field read after them stay at their defaults.
			try {
				imgUrl = jObject.getString("imgUrl");
				slideShows = jObject.getString("slideShows");
				title = jObject.getString("title");
				isSpringSale = jObject.getInt("isSpringSale");
				endTimeSpringSale = jObject.getString("endTimeSpringSale");
				colors = jObject.getString("colors");
				types = jObject.getString("types");
				minTerm  = jObject.getInt("minTerm");
				maxTerm = jObject.getInt("maxTerm");
				itemRate = jObject.getDouble("itemRate");
				saleCount = jObject.getInt("saleCount");
				isShowAppleTitle = jObject.getInt("isShowAppleTitle");
				price = jObject.getDouble("price");
				oldPrice = jObject.getDouble("oldPrice");
				isSpringToday = jObject.getInt("isSpringToday");
				isSpringTomorrow = jObject.getInt("isSpringTomorrow");
				deadTimeStamp = jObject.getDouble("deadTimeStamp");

				limitFirstPay = jObject.getDouble("limitFirstPay");
				isOneRMBBuy = jObject.getInt("isOneRMBBuy");
				mIsCollectItem = jObject.getInt("isCollectItem");

				// monthPay is read last, so any earlier failure leaves getMonthPay returning 0.
				mMonthPay = jObject.getDouble("monthPay");
			} catch (JSONException e) {
				CommonUtils.log("------Goods------" + e.toString());
			}
	}
	public int getIsShowAppleTitle() {
		return isShowAppleTitle;
	}
	public void setIsShowAppleTitle(int isShowAppleTitle) {
		this.isShowAppleTitle = isShowAppleTitle;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public int getSaleCount() {
		return saleCount;
	}
	public void setSaleCount(int saleCount) {
		this.saleCount = saleCount;
	}
	public double getItemRate() {
		return itemRate;
	}
	public void setItemRate(double itemRate) {
		this.itemRate = itemRate;
	}
	public String getSlideShows() {
		return slideShows;
	}
	public void setSlideShows(String slideShows) {
		this.slideShows = slideShows;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getIsSpringSale() {
		return isSpringSale;
	}
	public void setIsSpringSale(int isSpringSale) {
		this.isSpringSale = isSpringSale;
	}
	public String getEndTimeSpringSale() {
		return endTimeSpringSale;
	}
	public void setEndTimeSpringSale(String endTimeSpringSale) {
		this.endTimeSpringSale = endTimeSpringSale;
	}
	public String getColors() {
		return colors;
	}
	public void setColors(String colors) {
		this.colors = colors;
	}
	public String getTypes() {
		return types;
	}
	public void setTypes(String types) {
		this.types = types;
	}
	public int getMinTerm() {
		return minTerm;
	}
	public void setMinTerm(int minTerm) {
		this.minTerm = minTerm;
	}
	public int getMaxTerm() {
		return maxTerm;
	}
	public void setMaxTerm(int maxTerm) {
		this.maxTerm = maxTerm;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public double getOldPrice() {
		return oldPrice;
	}
	public void setOldPrice(double oldPrice) {
		this.oldPrice = oldPrice;
	}
	public int getIsSpringToday() {
		return isSpringToday;
	}
	public void setIsSpringToday(int isSpringToday) {
		this.isSpringToday = isSpringToday;
	}
	public int getIsSpringTomorrow() {
		return isSpringTomorrow;
	}
	public void setIsSpringTomorrow(int isSpringTomorrow) {
		this.isSpringTomorrow = isSpringTomorrow;
	}
	public double getDeadTimeStamp() {
		return deadTimeStamp;
	}
	public void setDeadTimeStamp(double deadTimeStamp) {
		this.deadTimeStamp = deadTimeStamp;
	}

	public double getLimitFirstPay() {
		return limitFirstPay;
	}

	public void setLimitFirstPay(double limitFirstPay) {
		this.limitFirstPay = limitFirstPay;
	}

	/**
	 * The only field with a getter but no setter, so it keeps the parsed value.
	 */
	public int getIsOneRMBBuy(){
		return isOneRMBBuy;
	}



	public int getIsCollectItem() {
		return mIsCollectItem;
	}

	public void setIsCollectItem(int mIsCollectItem) {
		this.mIsCollectItem = mIsCollectItem;
	}
}
