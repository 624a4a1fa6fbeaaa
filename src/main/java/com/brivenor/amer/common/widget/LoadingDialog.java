/*
 * Dialog with the dimmed custom style that shows the loading layout and an optional message line.
 * Whether the back key cancels it is decided by the caller, but a touch outside never closes it.
 */
package com.brivenor.amer.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brivenor.amer.R;

/**
 * Spinner dialog with an optional message, shown while a submit runs.
 */
public class LoadingDialog extends Dialog {
    private TextView messageView;

    public LoadingDialog(Context context, boolean cancelable) {
        super(context, R.style.Custom_Dialog_Dim);
        setContentView(R.layout.dialog_loading);
        // Looked up once here, so setMessage can be called any time after construction.
        messageView = (TextView) findViewById(R.id.tv_message);
        setCancelable(cancelable);
        // A touch outside never cancels it, even when cancelable is true, so only the back key can
        // cancel it.
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }
}
