// Stand-in for the Alipay SDK's PayTask (not served by Maven Central). Billing: it takes Alipay's
// H5 cashier links, but nothing is ever paid; every payment answers unpaid (6001, cancelled).
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.j.a_2;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** the order of an Alipay H5 cashier link, "" for any other link */
    public String fetchOrderInfoFromH5PayUrl(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && host.endsWith("alipay.com") ? url : "";
    }

    public a_2 h5Pay(String orderInfo, boolean showLoading) {
        return new a_2("", "6001");
    }
}
