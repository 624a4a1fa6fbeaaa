/*
 * Dismisses the dialog before finishing, so the dialog is not left showing over an activity that
 * is closing.
 */
package com.brivavia.idshield.sdk.view;

import android.content.DialogInterface;

/** "退出审核？" confirmed: HandActivity closes. */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final HandActivity activity;

    ConfirmClickListener(HandActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
