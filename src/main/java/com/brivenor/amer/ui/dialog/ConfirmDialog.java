package com.brivenor.amer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brivenor.amer.R;

/**
 * One-time notice of the free accident insurance; its button reports to the confirm listener.
 */
public class ConfirmDialog extends Dialog {
    private ConfirmListener confirmListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.Custom_Dialog_Dim);
        setContentView(R.layout.dialog_tip2);
        ((TextView) findViewById(R.id.tv_title)).setText("温馨提示");
        ((TextView) findViewById(R.id.tv_content)).setText("恭喜您获得免费的《1-100万交通意外险》");
        TextView confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setText("查看");
        // The listener is read at tap time, since the caller sets it after show().
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null)
                    confirmListener.onConfirm();
            }
        });
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
