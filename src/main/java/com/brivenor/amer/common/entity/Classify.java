/*
 * Holds a category entry with an id, a title, an optional image URL and an optional category id.
 * It is built either from JSON or from an id and title alone.
 */
package com.brivenor.amer.common.entity;

import com.brivenor.amer.common.util.CommonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类模块
 * 
 */
public class Classify implements Serializable {
	private int id;
	private String title;
	private String imgUrl;
	private int categoryId;

	public Classify(JSONObject jObject) {
		try {
			id = jObject.getInt("id");
			// The title comes from the JSON key "name", not "title".
			title = jObject.getString("name");
			// imgUrl and categoryId are read only when present, so their absence leaves null and 0
			// without an error.
			if (jObject.has("imgUrl"))
			imgUrl = jObject.getString("imgUrl");
			if(jObject.has("categoryId")){
			categoryId=jObject.getInt("categoryId");
			}						
		} catch (JSONException e) {
			CommonUtils.log("------Classify------" + e.toString());
		}
	}

	/**
	 * Leaves imgUrl null and categoryId 0.
	 */
	public Classify(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getID() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getCategoryId() {
		return categoryId;
	}
}
