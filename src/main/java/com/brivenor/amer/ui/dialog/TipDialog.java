package com.brivenor.amer.ui.dialog;

import android.content.Context;

/**
 * Names the free accident insurance; its button closes it.
 */
public class TipDialog extends TipDialog2 {

    public TipDialog(Context context) {
        super(context);
        setTitle("《1-100万交通意外险》");
        setButtonText("知道了");
        setOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                dismiss();
            }
        });
    }
}
