/*
 * A dialog with a title, content and one button, using layout dialog_tip2. Its views are found in
 * the constructor, so every setter works before or after show(). The button calls whichever
 * OnConfirmListener is set at tap time and does not dismiss the dialog by itself. The window width
 * is fixed at 80% of the screen width.
 */
package com.brivenor.amer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivenor.amer.R;

/**
 * One-button notice: title, content and a confirm button whose text and colour can be set. Views
 * are built at once, so the setters work before show().
 */
public class TipDialog2 extends Dialog {
    private TextView titleView, contentView, confirmView;
    private OnConfirmListener confirmListener;

    public TipDialog2(Context context) {
        super(context, R.style.Custom_Dialog_Dim);
        setContentView(R.layout.dialog_tip2);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        // The listener is read at tap time, since callers set it after show().
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null)
                    confirmListener.onConfirm();
            }
        });
        // Example: a 1080 px wide screen gives 864 px. Only the width is changed; the height keeps
        // its existing layout value.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        lp.width = (int) (d.widthPixels * 0.8);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setButtonText(String text) {
        confirmView.setText(text);
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it through ContextCompat.
     */
    public void setConfirmColor(int colorRes) {
        confirmView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
