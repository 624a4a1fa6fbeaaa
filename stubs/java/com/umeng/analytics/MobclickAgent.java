// Stand-in for Umeng analytics' MobclickAgent (not served by Maven Central). Analytics is a host:
// the page and session events go nowhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
