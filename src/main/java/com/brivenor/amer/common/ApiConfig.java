package com.brivenor.amer.common;

import android.content.Context;
import android.net.Uri;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

import com.brivenor.amer.R;

/**
 * The backend's address: the base URL is the string resource api_base_url (res/values/config.xml).
 */
public class ApiConfig {

    /** The old category item list, relative to the base URL. */
    public static final String ITEM_LIST_URL = "itemList";

    /** A full URL stays as it is; a relative path (e.g. "serviceAgreementFTL") gets the base URL before it. */
    public static String url(Context context, String pathOrUrl) {
        if (pathOrUrl.contains("://")) {
            return pathOrUrl;
        }
        return context.getString(R.string.api_base_url) + pathOrUrl;
    }

    /** Uploads go to the host and port of the base URL, where the backend takes them. */
    public static Configuration uploadConfiguration(Context context) {
        Uri base = Uri.parse(context.getString(R.string.api_base_url));
        return new Configuration.Builder().zone(new FixedZone(new String[]{base.getHost() + ":" + base.getPort()}))
                .useHttps(false).build();
    }
}
