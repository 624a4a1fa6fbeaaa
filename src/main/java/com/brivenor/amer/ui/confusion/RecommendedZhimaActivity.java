package com.brivenor.amer.ui.confusion;

import android.content.Intent;
import android.net.Uri;

/**
 * Zhima credit authorisation page: its callback URL, carrying success and open_id, is handed back
 * as zhimaUrl.
 */
public class RecommendedZhimaActivity extends RecommendedActivity2 {

    @Override
    protected Intent resultOf(Uri uri) {
        return uri.getQueryParameter("open_id") == null ? null : new Intent().putExtra("zhimaUrl", uri.toString());
    }
}
