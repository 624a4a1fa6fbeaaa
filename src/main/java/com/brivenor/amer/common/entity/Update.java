/*
 * Parses an update notice from JSON: a description, a download URL, and an optional isForceUpdate
 * int that stays 0 when absent.
 */
package com.brivenor.amer.common.entity;

import com.brivenor.amer.common.util.CommonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Update implements Serializable {
    private String mDescription;
    private String mDownloadUrl;
    private int mIsForceUpdate;

    public Update(JSONObject obj) {

        try {
            mDescription = obj.getString("description");
            // The key is spelled "downLoadUrl" with a capital L. If the description or URL is
            // missing, the error is sent to CommonUtils.log rather than printed, and isForceUpdate
            // is then not read.
            mDownloadUrl = obj.getString("downLoadUrl");
            if(obj.has("isForceUpdate"))
			    mIsForceUpdate = obj.getInt("isForceUpdate");
        } catch (JSONException e) {
            CommonUtils.log("------Update-------" + e.toString());
        }
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

	public int getIsForceUpdate() {
		return mIsForceUpdate;
	}

}
