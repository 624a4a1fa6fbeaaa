package com.brivenor.amer.common.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds the spinner dialog shown during uploads; the caller shows and dismisses it.
 */
public class LoadingProgressDialog {

    public static ProgressDialog showLoading(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
