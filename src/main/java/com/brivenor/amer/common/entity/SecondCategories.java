/*
 * Represents a second-level category parsed from JSON: a name, an optional secondId, and a list of
 * ThirdCategories built from each element of "thirdCategories". Both constructors set type to 0,
 * and it changes only through setType. The no-argument constructor leaves name null and the list
 * empty.
 */
package com.brivenor.amer.common.entity;

import com.brivenor.amer.common.util.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondCategories implements Serializable {

	private int type;
	private String name;
	private int secondId;
	private ArrayList<ThirdCategories> thirdCategoriesList = new ArrayList<ThirdCategories>();
	
	public SecondCategories() {
		type = 0;
	}

	public SecondCategories(JSONObject jo) {
		type = 0;
		try {
			name = jo.getString("name");
			// secondId is optional and stays 0 when absent, but "name" and "thirdCategories" are
			// required. A failure is both printed and sent to CommonUtils.log, leaving the list
			// empty or partly filled.
			if (jo.has("secondId")) {
				secondId = jo.getInt("secondId");
			}
			JSONArray thrieCategoriesListString = jo.getJSONArray("thirdCategories");
			for (int i = 0, count = thrieCategoriesListString.length(); i < count; i++) {
				 thirdCategoriesList.add(new ThirdCategories(thrieCategoriesListString.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CommonUtils.log("--------SecondCategories" + e.getMessage());
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<ThirdCategories> getThirdCategoriesList() {
		return thirdCategoriesList;
	}

	public void setThirdCategoriesList(
			ArrayList<ThirdCategories> thirdCategoriesList) {
		this.thirdCategoriesList = thirdCategoriesList;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSecondId() {
		return secondId;
	}

	public void setSecondId(int secondId) {
		this.secondId = secondId;
	}

}
