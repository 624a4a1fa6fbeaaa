/*
 * Holds an image URL and a link URL for a banner. It is filled either from JSON or through the
 * no-argument constructor and the two setters.
 */
package com.brivenor.amer.common.entity;

import com.brivenor.amer.common.util.CommonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banner模块
 * 
 */
public class Banner implements Serializable {
	private String mImgUrl;
	private String mUrl;

	public Banner() {

	}

	public Banner(JSONObject jObject) {
		try {
			// If "imgUrl" is missing, the error is logged and "url" is never read, so both fields
			// stay null.
			mImgUrl = jObject.getString("imgUrl");
			mUrl = jObject.getString("url");
		} catch (JSONException e) {
			CommonUtils.log("------Banner------" + e.toString());
		}
	}

	public String getImgUrl() {
		return mImgUrl;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setmImgUrl(String mImgUrl) {
		this.mImgUrl = mImgUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

}
