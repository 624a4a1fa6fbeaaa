/*
 * Only dismisses the dialog; the activity passed in is not kept, so declining leaves the screen as
 * it was.
 */
package com.brivavia.idshield.sdk.view;

import android.content.DialogInterface;

/** "退出审核？" declined: HandActivity stays. */
class CancelClickListener implements DialogInterface.OnClickListener {

    CancelClickListener(HandActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
