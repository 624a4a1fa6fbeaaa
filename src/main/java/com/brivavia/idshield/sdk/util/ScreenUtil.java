/*
 * Hands back the display metrics of the context's resources, unchanged.
 */
package com.brivavia.idshield.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
