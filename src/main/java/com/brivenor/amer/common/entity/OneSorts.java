/*
 * Builds a top-level category entry from a JSON object: two banner strings, then a list of Brand
 * objects from "brands" and a list of SecondCategories from "secondCategories". Each element is
 * parsed by that class's own JSON constructor. All parsing sits in one try block, so a missing or
 * mistyped key stops it at that point. Values read before it stay set, and later ones keep their
 * defaults: null strings and empty lists. The setters replace whole lists rather than adding to
 * them.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneSorts  implements Serializable {

	private String innerBannerUrl;
	private String innerBannerGoToUrl;
	/**
	 * Created empty at declaration, so the getter returns an empty list, not null, when parsing
	 * stops before or inside the "brands" loop.
	 */
	private ArrayList<Brand> brandList = new ArrayList<Brand>();
	private ArrayList<SecondCategories> secondCategoriesList = new ArrayList<SecondCategories>();
	
	public OneSorts(JSONObject jo) {

		try {
			innerBannerUrl = jo.getString("innerBannerUrl");
			innerBannerGoToUrl = jo.getString("innerBannerGoToUrl");
			JSONArray brandListString = jo.getJSONArray("brands");
			for(int i = 0, count = brandListString.length(); i < count; i++) {
				brandList.add(new Brand(brandListString.getJSONObject(i)));
			}
			
			JSONArray secondListString = jo.getJSONArray("secondCategories");
			for (int i = 0, count = secondListString.length(); i < count; i++) {
				secondCategoriesList.add(new SecondCategories(secondListString.getJSONObject(i)));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getInnerBannerUrl() {
		return innerBannerUrl;
	}
	public void setInnerBannerUrl(String innerBannerUrl) {
		this.innerBannerUrl = innerBannerUrl;
	}
	public ArrayList<Brand> getBrandList() {
		return brandList;
	}
	public void setBrandList(ArrayList<Brand> brandList) {
		this.brandList = brandList;
	}
	public ArrayList<SecondCategories> getSecondCategoriesList() {
		return secondCategoriesList;
	}
	public void setSecondCategoriesList(
			ArrayList<SecondCategories> secondCategoriesList) {
		this.secondCategoriesList = secondCategoriesList;
	}

	public String getInnerBannerGoToUrl() {
		return innerBannerGoToUrl;
	}

	public void setInnerBannerGoToUrl(String innerBannerGoToUrl) {
		this.innerBannerGoToUrl = innerBannerGoToUrl;
	}
}
