package com.brivenor.amer.ui.dialog;

import android.content.Context;

/**
 * Shows the terms of the free accident insurance; its button closes it.
 */
public class TipDialog extends TipDialog2 {

    public TipDialog(Context context) {
        super(context);
        setTitle("《1-100万交通意外险》");
        setContent("注册用户免费获赠交通意外险一份，保额1万至100万元，以保险公司出具的保单为准。");
        setButtonText("知道了");
        setOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                dismiss();
            }
        });
    }
}
